// Stand-in for Firebase Auth: a credential that FirebaseAuth.signInWithCredential accepts.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {}

    /** Provider id of the credential, e.g. "phone" or "google.com". */
    public abstract String getProvider();
}
