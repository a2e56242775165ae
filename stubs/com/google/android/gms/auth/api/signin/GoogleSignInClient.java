// Stand-in for Google Sign-In: gives the intent that opens the account picker.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** The picker intent; the picker answers with the chosen account in GoogleSignIn's extras. */
    public Intent getSignInIntent() {
        // In this stub the options are ignored and the intent resolves within this app's package,
        // unlike Play services, which opens its own sign-in screen.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage(activity.getPackageName());
    }
}
