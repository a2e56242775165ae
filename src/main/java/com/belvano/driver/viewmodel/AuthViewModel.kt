/*
 * Runs sign-in for the driver app. Phone verification with OTP, or Google sign-in, goes through
 * AuthRepository, and each successful sign-in then registers the user's token and marks them
 * available through TokenRepository. Sign-out clears the availability, location and registration
 * before handing off to the repository. A realtime database listener mirrors the user's
 * availability node into availability. It needs a signed-in user when started, and
 * stopAvailabilityListener, which onCleared also runs, detaches it.
 */
package com.belvano.driver.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.data.repository.AuthRepository
import com.belvano.driver.data.repository.TokenRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repo: AuthRepository,
    internal val tokenRepo: TokenRepository
) : ViewModel() {

    val verificationId = repo.verificationId
    val verificationError = repo.verificationError
    val user = repo.user

    /**
     * Starts as null, and becomes null again whenever the node holds no value.
     */
    private val _availability = MutableLiveData<Boolean?>(null)
    val availability: LiveData<Boolean?> = _availability

    fun startVerification(phone: String, activity: FragmentActivity) {
        repo.startPhoneVerification(phone, activity)
    }

    fun signInWithGoogle(idToken: String, onComplete: (Boolean, String?) -> Unit) {
        // The uid comes from FirebaseAuth rather than from the callback. onComplete runs in every
        // case, and when ok is true it runs after the token and availability calls.
        repo.signInWithGoogle(idToken) { ok, msg ->
            if (ok) FirebaseAuth.getInstance().currentUser?.uid?.let { uid ->
                tokenRepo.registerDriverToken(uid)
                tokenRepo.setDriverAvailability(uid, true)
            }
            onComplete(ok, msg)
        }
    }

    fun signInWithOtp(verificationId: String, code: String, onComplete: (Boolean, String?) -> Unit) {
        repo.signInWithOtp(verificationId, code) { ok, msg ->
            if (ok) FirebaseAuth.getInstance().currentUser?.uid?.let { uid ->
                tokenRepo.registerDriverToken(uid)
                tokenRepo.setDriverAvailability(uid, true)
            }
            onComplete(ok, msg)
        }
    }

    fun signOut() {
        // This cleanup runs before repo.signOut and is skipped when nobody is signed in.
        FirebaseAuth.getInstance().currentUser?.uid?.let {
            tokenRepo.setDriverAvailability(it, false)
            tokenRepo.clearDriverLocation(it)
            tokenRepo.unregisterDriver(it)
        }
        repo.signOut()
    }

    // Listens to /driverAvailability/{uid} and mirrors the value into availability.
    private var availabilityRef: DatabaseReference? = null
    private var availabilityListener: ValueEventListener? = null

    fun startAvailabilityListener() {
        // Without a signed-in user nothing is attached, and the stored ref and listener stay as
        // they were.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val ref = FirebaseDatabase.getInstance().getReference("driverAvailability").child(uid)
        val l = object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) {
                _availability.postValue(s.getValue(Boolean::class.java))
            }
            // Cancellation is ignored, so availability keeps its last value.
            override fun onCancelled(e: DatabaseError) {}
        }
        availabilityRef = ref
        availabilityListener = l
        ref.addValueEventListener(l)
    }

    fun stopAvailabilityListener() {
        try {
            availabilityListener?.let { l -> availabilityRef?.removeEventListener(l) }
        } catch (e: Exception) {
        }
        // The fields are cleared even if removal threw, so calling stop again does nothing.
        availabilityListener = null
        availabilityRef = null
    }

    fun setAvailability(online: Boolean) {
        // When signed out, the call does nothing.
        FirebaseAuth.getInstance().currentUser?.uid?.let {
            tokenRepo.setDriverAvailability(it, online)
        }
    }

    override fun onCleared() {
        super.onCleared()
        stopAvailabilityListener()
    }
}
