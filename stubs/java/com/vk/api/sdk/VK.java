// Stand-in for the VK sign-in SDK (a sign-in service, not rebuilt). It signs nobody in by itself: the
// token comes only from the login activity's result, whose data carries "access_token" and "email"
// (a test makes that result).
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.Collection;

public final class VK {
    public static final int AUTH_REQUEST_CODE = 282;

    public static void login(Activity activity, Collection<VKScope> scopes) {
        // Starts an activity for a plain action here; the SDK opens the VK app or its own web
        // login.
        activity.startActivityForResult(new Intent("com.vk.auth.LOGIN").putExtra("scope", scopes.toString()), AUTH_REQUEST_CODE);
    }

    /** True when the result was the login's; the callback hears how it went. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            callback.onLogin(new VKAccessToken(data.getStringExtra("access_token"), data.getStringExtra("email")));
        } else {
            callback.onLoginFailed(resultCode);
        }
        return true;
    }
}
