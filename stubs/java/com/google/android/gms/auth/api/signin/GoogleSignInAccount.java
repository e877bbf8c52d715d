// Stand-in for Google sign-in (a sign-in service, not rebuilt). It signs nobody in by itself: the
// account comes only from the sign-in activity's result, whose data carries "idToken" and "email"
// (a test makes that result).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String email;

    GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
