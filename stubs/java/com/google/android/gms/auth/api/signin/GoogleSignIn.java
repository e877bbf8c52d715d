// Stand-in for Google sign-in (a sign-in service, not rebuilt). It signs nobody in by itself: the
// account comes only from the sign-in activity's result, whose data carries "idToken"
// (a test makes that result).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Held only in a static field for this process; the library restores the last account from
     * storage.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** Fails with SIGN_IN_CANCELLED (12501) when the result carries no account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("idToken")) return new Task<>(null, new ApiException(12501));
        lastAccount = new GoogleSignInAccount(data.getStringExtra("idToken"));
        return new Task<>(lastAccount, null);
    }
}
