/*
 * Keeps the account id and session hash in memory and mirrors them to private SharedPreferences,
 * reloading them in the constructor so a login outlives the process. NetworkManager reads both
 * getters for every request it builds.
 */
package com.dalrania.matrplauncher.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrania.matrplauncher.MainActivity;

public class AuthManager {

    private final MainActivity mContext;

    /**
     * Holds -1 when not logged in, and isAuthorized tests only this field.
     */
    private int mAccountId;
    private String mSessionHash;

    public AuthManager(MainActivity context){
        mContext = context;
        loadAuthData();
    }

    /**
     * Missing keys give -1 and the string "null", the same values clearAuthData writes.
     */
    private void loadAuthData(){
        SharedPreferences sP = mContext.getSharedPreferences("com.example.matrplauncher.LAUNCHER_AUTH", Context.MODE_PRIVATE);
        mAccountId = sP.getInt("account_id", -1);
        mSessionHash = sP.getString("session_hash", "null");
    }

    public void setAuthData(int accountId, String sessionHash){
        mAccountId = accountId;
        mSessionHash = sessionHash;

        SharedPreferences.Editor editor = mContext.getSharedPreferences("com.example.matrplauncher.LAUNCHER_AUTH", Context.MODE_PRIVATE).edit();
        editor.putInt("account_id", mAccountId);
        editor.putString("session_hash", mSessionHash);
        // apply writes in the background, but the fields above are already updated, so the getters
        // return the new values at once.
        editor.apply();
    }

    public void clearAuthData(){
        setAuthData(-1, "null");
    }

    public boolean isAuthorized(){
        return mAccountId != -1;
    }

    public int getAccountId(){
        return mAccountId;
    }

    public String getSessionHash(){
        return mSessionHash;
    }
}
