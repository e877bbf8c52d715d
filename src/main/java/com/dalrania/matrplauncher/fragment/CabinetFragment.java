/*
 * Shows the player's account screen: a header with settings and help buttons, a card for the
 * selected server, a scrollable block of character details and a footer with a back button.
 * onCreateView builds the views once and leaves the root hidden; transactionShow and
 * transactionHide slide and fade the header, server card and footer in or out. notifyDataChanged
 * reloads the server list, then loadSelectedServer fills the server card and, if the server has a
 * character, asks for that character's stats and fills the details block. Each network reply is
 * parsed on its callback and drives the next step, and hidden views fade in only once their data
 * has arrived.
 */
package com.dalrania.matrplauncher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.Util;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.ServerInfo;
import com.dalrania.matrplauncher.structures.ServersDatabase;
import com.dalrania.matrplauncher.views.CircularProgressBar;
import com.dalrania.matrplauncher.views.CustomTypefaceSpan;

import org.json.JSONException;
import org.json.JSONObject;

public class CabinetFragment extends LauncherUI {

    /**
     * Passes the activity to the base class; the code here reaches it as mContext to open other
     * screens and to get the network manager.
     */
    public CabinetFragment(MainActivity context) {
        super(context);
    }

    /**
     * Bound to the main looper, so the posted animation runnables run on the UI thread. Both
     * transitions and onDestroyView empty its queue, so a runnable from an earlier transition
     * never fires later.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout mHeaderLayout;
    private ConstraintLayout mServerLayout;
    private ConstraintLayout mFooterLayout;
    private ScrollView mDetailsLayout;

    private ImageView mBtnSettings;
    private ImageView mBtnFaq;
    private ImageView mSkinImage;

    private ImageView mServerBgImage;
    private LinearLayout mServerSelectLayout;
    private ConstraintLayout mServerInfoLayout;
    private CircularProgressBar mServerInfoOnlineBar;
    private TextView mServerInfoOnline;
    private TextView mServerInfoPersonText;
    private TextView mServerInfoPersonName;
    private TextView mServerInfoName;
    private CardView mServerInfoPersonCard;

    /**
     * Cleared each time the views are built; nothing else in this class reads or writes it.
     */
    private final Bundle mBundle = new Bundle();
    /**
     * Filled fresh by each notifyDataChanged from the server-list reply, and read by
     * loadSelectedServer to pick the server card to show.
     */
    private final ServersDatabase mServersDatabase = new ServersDatabase();

    private ConstraintLayout mSelectServer;
    private FrameLayout mBtnBack;
    private TextView mLevelText;
    private TextView mExpText;
    private TextView mMoneyText;
    private TextView mBankText;
    private TextView mFractionText;
    private TextView mHouseText;
    private TextView mBiz1Text;
    private View mBiz2Divider;
    private LinearLayout mBiz2Layout;
    private TextView mBiz2Text;
    private TextView mDonateText;
    private TextView mPhoneText;

    @Override
    protected void onCreateView() {
        // Skips the build while the screen is already shown, so visible views are never replaced.
        if (isShow()) return;
        // Inflating with no parent means the layout's root params are ignored; addView below
        // attaches it with full-size params instead.
        @SuppressLint("InflateParams") LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_cabinet, null);
        mContext.getLauncherUI().addView(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The cast assumes that the container returned by getLauncherUI() gives its children
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(layoutParams);

        mHeaderLayout = mView.findViewById(R.id.header_layout);
        mServerLayout = mView.findViewById(R.id.server_layout);
        mDetailsLayout = mView.findViewById(R.id.details_layout);
        mFooterLayout = mView.findViewById(R.id.footer_layout);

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

        mSkinImage = mView.findViewById(R.id.info_skin);

        mLevelText = mView.findViewById(R.id.info_level);
        mExpText = mView.findViewById(R.id.info_exp);
        mMoneyText = mView.findViewById(R.id.info_money);
        mBankText = mView.findViewById(R.id.info_bank);
        mFractionText = mView.findViewById(R.id.info_fraction);
        mHouseText = mView.findViewById(R.id.info_house);
        mBiz1Text = mView.findViewById(R.id.info_biz1);
        mBiz2Divider = mView.findViewById(R.id.info_biz2_divider);
        mBiz2Layout = mView.findViewById(R.id.info_biz2_layout);
        mBiz2Text = mView.findViewById(R.id.info_biz2);
        mDonateText = mView.findViewById(R.id.info_donate);
        mPhoneText = mView.findViewById(R.id.info_phone);

        mBtnBack = mView.findViewById(R.id.btn_back);

        // Each button gets a ButtonAnimator as its touch listener next to its click listener, so a
        // press shows touch feedback and also runs the click.
        mBtnSettings.setOnTouchListener(new ButtonAnimator(mContext, mBtnSettings));
        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.OpenUI(SettingsFragment.class);
            }
        });

        mBtnFaq.setOnTouchListener(new ButtonAnimator(mContext, mBtnFaq));
        mBtnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.OpenUI(FaqFragment.class);
            }
        });

        mSelectServer.setOnTouchListener(new ButtonAnimator(mContext, mSelectServer));
        mSelectServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the server list only while the selector is fully shown; notifyDataChanged
                // makes it INVISIBLE while the list loads and VISIBLE again only after the reply
                // has been parsed.
                if (mSelectServer.getVisibility() == View.VISIBLE) {
                    mContext.OpenUI(ServerListFragment.class);
                }
            }
        });

        mBtnBack.setOnTouchListener(new ButtonAnimator(mContext, mBtnBack));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.OpenUI(MainFragment.class);
            }
        });

        // Starting state: the opaque purple tint that loadSelectedServer also uses when no server
        // is selected, the "select a server" prompt in place of server info, and the details block
        // hidden until a character's stats arrive.
        mServerBgImage.setColorFilter(0xff7c33d9);
        mServerSelectLayout.setVisibility(View.VISIBLE);
        mServerInfoLayout.setVisibility(View.GONE);

        mDetailsLayout.setVisibility(View.GONE);

        // The root stays GONE until transactionShow makes it visible.
        mView.setVisibility(View.GONE);
        mBundle.clear();
    }

    @Override
    public void notifyDataChanged() {
        // Does nothing while the screen is hidden, because the callbacks below would animate views
        // nobody can see.
        if (!isShow()) return;
        // Resets everything that came from an earlier reply before asking again: the server data,
        // the selector, the details block and any requests still queued under this fragment.
        mServersDatabase.clear();
        mSelectServer.clearAnimation();
        // INVISIBLE rather than GONE keeps the selector's space in the layout, so the card does
        // not jump when it reappears.
        mSelectServer.setVisibility(View.INVISIBLE);
        mDetailsLayout.clearAnimation();
        mDetailsLayout.setVisibility(View.GONE);
        // Drops requests queued with this fragment as their owner, so a reply from an earlier
        // refresh cannot overwrite the newer one.
        mContext.getNetworkManager().removeAllObjectRequests(this);

        mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getServersUrl(), null, true, true, new NetworkManager.StringResponseListener() {
            @Override
            public void onResponse(@NonNull String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mServersDatabase.putData(jsonObject);
                    // The server card is filled before the selector fades in, so it appears
                    // already showing the right server.
                    loadSelectedServer();
                    mSelectServer.clearAnimation();
                    mSelectServer.setVisibility(View.VISIBLE);
                    mSelectServer.setAlpha(0);
                    mSelectServer.animate().alpha(1).setDuration(300).start();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Fills the server card from the selected server. With no selection it shows the prompt;
     * otherwise it shows the server's colours, player count and name. If the server has a
     * character, it also starts the stats request whose reply fills the details block.
     */
    void loadSelectedServer() {
        ServerInfo serverInfo = mServersDatabase.getSelectedServer();
        if (serverInfo == null) {
            mServerBgImage.setColorFilter(0xff7c33d9);
            mServerSelectLayout.setVisibility(View.VISIBLE);
            mServerInfoLayout.setVisibility(View.GONE);
            return;
        }

        // Server colors come without alpha; adding 0xff000000 makes them opaque
        mServerBgImage.setColorFilter(serverInfo.colorBackground + 0xff000000);
        mServerSelectLayout.setVisibility(View.GONE);
        mServerInfoLayout.setVisibility(View.VISIBLE);
        // Both ends of the progress arc use the opaque accent colour, so the arc is one solid
        // colour.
        mServerInfoOnlineBar.setPointStartColor(serverInfo.colorAccent + 0xff000000);
        mServerInfoOnlineBar.setPointEndColor(serverInfo.colorAccent + 0xff000000);
        // Adds an alpha byte of 0x33 (51 of 255, about 20%) to the accent, so the track behind the
        // arc is a faint version of it; for accent 0x7c33d9 the result is 0x337c33d9.
        mServerInfoOnlineBar.setStrokeColor(0x33000000 + serverInfo.colorAccent);
        // The end value is set before the current value, so the bar shows online as a share of
        // maxOnline, for example 150 of 1000 fills 15% of the arc.
        mServerInfoOnlineBar.setEndValue(serverInfo.maxOnline);
        mServerInfoOnlineBar.setValue(serverInfo.online);
        mServerInfoOnline.setText(String.valueOf(serverInfo.online));
        mServerInfoName.setText(serverInfo.name);
        // An empty character name means the player has no character on this server yet: the card
        // turns amber, shows a prompt and skips the stats request, so the details block stays
        // hidden.
        if (serverInfo.personName.isEmpty()) {
            mServerInfoPersonCard.setCardBackgroundColor(0x99ffc120);
            mServerInfoPersonText.setText("Нажмите \"Играть\" и создайте персонажа");
            mServerInfoPersonName.setText("");
            mServerInfoPersonName.setVisibility(View.GONE);
        } else {
            mServerInfoPersonCard.setCardBackgroundColor(0x99259223);
            mServerInfoPersonText.setText("Персонаж: ");
            mServerInfoPersonName.setText(serverInfo.personName);
            mServerInfoPersonName.setVisibility(View.VISIBLE);

            // Asks for the character's stats with this fragment as owner, so the next
            // notifyDataChanged can cancel it too.
            mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getCabinetUrl(), null, false, true, new NetworkManager.StringResponseListener() {
                @Override
                public void onResponse(@NonNull String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt and getString throw JSONException when a key is missing or has
                        // the wrong type, so one bad field sends the whole reply to the catch
                        // below and the details block stays hidden.
                        int skinId = jsonObject.getInt("skin");
                        int level = jsonObject.getInt("level");
                        int exp = jsonObject.getInt("exp");
                        int maxExp = jsonObject.getInt("maxExp");
                        int money = jsonObject.getInt("money");
                        int bank = jsonObject.getInt("bank");
                        String frak = jsonObject.getString("frak");
                        int rank = jsonObject.getInt("rank");
                        String house = jsonObject.getString("house");
                        String biz1 = jsonObject.getString("biz1");
                        String biz2 = jsonObject.getString("biz2");
                        int donate = jsonObject.getInt("donate");
                        String phone = jsonObject.getString("phone");

                        // The old skin is cleared and made transparent first, so the previous
                        // character's picture never shows while the new one loads.
                        mSkinImage.clearAnimation();
                        mSkinImage.setAlpha(0);
                        mSkinImage.setImageDrawable(null);
                        // The image request runs on its own, so the text fields below fill in at
                        // once and the skin fades in whenever its image arrives.
                        mContext.getNetworkManager().addImageRequestToQueue(CabinetFragment.this, mContext.getNetworkDatabase().getSkinUrl(skinId), new NetworkManager.ImageResponseListener() {
                            @Override
                            public void onResponse(@NonNull Drawable drawable) {
                                mSkinImage.setImageDrawable(drawable);
                                mSkinImage.animate().alpha(1).setDuration(300).start();
                            }
                        });

                        // Every line follows the same pattern: a plain label followed by the value
                        // in bold, set through a span that covers only the value text.
                        SpannableString spannedLevel = new SpannableString(String.valueOf(level));
                        spannedLevel.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mLevelText.setText(TextUtils.concat("LvL: ", spannedLevel));

                        SpannableString spannedExp = new SpannableString(exp + "/" + maxExp);
                        spannedExp.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedExp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mExpText.setText(TextUtils.concat("Exp: ", spannedExp));

                        // Money and bank balances go through Util.convertToReadableValue before
                        // display, unlike level, experience and donate, which are shown as raw
                        // numbers.
                        SpannableString spannedMoney = new SpannableString(Util.convertToReadableValue(money));
                        spannedMoney.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mMoneyText.setText(TextUtils.concat("Денег: ", spannedMoney));

                        SpannableString spannedBank = new SpannableString(Util.convertToReadableValue(bank));
                        spannedBank.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedBank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mBankText.setText(TextUtils.concat("Денег в банке: ", spannedBank));

                        SpannableString spannedFrak = new SpannableString(frak);
                        spannedFrak.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedFrak.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A rank of zero or less is left off, giving "Фракция: X"; a rank of 3
                        // gives "Фракция: X. Ранг: 3" with both the faction and the number in
                        // bold.
                        if (rank <= 0) {
                            mFractionText.setText(TextUtils.concat("Фракция: ", spannedFrak));
                        } else {
                            SpannableString spannedRank = new SpannableString(String.valueOf(rank));
                            spannedRank.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedRank.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mFractionText.setText(TextUtils.concat("Фракция: ", spannedFrak, ". Ранг: ", spannedRank));
                        }

                        SpannableString spannedHouse = new SpannableString(house);
                        spannedHouse.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedHouse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mHouseText.setText(TextUtils.concat("Дом/квартира: ", spannedHouse));

                        SpannableString spannedBiz1 = new SpannableString(biz1);
                        spannedBiz1.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedBiz1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mBiz1Text.setText(TextUtils.concat("Бизнес: ", spannedBiz1));

                        // An empty second business hides both its row and the divider above it, so
                        // no empty line or stray divider shows; both are shown again when a later
                        // reply has one.
                        if (biz2.isEmpty()) {
                            mBiz2Divider.setVisibility(View.GONE);
                            mBiz2Layout.setVisibility(View.GONE);
                        } else {
                            mBiz2Divider.setVisibility(View.VISIBLE);
                            mBiz2Layout.setVisibility(View.VISIBLE);

                            SpannableString spannedBiz2 = new SpannableString(biz2);
                            spannedBiz2.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedBiz2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mBiz2Text.setText(TextUtils.concat("Бизнес: ", spannedBiz2));
                        }

                        SpannableString spannedDonate = new SpannableString(donate + " руб.");
                        spannedDonate.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedDonate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mDonateText.setText(TextUtils.concat("Донат счёт: ", spannedDonate));

                        SpannableString spannedPhone = new SpannableString(phone);
                        spannedPhone.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_bold)), 0, spannedPhone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mPhoneText.setText(TextUtils.concat("Номер телефона: ", spannedPhone));

                        // The details block fades in only after every field has been set, so
                        // half-filled text never shows.
                        mDetailsLayout.clearAnimation();
                        mDetailsLayout.setVisibility(View.VISIBLE);
                        mDetailsLayout.setAlpha(0);
                        mDetailsLayout.animate().alpha(1).setDuration(300).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        }
    }

    @Override
    protected void onDestroyView() {
        // Drops any pending transition runnables, so none of them runs against views that are
        // being destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected ViewPropertyAnimator transactionShow() {
        // Cancels runnables left over from an earlier show or hide, so an old step cannot start
        // after this one and undo it.
        mHandler.removeCallbacksAndMessages(null);

        mHeaderLayout.clearAnimation();
        // Alpha is set to zero at once but the slide is posted, because the root may still be GONE
        // with no layout, and getY and getHeight read as zero until a layout pass has run.
        mHeaderLayout.setAlpha(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Moves the header up by its own top plus its height so it starts fully above the
                // screen; with y = 0 and height = 120 it starts at -120 and slides down to 0.
                mHeaderLayout.setTranslationY(-(mHeaderLayout.getY() + mHeaderLayout.getHeight()));
                mHeaderLayout.animate().setDuration(150).translationY(0).alpha(1).start();
            }
        });

        mServerLayout.clearAnimation();
        mServerLayout.setAlpha(0);
        // Delayed by 150 ms, the header's duration, so the server card starts dropping in after
        // the header has landed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mServerLayout.setTranslationY(-mServerLayout.getHeight());
                mServerLayout.animate().setDuration(150).translationY(0).alpha(1).start();
            }
        }, 150);

        mFooterLayout.clearAnimation();
        mFooterLayout.setAlpha(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The footer starts one full height below its place and rises over 300 ms, the
                // same length as the root's animator.
                mFooterLayout.setTranslationY(mFooterLayout.getHeight());
                mFooterLayout.animate().setDuration(300).translationY(0).alpha(1).start();
            }
        });

        mView.clearAnimation();
        mView.setVisibility(View.VISIBLE);
        // Returns the root's animator with only its duration set; no property is set on it here.
        return mView.animate().setDuration(300);
    }

    @Override
    protected ViewPropertyAnimator transactionHide() {
        // As in transactionShow, pending steps are dropped first so a half-run show cannot start
        // after the hide.
        mHandler.removeCallbacksAndMessages(null);

        mHeaderLayout.clearAnimation();
        // Each part is first set back to its fully shown place, so the hide always starts from the
        // same spot even if a show was interrupted.
        mHeaderLayout.setAlpha(1);
        mHeaderLayout.setTranslationY(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The header's exit offset is read inside the posted runnable, when its position
                // and height are known, and mirrors the entry offset used by transactionShow.
                mHeaderLayout.animate().setDuration(150).translationY(-(mHeaderLayout.getY() + mHeaderLayout.getHeight())).alpha(0).start();
            }
        });

        mServerLayout.clearAnimation();
        mServerLayout.setAlpha(1);
        mServerLayout.setTranslationY(0);
        // The server card and details block only fade, with no slide, and start at once rather
        // than being posted.
        mServerLayout.animate().setDuration(150).alpha(0).start();

        mDetailsLayout.clearAnimation();
        mDetailsLayout.setAlpha(1);
        mDetailsLayout.setTranslationY(0);
        mDetailsLayout.animate().setDuration(150).alpha(0).start();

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
        // The root is kept VISIBLE so the children's 150 ms exit animations can be seen; the
        // returned animator has the same 150 ms duration.
        mView.setVisibility(View.VISIBLE);
        return mView.animate().setDuration(150);
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the main screen and is reported as handled only while this screen is shown;
        // otherwise it returns false and does nothing.
        if (isShow()) {
            mContext.OpenUI(MainFragment.class);
            return true;
        }
        return false;
    }

    @Override
    public boolean isModal() {
        // Returns false; this class itself never reads the value.
        return false;
    }
}
