/*
 * Collects a signed-in driver's name, CNIC, vehicle number, phone and tanker capacity and writes
 * them under driverProfiles/<uid> in the Firebase Realtime Database. onCreate first sends users
 * who are missing or anonymous to the main screen. It then fills the form from the Auth account
 * and, asynchronously, from any stored profile. The save button validates fields, stops at the
 * first failure, and after a successful write replaces the task with DriverMainActivity through
 * goToMain.
 */
package com.belvano.driver.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.belvano.driver.R
import com.belvano.driver.ui.home.DriverMainActivity
import com.belvano.driver.util.TankerSize
import com.belvano.driver.util.asLongOrNull

class DriverRegistrationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_registration)

        val user = FirebaseAuth.getInstance().currentUser
        // This runs after setContentView, so the layout is inflated even when the activity leaves
        // at once; the return keeps the view lookups below from running.
        if (user == null || user.isAnonymous) {
            goToMain()
            return
        }

        val etName           = findViewById<TextInputEditText>(R.id.etName)
        val etCnic           = findViewById<TextInputEditText>(R.id.etCnic)
        val tilCnic          = findViewById<TextInputLayout>(R.id.tilCnic)
        val etVehicleNumber  = findViewById<TextInputEditText>(R.id.etVehicleNumber)
        val etPhone          = findViewById<TextInputEditText>(R.id.etPhone)
        val rgCapacity       = findViewById<RadioGroup>(R.id.rgCapacity)
        val btnSave          = findViewById<MaterialButton>(R.id.btnSaveProfile)
        val progressSave     = findViewById<View>(R.id.progressSave)

        // Pre-fill from Firebase Auth (name from displayName, phone if available)
        etName.setText(user.displayName ?: "")
        user.phoneNumber?.let { etPhone.setText(it) }

        // Also pre-fill the form from an existing driver profile, if any
        FirebaseDatabase.getInstance()
            .getReference("driverProfiles").child(user.uid).get()
            .addOnSuccessListener { snap ->
                if (isFinishing) return@addOnSuccessListener
                // The database read completes after the Auth pre-fill, so any non-blank stored
                // value replaces what was set above, while blank or missing children leave the
                // field unchanged; isFinishing skips updates once the activity is closing.
                snap.child("name").getValue(String::class.java)
                    ?.takeIf { it.isNotBlank() }?.let { etName.setText(it) }
                snap.child("phone").getValue(String::class.java)
                    ?.takeIf { it.isNotBlank() }?.let { etPhone.setText(it) }
                snap.child("cnic").getValue(String::class.java)
                    ?.takeIf { it.isNotBlank() }?.let { etCnic.setText(it) }
                snap.child("vehicleNumber").getValue(String::class.java)
                    ?.takeIf { it.isNotBlank() }?.let { etVehicleNumber.setText(it) }
                // capacity goes through asLongOrNull and is narrowed to Int, then matched against
                // the TankerSize constants; a missing value or one matching none of them leaves
                // the radio group as it is.
                when (snap.child("capacity").asLongOrNull()?.toInt()) {
                    TankerSize.HALF -> rgCapacity.check(R.id.rbCap2000)
                    TankerSize.FULL -> rgCapacity.check(R.id.rbCap5000)
                    TankerSize.SMALL -> rgCapacity.check(R.id.rbCap1000)
                }
            }

        btnSave.setOnClickListener {
            val name    = etName.text?.toString()?.trim().orEmpty()
            // Dashes are removed before validation and storage, so 12345-1234567-1 becomes
            // 1234512345671, which has 13 digits and passes the check below.
            val cnic    = etCnic.text?.toString()?.trim().orEmpty().replace("-", "")
            val vehicle = etVehicleNumber.text?.toString()?.trim()?.uppercase().orEmpty()
            val phone   = etPhone.text?.toString()?.trim().orEmpty()

            // Checks run top to bottom and return at the first failure, so each tap flags at most
            // one field.
            if (name.length < 3) {
                etName.error = "Enter your full name"; return@setOnClickListener
            }
            if (cnic.length != 13 || cnic.any { it.isDigit().not() }) {
                tilCnic.error = "CNIC must be 13 digits"; return@setOnClickListener
            } else {
                // Only the CNIC error sits on the TextInputLayout and is cleared here; the other
                // fields set error on the EditText itself.
                tilCnic.error = null
            }
            if (vehicle.length < 4) {
                etVehicleNumber.error = "Enter a valid vehicle number"; return@setOnClickListener
            }
            if (phone.length < 7) {
                etPhone.error = "Enter a valid phone number"; return@setOnClickListener
            }

            // Any other checked id, including -1 when nothing is checked, saves TankerSize.SMALL.
            val capacity = when (rgCapacity.checkedRadioButtonId) {
                R.id.rbCap2000 -> TankerSize.HALF
                R.id.rbCap5000 -> TankerSize.FULL
                else           -> TankerSize.SMALL
            }

            progressSave.visibility = View.VISIBLE
            btnSave.isEnabled = false

            // updateChildren writes only these keys and keeps any other children of the driver's
            // node. registeredAt is reset to the current time on every save.
            FirebaseDatabase.getInstance()
                .getReference("driverProfiles").child(user.uid)
                .updateChildren(
                    mapOf(
                        "name"          to name,
                        "cnic"          to cnic,
                        "vehicleNumber" to vehicle,
                        "capacity"      to capacity,
                        "phone"         to phone,
                        "profileComplete" to true,
                        "registeredAt"  to System.currentTimeMillis()
                    )
                )
                .addOnSuccessListener { goToMain() }
                .addOnFailureListener { e ->
                    progressSave.visibility = View.GONE
                    // Restoring the button and hiding the spinner lets the driver retry with the
                    // same input.
                    btnSave.isEnabled = true
                    Toast.makeText(this, "Could not save profile: ${e.message}", Toast.LENGTH_LONG).show()
                }
        }
    }

    private fun goToMain() {
        startActivity(Intent(this, DriverMainActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK empties the task before starting the main screen, so Back
            // from there cannot return here.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }
}
