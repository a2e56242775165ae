/*
 * Drives a driver's home screen from the database's orders node, with one live listener on all
 * orders and one on the signed-in driver's orders. The orders listener counts fresh, nearby
 * PENDING orders and finds the driver's ACCEPTED or ON_THE_WAY order, then fills the
 * active-delivery card, its map, its buttons and the location service. The earnings listener sums
 * DELIVERED orders into today and total figures and the three newest rows. The online switch
 * writes availability and a location entry, and a real GPS fix from that write re-runs the counter
 * with a distance filter. onDestroyView detaches both listeners and destroys the map.
 */
package com.belvano.driver.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.R
import com.belvano.driver.service.DriverLocationService
import com.belvano.driver.ui.history.EarningItem
import com.belvano.driver.ui.history.EarningsAdapter
import com.belvano.driver.util.BidConfig
import com.belvano.driver.util.DriverProfile
import com.belvano.driver.util.MapboxHelper
import com.belvano.driver.util.RouteService
import com.belvano.driver.util.TankerSize
import com.belvano.driver.util.asInt
import com.belvano.driver.util.asLong

import java.util.Calendar

import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/**
 * Home feed for a driver:
 *  - Greeting, on/off toggle (driverAvailability), available vs today earnings from Firebase.
 *  - Available-orders counter (stale + 5km rules).
 *  - Quick actions that hop to the Orders / Earnings tabs.
 *  - Active delivery card that shows whenever the driver has at least one ACCEPTED/ON_THE_WAY
 *    order — map of the dropoff + distance from current GPS, plus "Mark Delivered" button that
 *    pushes status DELIVERED, records the driver stat, and notifies the customer.
 *  - Recent deliveries (3 latest, with a "See all" that opens Earnings).
 */
class DriverHomeFragment : Fragment() {

    /**
     * MapView embedded in the active-delivery card; the fragment's lifecycle callbacks below
     * forward to it.
     */
    private var activeMap: MapView? = null
    /** Active-delivery MapLibre handle, used by showActiveOnMap to draw the route. */
    internal var activeMapLibre: MapLibreMap? = null
    /**
     * Stays null until the map style finishes loading, and showActiveOnMap draws no pins while it
     * is null.
     */
    private var activeStyle: Style? = null
    /**
     * Time of the last route request, read with lastRouteOrigin by RouteService.shouldRefresh so a
     * route is not fetched on every orders snapshot.
     */
    private var lastRouteAt: Long = 0L
    /**
     * Driver position used for the last route request; null until the first request, which lets
     * the first one through the refresh check.
     */
    private var lastRouteOrigin: LatLng? = null
    // Driver's latest known GPS (also published to driverLocations).
    private var myLat: Double? = null
    /**
     * Both coordinates stay null until writeOnlineLocation gets a real fix; while either is null
     * the counter applies no distance filter.
     */
    private var myLng: Double? = null
    // Listener behind the available-orders counter, kept so it can be re-run and removed.
    private var ordersListener: ValueEventListener? = null
    /**
     * Same orders reference the live listener is attached to, kept so recountWithLocation can ask
     * it for one more snapshot.
     */
    private var ordersRefForRecount: com.google.firebase.database.DatabaseReference? = null
    // Earnings query and its listener, kept so onDestroyView can detach them.
    private var earningsQuery: com.google.firebase.database.Query? = null
    private var earningsListener: ValueEventListener? = null
    // Order the driver has already been shown the "bid accepted" dialog for — prevents popup spam on every snapshot.
    private var celebratedOrderId: String? = null

    /** Re-run the available-orders counter when a driver location becomes known. */
    private fun recountWithLocation() {
        // After onDestroyView both stored references are null, so the early returns below also
        // make this a no-op once the view is gone.
        if (!isAdded) return
        val ref = ordersRefForRecount ?: return
        val listener = ordersListener ?: return
        // A single-value read on the same listener object calls its onDataChange again with the
        // current orders, so the count is redone with myLat/myLng now set.
        runCatching { ref.addListenerForSingleValueEvent(listener) }
    }

    /**
     * Great-circle distance in kilometres on a sphere of radius 6371 km; for example a pure
     * latitude difference of 0.1 degrees gives about 6371 × 0.001745 ≈ 11.1 km.
     */
    private fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2)
        // atan2 of sqrt(a) and sqrt(1 − a) gives half the central angle, so multiplying by 2r
        // turns it into arc length.
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }


    /**
     * Set in onCreateView before the earnings listener is attached, so every earnings snapshot
     * finds it initialised.
     */
    private lateinit var recentAdapter: EarningsAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; all views below are looked up from this root and captured by
        // the listeners, so they stay tied to this view instance.
        val root = inflater.inflate(R.layout.fragment_driver_home, container, false)

        val tvGreeting         = root.findViewById<TextView>(R.id.tvGreeting)
        val tvDriverName       = root.findViewById<TextView>(R.id.tvDriverName)
        val tvTodayEarnings    = root.findViewById<TextView >(R.id.tvTodayEarnings)
        val tvAvailableCount   = root.findViewById<TextView>(R.id.tvAvailableCount)
        val tvTotalDeliveries  = root.findViewById<TextView>(R.id.tvTotalDeliveries)
        val tvTotalEarned      = root.findViewById<TextView>(R.id.tvTotalEarned)
        val tvOnlineLabel      = root.findViewById<TextView>(R.id.tvOnlineLabel)
        val switchOnline       = root.findViewById<MaterialSwitch>(R.id.switchOnline)
        val rvRecent           = root.findViewById<RecyclerView>(R.id.rvRecentDeliveries)
        val tvNoDeliveries     = root.findViewById<View>(R.id.tvNoDeliveries)

        // Greeting based on hour of day
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Uses the device's local hour: 5 to 11 is morning, 12 to 16 afternoon, 17 to 20 evening,
        // and every other hour, e.g. 3 or 22, falls to "Good night".
        tvGreeting.text = when (hour) {
            in 5..11 -> "Good morning"
            in 12..16 -> "Good afternoon"
            in 17..20 -> "Good evening"
            else -> "Good night"
        }

        val user = FirebaseAuth.getInstance().currentUser
        // Prefers the display name, then the part of the email before "@", then "Driver"; only the
        // first character is upper-cased, so an email part "driver7" shows as "Driver7".
        val rawName = user?.displayName ?: user?.email?.substringBefore("@") ?: "Driver"
        tvDriverName.text = rawName.replaceFirstChar { it.uppercase() }

        // Recent deliveries — small inline list rendered with the same EarningsAdapter
        recentAdapter = EarningsAdapter(emptyList())
        rvRecent.layoutManager = LinearLayoutManager(requireContext())
        rvRecent.adapter = recentAdapter

        // ── Online toggle ───────────────────────────────────────────────
        // Persisted at /driverAvailability/{uid}.
        val driverId = user?.uid
        // Each change writes the new state to driverAvailability and then either publishes the
        // driver's position or removes it; nothing is written when nobody is signed in.
        switchOnline.setOnCheckedChangeListener { _, isChecked ->
            tvOnlineLabel.text = if (isChecked) "Online" else "Offline"
            if (driverId != null) {
                FirebaseDatabase.getInstance().getReference("driverAvailability")
                    .child(driverId).setValue(isChecked)
                if (isChecked) publishOnlineLocation(driverId, rawName)
                else clearOnlineLocation(driverId)
            }
        }
        // The change listener fires only on a change, so a switch that is already on when the view
        // is built publishes the location once here.
        if (driverId != null && switchOnline.isChecked) {
            publishOnlineLocation(driverId, rawName)
        }

        // ── Navigation shortcuts ────────────────────────────────────────
        root.findViewById<View>(R.id.btnViewOrders).setOnClickListener { goToTab(R.id.nav_orders) }
        root.findViewById<View>(R.id.cardAvailableOrders).setOnClickListener { goToTab(R.id.nav_orders) }
        root.findViewById<View>(R.id.tvSeeAllEarnings).setOnClickListener { goToTab(R.id.nav_earnings) }

        // ── Available orders counter ──
        val ordersRef = FirebaseDatabase.getInstance().reference.child("orders")
        // Stored before the listener exists; recountWithLocation returns early until
        // ordersListener is also set below.
        ordersRefForRecount = ordersRef

        // ── Active delivery card (when driver has an accepted/ON_THE_WAY order) ─
        val cardActiveDelivery      = root.findViewById<View>(R.id.cardActiveDelivery)
        val tvActiveDeliveryTitle   = root.findViewById<TextView>(R.id.tvActiveDeliveryTitle)
        val tvActiveDeliveryAddr    = root.findViewById<TextView>(R.id.tvActiveDeliveryAddr)
        val tvActiveDeliveryDist    = root.findViewById<TextView>(R.id.tvActiveDeliveryDist)
        activeMap = root.findViewById(R.id.activeDeliveryMap)
        // Once the style is loaded it is kept in activeStyle; until then showActiveOnMap can still
        // move the camera and show the distance.
        com.belvano.driver.util.MapSupport.safeInit(activeMap, savedInstanceState) { map ->
            activeMapLibre = map
            map.setStyle(MapboxHelper.styleUrl(requireContext())) { loaded ->
                activeStyle = loaded
                MapboxHelper.configureCamera(map)
            }
        }

        // One pass over every order does two jobs: counting available PENDING orders and picking
        // this driver's active order, whose fields are copied into the locals above.
        ordersListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Snapshots can arrive after the fragment is detached; the requireContext calls
                // and view updates below need it to be added.
                if (!isAdded) return
                val now = System.currentTimeMillis()
                var availableCount = 0
                var activeId: String? = null
                var activeAddr = ""
                var activeLat = 0.0
                var activeLng = 0.0
                var activeCap = 0
                var activeStatus = ""
                var activeWater = "Drinking"
                var activePrice = 0.0
                var activeCustomerId = ""
                snapshot.children.forEach {
                    val status = it.child("status").getValue(String::class.java) ?: ""
                    // Accepts any Number because the database may hand back a Long or a Double; a
                    // missing or non-numeric timestamp becomes 0.
                    val ts = (it.child("timestamp").value as? Number)?.toLong() ?: 0L
                    val oLat = (it.child("latitude").value as? Number)?.toDouble() ?: 0.0
                    val oLng = (it.child("longitude").value as? Number)?.toDouble() ?: 0.0
                    if (status.equals("PENDING", ignoreCase = true)) {
                        // A timestamp of 0 is never treated as stale, so orders without a
                        // timestamp always count when they pass the distance check.
                        val isStale = ts > 0L && (now - ts) > BidConfig.MAX_ORDER_AGE_MS
                        // Only count orders within 5 km of the driver's known location.
                        val driverLat = myLat; val driverLng = myLng
                        // An order is excluded only when the driver's position is known and both
                        // order coordinates are non-zero; if either side is unknown, the order is
                        // counted.
                        val tooFar = driverLat != null && driverLng != null && oLat != 0.0 && oLng != 0.0 &&
                            haversineKm(driverLat, driverLng, oLat, oLng) > BidConfig.MAX_ORDER_DISTANCE_KM
                        if (!isStale && !tooFar) availableCount++
                    }
                    // Compared with the signed-in uid read in onCreateView.
                    val matchesMine = it.child("driverId").getValue(String::class.java) == driverId
                    // If several orders match, the last one in snapshot order overwrites the
                    // earlier ones, so only one active delivery is shown.
                    if (matchesMine && (status.equals("ACCEPTED", true) || status.equals("ON_THE_WAY", true))) {
                        activeId = it.key
                        activeStatus = status.uppercase()
                        activeLat = oLat
                        activeLng = oLng
                        activeCap = it.child("capacity").asInt()
                        activeAddr = it.child("address").getValue(String::class.java) ?: ""
                        activeCustomerId = it.child("customerId").getValue(String::class.java) ?: ""
                        activeWater = it.child("waterType").getValue(String::class.java) ?: "Drinking"
                        activePrice = (it.child("price").value as? Number)?.toDouble() ?: 0.0
                    }
                }
                // Singular only for exactly one: 1 gives "1 new order", while 0 and 5 give "0 new
                // orders" and "5 new orders".
                tvAvailableCount.text = if (availableCount == 1) "1 new order" else "$availableCount new orders"

                // Everything in this branch reruns on every orders snapshot, so the click
                // listeners below are replaced each time and capture the latest values.
                if (activeId != null) {
                    cardActiveDelivery.visibility = View.VISIBLE
                    // "%,.0f" rounds to whole rupees with the default locale's grouping, e.g.
                    // 1500.0 shows as "1,500" in an English locale.
                    tvActiveDeliveryTitle.text = "${TankerSize.label(activeCap)} — Rs. ${"%,.0f".format(activePrice)}"
                    tvActiveDeliveryAddr.text = activeAddr.ifEmpty { "Delivery location" }
                    // Called on every snapshot, so the pins, camera and distance follow changes to
                    // the order's coordinates.
                    showActiveOnMap(activeLat, activeLng, tvActiveDeliveryDist)
                    // Starts the location service again on every snapshot while an order is
                    // active; the order id goes in the intent extra "orderId".
                    startLocationSharing(activeId!!)

                    // One-time "bid accepted" action card when this delivery first shows up.
                    if (celebratedOrderId != activeId && activeStatus == "ACCEPTED") {
                        // Recorded before the dialog is shown, so later snapshots for the same
                        // order, including after it becomes ON_THE_WAY, do not show it again.
                        celebratedOrderId = activeId
                        AlertDialog.Builder(requireContext())
                            .setTitle("🎉 Your bid was accepted!")
                            .setMessage(
                                "Deliver one ${TankerSize.label(activeCap).lowercase()} of $activeWater water to:\n" +
                                "$activeAddr\n\nEarnings: Rs. ${"%,.0f".format(activePrice)}"
                            )
                            .setPositiveButton("Let's go", null)
                            .show()
                    }

                    // Navigate button — open an external maps app via a geo: intent.
                    root.findViewById<View>(R.id.btnActiveNavigate).setOnClickListener {
                        // Coordinates are used both as the map point and as the query, e.g.
                        // "geo:12.5,80.1?q=12.5,80.1"; startActivity throws if no app handles this
                        // intent.
                        val geo = android.net.Uri.parse("geo:$activeLat,$activeLng?q=$activeLat,$activeLng")
                        startActivity(Intent(Intent.ACTION_VIEW, geo))
                    }

                    // ordRef and rootRef are shared by the cancel, start and delivered handlers
                    // that follow.
                    val btn = root.findViewById<MaterialButton>(R.id.btnActiveDelivered)
                    val ordRef = FirebaseDatabase.getInstance().getReference("orders").child(activeId!!)
                    val rootRef = FirebaseDatabase.getInstance().reference

                    // Open chat with this customer.
                    root.findViewById<View>(R.id.btnActiveChat).setOnClickListener {
                        // Swaps the activity's driver_container for a chat on this order id and
                        // adds the change to the back stack; any failure, such as a host that is
                        // not an AppCompatActivity transaction, is logged rather than thrown.
                        runCatching {
                            (activity as? androidx.appcompat.app.AppCompatActivity)?.supportFragmentManager
                                ?.beginTransaction()
                                ?.replace(
                                    R.id.driver_container,
                                    com.belvano.driver.ui.chat.ChatFragment.newInstance(activeId!!, "Customer")
                                )
                                ?.addToBackStack(null)
                                ?.commit()
                        }.onFailure { android.util.Log.e("DriverHome", "open chat failed", it) }
                    }

                    // Cancel — mark the order CANCELLED and notify the customer.
                    root.findViewById<View>(R.id.btnActiveCancel).setOnClickListener {
                        // Writes the status only after confirmation; the next orders snapshot no
                        // longer finds an active order and hides the card.
                        AlertDialog.Builder(requireContext())
                            .setTitle("Cancel this delivery?")
                            .setMessage("Only cancel if you truly can't complete this order. The customer will be notified.")
                            .setNegativeButton("Keep going", null)
                            .setPositiveButton("Cancel delivery") { _, _ ->
                                ordRef.child("status").setValue("CANCELLED")
                                // An empty customer id skips the notification; the status change
                                // above is still written.
                                if (activeCustomerId.isNotEmpty()) {
                                    // push() creates a new child key, so each notification is
                                    // added under the customer's node and does not overwrite
                                    // earlier ones.
                                    rootRef.child("notifications").child(activeCustomerId).push().setValue(
                                        mapOf(
                                            "type" to "ORDER_CANCELLED",
                                            "title" to "Delivery cancelled",
                                            "body" to "The driver couldn't complete your ${TankerSize.label(activeCap)} order. Place a new order to try another driver.",
                                            "orderId" to activeId,
                                            "timestamp" to System.currentTimeMillis()
                                        )
                                    )
                                }
                                // Stops the service at once instead of waiting for the snapshot
                                // that hides the card.
                                stopLocationSharing()
                                Toast.makeText(requireContext(), "Delivery cancelled", Toast.LENGTH_SHORT).show()
                            }
                            .show()
                    }

                    // Two-step flow: while ACCEPTED the button writes ON_THE_WAY, and the snapshot
                    // that follows redraws it as "Delivered" through the else branch.
                    if (activeStatus == "ACCEPTED") {
                        btn.text = "Start Delivery"
                        btn.setOnClickListener {
                            // Only the status child changes; other order fields stay as they are.
                            ordRef.child("status").setValue("ON_THE_WAY")
                            if (activeCustomerId.isNotEmpty()) {
                                rootRef.child("notifications").child(activeCustomerId).push().setValue(
                                    mapOf(
                                        "type" to "DRIVER_ON_THE_WAY",
                                        "title" to "Driver on the way! 🚚",
                                        "body" to "Your ${TankerSize.label(activeCap).lowercase()} is heading to you now.",
                                        "orderId" to activeId,
                                        "timestamp" to System.currentTimeMillis()
                                    )
                                )
                            }
                            // Shown right after the writes are issued, without waiting for the
                            // database to confirm them.
                            Toast.makeText(
                                requireContext(),
                                "Delivery started — customer notified",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // Used for ON_THE_WAY, the only other status that can reach this branch.
                        btn.text = "Delivered"
                        btn.setOnClickListener {
                            // One updateChildren call sets the status and deliveredAt together;
                            // the earnings listener then prefers deliveredAt over the order
                            // timestamp.
                            AlertDialog.Builder(requireContext())
                                .setTitle("Complete delivery")
                                .setMessage("Mark this order as delivered?")
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("Mark Delivered") { _, _ ->
                                    ordRef.updateChildren(
                                        mapOf("status" to "DELIVERED", "deliveredAt" to System.currentTimeMillis())
                                    )
                                    // Called once per confirmed tap, right after the status write
                                    // is issued.
                                    DriverProfile.recordDelivery()
                                    // The customer notification is skipped when the order has no
                                    // customerId.
                                    if (activeCustomerId.isNotEmpty()) {
                                        rootRef.child("notifications").child(activeCustomerId).push().setValue(
                                            mapOf(
                                                "type" to "ORDER_DELIVERED",
                                                "title" to "Order delivered ✅",
                                                "body" to "Your ${TankerSize.label(activeCap).lowercase()} was delivered. Tap your order in History to rate the driver.",
                                                "orderId" to activeId,
                                                "timestamp" to System.currentTimeMillis()
                                            )
                                        )
                                    }
                                    // The service is stopped here as well as in the snapshot that
                                    // follows, where no active order remains.
                                    stopLocationSharing()
                                    Toast.makeText(
                                        requireContext(),
                                        "Delivery completed! Earnings updated.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                .show()
                        }
                    }
                } else {
                    // Reached when no order is ACCEPTED or ON_THE_WAY for this driver, including
                    // right after a delivery or cancel.
                    cardActiveDelivery.visibility = View.GONE
                    stopLocationSharing()
                }
            }
            // Database errors are ignored, so the counter and card keep what they last showed.
            override fun onCancelled(error: DatabaseError) {}
        }
        // Registered only after ordersListener is set, which is what recountWithLocation needs to
        // run.
        ordersRef.addValueEventListener(ordersListener!!)

        // ── Today's earnings + total + recent deliveries from DELIVERED orders ──
        if (driverId != null) {
            // A query on driverId, so this listener sees only this driver's orders; it is attached
            // only when someone is signed in.
            ordersRef.orderByChild("driverId").equalTo(driverId).also { earningsQuery = it }
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val delivered = mutableListOf<EarningItem>()
                        // Midnight of the current local day; a delivery at 23:50 yesterday counts
                        // toward the total but not toward today.
                        val todayCal = Calendar.getInstance()
                        todayCal.set(Calendar.HOUR_OF_DAY, 0)
                        todayCal.set(Calendar.MINUTE, 0)
                        todayCal.set(Calendar.SECOND, 0)
                        todayCal.set(Calendar.MILLISECOND, 0)
                        val todayStart = todayCal.timeInMillis

                        var totalEarned = 0.0
                        var todayEarned = 0.0

                        snapshot.children.forEach {
                            val status = it.child("status").getValue(String::class.java) ?: ""
                            if (status.equals("DELIVERED", true)) {
                                val cap = it.child("capacity").asInt()
                                val addr = it.child("address").getValue(String::class.java) ?: ""
                                val price = (it.child("price").value as? Number)?.toDouble() ?: 0.0
                                val orderTs = it.child("timestamp").asLong()
                                // A missing or zero deliveredAt falls back to the order timestamp,
                                // so orders without deliveredAt are dated by when they were
                                // placed.
                                val completed = it.child("deliveredAt").asLong().takeIf { t -> t > 0L } ?: orderTs
                                delivered.add(EarningItem(cap, addr, price, completed))
                                totalEarned += price
                                // The comparison uses the completion time chosen above.
                                if (completed >= todayStart) todayEarned += price
                            }
                        }

                        // Newest first, so take(3) below gives the three most recent deliveries.
                        delivered.sortByDescending { it.timestamp }

                        tvTodayEarnings.text   = "Rs. ${"%,.0f".format(todayEarned)}"
                        tvTotalEarned.text     = "Rs. ${"%,.0f".format(totalEarned)}"
                        // Counts every DELIVERED order for this driver, not only today's.
                        tvTotalDeliveries.text = "${delivered.size}"

                        val latest = delivered.take(3)
                        recentAdapter.setItems(latest)
                        // Exactly one of the empty-state text and the list is visible at a time.
                        tvNoDeliveries.visibility = if (latest.isEmpty()) View.VISIBLE else View.GONE
                        rvRecent.visibility       = if (latest.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                    override fun onCancelled(error: DatabaseError) {}
                }).also { earningsListener = it }
        }

        return root
    }

    /** Switches the activity's bottom navigation to the given tab, if it is present. */
    private fun goToTab(navItemId: Int) {
        // Does nothing when the host activity has no bottom_nav view; selecting the item lets the
        // navigation's own listener switch the tab.
        val bottom = activity?.findViewById<BottomNavigationView>(R.id.bottom_nav)
        bottom?.selectedItemId = navItemId
    }

    /**
     * Shows the destination, then on a last-known fix shows a straight-line distance and the
     * driver's pin, and may replace that text with the route distance and ETA.
     */
    private fun showActiveOnMap(lat: Double, lng: Double, tvDist: TextView) {
        // Pins wait for the style (a later orders snapshot calls this again); the distance does not.
        val style = activeStyle
        // Pins are drawn on the style captured at the start of the call; while it is null only the
        // camera and distance update.
        style?.let { MapboxHelper.upsertPoint(it, "dest", lat, lng, MapboxHelper.COLOR_DEST) }
        // Recentres on the destination at zoom 14 on every call, i.e. on every orders snapshot
        // while a delivery is active.
        activeMapLibre?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 14.0))

        // A SecurityException from missing location permission is swallowed and leaves the
        // distance text unchanged; any other exception is rethrown.
        runCatching {
            LocationServices.getFusedLocationProviderClient(requireActivity()).lastLocation
                .addOnSuccessListener { loc ->
                    if (loc != null && isAdded) {
                        // Keep the straight-line as a fallback / immediate display.
                        val meters = haversine(loc.latitude, loc.longitude, lat, lng)
                        // For example 1520 m shows "1.5 km", while 830.6 m shows "830 m" because
                        // toInt truncates.
                        tvDist.text = if (meters >= 1000) "%.1f km".format(meters / 1000.0) else "%d m".format(meters.toInt())

                        // Driver (blue) + destination (red) pins.
                        val me = LatLng(loc.latitude, loc.longitude)
                        val dest = LatLng(lat, lng)
                        style?.let { MapboxHelper.upsertPoint(it, "you", loc.latitude, loc.longitude, MapboxHelper.COLOR_DRIVER) }

                        // The origin and time are recorded before the request is sent, so later
                        // snapshots are held back by shouldRefresh even while this request is
                        // still running.
                        if (RouteService.shouldRefresh(lastRouteOrigin, lastRouteAt, me)) {
                            lastRouteOrigin = me
                            lastRouteAt = System.currentTimeMillis()
                            RouteService.fetch(requireContext(), me, dest) { route ->
                                if (!isAdded || route == null) return@fetch
                                // Reads the map's current style instead of the captured one, and
                                // the isAdded check above keeps a late route from writing to a
                                // detached fragment.
                                activeMapLibre?.style?.let { MapboxHelper.upsertLine(it, "route", route.points) }
                                tvDist.text = "${route.distanceText} • ${route.etaText}"
                            }
                        }
                    }
                }
        }.onFailure { if (it !is SecurityException) throw it }
    }

    /** Start the foreground location service for the active delivery. */
    private fun startLocationSharing(orderId: String) {
        // runCatching is inline, so the returns inside leave startLocationSharing itself; any
        // exception thrown by the service start is logged.
        runCatching {
            val ctx = context ?: return
            // Either fine or coarse permission is enough to start the service.
            val granted = ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                android.util.Log.w("DriverHome", "no location permission — skipping location sharing")
                return
            }
            val intent = Intent(ctx, DriverLocationService::class.java)
                .putExtra("orderId", orderId)
            // Sends a start request each time it is called; the service receives the order id as
            // an extra.
            ContextCompat.startForegroundService(ctx, intent)
        }.onFailure { android.util.Log.e("DriverHome", "startLocationSharing failed", it) }
    }

    /**
     * Asks for a high-accuracy fix and falls back to the last known location when the fix is null
     * or the request fails; a SecurityException is swallowed and nothing is written.
     */
    private fun publishOnlineLocation(uid: String, name: String) {
        runCatching {
            val client = LocationServices.getFusedLocationProviderClient(requireActivity())
            // The cancellation token is created inline and never cancelled here, so the request
            // runs until it succeeds or fails.
            client.getCurrentLocation(
                com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY,
                com.google.android.gms.tasks.CancellationTokenSource().token
            ).addOnSuccessListener { loc ->
                // Null when location is off / no fix yet — fall back to last-known or map center.
                if (loc != null) writeOnlineLocation(uid, name, loc)
                else client.lastLocation.addOnSuccessListener { l -> writeOnlineLocation(uid, name, l) }
            }.addOnFailureListener {
                // A lastLocation of null also reaches writeOnlineLocation, which then writes the
                // map centre.
                client.lastLocation.addOnSuccessListener { l -> writeOnlineLocation(uid, name, l) }
            }
        }.onFailure { if (it !is SecurityException) throw it }
    }

    /**
     * A null location writes MapboxHelper.CENTER but leaves myLat/myLng untouched, so only a real
     * fix turns on the counter's distance filter.
     */
    private fun writeOnlineLocation(uid: String, name: String, loc: android.location.Location?) {
        val lat = loc?.latitude ?: MapboxHelper.CENTER.latitude
        val lng = loc?.longitude ?: MapboxHelper.CENTER.longitude
        // The position is set before the recount, which is what makes the re-run count apply the 5
        // km rule.
        if (loc != null) { myLat = lat; myLng = lng; recountWithLocation() }
        // setValue replaces the whole driverLocations entry, with updatedAt taken from the device
        // clock.
        FirebaseDatabase.getInstance().getReference("driverLocations").child(uid).setValue(
            mapOf(
                "driverId" to uid,
                "name" to name,
                "lat" to lat,
                "lng" to lng,
                "online" to true,
                "updatedAt" to System.currentTimeMillis()
            )
        )
    }

    /**
     * Removes the entry the online write created; a failure while issuing the call is swallowed.
     */
    private fun clearOnlineLocation(uid: String) {
        runCatching {
            FirebaseDatabase.getInstance().getReference("driverLocations").child(uid).removeValue()
        }
    }

    private fun stopLocationSharing() {
        // Stops DriverLocationService through requireContext; if the fragment has no context, the
        // exception is swallowed and nothing happens.
        runCatching { requireContext().stopService(Intent(requireContext(), DriverLocationService::class.java)) }
    }

    /**
     * Same formula as haversineKm but with a radius of 6,371,000 m, so the result is in metres for
     * the distance text.
     */
    private fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        fun toRad(d: Double) = d * Math.PI / 180.0
        val r = 6371000.0
        val dLat = toRad(lat2 - lat1)
        val dLon = toRad(lon2 - lon1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(toRad(lat1)) * Math.cos(toRad(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2)
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    /**
     * Each lifecycle call goes to the MapView and is wrapped, so a map error cannot break the
     * fragment's own lifecycle.
     */
    override fun onStart() { super.onStart(); runCatching { activeMap?.onStart() } }
    override fun onResume() { super.onResume(); runCatching { activeMap?.onResume() } }
    override fun onPause() { super.onPause(); runCatching { activeMap?.onPause() } }
    override fun onStop() { super.onStop(); runCatching { activeMap?.onStop() } }
    override fun onLowMemory() { super.onLowMemory(); runCatching { activeMap?.onLowMemory() } }
    /**
     * Lets the MapView save its camera state into the fragment's bundle, which safeInit receives
     * back as savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState); runCatching { activeMap?.onSaveInstanceState(outState) }
    }
    /**
     * The listeners are removed before the map is destroyed, as the comments below explain.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the counter and earnings listeners and drops their references, so
        // recountWithLocation does nothing afterwards.
        runCatching { ordersListener?.let { ordersRefForRecount?.removeEventListener(it) } }
        ordersListener = null; ordersRefForRecount = null
        runCatching { earningsListener?.let { earningsQuery?.removeEventListener(it) } }
        earningsListener = null; earningsQuery = null
        // The map is destroyed after the listener is removed, so no snapshot can draw on a
        // destroyed map; its handle and style are dropped so a recreated view waits for its own.
        runCatching { activeMap?.onDestroy() }
        activeMapLibre = null; activeStyle = null
    }
}
