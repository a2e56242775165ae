/*
 * Runs the driver sign-in flow. If a Firebase user already exists, it routes straight away.
 * Otherwise it shows an animated splash whose buttons swap in a login layout with phone OTP,
 * Google and anonymous sign-in. Each successful sign-in path ends in routeAfterAuth, which uses
 * the routed flag to start at most one navigation. It then reads the driver's profileComplete flag
 * from the Realtime Database to choose between registration and the main screen. The progress bar
 * is shown before each attempt and hidden again when an attempt reports failure.
 */
package com.belvano.driver.ui.auth

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.belvano.driver.R
import com.belvano.driver.ui.home.DriverMainActivity
import com.belvano.driver.viewmodel.AuthViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Multi-screen onboarding flow:
 *  1. Splash: Animated entrance with logo + tagline + CTA
 *  2. Login: Phone OTP + Google Sign-In + Guest Sign-In
 *
 * Uses ViewPropertyAnimator-based entrance animations.
 */
@AndroidEntryPoint
class DriverAuthActivity : Hilt_DriverAuthActivity() {

    private val vm: AuthViewModel by viewModels()
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Set on the first routeAfterAuth call so that overlapping triggers (the user observer, the
     * Google callback, the guest listener) start only one navigation; it is cleared only when no
     * user is signed in.
     */
    private var routed = false

    /**
     * Activity result launchers must be registered before the activity is started, so this is
     * created as a property initializer rather than inside a click handler.
     */
    private val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            // getResult throws ApiException when sign-in is cancelled or fails; the catch below
            // turns that into a toast and clears the spinner.
            val account = task.getResult(ApiException::class.java)
            val token = account?.idToken
            if (token != null) {
                // The result is handled inside runOnUiThread, so this callback is not assumed to
                // arrive on the main thread.
                vm.signInWithGoogle(token) { ok, err ->
                    runOnUiThread {
                        findViewById<View>(R.id.progressAuth).visibility = View.GONE
                        if (ok) routeAfterAuth()
                        else Toast.makeText(this, err ?: "Google sign-in failed", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                // Without an ID token nothing is passed to the view model, so the spinner is
                // cleared here to leave the screen usable.
                findViewById<View>(R.id.progressAuth).visibility = View.GONE
                Toast.makeText(this, "No ID token received", Toast.LENGTH_LONG).show()
            }
        } catch (e: ApiException) {
            Log.e("DriverAuthActivity", "Google sign-in failed: ${e.statusCode}", e)
            findViewById<View>(R.id.progressAuth).visibility = View.GONE
            Toast.makeText(this, "Google sign-in failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if already authenticated
        val user = FirebaseAuth.getInstance().currentUser
        // Returning here skips setContentView, so no layout is shown while routing runs, and
        // googleSignInClient stays uninitialized on this path.
        if (user != null) {
            routeAfterAuth()
            return
        }

        // Setup Google Sign-In client
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // Requesting the ID token with the web client ID is what makes account.idToken available
        // in the launcher callback.
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // Show splash screen
        setContentView(R.layout.activity_splash)
        // Must follow setContentView because it looks up views in the splash layout.
        animateSplashIn()

        // Wire splash buttons
        findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener {
            showLoginScreen()
        }
        findViewById<MaterialButton>(R.id.btnRegister).setOnClickListener {
            showLoginScreen()
        }
    }

    private fun showLoginScreen() {
        // Replacing the content view discards the splash views, so every listener below is wired
        // again, and the LiveData observers are registered again each time this runs.
        setContentView(R.layout.activity_driver_auth)

        // Back button
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            // Restores the splash without calling animateSplashIn, so the views appear at their
            // layout defaults with no entrance animation.
            setContentView(R.layout.activity_splash)
            findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener { showLoginScreen() }
            findViewById<MaterialButton>(R.id.btnRegister).setOnClickListener { showLoginScreen() }
        }

        val progress = findViewById<ProgressBar>(R.id.progressAuth)

        // Phone OTP
        findViewById<MaterialButton>(R.id.btnSendOtp).setOnClickListener {
            val phone = findViewById<EditText>(R.id.etPhone).text?.toString()?.trim()
            if (phone.isNullOrEmpty()) {
                Toast.makeText(this, "Enter phone number", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            progress.visibility = View.VISIBLE
            // Prefixes +92 to exactly what was typed, so "3001234567" becomes "+923001234567". The
            // spinner stays visible until an error or a signed-in user arrives through the
            // observers below.
            vm.startVerification("+92$phone", this)
        }

        // Google Sign-In
        findViewById<View>(R.id.btnGoogleSignIn).setOnClickListener {
            progress.visibility = View.VISIBLE
            // The spinner is hidden by the launcher callback on failure.
            googleSignInLauncher.launch(googleSignInClient.signInIntent)
        }

        // Guest Sign-In
        findViewById<MaterialButton>(R.id.btnGuestSignIn).setOnClickListener {
            progress.visibility = View.VISIBLE
            // Anonymous users skip the profile check in routeAfterAuth and go straight to main.
            FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(this) { task ->
                    progress.visibility = View.GONE
                    if (task.isSuccessful) {
                        routeAfterAuth()
                    } else {
                        Toast.makeText(this, "Guest sign-in failed: ${task.exception?.message}", Toast.LENGTH_LONG).show()
                    }
                }
        }

        // Observe auth state
        vm.user.observe(this) { u -> if (u != null) routeAfterAuth() }
        // Only non-empty errors hide the spinner and show a toast; null or empty emissions are
        // ignored.
        vm.verificationError.observe(this) { err ->
            if (!err.isNullOrEmpty()) {
                progress.visibility = View.GONE
                Toast.makeText(this, err, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Entrance animation for the splash screen.
     * Logo scales up, text fades in with staggered delays,
     * CTA slides up from bottom.
     */
    private fun animateSplashIn() {
        // Views are handled with safe calls, so an id missing from the layout just skips that
        // animation.
        val logo = findViewById<View>(R.id.logoContainer)
        val title = findViewById<View>(R.id.tvAppName)
        val tagline = findViewById<View>(R.id.tvTagline)
        val cta = findViewById<View>(R.id.ctaContainer)

        // Initial states (invisible + offset)
        listOf(logo, title, tagline, cta).forEach { it?.alpha = 0f }
        // Timeline: the logo runs 0–700 ms, the title 300–800 ms, the tagline 500–1000 ms and the
        // CTA 700–1300 ms, rising 80 px.
        logo?.scaleX = 0.6f; logo?.scaleY = 0.6f
        cta?.translationY = 80f

        // Logo: scale + fade in (700ms)
        logo?.animate()?.alpha(1f)?.scaleX(1f)?.scaleY(1f)
            ?.setDuration(700)?.start()

        // Title: fade with 300ms delay
        title?.animate()?.alpha(1f)?.setStartDelay(300)?.setDuration(500)?.start()

        // Tagline: fade with 500ms delay
        tagline?.animate()?.alpha(1f)?.setStartDelay(500)?.setDuration(500)?.start()

        // CTA: slide up + fade with 700ms delay
        cta?.animate()?.alpha(1f)?.translationY(0f)
            ?.setStartDelay(700)?.setDuration(600)?.start()
    }

    /**
     * After auth, checks if driver profile is complete.
     * Routes to Registration for new drivers, Main for returning ones.
     */
    internal fun routeAfterAuth() {
        // Later triggers return here once navigation has begun.
        if (routed) return
        routed = true
        val user = FirebaseAuth.getInstance().currentUser
        // Clears the guard so that a later trigger can still route once a user exists.
        if (user == null) { routed = false; return }
        if (user.isAnonymous) { goToMain(); return }
        
        // Reads driverProfiles/<uid>/profileComplete once.
        val ref = FirebaseDatabase.getInstance().getReference("driverProfiles")
            .child(user.uid).child("profileComplete")
            
        ref.get().addOnSuccessListener { snap ->
            val complete = snap.getValue(Boolean::class.java) ?: false
            if (complete) goToMain() 
            else goToRegistration()
        }.addOnFailureListener {
            // A failed read also sends the driver to registration rather than leaving them on this
            // screen.
            goToRegistration()
        }
    }

    private fun goToRegistration() {
        val intent = Intent(this, DriverRegistrationActivity::class.java)
        // Clearing the task removes the auth screen from the back stack, so Back cannot return to
        // sign-in.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Uses the same task clearing as goToRegistration; it is reached for anonymous users and for
     * drivers whose profiles are complete.
     */
    private fun goToMain() {
        val intent = Intent(this, DriverMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
