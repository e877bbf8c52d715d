/*
 * Shows the startup splash: a looping, pulsing logo while the launcher loads its main data and
 * then checks the stored authorization. notifyDataChanged starts both the pulse and the loading
 * chain. loadMainData stores the parsed main data and only then calls loadAuthorization, which
 * opens the main UI. A transport error at either step, or unparseable main data, stops the pulse
 * and shows a dialog whose only button retries the whole chain. Hiding shrinks the logo away while
 * the root fades out over 150 ms.
 */
package com.dalrania.matrplauncher.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.NetworkDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends LauncherUI {
    /* vars */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /* objects */
    private final RequestQueue mRequestQueue;

    private ImageView mLogo;

    /**
     * The running pulse animator, or null when none is running; every stop path removes its
     * listeners before cancelling.
     */
    private ValueAnimator mAnimator;

    public SplashFragment(MainActivity context) {
        super(context);
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /* callbacks */
    @Override
    protected void onCreateView() {
        // Skips inflating again if already shown, so the splash layout is added only once.
        if (isShow())
            return;

        /* create view */
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //noinspection ConstantConditions
        mView = (ViewGroup)inflater.inflate(R.layout.fragment_splash, null);
        mContext.getLauncherUI().addView(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        ViewGroup.LayoutParams params = mView.getLayoutParams();
        ((FrameLayout.LayoutParams) params).width = FrameLayout.LayoutParams.MATCH_PARENT;
        ((FrameLayout.LayoutParams) params).height = FrameLayout.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(params);

        /* connect objects */
        mLogo = mView.findViewById(R.id.splash_logo);

        // Hidden until transactionShow makes it visible.
        mView.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataChanged() {
        if (!isShow()) return;

        // Restarts the pulse from the beginning on each refresh, including after a retry.
        processLogoAnimation();

        /* load data */
        mContext.getNetworkManager().removeAllObjectRequests(this);
        // Pending requests registered under this fragment are removed just above, then the chain
        // starts again from main data.
        loadMainData();
    }

    /**
     * Starts a 1.6 s logo cycle that restarts itself when it ends; any existing animator is
     * released first so only one cycle runs.
     */
    void processLogoAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }

        // With a linear interpolator over 1600 ms, the animated value equals elapsed seconds: the
        // logo rests for 1 s, then gives two 0.15 s grow-and-shrink beats.
        mAnimator = ValueAnimator.ofFloat(0f, 1.6f);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();

                // Example: value 1.1 gives scale 1.1; value 1.2 gives 1 + (0.15 - 0.05) = 1.1 on
                // the way back; value 1.3 gives 1.0 before the second beat.
                if (value <= 1f) {
                    mLogo.setScaleX(1f);
                    mLogo.setScaleY(1f);
                } else if (value > 1f && value <= 1.15f) {
                    mLogo.setScaleX(1f + (value - 1f));
                    mLogo.setScaleY(1f + (value - 1f));
                } else if (value > 1.15f && value <= 1.3f) {
                    mLogo.setScaleX(1f + (0.15f - (value - 1.15f)));
                    mLogo.setScaleY(1f + (0.15f - (value - 1.15f)));
                } else if (value > 1.3f && value <= 1.45f) {
                    mLogo.setScaleX(1f + (value - 1.3f));
                    mLogo.setScaleY(1f + (value - 1.3f));
                } else if (value > 1.45f && value <= 1.6f) {
                    mLogo.setScaleX(1f + (0.15f - (value - 1.45f)));
                    mLogo.setScaleY(1f + (0.15f - (value - 1.45f)));
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resets the scale and starts a fresh cycle, making the pulse loop forever;
                // cancel() also ends the animation, which is why listeners are removed before
                // every cancel.
                mLogo.setScaleX(1f);
                mLogo.setScaleY(1f);
                processLogoAnimation();
            }
        });
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(1600);
        mAnimator.start();
    }

    void loadMainData() {
        // Uses the fixed main URL; the other URLs come from the network database getters.
        mContext.getNetworkManager().addStringRequestToQueue(
                this,
                NetworkDatabase.MAIN_URL,
                null, false, false,
                new NetworkManager.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(response);
                            // Main data is stored before loadAuthorization runs, so the verify
                            // request is only sent after the main data has been parsed and saved.
                            mContext.getNetworkDatabase().setMainData(responseObj);
                            loadAuthorization();
                        } catch(JSONException e) {
                            e.printStackTrace();
                            showNetworkError();
                        }
                    }
                },
                new NetworkManager.StringErrorListener() {
                    @Override
                    public boolean onError(VolleyError error) {
                        showNetworkError();
                        return false;
                    }
                }
        );
    }

    void loadAuthorization() {
        mContext.getNetworkManager().addStringRequestToQueue(
                this,
                mContext.getNetworkDatabase().getVerifyAuthUrl(),
                null, false, false,
                new NetworkManager.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(response);
                            // A missing or false "isAuthorized", or an unparseable reply, clears
                            // local auth; the main UI opens in every case, and only a transport
                            // error shows the retry dialog.
                            if (!responseObj.has("isAuthorized") ||
                                    !responseObj.getBoolean("isAuthorized")) {
                                mContext.getAuthManager().clearAuthData();
                            }
                        } catch(JSONException e) {
                            mContext.getAuthManager().clearAuthData();
                        }
                        mContext.OpenUI(MainFragment.class);
                    }
                },
                new NetworkManager.StringErrorListener() {
                    @Override
                    public boolean onError(VolleyError error) {
                        showNetworkError();
                        return false;
                    }
                }
        );
    }

    /**
     * Stops the pulse so the logo freezes during the error, then shows a dialog with an empty
     * first button and a single retry action.
     */
    void showNetworkError() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }

        ((DialogFragment)mContext.GetUI(DialogFragment.class)).showDialog(
                R.drawable.ic_launcher_alert,
                "Не удаётся установить соединение с сервером!\n\nПовторите попытку позже.",
                "",
                "Повторить",
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();
                        // Retrying reruns notifyDataChanged, which restarts the pulse and the
                        // whole chain from main data.
                        notifyDataChanged();
                    }
                }
        );
    }

    @Override
    protected void onDestroyView() {
        // Releases the pulse without letting its end listener restart it, and stops the request
        // queue before the base teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mRequestQueue.stop();
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow() {
        mHandler.removeCallbacksAndMessages(null);

        mView.clearAnimation();
        mView.setVisibility(View.VISIBLE);
        mView.setAlpha(1f);
        // A zero-duration animator, so the splash appears at once at full opacity.
        return mView.animate().setDuration(0);
    }

    @Override
    protected ViewPropertyAnimator transactionHide() {
        mHandler.removeCallbacksAndMessages(null);

        // Stops the pulse so its end listener cannot restart it during or after hiding.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }

        mLogo.clearAnimation();
        mLogo.setScaleX(1f);
        mLogo.setScaleY(1f);
        mLogo.setTranslationY(0);
        // Resets the logo, then shrinks it to nothing while moving it down by its own height over
        // 150 ms, matching the root fade.
        mLogo.animate().setDuration(150)
                .scaleX(0)
                .scaleY(0)
                .translationY(mLogo.getHeight())
                .start();

        mView.clearAnimation();
        mView.setVisibility(View.VISIBLE);
        mView.setAlpha(1f);
        return mView.animate().alpha(0).setDuration(150);
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed by the splash.
        return false;
    }

    @Override
    public boolean isModal() {
        return false;
    }
}
