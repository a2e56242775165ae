/*
 * Builds the driver profile screen. It takes a baseline name, initials and sign-in badge from the
 * current Firebase account. For non-guest accounts it attaches two live Realtime Database
 * listeners: one on the driver's profile node and one on orders filtered by driverId. Their
 * callbacks fill the info fields and the deliveries count. The availability switch is read once
 * from driverAvailability and written back on every toggle. The listeners and their uid are kept
 * in fields so onDestroyView can detach them, and the buttons route to registration, help, the
 * earnings tab or sign-out.
 */
package com.belvano.driver.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.R
import com.belvano.driver.ui.auth.DriverAuthActivity
import com.belvano.driver.ui.auth.DriverRegistrationActivity
import com.belvano.driver.ui.support.HelpSupportActivity
import com.belvano.driver.util.TankerSize
import com.belvano.driver.util.asInt
import com.belvano.driver.viewmodel.AuthViewModel

class DriverProfileFragment : Fragment() {

    private val authVm: AuthViewModel by activityViewModels()

    /**
     * These hold the listener objects so the same instances can be passed to removeEventListener
     * later; both stay null for guests.
     */
    private var profileListener: ValueEventListener? = null
    private var deliveriesListener: ValueEventListener? = null
    // The account the listeners were attached for; sign-out may clear the current user first.
    private var listenersUid: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_driver_profile, container, false)

        val currentUser = FirebaseAuth.getInstance().currentUser
        val uid = currentUser?.uid

        val tvInitials = view.findViewById<TextView>(R.id.tvInitials)
        val tvName = view.findViewById<TextView>(R.id.tv_phone)
        val tvSubtitle = view.findViewById<TextView>(R.id.tvSubtitle)
        val tvBadgeText = view.findViewById<TextView>(R.id.tvBadgeText)
        val ivBadgeIcon = view.findViewById<ImageView>(R.id.ivBadgeIcon)
        val tvDeliveries = view.findViewById<TextView>(R.id.tvDeliveries)
        val tvRating = view.findViewById<TextView>(R.id.tvRating)
        val tvFieldName = view.findViewById<TextView>(R.id.tvFieldName)
        val tvFieldPhone = view.findViewById<TextView>(R.id.tvFieldPhone)
        val tvFieldCnic = view.findViewById<TextView>(R.id.tvFieldCnic)
        val tvFieldVehicle = view.findViewById<TextView>(R.id.tvFieldVehicle)
        val tvFieldCapacity = view.findViewById<TextView>(R.id.tvFieldCapacity)
        val cardPersonalInfo = view.findViewById<View>(R.id.cardPersonalInfo)
        val cardVehicleInfo = view.findViewById<View>(R.id.cardVehicleInfo)
        val btnEditProfile = view.findViewById<MaterialButton>(R.id.btnEditProfile)
        val btnCompleteProfile = view.findViewById<MaterialButton>(R.id.btnCompleteProfile)
        val switchAvailability = view.findViewById<SwitchMaterial>(R.id.switch_availability)
        val btnLogout = view.findViewById<MaterialButton>(R.id.btn_logout)

        // Baseline identity info from the signed-in account.
        val baseName = currentUser?.displayName
            ?: currentUser?.email?.substringBefore("@")
            ?: currentUser?.phoneNumber
            ?: "Driver"
        // The header name falls back from display name to the email's local part, then phone
        // number, then "Driver". For example, with no display name and an email whose local part
        // is sam, it shows "sam".
        tvName.text = baseName
        tvInitials.text = initialsOf(baseName)

        // A missing user counts as a guest, so the null-user case takes the same hidden-card path
        // as an anonymous sign-in.
        val isGuest = currentUser == null || currentUser.isAnonymous
        val providers = currentUser?.providerData?.map { it.providerId }.orEmpty()
        // The order of the branches decides the badge: an account linked to both Google and phone
        // providers shows "Google Verified" because the Google check comes first.
        val (providerLabel, providerIcon) = when {
            isGuest -> "Guest Driver" to R.drawable.ic_person
            providers.any { it.contains("google") } -> "Google Verified" to R.drawable.ic_check_circle
            providers.any { it.contains("phone") } -> "Phone Verified" to R.drawable.ic_check_circle
            else -> "Signed in" to R.drawable.ic_check_circle
        }
        tvBadgeText.text = providerLabel
        ivBadgeIcon.setImageResource(providerIcon)

        if (isGuest) {
            // Testing mode — no profile creation required.
            cardPersonalInfo.visibility = View.GONE
            cardVehicleInfo.visibility = View.GONE
            btnCompleteProfile.visibility = View.GONE
            tvSubtitle.text = "Testing mode — no profile required"
        }

        // Since isGuest is false only when a user exists, uid is always non-null here. This is the
        // only place listenersUid is set, so cleanup does nothing for guests.
        if (uid != null && !isGuest) {
            listenersUid = uid
            // Live profile (driverProfiles/{uid}).
            val profileRef = FirebaseDatabase.getInstance().getReference("driverProfiles").child(uid)
            profileListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Callbacks can arrive after the fragment is detached. The views they touch
                    // come from this inflation, so updates are skipped once the fragment is no
                    // longer added.
                    if (!isAdded) return
                    val name = snapshot.child("name").getValue(String::class.java).orEmpty()
                    val phone = snapshot.child("phone").getValue(String::class.java).orEmpty()
                    val cnic = snapshot.child("cnic").getValue(String::class.java).orEmpty()
                    val vehicle = snapshot.child("vehicleNumber").getValue(String::class.java).orEmpty()
                    val capacity = snapshot.child("capacity").asInt()
                    val complete = snapshot.child("profileComplete").getValue(Boolean::class.java) == true
                    val tripsField = snapshot.child("trips").asInt()
                    // A missing value gives 0.0, and so does a value that is not a Number, such as
                    // a string.
                    val ratingSum = snapshot.child("rating").child("sum").value?.let {
                        (it as? Number)?.toDouble() ?: 0.0
                    } ?: 0.0
                    val ratingCount = snapshot.child("rating").child("count").asInt()

                    // A blank profile name leaves the header showing the account-derived baseName
                    // instead of clearing it.
                    if (name.isNotBlank()) {
                        tvName.text = name
                        tvInitials.text = initialsOf(name)
                    }

                    tvFieldName.text = if (name.isBlank()) "Not set" else name
                    // An empty profile phone falls back to the account's phone number before
                    // showing "Not set".
                    tvFieldPhone.text = if (phone.isBlank()) (currentUser?.phoneNumber ?: "Not set") else phone
                    // Only a value of exactly 13 characters is masked and shown. Any other length,
                    // including empty, reads "Not set".
                    tvFieldCnic.text = if (cnic.length == 13) maskCnic(cnic) else "Not set"
                    tvFieldVehicle.text = vehicle.ifBlank { "Not set" }
                    tvFieldCapacity.text = if (capacity > 0) TankerSize.label(capacity) else "—"

                    // tvDeliveries is also written by the orders listener, so whichever callback
                    // fires last decides the shown count. A trips value of 0 never overrides it.
                    if (tripsField > 0) tvDeliveries.text = tripsField.toString()
                    if (ratingCount > 0) {
                        // The average is sum divided by count; for example, sum 23 and count 5
                        // shows "4.6". The format uses the default locale, so the decimal
                        // separator can differ. Count 0 leaves the previous text in place.
                        tvRating.text = String.format("%.1f", ratingSum / ratingCount)
                    }

                    // A missing or false profileComplete flag counts as incomplete and keeps the
                    // button visible.
                    btnCompleteProfile.visibility =
                        if (complete) View.GONE else View.VISIBLE
                }

                // Read errors are ignored, and the views keep whatever they last showed.
                override fun onCancelled(error: DatabaseError) = Unit
            }
            profileRef.addValueEventListener(profileListener!!)

            // Deliveries = count of this driver's orders in `orders` whose status is DELIVERED.
            val ordersRef = FirebaseDatabase.getInstance().getReference("orders")
            deliveriesListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (!isAdded) return
                    var delivered = 0
                    // Every order returned by the driverId query is checked, and the status match
                    // ignores case, so "delivered" and "Delivered" both count.
                    for (child in snapshot.children) {
                        val status = child.child("status").getValue(String::class.java).orEmpty()
                        if (status.equals("DELIVERED", ignoreCase = true)) delivered++
                    }
                    tvDeliveries.text = delivered.toString()
                }

                override fun onCancelled(error: DatabaseError) = Unit
            }
            // The listener is attached to the filtered query, so it fires again whenever any
            // matching order changes.
            ordersRef.orderByChild("driverId").equalTo(uid).addValueEventListener(deliveriesListener!!)
        }

        // Availability switch
        switchAvailability.isChecked = true
        // The switch starts checked and is overwritten once only if a Boolean is stored. Anonymous
        // users have a uid too, so guests also read and write this node.
        if (uid != null) {
            FirebaseDatabase.getInstance().getReference("driverAvailability").child(uid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val v = snapshot.getValue(Boolean::class.java)
                        // The change listener below is attached before this asynchronous callback
                        // runs. So when the stored value differs from the switch, applying it also
                        // writes that same value back.
                        if (v != null && isAdded) switchAvailability.isChecked = v
                    }
                    override fun onCancelled(error: DatabaseError) = Unit
                })
        }
        // Each toggle writes the new state immediately. There are no retries and no check of the
        // write result.
        switchAvailability.setOnCheckedChangeListener { _, isChecked ->
            if (uid != null) {
                FirebaseDatabase.getInstance().getReference("driverAvailability").child(uid)
                    .setValue(isChecked)
            }
        }

        // Action routing
        btnEditProfile.setOnClickListener {
            startActivity(Intent(requireContext(), DriverRegistrationActivity::class.java))
        }
        btnCompleteProfile.setOnClickListener {
            startActivity(Intent(requireContext(), DriverRegistrationActivity::class.java))
        }

        view.findViewById<View>(R.id.menuEarnings).setOnClickListener {
            // The tab is switched through the host activity's bottom navigation. If the activity
            // or view is absent, the safe calls make the click do nothing.
            activity?.findViewById<BottomNavigationView>(R.id.bottom_nav)
                ?.selectedItemId = R.id.nav_earnings
        }

        view.findViewById<View>(R.id.menuHelp).setOnClickListener {
            startActivity(Intent(requireContext(), HelpSupportActivity::class.java))
        }
        btnLogout.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.logout_confirm))
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Sign Out") { _, _ ->
                    authVm.signOut()
                    // The sign-in screen is started in a cleared task, so Back cannot return to
                    // this profile after signing out.
                    val intent = Intent(requireContext(), DriverAuthActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                .show()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without a recorded uid no listeners were attached, so there is nothing to remove.
        val uid = listenersUid ?: return
        // Each removal is wrapped separately, so a failure on one still lets the other run and the
        // fields still get cleared.
        try {
            profileListener?.let {
                FirebaseDatabase.getInstance().getReference("driverProfiles").child(uid)
                    .removeEventListener(it)
            }
        } catch (_: Exception) { }
        try {
            deliveriesListener?.let {
                FirebaseDatabase.getInstance().getReference("orders").removeEventListener(it)
            }
        } catch (_: Exception) { }
        // Clearing the references drops the listener objects, which capture this view's widgets.
        profileListener = null
        deliveriesListener = null
    }

    /**
     * Words are split on whitespace; the initials are the first letter of the first word plus,
     * when there are several words, the first letter of the last. For example, "mary ann lee"
     * gives "ML", "alice" gives "A", and a blank string gives "?".
     */
    private fun initialsOf(text: String): String {
        val parts = text.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
        if (parts.isEmpty()) return "?"
        val first = parts.first().first().uppercaseChar()
        val last = if (parts.size > 1) parts.last().first().uppercaseChar() else null
        return first.toString() + (last?.toString() ?: "")
    }

    private fun maskCnic(cnic: String): String {
        // Input of any other length is returned unmasked.
        if (cnic.length != 13) return cnic
        // Show only the last 3 digits of the middle block and the final digit: •••••-••••XXX-X
        val middleLast3 = cnic.substring(9, 12)
        // For example, "1234567890123" takes characters 9 to 11 ("012") and the last character
        // ("3"), giving "•••••-••••012-3".
        return "•••••-••••$middleLast3-${cnic.last()}"
    }
}
