/*
 * Builds the launcher's settings panel, which shows either a sign-in button or the signed-in
 * account, plus social links, an FAQ link and a logout control. onCreateView inflates and hides
 * the layout once. Each notifyDataChanged while shown sets a state through setupAuthType: a
 * not-authorized state, or a blank state followed by an account-details request whose JSON "type"
 * and "text" fill the card. setupAuthType resets every account view first and then applies one
 * state, so the states never mix. Logout asks for confirmation, sends a logout request and clears
 * local data through logout() whether that request succeeds or fails. Show and hide slide the
 * inner layout by one screen height while fading the root view, both over 300 ms.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.VolleyError;
import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.views.CustomTypefaceSpan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class SettingsFragment extends LauncherUI implements View.OnClickListener {
    /* types */
    enum eAuthType {NONE, UNAUTHORIZED, EMAIL, GOOGLE, VK}

    /* vars */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /* objects */
    private ConstraintLayout mLayout;

    private ImageView mBtnClose;

    private TextView mAccountNotAuthText;

    /**
     * Serves as the sign-in button when not authorized and as the account card when signed in.
     */
    private FrameLayout mAccountLayout;

    private ImageView mAccountBg;
    private ImageView mAccountImage;
    private TextView mAccountText;

    /**
     * Change-password button, made visible only for EMAIL accounts.
     */
    private FrameLayout mBtnChangepass;

    private ImageView mBtnSocialVK;
    private ImageView mBtnSocialYouTube;
    private ImageView mBtnSocialInst;
    private ImageView mBtnSocialTikTok;

    private TextView mFaqText;

    /**
     * Holds the logout button and is visible only for signed-in account types.
     */
    private ConstraintLayout mFooterLayout;

    private FrameLayout mBtnLogout;

    public SettingsFragment(MainActivity context) {
        super(context);
    }

    /* callbacks */
    @Override
    protected void onCreateView() {
        // Returns early when already shown, so a second copy of the layout is never inflated and
        // added.
        if (isShow())
            return;

        /* create view */
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //noinspection ConstantConditions
        mView = (ViewGroup)inflater.inflate(R.layout.fragment_settings, null);
        mContext.getLauncherUI().addView(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The params are read back and cast to FrameLayout.LayoutParams, which relies on the
        // launcher container building that type in addView.
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        ((FrameLayout.LayoutParams) params).width = FrameLayout.LayoutParams.MATCH_PARENT;
        ((FrameLayout.LayoutParams) params).height = FrameLayout.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(params);

        /* connect objects */
        mLayout = mView.findViewById(R.id.settings_layout);        
        mBtnClose = mView.findViewById(R.id.btn_close);        
        mAccountNotAuthText = mView.findViewById(R.id.account_not_auth_text);       
        mAccountLayout = mView.findViewById(R.id.account_layout);
        mAccountBg = mView.findViewById(R.id.account_background);
        mAccountImage = mView.findViewById(R.id.account_image);
        mAccountText = mView.findViewById(R.id.account_text);
        mBtnChangepass = mView.findViewById(R.id.btn_changepass);
        mBtnSocialVK = mView.findViewById(R.id.btn_social_vk);
        mBtnSocialYouTube = mView.findViewById(R.id.btn_social_youtube);
        mBtnSocialInst = mView.findViewById(R.id.btn_social_inst);
        mBtnSocialTikTok = mView.findViewById(R.id.btn_social_tiktok);
        mFaqText = mView.findViewById(R.id.faq_text);
        mFooterLayout = mView.findViewById(R.id.footer_layout);
        mBtnLogout = mView.findViewById(R.id.btn_logout);

        /* setup */
        mBtnClose.setOnTouchListener(new ButtonAnimator(mContext, mBtnClose));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.HideUI(SettingsFragment.class);
            }
        });

        // The first ten characters (the question and the space after it) stay plain; from index 10
        // to the end the text gets the medium font and an underline, marking the part that opens
        // the FAQ.
        String faqText = "Проблемы? Мы можем вам помочь!";
        SpannableString spannable = new SpannableString(faqText);
        spannable.setSpan(new CustomTypefaceSpan(
                        ResourcesCompat.getFont(mContext, R.font.ttnorms_medium)),
                10, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 10, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFaqText.setText(spannable);
        mFaqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.OpenUI(FaqFragment.class);
            }
        });

        // Starts hidden; transactionShow makes it visible when the panel opens.
        mView.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataChanged() {
        // Refreshes are ignored while hidden; the next refresh after opening fills the panel.
        if (!isShow()) return;

        if (!mContext.getAuthManager().isAuthorized()) {
            setupAuthType(eAuthType.UNAUTHORIZED, "");
        } else {
            // The blank state hides the previous account while the request is in flight, so old
            // details never show under a new session.
            setupAuthType(eAuthType.NONE, "");

            /* load data */
            mContext.getNetworkManager().removeAllObjectRequests(this);
            // The request is registered under this fragment, the same key used just above to
            // remove pending requests for it.
            mContext.getNetworkManager().addStringRequestToQueue(
                    this,
                    mContext.getNetworkDatabase().getAccountDetailsUrl(),
                    null, false, true,
                    new NetworkManager.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject responseObj;
                            try {
                                responseObj = new JSONObject(response);
                                // The type is upper-cased with Locale.ROOT, so "vk" maps to VK on
                                // any device locale; an unknown type throws
                                // IllegalArgumentException, and "text" becomes the card's label.
                                setupAuthType(
                                        eAuthType.valueOf(responseObj.getString("type").toUpperCase(Locale.ROOT)),
                                        responseObj.getString("text")
                                );
                            } catch (JSONException | IllegalArgumentException e) {
                                // On a malformed or unknown response the panel stays in the blank
                                // state.
                                e.printStackTrace();
                            }
                        }
                    },
                    null
            );
        }

        // Listeners are set again on every refresh; each call replaces the previous ButtonAnimator
        // and click listener instead of stacking them.
        mBtnSocialVK.setOnTouchListener(new ButtonAnimator(mContext, mBtnSocialVK));
        mBtnSocialVK.setOnClickListener(this);
        mBtnSocialYouTube.setOnTouchListener(new ButtonAnimator(mContext, mBtnSocialYouTube));
        mBtnSocialYouTube.setOnClickListener(this);
        mBtnSocialInst.setOnTouchListener(new ButtonAnimator(mContext, mBtnSocialInst));
        mBtnSocialInst.setOnClickListener(this);
        mBtnSocialTikTok.setOnTouchListener(new ButtonAnimator(mContext, mBtnSocialTikTok));
        mBtnSocialTikTok.setOnClickListener(this);
    }

    /**
     * Resets all account views and listeners to a hidden default, then applies the given type;
     * NONE applies nothing, leaving the card invisible and the footer gone. The text argument
     * becomes the card's label for signed-in types.
     */
    void setupAuthType(eAuthType type, String email) {
        mAccountNotAuthText.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the card's space in the layout, so the page does not
        // jump when the account loads.
        mAccountLayout.setVisibility(View.INVISIBLE);
        mAccountLayout.setOnTouchListener(null);
        mAccountLayout.setOnClickListener(null);
        // The reset sets the email background and icon, so EMAIL would look right even without its
        // switch case.
        mAccountBg.setImageResource(R.drawable.auth_bg_email);
        mAccountImage.setImageResource(R.drawable.ic_launcher_mail);
        mAccountImage.setVisibility(View.GONE);
        mAccountText.setTypeface(ResourcesCompat.getFont(mContext, R.font.ttnorms_regular));
        mAccountText.setText("");
        mBtnChangepass.setVisibility(View.GONE);
        mBtnChangepass.setOnTouchListener(null);
        mBtnChangepass.setOnClickListener(null);

        mFooterLayout.setVisibility(View.GONE);
        mBtnLogout.setOnTouchListener(null);
        mBtnLogout.setOnClickListener(null);

        // The card becomes a tappable sign-in button with the not-authorized text, and no account
        // icon or footer is shown.
        if (type == eAuthType.UNAUTHORIZED) {
            mAccountNotAuthText.setVisibility(View.VISIBLE);

            mAccountLayout.setVisibility(View.VISIBLE);
            mAccountLayout.setOnTouchListener(new ButtonAnimator(mContext, mAccountLayout));
            mAccountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AuthFragment)mContext.GetUI(AuthFragment.class)).showAuth();
                }
            });
            mAccountBg.setImageResource(R.drawable.auth_bg_button);
            mAccountText.setTypeface(ResourcesCompat.getFont(mContext, R.font.ttnorms_medium));
            mAccountText.setText("Авторизоваться");

        } else if (type != eAuthType.NONE) {
            // Runs for EMAIL, GOOGLE and VK: shows the icon, label and logout footer, then the
            // switch below picks per-type graphics.
            mAccountLayout.setVisibility(View.VISIBLE);
            mAccountImage.setVisibility(View.VISIBLE);
            mAccountText.setText(email);

            mFooterLayout.setVisibility(View.VISIBLE);
            mBtnLogout.setOnTouchListener(new ButtonAnimator(mContext, mBtnLogout));
            mBtnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DialogFragment)mContext.GetUI(DialogFragment.class)).showDialog(
                            R.drawable.ic_launcher_exit,
                            "Вы уверены, что хотите выйти из аккаунта?",
                            "Да",
                            "Нет",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();

                                    // The success and error callbacks both call logout(), so the
                                    // local sign-out happens even when the server cannot be
                                    // reached.
                                    mContext.getNetworkManager().addStringRequestToQueue(
                                            SettingsFragment.this,
                                            mContext.getNetworkDatabase().getLogoutUrl(),
                                            null, false, true,
                                            new NetworkManager.StringResponseListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    logout();
                                                }
                                            },
                                            new NetworkManager.StringErrorListener() {
                                                @Override
                                                public boolean onError(VolleyError error) {
                                                    logout();
                                                    return false;
                                                }
                                            });
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();
                                }
                            }
                    );
                }
            });

            // NONE and UNAUTHORIZED cannot reach this switch, so they need no case.
            switch(type) {
                case EMAIL:
                    mAccountBg.setImageResource(R.drawable.auth_bg_email);
                    mAccountImage.setImageResource(R.drawable.ic_launcher_mail);

                    mBtnChangepass.setVisibility(View.VISIBLE);
                    mBtnChangepass.setOnTouchListener(new ButtonAnimator(mContext, mBtnChangepass));
                    mBtnChangepass.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AuthFragment)mContext.GetUI(AuthFragment.class)).showChangePass();
                        }
                    });

                    break;
                case GOOGLE:
                    mAccountBg.setImageResource(R.drawable.auth_bg_google);
                    mAccountImage.setImageResource(R.drawable.ic_launcher_google);
                    break;
                case VK:
                    mAccountBg.setImageResource(R.drawable.auth_bg_vk);
                    mAccountImage.setImageResource(R.drawable.ic_launcher_vk);
                    break;
            }
        }
    }

    /**
     * Clears stored auth and hides this panel, then clears cached network data before the
     * activity-wide refresh, so the refreshed views do not read the old session's data.
     */
    void logout() {
        mContext.getAuthManager().clearAuthData();
        mContext.HideUI(SettingsFragment.class);
        mContext.getNetworkManager().clearCachedData();
        mContext.notifyDataChanged();
    }

    @Override
    public boolean onBackPressed() {
        if (!isShow())
            return false;

        // Closes the panel and reports the back press as handled; when hidden, the press is passed
        // on.
        mContext.HideUI(SettingsFragment.class);
        return true;
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow() {
        // The screen height from the default display becomes the start offset, so the inner layout
        // rises from just below the screen to 0 while the root fades from 0 to 1, both in 300 ms.
        mHandler.removeCallbacksAndMessages(null);

        android.view.Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mLayout.clearAnimation();
        mLayout.setTranslationY(size.y);
        mLayout.animate()
                .setDuration(300)
                .translationY(0)
                .start();

        mView.clearAnimation();
        mView.setAlpha(0f);
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(1f).setDuration(300);
    }

    @Override
    protected ViewPropertyAnimator transactionHide() {
        // Mirrors transactionShow: the layout slides from 0 down by one screen height while the
        // root fades from 1 to 0.
        mHandler.removeCallbacksAndMessages(null);

        android.view.Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mLayout.clearAnimation();
        mLayout.setTranslationY(0);
        mLayout.animate()
                .setDuration(300)
                .translationY(size.y)
                .start();

        mView.clearAnimation();
        mView.setAlpha(1f);
        // The root stays VISIBLE during the fade, so the slide and fade can be seen; the returned
        // animator only handles alpha.
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(0f).setDuration(300);
    }

    /* interface callbacks */
    @Override
    public void onClick(View v) {
        // Picks the link by comparing the clicked view with each social button and opens it with
        // ACTION_VIEW.
        String url = "";
        if (v == mBtnSocialVK) {
            url = mContext.getNetworkDatabase().getSocialVkUrl();
        } else if (v == mBtnSocialYouTube) {
            url = mContext.getNetworkDatabase().getSocialYouTubeUrl();
        } else if (v == mBtnSocialInst) {
            url = mContext.getNetworkDatabase().getSocialInstagramUrl();
        } else if (v == mBtnSocialTikTok) {
            url = mContext.getNetworkDatabase().getSocialTelegramUrl();
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "Ошибка запуска браузера!", Toast.LENGTH_SHORT).show();
        }
    }
}
