// Stand-in for Google sign-in (a sign-in service, not rebuilt). It signs nobody in by itself: the
// account comes only from the sign-in activity's result, whose data carries "idToken"
// (a test makes that result).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Clears the account at once, where the library's returned task finishes later.
     */
    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return new Task<>(null, null);
    }
}
