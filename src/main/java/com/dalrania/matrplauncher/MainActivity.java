package com.dalrania.matrplauncher;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.s;
import androidx.fragment.app.x;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    private Animation tabAnimation;
    private Handler handler = null;
    private long requiredMemory = 0;

    public final class MainPagerAdapter extends s {

        public MainPagerAdapter(n fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int c() {
            return 3;
        }

        @Override
        public CharSequence e(int position) {
            if (position == 0)
                return "СЕРВЕРА";
            else if (position == 1)
                return "ИГРАТЬ";
            else if (position == 2)
                return "НАСТРОЙКИ";
            else
                return "НЕИЗВЕСТНО";
        }

        @Override
        public Fragment p(int position) {
            Fragment fragment = null;
            if (position == 0)
                fragment = ServersFragment.Companion.newInstance();
            else if (position == 1)
                fragment = ServersFragment.Companion.newInstance();
            else if (position == 2)
                fragment = SettingsFragment.Companion.newInstance();
            else
                fragment = ServersFragment.Companion.newInstance();

            return fragment;
        }
    }

    @Override
    public void onBackPressed() {
    }

    void launchGame() {
        Toast toast = null;
        if (ClientManager.status == ClientManager.ClientStatus.NeedInstallClient) {
            toast = Toast.makeText(this, R.string.client_not_installed, Toast.LENGTH_SHORT);
            toast.show();
        } else if (ClientManager.status == ClientManager.ClientStatus.NeedUpdateClient) {
            toast = Toast.makeText(this, R.string.client_not_updated, Toast.LENGTH_SHORT);
            toast.show();
        } else if (ClientManager.status == ClientManager.ClientStatus.NONE) {
            toast = Toast.makeText(this, R.string.check_update_error, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            try {
                Intent intent = new Intent("com.calledor.game");
                intent.setComponent(ComponentName.unflattenFromString("com.calledor.game/com.calledor.game.MainActivity"));
                startActivity(intent);
            } catch (Exception e) {
                toast = Toast.makeText(this, "Ошибка запуска!\nПереустановите клиент.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 270);
                toast.show();
            }
        }
    }

    public void callSuperBackPressed () {
        super.onBackPressed();
    }

    void animateFragments () {
        for(Fragment fr : t().r0()) {
            if (fr.W() && (!(fr instanceof LoadingFragment))) {
                fr.R().startAnimation(tabAnimation);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ClientManager.isClientInstalled(this))
            return;
        handler = new Handler();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        tabAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);

        Intent intent = getIntent();
        requiredMemory = intent.getLongExtra("needMemory", 0);

        final TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);

        ViewPagerWithoutSwipe viewPager = (ViewPagerWithoutSwipe) findViewById(R.id.main_pager_for_fragment);
        viewPager.setOnTouchListener(null);

        viewPager.setAdapter(new MainPagerAdapter(t(), 1));

        tabs.setupWithViewPager(viewPager);

        int tabsSize = tabs.getTabCount();

        final List<TextView> texts = new ArrayList<>();

        for (int a = 0; a < tabsSize; a++) {
            final int finalCount = a;

            View itemTabBar = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_item_layout, tabs, false);

            ImageView img_icon = (ImageView) itemTabBar.findViewById(R.id.tabIcon);

            int imgResource = R.drawable.icon_servers;
            if (a == 1) {
                imgResource = R.drawable.icon_play;
            } else if (a == 2) {
                imgResource = R.drawable.icon_settings;
            }

            img_icon.setImageResource(imgResource);

            TextView text = (TextView) itemTabBar.findViewById(R.id.tabText);

            if (a == 0)
                text.setText("СЕРВЕРА");
            else if (a == 1)
                text.setText("ИГРАТЬ");
            else if (a == 2)
                text.setText("НАСТРОЙКИ");
            else
                text.setText("СЕРВЕРА");

            text.setTextColor(androidx.core.content.a_2.d(this, R.color.colorLight));

            Objects.requireNonNull(tabs.x(a)).n(itemTabBar);

            itemTabBar.findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
                final AnimatorSet reduceAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.reduce_size);
                final AnimatorSet regainAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.regain_size);
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            reduceAnimator.setTarget(v);
                            reduceAnimator.start();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            regainAnimator.setTarget(v);
                            regainAnimator.start();
                            break;
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Objects.requireNonNull(tabs.x(finalCount)).k();
                    }

                    return false;
                }
            });

            texts.add((TextView) itemTabBar.findViewById(R.id.tabText));
        }

        tabs.n();
        tabs.c(new TabLayout.j(viewPager) {
            @Override
            public void a(TabLayout.g tab) {
                //Обработчик не активного таба
                ObjectAnimator animator = ObjectAnimator.ofInt(texts.get(tab.f()), "textColor", texts.get(tab.f()).getCurrentTextColor(), getResources().getColor(R.color.colorLight));
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(250);
                animator.setEvaluator(new ArgbEvaluator());

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animator);
                animatorSet.start();
            }

            @Override
            public void b(TabLayout.g tab) {
                //Обработчик выбранного таба
                ObjectAnimator animator = ObjectAnimator.ofInt(texts.get(tab.f()), "textColor", texts.get(tab.f()).getCurrentTextColor(), getResources().getColor(R.color.colorWhite));
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(250);
                animator.setEvaluator(new ArgbEvaluator());

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(animator);
                animatorSet.start();

                if (tab.f() == 1) {
                    launchGame();
                } else if (tab.f() == 0 || tab.f() == 2) {
                    viewPager.N(tab.f(), false);
                    animateFragments();
                }
            }

            @Override
            public void c(TabLayout.g tab) {
                b(tab);
            }

        });

        tabs.post(new Runnable() {
            @Override
            public void run() {
                final TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);
                Objects.requireNonNull(tabs.x(0)).k();
            }
        });

        if (!ClientManager.clientReady) {
            Fragment newFragment = LoadingFragment.Companion.newInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                newFragment.v1(new a.p.d_2());
            x transaction = t().l();
            transaction.p(R.id.main_layout, newFragment);
            transaction.f(null);
            transaction.h();
        }

        Thread awaitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ClientManager.clientReady) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requiredMemory != 0) {

                            MessageDialogFragment dialogFragment = MessageDialogFragment.Companion.newInstance();
                            //установка анимаций для диалога
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                dialogFragment.v1(new a.p.d_2());

                            //установка параметров для диалогового окна
                            dialogFragment.setMessage("На устройстве недостаточно памяти!\nДоступно: " + ClientManager.formatSize(ClientManager.getAvailableMemory(MainActivity.this)) + "\nТребуется: " + ClientManager.formatSize(requiredMemory));
                            dialogFragment.setPositiveButton("Да", null);
                            dialogFragment.setNegativeButton("Нет", null);

                            //перемещение диалогового окна на передний план
                            x transaction = t().l();
                            transaction.p(R.id.main_layout, dialogFragment);
                            transaction.f(null);
                            transaction.h();
                        }
                    }
                });
               }
        });
        awaitThread.start();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = t().r0();
        for (Fragment fragment : fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
