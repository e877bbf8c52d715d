/*
 * Stores the endpoint URLs, CDN templates, gplay text and social links that the launcher reads
 * from the response at MAIN_URL. setMainData copies each value from a required JSON key into its
 * field, and only then marks the data as loaded. Each getter returns its field as last set. The
 * skin and image getters build URLs from CDN values. Callers should check isMainLoaded before
 * relying on the getters.
 */
package com.dalrania.matrplauncher.structures;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDatabase {

    /**
     * Where the launcher's URL map comes from: the system property launcher.main_url, else the
     * launcher server on this machine.
     */
    public static final String MAIN_URL = System.getProperty("launcher.main_url", "http://127.0.0.1:18463/api/main.json");

    /**
     * Becomes true only at the end of setMainData, after every key has been read; nothing in this
     * class sets it back to false.
     */
    private boolean isMainLoaded = false;

    /**
     * Each field keeps its initializer value until setMainData assigns it.
     */
    private String mServersURL = "";
    private String mSelectServerURL = "";
    private String mStoriesURL = "";
    private String mStoryReadURL = "";
    private String mFaqURL = "";
    private String mAuthURL = "";
    private String mCharacterURL = "";
    private String mRecoveryCharURL = "";
    private String mSelectRecoveryCharURL = "";
    private String mVerifyAuth = "";
    private String mAccountDetails = "";
    private String mLogout = "";
    private String mPlay = "";
    private String mCabinet = "";
    private String mCheckGPlay = "";
    private String mSocialBonusInfo = "";
    private String mSocialBonusRequest = "";
    private String mSkinsCDN = "";
    private String mImagesCDN = "";

    private String mAudioURL = "";
    private String mRadioURL = "";

    private String mGPlayText = "";
    private String mGPlayURL = "";

    private String mAnal = "";

    private String mSocialVk = "";
    private String mSocialYouTube = "";
    private String mSocialInstagram = "";
    private String mSocialTelegram = "";
    private String mSocialMedia = "";


    /**
     * Reads every key with getString, so a missing key throws JSONException. Fields assigned
     * before the failing key keep their new values, while isMainLoaded keeps its old value. Keys
     * are used as written, so "gplay_text" fills the value returned by getGPlayText.
     */
    public void setMainData(JSONObject mainUrlResponse) throws JSONException {

        mServersURL = mainUrlResponse.getString("servers");
        mSelectServerURL = mainUrlResponse.getString("selectServer");
        mStoriesURL = mainUrlResponse.getString("stories");
        mStoryReadURL = mainUrlResponse.getString("storyRead");
        mFaqURL = mainUrlResponse.getString("faq");
        mAuthURL = mainUrlResponse.getString("auth");
        mCharacterURL = mainUrlResponse.getString("character");
        mRecoveryCharURL = mainUrlResponse.getString("recoveryChar");
        mSelectRecoveryCharURL = mainUrlResponse.getString("selectRecoveryChar");
        mVerifyAuth = mainUrlResponse.getString("verifyAuth");
        mAccountDetails = mainUrlResponse.getString("accountDetails");
        mLogout = mainUrlResponse.getString("logout");
        mPlay = mainUrlResponse.getString("play");
        mCabinet = mainUrlResponse.getString("cabinet");
        mCheckGPlay = mainUrlResponse.getString("checkGPlay");
        mSocialBonusInfo = mainUrlResponse.getString("socialBonusInfo");
        mSocialBonusRequest = mainUrlResponse.getString("socialBonusRequest");
        mSkinsCDN = mainUrlResponse.getString("skinsCDN");
        mImagesCDN = mainUrlResponse.getString("imagesCDN");

        mAudioURL = mainUrlResponse.getString("audio");
        mRadioURL = mainUrlResponse.getString("radio");

        mGPlayText = mainUrlResponse.getString("gplay_text");
        mGPlayURL = mainUrlResponse.getString("gplay_url");

        mAnal = mainUrlResponse.getString("anal");

        mSocialVk = mainUrlResponse.getString("socialVk");
        mSocialYouTube = mainUrlResponse.getString("socialYouTube");
        mSocialInstagram = mainUrlResponse.getString("socialInstagram");
        mSocialTelegram = mainUrlResponse.getString("socialTelegram");
        mSocialMedia = mainUrlResponse.getString("socialMedia");

        // Set last, so the flag only reports a load in which every key was present.
        isMainLoaded = true;
    }

    public boolean isMainLoaded() {
        return isMainLoaded;
    }

    public String getServersUrl() {
        return mServersURL;
    }

    public String getSelectServerUrl() {
        return mSelectServerURL;
    }

    public String getStoriesUrl() {
        return mStoriesURL;
    }

    public String getStoryReadUrl() {
        return mStoryReadURL;
    }

    public String getFaqUrl() {
        return mFaqURL;
    }

    public String getAuthUrl() {
        return mAuthURL;
    }

    public String getCharacterUrl() {
        return mCharacterURL;
    }

    public String getRecoveryChar() {
        return mRecoveryCharURL;
    }

    public String getSelectRecoveryChar() {
        return mSelectRecoveryCharURL;
    }

    public String getVerifyAuthUrl() {
        return mVerifyAuth;
    }

    public String getAccountDetailsUrl() {
        return mAccountDetails;
    }

    public String getLogoutUrl() {
        return mLogout;
    }

    public String getPlayUrl() {
        return mPlay;
    }

    public String getCabinetUrl() {
        return mCabinet;
    }

    public String getCheckGPlayUrl() {
        return mCheckGPlay;
    }

    public String getSocialBonusInfoUrl() {
        return mSocialBonusInfo;
    }

    public String getSocialBonusRequestUrl() {
        return mSocialBonusRequest;
    }

    /**
     * Uses the skinsCDN value as a java.util.Formatter template filled with skinCode, so a
     * template ending "/%d.png" and code 42 give ".../42.png". A specifier that cannot take an int
     * throws IllegalFormatException, and a template with no specifier is returned unchanged.
     */
    public String getSkinUrl(int skinCode) {
        return String.format(mSkinsCDN, skinCode);
    }

    /**
     * Appends the name and ".png" to the imagesCDN prefix with no separator in between, so prefix
     * "img/" and name "logo" give "img/logo.png"; a null name gives "img/null.png".
     */
    public String getImageUrl(String imageStr) {
        return mImagesCDN + imageStr + ".png";
    }

    /**
     * The audio and radio URLs are returned exactly as read, with no formatting.
     */
    public String getAudioUrl() {
        return mAudioURL;
    }

    public String getRadioUrl() {
        return mRadioURL;
    }

    public String getGPlayText() {
        return mGPlayText;
    }

    public String getGPlayUrl() {
        return mGPlayURL;
    }

    /**
     * Returns the value read from the "anal" key.
     */
    public String getAnalyticsUrl() {
        return mAnal;
    }

    /**
     * The five social getters return the links read from the socialVk through socialMedia keys.
     */
    public String getSocialVkUrl() {
        return mSocialVk;
    }

    public String getSocialYouTubeUrl() {
        return mSocialYouTube;
    }

    public String getSocialInstagramUrl() {
        return mSocialInstagram;
    }

    public String getSocialTelegramUrl() {
        return mSocialTelegram;
    }

    public String getSocialMediaUrl() {
        return mSocialMedia;
    }
}
