/*
 * Shows a modal launcher screen that lists the recoverable characters for one server and lets the
 * user bind one or decline. showRecover tears down a view that is already showing, stores the
 * caller's listener, asks the base class to show the screen, then tints the server badge and fills
 * the adapter. Picking a row opens a confirmation dialog, and confirming passes that character to
 * the listener and hides the screen. Close, skip, back and a null pick from the adapter all go
 * through hideRequest, whose confirmation passes null instead.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.adapter.RecoverAdapter;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.structures.RecoverInfo;
import com.dalrania.matrplauncher.structures.ServerInfo;
import com.dalrania.matrplauncher.views.CustomTypefaceSpan;

import java.util.ArrayList;

public class RecoverFragment extends LauncherUI {

    /**
     * Main-thread handler whose pending callbacks and messages are cleared at the start of each
     * show and hide animation.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ConstraintLayout mMainLayout;
    private ImageView mBtnFaq;
    private ImageView mBtnClose;
    private FrameLayout mBtnSkip;
    private FrameLayout mServerLayout;
    private TextView mServerName;
    private TextView mTipText;

    private RecyclerView mRecycler = null;
    private RecoverAdapter mAdapter = null;

    /**
     * Set on each showRecover call and cleared by onDestroyView, so only the most recent caller
     * can be notified.
     */
    private OnSelectListener mListener = null;

    public RecoverFragment(MainActivity context) {
        super(context);
    }

    public void showRecover(ServerInfo server, ArrayList<RecoverInfo> recovers, OnSelectListener listener) {
        // The teardown must come before the listener is stored, because onDestroyView nulls
        // mListener and would discard the new one.
        if (isShow()) {
            onDestroyView();
        }

        mListener = listener;
        super.showView();
        // Nothing is filled in when showView did not leave the screen visible.
        if (!isShow()) return;

        Drawable wrapper_back = DrawableCompat.wrap(mServerLayout.getBackground());
        // Subtracting 0x1000000 lowers only the alpha byte by one. For example, 0xFF336699 becomes
        // 0xFE336699 and the RGB part is unchanged.
        DrawableCompat.setTint(wrapper_back, server.colorBackground - 0x1000000);

        mServerLayout.setBackground(wrapper_back);
        mServerName.setText("Сервер: #" + server.id);

        // The list and the selection callback are replaced on every call, so rows from an earlier
        // call never reach this listener.
        mAdapter.setRecoverList(recovers);
        mAdapter.setOnSelectListener(new RecoverAdapter.OnSelectListener() {
            @Override
            public void onSelect(RecoverInfo recover) {
                // A null pick from the adapter is handled like "my account isn't here" and goes
                // through the same confirmation as the close button.
                if (recover == null) {
                    hideRequest();
                    return;
                }
                ((DialogFragment) mContext.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_question,
                        "Никнейм: " + recover.name + "\nВы уверены что это ваш основной аккаунт?\n" +
                                "Другие аккаунты НЕ будут удалены, узнать подробнее можно в FAQ.", "Подтвердить", "Отмена",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                                // The null check is needed because the field is cleared whenever
                                // the view is destroyed.
                                if (mListener != null) {
                                    mListener.onSelect(recover);
                                }
                                // The listener is notified before the screen is hidden, so the
                                // caller receives the choice while this UI is still registered as
                                // shown.
                                mContext.HideUI(RecoverFragment.class);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                            }
                        });
            }
        });
    }

    /**
     * Returns early while the screen is shown, so the layout is not inflated a second time. The -1
     * width and height passed to addView equal MATCH_PARENT, and the params are then set to
     * MATCH_PARENT again explicitly.
     */
    @Override
    protected void onCreateView() {
        if (isShow()) return;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_recover, null);
        mContext.getLauncherUI().addView(mView, -1, -1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(params);

        mMainLayout = mView.findViewById(R.id.main_layout);
        mBtnFaq = mView.findViewById(R.id.btn_faq);
        mBtnClose = mView.findViewById(R.id.btn_close);
        mBtnSkip = mView.findViewById(R.id.btn_continue);
        mServerLayout = mView.findViewById(R.id.server_layout);
        mServerName = mView.findViewById(R.id.server_name);
        mTipText = mView.findViewById(R.id.tip_text);

        mRecycler = mView.findViewById(R.id.char_list_recycler);
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycler.getItemAnimator();
        if (animator != null) {
            // Turning off change animations stops rebound rows from cross-fading when the list is
            // replaced.
            animator.setSupportsChangeAnimations(false);
            mRecycler.setItemAnimator(animator);
        }
        mRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mAdapter = new RecoverAdapter(mContext);
        // The adapter starts empty with no callback until showRecover supplies both.
        mAdapter.setRecoverList(new ArrayList<RecoverInfo>());
        mAdapter.setOnSelectListener(null);
        mRecycler.setAdapter(mAdapter);

        mBtnFaq.setOnTouchListener(new ButtonAnimator(mContext, mBtnFaq));
        mBtnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.OpenUI(FaqFragment.class);
            }
        });

        mBtnClose.setOnTouchListener(new ButtonAnimator(mContext, mBtnClose));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRequest();
            }
        });

        // Skip and close behave the same way: each asks for confirmation through hideRequest and
        // never hides the screen directly.
        mBtnSkip.setOnTouchListener(new ButtonAnimator(mContext, mBtnSkip));
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRequest();
            }
        });

        // The second sentence gets the medium font and white colour across its whole length, while
        // the first line keeps the TextView's default styling.
        SpannableString ssb = new SpannableString("выберите одного чтобы привязать его к своему аккаунту");
        ssb.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_medium)),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTipText.setText(TextUtils.concat("На вашем устройстве обнаружено несколько персонажей,\n", ssb));

        // The screen starts GONE, and transactionShow makes it visible.
        mView.setVisibility(View.GONE);
    }

    /**
     * Asks the user to confirm leaving without choosing a character. The confirm button sends null
     * to the listener and hides the screen, and the other button only closes the dialog and leaves
     * the list open.
     */
    void hideRequest() {
        ((DialogFragment) mContext.GetUI(DialogFragment.class)).showDialog(
                R.drawable.ic_launcher_question, "Вы не нашли свой аккаунт?\n" +
                        "Вы всё ещё можете создать персонажа со старым никнеймом и восстановить прогресс",
                "Закрыть", "Отмена",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                        if (mListener != null) {
                            mListener.onSelect(null);
                        }
                        mContext.HideUI(RecoverFragment.class);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                    }
                });
    }

    @Override
    protected void onDestroyView() {
        // The listener is cleared before the base teardown runs.
        mListener = null;
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow() {
        // The main card starts one full display height below its place and slides up over 300 ms
        // while the whole view fades in. For example, on a display 1920 px tall, translationY goes
        // from 1920 to 0. The fade animator is returned to the base class.
        mHandler.removeCallbacksAndMessages(null);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mMainLayout.clearAnimation();
        mMainLayout.setTranslationY(size.y);
        mMainLayout.animate().setDuration(300).translationY(0.0f).start();

        mView.clearAnimation();
        mView.setAlpha(0.0F);
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(1.0F).setDuration(300);
    }

    @Override
    protected ViewPropertyAnimator transactionHide() {
        // Reverses transactionShow: the card slides down by the display height while the view
        // fades out. The view is made VISIBLE so the fade can be seen, and it is not set GONE
        // here.
        mHandler.removeCallbacksAndMessages(null);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mMainLayout.clearAnimation();
        mMainLayout.setTranslationY(0.0f);
        mMainLayout.animate().setDuration(300).translationY(size.y).start();

        mView.clearAnimation();
        mView.setAlpha(1.0F);
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(0.0F).setDuration(300);
    }

    @Override
    public boolean onBackPressed() {
        if (isShow()) {
            // Back opens the same confirmation as the close button instead of hiding at once, and
            // the press is consumed only while the screen is shown.
            hideRequest();
            return true;
        }
        return false;
    }

    @Override
    public boolean isModal() {
        return true;
    }

    /**
     * Receives the chosen character, or null when the user confirms that none of the listed ones
     * is theirs.
     */
    public interface OnSelectListener {
        void onSelect(RecoverInfo recover);
    }
}
