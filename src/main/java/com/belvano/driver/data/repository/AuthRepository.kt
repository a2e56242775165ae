/*
 * Wraps FirebaseAuth sign-in by SMS code and by Google ID token, and publishes the results through
 * LiveData. The signed-in user, the verification ID and the last verification error are held in
 * private mutable LiveData and exposed read-only. Every update uses postValue, so it can safely
 * come from Firebase callback threads. Phone sign-in takes two steps: startPhoneVerification posts
 * a verification ID once the SMS is sent, then the caller passes that ID and the typed code to
 * signInWithOtp. Automatic verification can skip the second step. Google and OTP sign-ins report
 * through their own callback as well as through the user LiveData.
 */
package com.belvano.driver.data.repository

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import javax.inject.Inject

class AuthRepository @Inject constructor(private val auth: FirebaseAuth) {

    /**
     * Seeded with whoever is already signed in, so observers see a restored session at once; null
     * means signed out.
     */
    private val _user = MutableLiveData<FirebaseUser?>(auth.currentUser)
    val user: LiveData<FirebaseUser?> = _user
    private val _verificationId = MutableLiveData<String?>()
    val verificationId: LiveData<String?> = _verificationId
    private val _verificationError = MutableLiveData<String?>()
    val verificationError: LiveData<String?> = _verificationError

    /**
     * Returns nothing; the outcome arrives later through verificationId, user or
     * verificationError.
     */
    fun startPhoneVerification(phone: String, activity: FragmentActivity) {
        android.util.Log.d("AuthRepository", "Starting verification for: $phone")

        val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Fires when the SMS code is retrieved or verified automatically, so the user never
            // types it; only a successful sign-in updates the user, and a failed one is posted
            // as a verification error.
            override fun onVerificationCompleted(cred: PhoneAuthCredential) {
                android.util.Log.d("AuthRepository", "Auto-verification completed")
                auth.signInWithCredential(cred).addOnCompleteListener { result ->
                    if (result.isSuccessful) {
                        _user.postValue(auth.currentUser)
                    } else {
                        _verificationError.postValue(result.exception?.message ?: "Verification failed")
                    }
                }
            }

            override fun onVerificationFailed(e: com.google.firebase.FirebaseException) {
                android.util.Log.e("AuthRepository", "Verification failed: ${e.message}", e)
                _verificationError.postValue(e.message ?: "Verification failed")
            }

            override fun onCodeSent(
                id: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                android.util.Log.d("AuthRepository", "Code sent successfully")
                // signInWithOtp needs this ID together with the user's code; the resend token is
                // not kept.
                _verificationId.postValue(id)
            }
        }

        val options = PhoneAuthOptions.newBuilder(auth)
            .setPhoneNumber(phone)
            .setTimeout(60L, java.util.concurrent.TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(callbacks)
            .build()

        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    fun signInWithGoogle(idToken: String, onComplete: (Boolean, String?) -> Unit) {
        // The credential is built from the ID token alone, with no access token.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                android.util.Log.d("AuthRepository", "Google sign-in successful: ${auth.currentUser?.email}")
                _user.postValue(auth.currentUser)
                onComplete(true, null)
            } else {
                android.util.Log.e("AuthRepository", "Google sign-in failed: ${task.exception?.message}")
                // The message is null when the failed task carries no exception.
                onComplete(false, task.exception?.message)
            }
        }
    }

    fun signInWithOtp(verificationId: String, code: String, onResult: (Boolean, String?) -> Unit) {
        val credential = PhoneAuthProvider.getCredential(verificationId, code)
        auth.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                _user.postValue(auth.currentUser)
                onResult(true, null)
            } else {
                onResult(false, task.exception?.message)
            }
        }
    }

    fun getCurrentUserId(): String? = auth.currentUser?.uid

    fun signOut() {
        auth.signOut()
        // Cleared here because nothing else in this class updates the user after signing out.
        _user.postValue(null)
    }
}
