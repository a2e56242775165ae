// Stand-in for Firebase Auth: an in-process sign-in service. Anonymous, phone and Google users
// are kept per process (the same phone number or Google email signs in as the same uid), and
// auth-state listeners are told of every change on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /** Users by "provider:identity", e.g. "phone:+923001234567" or "google.com:ann@x.com". */
    private final Map<String, FirebaseUser> users = new HashMap<>();
    /** Sent phone codes by verification id: {phone number, code}. */
    private final Map<String, String[]> sentCodes = new HashMap<>();

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in as the current anonymous user, or as a new one. */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            user = currentUser != null && currentUser.isAnonymous()
                    ? currentUser : new FirebaseUser(newUid(), true, null, null, null, null);
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        synchronized (this) {
            if (credential instanceof PhoneAuthCredential) {
                PhoneAuthCredential phone = (PhoneAuthCredential) credential;
                String[] sent = sentCodes.get(phone.verificationId);
                if (sent == null) {
                    // In this stub every failure here is a plain FirebaseException, unlike
                    // Firebase Auth, which raises FirebaseAuthInvalidCredentialsException for a
                    // bad verification id, code or token, so a check for that type never matches
                    // here.
                    return Tasks.forException(new FirebaseException(
                            "The verification ID used to create the phone auth credential is invalid."));
                }
                if (!sent[1].equals(phone.getSmsCode())) {
                    return Tasks.forException(new FirebaseException(
                            "The sms verification code used to create the phone auth credential is invalid."));
                }
                user = users.computeIfAbsent("phone:" + sent[0], k ->
                        new FirebaseUser(newUid(), false, null, null, sent[0], PhoneAuthProvider.PROVIDER_ID));
            } else if (credential instanceof GoogleAuthProvider.GoogleCredential) {
                // The id token carries the account as "email|name" (see GoogleSignIn).
                String token = ((GoogleAuthProvider.GoogleCredential) credential).idToken;
                String[] parts = token == null ? new String[0] : token.split("\\|", 2);
                // In this stub any token whose part before the bar contains @ is accepted without
                // verification, unlike Firebase Auth, which checks the token with its server.
                if (parts.length == 0 || !parts[0].contains("@")) {
                    return Tasks.forException(new FirebaseException(
                            "The supplied auth credential is malformed or has expired."));
                }
                String email = parts[0];
                String name = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null;
                user = users.computeIfAbsent("google.com:" + email.toLowerCase(), k ->
                        new FirebaseUser(newUid(), false, name, email, null, GoogleAuthProvider.PROVIDER_ID));
            } else {
                return Tasks.forException(new FirebaseException("Unsupported credential."));
            }
        }
        return signedIn(user);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    /** Test hook: signs out, forgets users, sent codes and listeners. */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.currentUser = null;
            INSTANCE.users.clear();
            INSTANCE.sentCodes.clear();
        }
        INSTANCE.listeners.clear();
    }

    synchronized void rememberSentCode(String verificationId, String phone, String code) {
        sentCodes.put(verificationId, new String[] {phone, code});
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        // In this stub the task is already complete when returned, unlike Firebase Auth, where
        // sign-in finishes asynchronously; listeners still run later through the main looper.
        return Tasks.forResult(() -> user);
    }

    private void notifyListeners() {
        for (AuthStateListener l : listeners) post(l);
    }

    /** Delivers the state on the main thread, unless the listener was removed meanwhile. */
    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
