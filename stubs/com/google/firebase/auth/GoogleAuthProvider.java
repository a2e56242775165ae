// Stand-in for Firebase Auth's Google provider: wraps a Google Sign-In id token as a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // In this stub the access token is dropped, unlike Firebase Auth, which accepts it as an
        // alternative to the id token.
        return new GoogleCredential(idToken);
    }

    static final class GoogleCredential extends AuthCredential {
        final String idToken;

        GoogleCredential(String idToken) {
            this.idToken = idToken;
        }

        @Override
        public String getProvider() {
            return PROVIDER_ID;
        }
    }
}
