/*
 * Builds and runs the launcher's main screen: a header with settings and FAQ buttons, a horizontal
 * story strip, a server card, and a footer with cabinet and play buttons. onCreateView inflates
 * the layout once, wires the listeners and leaves the view GONE until transactionShow slides its
 * blocks in on a staggered timer. notifyDataChanged clears both databases and fetches the server
 * list and stories again; the replies fill the databases, refresh the adapter and call
 * loadSelectedServer to paint the server card. The play button goes through playGame, which checks
 * auth, server list, selected server and character before asking the activity to open the game.
 * The mButtonPlayRequest flag is shared by the click handler, playGame and the reload, and blocks
 * repeat taps while one of them is still in progress.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.adapter.StoryAdapter;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.ServerInfo;
import com.dalrania.matrplauncher.structures.ServersDatabase;
import com.dalrania.matrplauncher.structures.StoryDatabase;
import com.dalrania.matrplauncher.views.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends LauncherUI {
    /**
     * Main-thread handler that holds the delayed show and hide steps; clearing it cancels any that
     * have not yet run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Bundle mBundle = new Bundle();
    private ConstraintLayout mServerLayout;
    private RecyclerView mStoryRecycler = null;
    private StoryAdapter mStoryAdapter = null;
    private ImageView mBtnSettings, mBtnFaq;
    private FrameLayout mBtnCabinet, mBtnPlay;
    private LinearLayout mHeaderLayout, mStoryLayout;
    private ConstraintLayout mFooterLayout;
    /**
     * True while a play attempt or a server reload is in progress; the play click handler returns
     * early while it is set.
     */
    private boolean mButtonPlayRequest = false;
    private ConstraintLayout mSelectServer;
    private ImageView mServerBgImage;
    private LinearLayout mServerSelectLayout;
    private ConstraintLayout mServerInfoLayout;
    private CircularProgressBar mServerInfoOnlineBar;
    private TextView mServerInfoOnline, mServerInfoName;
    private CardView mServerInfoPersonCard;
    private TextView mServerInfoPersonText, mServerInfoPersonName;
    /**
     * Filled from the servers reply in notifyDataChanged and cleared at the start of each reload,
     * so isLoaded stays false until a new reply has been parsed.
     */
    private final ServersDatabase mServersDatabase = new ServersDatabase();
    private final StoryDatabase mStoryDatabase = new StoryDatabase();

    public MainFragment(MainActivity context) {
        super(context);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onCreateView() {
        // Returns early if the screen is already shown, so a second call does not inflate and add
        // a second copy of the layout.
        if (isShow()) return;

        // Inflated with a null parent, so the layout's own root parameters are ignored; the
        // addView call below supplies MATCH_PARENT in both directions instead.
        mView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_main, null);
        mContext.getLauncherUI().addView(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(layoutParams);

        mHeaderLayout = mView.findViewById(R.id.header_layout);
        mStoryLayout = mView.findViewById(R.id.story_layout);
        mServerLayout = mView.findViewById(R.id.server_layout);
        mFooterLayout = mView.findViewById(R.id.footer_layout);
        mStoryRecycler = mView.findViewById(R.id.story_recycler);
        mBtnSettings = mView.findViewById(R.id.btn_settings);
        mBtnFaq = mView.findViewById(R.id.btn_faq);
        mSelectServer = mView.findViewById(R.id.select_server_layout);
        mServerBgImage = mView.findViewById(R.id.server_background);
        mServerSelectLayout = mView.findViewById(R.id.select_layout);
        mServerInfoLayout = mView.findViewById(R.id.serverinfo_layout);
        mServerInfoOnlineBar = mView.findViewById(R.id.serverinfo_online_bar);
        mServerInfoOnline = mView.findViewById(R.id.serverinfo_online);
        mServerInfoName = mView.findViewById(R.id.serverinfo_name);
        mServerInfoPersonCard = mView.findViewById(R.id.serverinfo_person_card);
        mServerInfoPersonText = mView.findViewById(R.id.serverinfo_person_text);
        mServerInfoPersonName = mView.findViewById(R.id.serverinfo_person_name);
        mBtnCabinet = mView.findViewById(R.id.btn_cabinet);
        mBtnPlay = mView.findViewById(R.id.btn_play);

        // Turning off change animations keeps the story items from cross-fading each time
        // setStoryList swaps the list after a reply.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mStoryRecycler.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
            mStoryRecycler.setItemAnimator(itemAnimator);
        }
        mStoryRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mStoryAdapter = new StoryAdapter(mContext);
        // Starts with an empty list; the stories reply later replaces it with the contents of
        // mStoryDatabase.
        mStoryAdapter.setStoryList(new ArrayList<>());
        mStoryAdapter.setOnSelectListener(new StoryAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position, int x, int y, int width, int height) {
                StoryFragment storyFragment = (StoryFragment) mContext.GetUI(StoryFragment.class);
                storyFragment.show(position, x, y, width, height);
            }
        });
        mStoryRecycler.setAdapter(mStoryAdapter);

        mBtnSettings.setOnTouchListener(new ButtonAnimator(mContext, mBtnSettings));
        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.OpenUI(SettingsFragment.class);
            }
        });

        mBtnFaq.setOnTouchListener(new ButtonAnimator(mContext, mBtnFaq));
        mBtnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.OpenUI(FaqFragment.class);
            }
        });

        mSelectServer.setOnTouchListener(new ButtonAnimator(mContext, mSelectServer));
        mSelectServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This block is set INVISIBLE while a reload runs and made visible again only
                // after the server list parses, so the list screen is not opened while the
                // database is empty.
                if (mSelectServer.getVisibility() == View.VISIBLE) {
                    mContext.OpenUI(ServerListFragment.class);
                }
            }
        });

        mBtnCabinet.setOnTouchListener(new ButtonAnimator(mContext, mBtnCabinet));
        mBtnCabinet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not signed in gets the auth dialog in place of the cabinet.
                if (!mContext.getAuthManager().isAuthorized()) {
                    AuthFragment authFragment = (AuthFragment) mContext.GetUI(AuthFragment.class);
                    authFragment.showAuth();
                } else
                    mContext.OpenUI(CabinetFragment.class);
            }
        });

        mBtnPlay.setOnTouchListener(new ButtonAnimator(mContext, mBtnPlay));
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag before calling playGame, so a second tap during a network check is
                // ignored; each path in playGame that ends the attempt clears it again.
                if (mButtonPlayRequest) return;
                mButtonPlayRequest = true;
                MainFragment.this.playGame();
            }
        });

        // Default opaque tint and the "select server" prompt, matching the null branch of
        // loadSelectedServer, until a server has been chosen.
        mServerBgImage.setColorFilter(0xFF7C33D9);
        mServerSelectLayout.setVisibility(View.VISIBLE);
        mServerInfoLayout.setVisibility(View.GONE);

        mButtonPlayRequest = false;
        // Kept GONE until transactionShow makes it visible and animates the blocks in.
        mView.setVisibility(View.GONE);
        mBundle.clear();
    }

    /**
     * Checks the steps in order and stops at the first one that fails: not signed in shows auth;
     * list not loaded shows a toast; no server selected opens the server list; empty character
     * name opens character creation. Only when all of these pass does it call tryOpenGame. If that
     * returns false, it fetches the check URL and shows a dialog from the JSON reply.
     */
    void playGame() {
        if (!mContext.getAuthManager().isAuthorized()) {
            AuthFragment authFragment = (AuthFragment) mContext.GetUI(AuthFragment.class);
            authFragment.showAuth();
            mButtonPlayRequest = false;
        } else if (!mServersDatabase.isLoaded()) {
            Toast.makeText(mContext, "Дождитесь загрузки списка серверов!", Toast.LENGTH_SHORT).show();
            mButtonPlayRequest = false;
        } else if (mServersDatabase.isLoaded() && mServersDatabase.getSelectedServer() == null) {
            mContext.OpenUI(ServerListFragment.class);
            mButtonPlayRequest = false;
        } else if (mServersDatabase.isLoaded() && mServersDatabase.getSelectedServer().personName.isEmpty()) {
            CharacterFragment characterFragment = (CharacterFragment) mContext.GetUI(CharacterFragment.class);
            characterFragment.showCreation();
            mButtonPlayRequest = false;
        } else if (!mContext.tryOpenGame()) {
            mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getCheckGPlayUrl(), null,
                    false, true, 1000L, new NetworkManager.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response);

                                // A present, non-null "error" field shows a dialog with only a
                                // close button; closing it clears the play flag, and the return
                                // stops the install dialog from being built.
                                if (data.has("error") && !data.isNull("error")) {
                                    String errorMessage = data.getString("error");
                                    DialogFragment dialogFragment = (DialogFragment) mContext.GetUI(DialogFragment.class);
                                    dialogFragment.showDialog(R.drawable.ic_launcher_alert,
                                            errorMessage,
                                            "", // Без кнопки install
                                            "Закрыть",
                                            null,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogFragment dialogFragment = (DialogFragment) mContext.GetUI(DialogFragment.class);
                                                    dialogFragment.closeDialog();
                                                    mButtonPlayRequest = false;
                                                }
                                            });
                                    return;
                                }

                                // getString throws JSONException if "url" or "text" is missing;
                                // the catch below then shows a toast and clears the flag.
                                String gameUrl = data.getString("url");

                                DialogFragment dialogFragment = (DialogFragment) mContext.GetUI(DialogFragment.class);
                                dialogFragment.showDialog(R.drawable.ic_launcher_alert,
                                        data.getString("text"),
                                        "Установить",
                                        "Отмена",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogFragment dialogFragment = (DialogFragment) mContext.GetUI(DialogFragment.class);
                                                dialogFragment.closeDialog();

                                                // The event is recorded before the browser is
                                                // opened, so it is logged even if the launch below
                                                // fails.
                                                mContext.getAnalyticsManager().registerEvent(MainFragment.this, "Нажатие на кнопку в окне с промокодом");

                                                try {
                                                    // Opens the reply's URL in an external app; if no
                                                    // activity can handle it, the exception is caught
                                                    // and a toast is shown. The play flag is cleared
                                                    // either way.
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl));
                                                    mContext.startActivity(browserIntent);
                                                } catch (Exception ex) {
                                                    Toast.makeText(mContext, "Ошибка запуска браузера!", Toast.LENGTH_SHORT).show();
                                                }

                                                mButtonPlayRequest = false;
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogFragment dialogFragment = (DialogFragment) mContext.GetUI(DialogFragment.class);
                                                dialogFragment.closeDialog();
                                                mButtonPlayRequest = false;
                                            }
                                        });

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Ошибка запуска! Повторите попытку позже...", Toast.LENGTH_SHORT).show();
                                mButtonPlayRequest = false;
                            }
                        }
                    }, null);
        }
    }

    /**
     * Copies an asset to a file path through copyFile and returns true on success. Any exception,
     * such as a missing asset or an unwritable path, is printed and turned into false.
     * createNewFile makes an empty file first, and FileOutputStream then truncates and writes it.
     */
    public static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the number of bytes actually read is
     * written, so a short final read, say 300 bytes, writes 300 and not the whole buffer. Neither
     * stream is closed here; the caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void notifyDataChanged() {
        // Only reloads while the screen is shown; a hidden screen keeps its current data.
        if (isShow()) {
            // Blocks the play button while the server list reloads. It is cleared once the list's
            // reply has been read, whether it parses or not.
            mButtonPlayRequest = true;
            // Both databases are emptied before the requests go out, so playGame reports the list
            // as not loaded until the new reply arrives.
            mServersDatabase.clear();
            mStoryDatabase.clear();
            mSelectServer.clearAnimation();
            mSelectServer.setVisibility(View.INVISIBLE);
            mStoryRecycler.clearAnimation();
            mStoryRecycler.setVisibility(View.GONE);
            // Called with this fragment as the tag before both new requests are queued under the
            // same tag, so each reload starts with only these two requests for this screen.
            mContext.getNetworkManager().removeAllObjectRequests(this);
            mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getServersUrl(), null,
                    true, true, new NetworkManager.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response);
                                mServersDatabase.putData(data);
                                loadSelectedServer();

                                mSelectServer.clearAnimation();
                                mSelectServer.setVisibility(View.VISIBLE);
                                // Alpha is reset to 0 before the 300 ms fade, so the block fades
                                // in from transparent even if an earlier animation left it partly
                                // visible.
                                mSelectServer.setAlpha(0.0f);
                                mSelectServer.animate().alpha(1.0f).setDuration(300).start();

                                mButtonPlayRequest = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mButtonPlayRequest = false;
                            }
                        }
                    }, null);
            mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getStoriesUrl(), null,
                    true, true, new NetworkManager.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject data = new JSONObject(response);
                                // If the stories reply fails to parse, the exception is only
                                // printed and the strip stays GONE from the start of the reload.
                                mStoryDatabase.putData(data);

                                mStoryAdapter.setStoryList(mStoryDatabase.getStoryList());

                                mStoryRecycler.clearAnimation();
                                mStoryRecycler.setVisibility(View.VISIBLE);
                                mStoryRecycler.setAlpha(0.0f);
                                mStoryRecycler.animate().alpha(1.0f).setDuration(300).start();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
        }
    }

    /**
     * Paints the server card from the selected server. With no selection it shows the default tint
     * and the select prompt; otherwise it hides the prompt and fills in colours, online count,
     * name and character state.
     */
    void loadSelectedServer() {
        ServerInfo serverInfo = mServersDatabase.getSelectedServer();
        if (serverInfo == null) {
            mServerBgImage.setColorFilter(0xFF7C33D9);
            mServerSelectLayout.setVisibility(View.VISIBLE);
            mServerInfoLayout.setVisibility(View.GONE);
        } else {
            // Server colours come as 0xRRGGBB; adding 0xFF000000 makes them opaque, e.g. 0x7C33D9
            // becomes 0xFF7C33D9.
            mServerBgImage.setColorFilter(serverInfo.colorBackground + 0xFF000000);
            mServerSelectLayout.setVisibility(View.GONE);
            mServerInfoLayout.setVisibility(View.VISIBLE);
            mServerInfoOnlineBar.setPointStartColor(serverInfo.colorAccent + 0xFF000000);
            mServerInfoOnlineBar.setPointEndColor(serverInfo.colorAccent + 0xFF000000);
            // The stroke uses alpha 0x33 (51 of 255, about 20%), so for an accent of 0x7C33D9 the
            // stroke is 0x337C33D9, a faint version of the full-opacity points.
            mServerInfoOnlineBar.setStrokeColor(serverInfo.colorAccent + 0x33000000);
            // The end value is set before the current value so the bar's range is in place when
            // the online count is applied.
            mServerInfoOnlineBar.setEndValue(serverInfo.maxOnline);
            mServerInfoOnlineBar.setValue(serverInfo.online);
            mServerInfoOnline.setText(String.valueOf(serverInfo.online));
            mServerInfoName.setText(serverInfo.name);
            // An empty personName is the same test playGame uses to send the player to character
            // creation, so the card text and the play button agree.
            if (serverInfo.personName.isEmpty()) {
                mServerInfoPersonCard.setCardBackgroundColor(0x99FFC120);
                mServerInfoPersonText.setText("Нажмите \"Играть\" и создайте персонажа");
                mServerInfoPersonName.setText("");
                mServerInfoPersonName.setVisibility(View.GONE);
            } else {
                mServerInfoPersonCard.setCardBackgroundColor(0x99259223);
                mServerInfoPersonText.setText("Персонаж: ");
                mServerInfoPersonName.setText(serverInfo.personName);
                mServerInfoPersonName.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroyView() {
        // Drops any pending show or hide steps so none of them runs against views after this
        // screen is torn down.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow() {
        // Cancels steps left over from an earlier show or hide, so a quick show after a hide does
        // not run stale slides on top of the new ones.
        mHandler.removeCallbacksAndMessages(null);

        mHeaderLayout.clearAnimation();
        mHeaderLayout.setAlpha(0);
        // The header's offset is read inside the posted runnable, when the task runs on the main
        // thread, and not at the time of the call. Its Y plus its height moves it fully above the
        // top edge; for example Y 20 and height 80 give -100.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHeaderLayout.setTranslationY(-(mHeaderLayout.getY() + mHeaderLayout.getHeight()));
                mHeaderLayout.animate().setDuration(150).translationY(0).alpha(1).start();
            }
        });

        mStoryLayout.clearAnimation();
        mStoryLayout.setAlpha(0);
        // The staggered start times are header and footer at 0 ms, stories at 150 ms and the
        // server block at 300 ms. Each layout starts at alpha 0 so it stays hidden until its own
        // slide begins.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStoryLayout.setTranslationY(-mStoryLayout.getHeight());
                mStoryLayout.animate().setDuration(150).translationY(0).alpha(1).start();
            }
        }, 150);

        mServerLayout.clearAnimation();
        mServerLayout.setAlpha(0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServerLayout.setTranslationY(-mServerLayout.getHeight());
                mServerLayout.animate().setDuration(150).translationY(0).alpha(1).start();
            }
        }, 300);

        mFooterLayout.clearAnimation();
        mFooterLayout.setAlpha(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The footer slides up from one height below its place, over 300 ms, while the
                // header takes 150 ms.
                mFooterLayout.setTranslationY(mFooterLayout.getHeight());
                mFooterLayout.animate().setDuration(300).translationY(0).alpha(1).start();
            }
        });

        mView.clearAnimation();
        mView.setVisibility(View.VISIBLE);
        // 450 ms equals the 300 ms delay plus the 150 ms slide of the server block, so the
        // returned animator lasts until the last staggered step has finished.
        return mView.animate().setDuration(450);
    }

    @Override
    protected ViewPropertyAnimator transactionHide() {
        mHandler.removeCallbacksAndMessages(null);

        // Each block is first reset to fully visible and unshifted, so the hide starts from a
        // known state even if the show was cut short.
        mHeaderLayout.clearAnimation();
        mHeaderLayout.setAlpha(1);
        mHeaderLayout.setTranslationY(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHeaderLayout.animate().setDuration(150).translationY(-(mHeaderLayout.getY() + mHeaderLayout.getHeight())).alpha(0).start();
            }
        });

        mStoryLayout.clearAnimation();
        mStoryLayout.setAlpha(1);
        mStoryLayout.setTranslationY(0);
        // Stories and server block only fade out; only the header and footer slide off screen.
        mStoryLayout.animate().setDuration(150).alpha(0).start();

        mServerLayout.clearAnimation();
        mServerLayout.setAlpha(1);
        mServerLayout.setTranslationY(0);
        mServerLayout.animate().setDuration(150).alpha(0).start();

        mFooterLayout.clearAnimation();
        mFooterLayout.setAlpha(1);
        mFooterLayout.setTranslationY(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFooterLayout.animate().setDuration(150).translationY(mFooterLayout.getHeight()).alpha(0).start();
            }
        });

        mView.clearAnimation();
        // The view is kept visible during the 150 ms hide so the fades and slides can be seen.
        mView.setVisibility(View.VISIBLE);
        return mView.animate().setDuration(150);
    }

    /**
     * As a field initializer this runs when the object is constructed, after the superclass
     * constructor has set mContext. AndroidX only accepts registerForActivityResult before the
     * activity reaches STARTED, so the fragment must be created before that point. When the
     * launched activity returns, the callback logs the result code and tries to open the game
     * again.
     */
    private final ActivityResultLauncher<Intent> mClientInstallLauncher = mContext.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    Log.d("dalrania", "onActivityResult -> resultCode: " + activityResult.getResultCode());
                    mContext.tryOpenGame();
                }
            });
}
