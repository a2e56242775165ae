// Stand-in for Firebase Auth's phone provider: verification sends a code (kept in memory) and,
// as a device that reads the SMS does, hands the code back through onVerificationCompleted.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseException;
import java.util.UUID;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    private PhoneAuthProvider() {}

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }

    public static final class ForceResendingToken {
        ForceResendingToken() {}
    }

    /** Checks the number, "sends" a six-digit code and reports back on the main thread. */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        OnVerificationStateChangedCallbacks cb = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        String phone = options.phoneNumber.trim();
        if (!phone.matches("\\+[0-9]{4,15}")) {
            FirebaseException e = new FirebaseException(
                    "The format of the phone number provided is incorrect: " + phone
                            + ". Enter it as + followed by the country code and number.");
            main.post(() -> cb.onVerificationFailed(e));
            return;
        }
        String id = UUID.randomUUID().toString();
        String code = String.format("%06d", (int) (Math.random() * 1_000_000));
        options.auth.rememberSentCode(id, phone, code);
        main.post(() -> cb.onCodeSent(id, new ForceResendingToken()));
        // In this stub every valid number completes right after onCodeSent, unlike Firebase Auth,
        // which completes only when the device reads the SMS or verifies instantly, leaving manual
        // code entry otherwise.
        main.post(() -> cb.onVerificationCompleted(new PhoneAuthCredential(id, code)));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }
}
