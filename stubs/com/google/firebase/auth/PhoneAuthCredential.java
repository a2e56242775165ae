// Stand-in for Firebase Auth: a phone credential, a verification id plus the SMS code for it.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    public String getProvider() {
        return PhoneAuthProvider.PROVIDER_ID;
    }

    /** The SMS code; set when the code was read automatically or given to getCredential. */
    public String getSmsCode() {
        return smsCode;
    }
}
