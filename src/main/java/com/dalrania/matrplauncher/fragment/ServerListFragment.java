/*
 * Shows a modal screen that lists game servers, highlights a recommended one and sends the user's
 * choice to the backend. notifyDataChanged requests the server list, loads the JSON into
 * ServersDatabase, hands the list to the adapter and fills the recommended card. Tapping a row or
 * the card calls setSelectedServer. It sends unauthorized users to the auth screen; otherwise it
 * posts the server id, and on success it drops the cached list, refreshes the main and cabinet
 * screens and hides itself. Two flags coordinate this: mHideTransaction blocks refreshes once a
 * selection has started closing the screen, and mActiveSelection blocks repeated selections.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.adapter.ServerAdapter;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.ServerInfo;
import com.dalrania.matrplauncher.structures.ServersDatabase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerListFragment extends LauncherUI {

    /**
     * Main-thread handler whose pending callbacks and messages are cleared at the start of each
     * show and hide animation.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Bundle mBundle = new Bundle();
    /**
     * Created once in the constructor and reused, then emptied at the start of every refresh.
     */
    private final ServersDatabase mServersDatabase;

    private TextView mCaption;
    private ImageView mBtnClose;
    private ConstraintLayout mRecommendedLayout;
    private ImageView mRecommendedBackground;
    private ImageView mRecommendedCard;
    private ImageView mRecommendedImage;
    private TextView mRecommendedName;
    private TextView mRecommendedOnline;

    private RecyclerView mServerListRecycler = null;
    private ServerAdapter mServerListAdapter = null;

    /**
     * Set when a selection or the auth redirect hides the screen, and reset only when the view is
     * built again in onCreateView.
     */
    private boolean mHideTransaction = false;
    private boolean mActiveSelection = false;

    public ServerListFragment(MainActivity activity) {
        super(activity);
        mServersDatabase = new ServersDatabase();
    }

    @Override
    protected void onCreateView() {
        if (isShow()) return;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_server_select, null);
        mContext.getLauncherUI().addView(mView, -1, -1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(params);

        mBtnClose = mView.findViewById(R.id.btn_close);
        mCaption = mView.findViewById(R.id.serverlist_caption);

        mRecommendedLayout = mView.findViewById(R.id.server_recommend_layout);
        mRecommendedBackground = mView.findViewById(R.id.server_recommend_background);
        mRecommendedCard = mView.findViewById(R.id.server_recommend_card);
        mRecommendedImage = mView.findViewById(R.id.server_recommend_image);
        mRecommendedName = mView.findViewById(R.id.server_recommend_name);
        mRecommendedOnline = mView.findViewById(R.id.server_recommend_online);

        mServerListRecycler = mView.findViewById(R.id.serverlist_recycler);
        SimpleItemAnimator animator = (SimpleItemAnimator) mServerListRecycler.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
            mServerListRecycler.setItemAnimator(animator);
        }
        mServerListRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mServerListAdapter = new ServerAdapter(mContext);
        mServerListRecycler.setAdapter(mServerListAdapter);

        mBtnClose.setOnTouchListener(new ButtonAnimator(mContext, mBtnClose));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.HideUI(ServerListFragment.class);
            }
        });
        // Both flags are reset every time the view is inflated, so a rebuilt screen accepts
        // selections and refreshes again.
        mHideTransaction = false;
        mActiveSelection = false;
        mView.setVisibility(View.GONE);
        mBundle.clear();
    }

    @Override
    public void notifyDataChanged() {
        // The refresh is skipped while the screen is hidden or while a selection is closing it.
        if (!isShow() || mHideTransaction) return;
        // The database is emptied and the recommended card hidden until the reply arrives, but the
        // adapter keeps showing its previous list until then.
        mServersDatabase.clear();
        mRecommendedLayout.setVisibility(View.GONE);

        // Requests registered under this fragment are removed before a new list request is queued
        // under it.
        mContext.getNetworkManager().removeAllObjectRequests(this);
        mContext.getNetworkManager().addStringRequestToQueue(this,
                mContext.getNetworkDatabase().getServersUrl(), null, true, true,
                new NetworkManager.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // If the reply is not valid JSON, the stack trace is printed and the
                            // recommended card stays hidden.
                            mServersDatabase.putData(object);
                            mServerListAdapter.setServerList(mServersDatabase.getServerList());
                            // The selection callback is installed again after every successful
                            // load.
                            mServerListAdapter.setOnServerSelectListener(new ServerAdapter.OnServerSelectListener() {
                                @Override
                                public void onSelect(ServerInfo server) {
                                    setSelectedServer(server);
                                }
                            });
                            loadRecommended();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, null);
    }

    /**
     * The first server flagged as recommended fills the card, and the loop returns right after it.
     * If no server is flagged, the card stays GONE.
     */
    private void loadRecommended() {
        for (final ServerInfo serverInfo : mServersDatabase.getServerList()) {
            if (serverInfo.isRecommended) {
                mRecommendedLayout.setVisibility(View.VISIBLE);

                // As in the other tints, subtracting 0x1000000 lowers only the alpha byte:
                // 0xFF2A2A2A becomes 0xFE2A2A2A.
                mRecommendedBackground.setColorFilter(serverInfo.colorBackground - 0x1000000);
                mRecommendedCard.setColorFilter(serverInfo.colorBackground - 0x1000000);
                mRecommendedImage.setColorFilter(serverInfo.colorAccent - 0x1000000);
                mRecommendedName.setText(serverInfo.name);
                // Shows the current and maximum player counts, for example "120/1000".
                mRecommendedOnline.setText(serverInfo.online + "/" + serverInfo.maxOnline);
                mRecommendedLayout.setOnTouchListener(new ButtonAnimator(mContext, mRecommendedLayout));
                mRecommendedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedServer(serverInfo);
                    }
                });
                return;
            }
        }
        mRecommendedLayout.setVisibility(View.GONE);
    }

    /**
     * Guarded against double taps. The flag is cleared only by onCreateView, the error dialog's
     * button or a reply that isn't JSON. The success path and the auth redirect leave it set.
     */
    private void setSelectedServer(ServerInfo server) {
        if (mActiveSelection) return;
        mActiveSelection = true;
        if (!mContext.getAuthManager().isAuthorized()) {
            // The hide flag is set before HideUI, so a refresh that arrives while the screen is
            // hiding is ignored.
            mHideTransaction = true;
            mContext.HideUI(ServerListFragment.class);
            ((AuthFragment) mContext.GetUI(AuthFragment.class)).showAuth();
            return;
        }
        final List<NameValuePair> params = new LinkedList<>();
        // The chosen server's id is sent as the single "serverId" parameter.
        params.add(new BasicNameValuePair("serverId", String.valueOf(server.id)));
        mContext.getNetworkManager().addStringRequestToQueue(this,
                mContext.getNetworkDatabase().getSelectServerUrl(), params, false, true,
                new NetworkManager.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // An "error" key that holds JSON null is treated as success. Any other
                            // value is shown in an alert, and the screen stays open.
                            if (root.has("error") && !root.isNull("error")) {
                                String message = root.getString("error");
                                ((DialogFragment) mContext.GetUI(DialogFragment.class)).showDialog(
                                        R.drawable.ic_launcher_alert, message, "",
                                        "Закрыть", null, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Просто закрываем диалог, если случилась ошибка, но не скрываем трансакцию
                                                mActiveSelection = false;
                                                ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                                            }
                                        });
                            } else {
                                // The flag is set first, so this screen ignores refresh requests
                                // for the rest of its hide. Only the main and cabinet screens are
                                // notified.
                                mHideTransaction = true;
                                // Сбрасываем кэш списка серверов после выбора сервера
                                mContext.getNetworkManager()
                                        .removeCacheFromUrl(mContext.getNetworkDatabase().getServersUrl());
                                // Обновляем зависимые интерфейсы
                                mContext.notifyDataChangedByUI(MainFragment.class);
                                mContext.notifyDataChangedByUI(CabinetFragment.class);
                                // Просто закрываем трансакцию выбора сервера
                                mContext.HideUI(ServerListFragment.class);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            mActiveSelection = false;
                        }
                    }
                }, null);
    }

    @Override
    protected void onDestroyView() {
        // Delegates to the base teardown. This class keeps no listener to clear.
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow() {
        // The close button, caption, recommended card and list each start one display height below
        // their place and slide up over 300 ms while the whole view fades in. The fade animator is
        // returned to the base class.
        mHandler.removeCallbacksAndMessages(null);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mBtnClose.clearAnimation();
        mBtnClose.setTranslationY(size.y);
        mBtnClose.animate().setDuration(300).translationY(0.0f).start();

        mCaption.clearAnimation();
        mCaption.setTranslationY(size.y);
        mCaption.animate().setDuration(300).translationY(0.0f).start();

        mRecommendedLayout.clearAnimation();
        mRecommendedLayout.setTranslationY(size.y);
        mRecommendedLayout.animate().setDuration(300).translationY(0.0f).start();

        mServerListRecycler.clearAnimation();
        mServerListRecycler.setTranslationY(size.y);
        mServerListRecycler.animate().setDuration(300).translationY(0.0f).start();

        mView.clearAnimation();
        mView.setAlpha(0.0F);
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(1.0F).setDuration(300);
    }

    @Override
    protected ViewPropertyAnimator transactionHide() {
        // Reverses transactionShow: the four parts slide down by the display height while the view
        // fades out. The view is made VISIBLE so the fade can be seen.
        mHandler.removeCallbacksAndMessages(null);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mBtnClose.clearAnimation();
        mBtnClose.setTranslationY(0.0f);
        mBtnClose.animate().setDuration(300).translationY(size.y).start();

        mCaption.clearAnimation();
        mCaption.setTranslationY(0.0f);
        mCaption.animate().setDuration(300).translationY(size.y).start();

        mRecommendedLayout.clearAnimation();
        mRecommendedLayout.setTranslationY(0.0f);
        mRecommendedLayout.animate().setDuration(300).translationY(size.y).start();

        mServerListRecycler.clearAnimation();
        mServerListRecycler.setTranslationY(0.0f);
        mServerListRecycler.animate().setDuration(300).translationY(size.y).start();

        mView.clearAnimation();
        mView.setAlpha(1.0F);
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(0.0F).setDuration(300);
    }

    @Override
    public boolean onBackPressed() {
        if (isShow()) {
            // Back hides this screen immediately without a confirmation, and the press is consumed
            // only while the screen is shown.
            mContext.HideUI(ServerListFragment.class);
            return true;
        }
        return false;
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
