// Stand-in for Google Sign-In: the account chosen on the picker, as an id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** "email|name" of the chosen account, which FirebaseAuth's Google credential accepts. */
    public String getIdToken() {
        return idToken;
    }
}
