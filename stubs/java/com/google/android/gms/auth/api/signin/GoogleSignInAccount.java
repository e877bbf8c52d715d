// Stand-in for Google sign-in (a sign-in service, not rebuilt). It signs nobody in by itself: the
// account comes only from the sign-in activity's result, whose data carries "idToken"
// (a test makes that result).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
