// Stand-in for Google sign-in (a sign-in service, not rebuilt). It signs nobody in by itself: the
// account comes only from the sign-in activity's result, whose data carries "idToken"
// (a test makes that result).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Records nothing, unlike the library's builder, which requests the user's email.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
