/*
 * Shows a signed-in driver the pending orders from the Realtime Database "orders" node, filtered
 * by age and by distance from the driver's live position, and keeps a countdown banner for the
 * driver's single in-flight bid. While the fragment is started, location fixes are written to
 * "driverLocations", stored in myLat/myLng and used to re-read the orders, so the distance filter
 * follows the driver. A second listener on "driverActiveBid/{uid}" drives the banner and a
 * one-second ticker, and it deletes expired bids. onViewCreated must build the views and adapter
 * before onStart attaches these listeners, and onStop detaches all of them.
 */
package com.belvano.driver.ui.order

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.R
import com.belvano.driver.util.BidConfig
import com.belvano.driver.util.OrderExpiry
import com.belvano.driver.util.TankerSize
import com.belvano.driver.util.asLong

class DriverOrdersFragment : Fragment() {

    private lateinit var recycler:    RecyclerView
    private lateinit var adapter:     DriverOrdersAdapter
    private var emptyState:           View?     = null
    private var activeBanner:         View?     = null
    private var tvSubtitle:           TextView? = null
    /**
     * Points at "orders" only between onStart and onStop; null otherwise, which also stops
     * publishLocation from re-reading.
     */
    private var dbRef:                DatabaseReference? = null
    /**
     * The same listener object is also registered for one-shot reads from publishLocation, so
     * every location fix re-runs the full filtering.
     */
    private var listener:             ValueEventListener? = null

    // ── Pending-bid watcher ──
    // Reads /driverActiveBid/{uid} so the driver always knows whether they
    // currently have a bid in flight on some order, even when that order
    // is no longer listed under /orders/.
    private var pendingBidBanner:        View?       = null
    private var tvPendingCountdown:      TextView?   = null
    private var tvPendingSubtitle:      TextView?   = null
    private var btnCancelPendingBid:     MaterialButton? = null
    private var activeBidRef:            DatabaseReference? = null
    private var activeBidListener:       ValueEventListener? = null
    /**
     * Null whenever no unexpired bid is known; read by cancelPendingBid and by the orders listener
     * to refresh the banner subtitle.
     */
    private var pendingBidOrderId:       String?     = null
    /**
     * Epoch millis of the bid's expiry; 0 when there is no bid.
     */
    private var pendingBidExpiresAt:     Long        = 0L
    /**
     * Bound to the main looper, so ticks update views on the UI thread.
     */
    private val tickHandler              = Handler(Looper.getMainLooper())
    /**
     * Kept so stopTicker can remove the pending post of the self-rescheduling runnable.
     */
    private var tickRunnable:            Runnable?   = null

    // Banner titles of the listed pending orders, keyed by order id
    private val pendingOrderTitles = mutableMapOf<String, String>()

    // Driver's own live lat/lng — stored separately to filter by distance
    private var myLat: Double? = null
    private var myLng: Double? = null
    // FusedLocationProviderClient — Google Play Services location API.
    private var fusedClient: FusedLocationProviderClient? = null
    /**
     * Kept so stopLiveLocation can unregister exactly the callback that was registered.
     */
    private var locationCallback: LocationCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_driver_orders, container, false)

    /**
     * Runs before onStart, so the lateinit adapter exists by the time any listener or location fix
     * calls into it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler      = view.findViewById(R.id.rv_orders)
        emptyState    = view.findViewById(R.id.emptyState)
        activeBanner  = view.findViewById(R.id.activeDeliveryBanner)
        tvSubtitle    = view.findViewById(R.id.tvComingSubtitle)
        pendingBidBanner    = view.findViewById(R.id.pendingBidBanner)
        tvPendingCountdown  = view.findViewById(R.id.tvPendingBidCountdown)
        tvPendingSubtitle   = view.findViewById(R.id.tvPendingBidSubtitle)
        // The button does nothing unless a pending bid id is currently known.
        btnCancelPendingBid = view.findViewById<MaterialButton>(R.id.btnCancelPendingBid)?.apply {
            setOnClickListener { cancelPendingBid() }
        }

        recycler.layoutManager = LinearLayoutManager(requireContext())
        adapter = DriverOrdersAdapter()
        recycler.adapter = adapter
    }

    /**
     * The permission is checked at runtime below, and a SecurityException from the client is
     * caught.
     */
    @SuppressLint("MissingPermission")
    private fun startLiveLocation() {
        // Returns quietly when the fragment is detached.
        val ctx = context ?: return
        // Check permissions — works for both fine (GPS) and coarse (network) grants.
        val hasFine   = ContextCompat.checkSelfPermission(
            ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(
            ctx, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

        // Either grant is enough. With neither, myLat stays null, so the orders listener never
        // applies the distance filter.
        if (!hasFine && !hasCoarse) {
            tvSubtitle?.text = "Enable location to sort orders by distance"
            return
        }

        val client = LocationServices.getFusedLocationProviderClient(requireActivity())
        fusedClient = client

        // Without a signed-in user this returns after the client is stored but before any callback
        // is registered, so stopLiveLocation has nothing to remove.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val driverUid  = user.uid ?: return
        // Falls back from the display name to the part of the email before "@", then to "Driver".
        val driverName = user.displayName ?: user.email?.substringBefore("@") ?: "Driver"

        // Shared callback — updates the list's distances + broadcasts to Firebase
        val callback = object : LocationCallback() {
            // Each batch publishes only its newest fix.
            override fun onLocationResult(result: LocationResult) {
                val loc = result.lastLocation ?: return
                publishLocation(driverUid, driverName, loc.latitude, loc.longitude)
            }
        }
        locationCallback = callback

        // A SecurityException here, for example when permission is revoked between the check and
        // the call, is swallowed and leaves location off.
        try {
            // 1. Seed cached last-known location immediately
            client.lastLocation.addOnSuccessListener { loc ->
                if (loc != null) publishLocation(driverUid, driverName, loc.latitude, loc.longitude)
            }

            // 2. Request high-accuracy updates every 8 s
            val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 8_000L).build()
            // Updates arrive on the main looper because publishLocation touches views and the
            // adapter.
            client.requestLocationUpdates(request, callback, Looper.getMainLooper())
        } catch (_: SecurityException) {}
    }

    /**
     * Fixes that arrive after the fragment is detached are dropped; otherwise the coordinates are
     * stored first so the re-read below already filters by them.
     */
    private fun publishLocation(uid: String, name: String, lat: Double, lng: Double) {
        if (!isAdded) return
        myLat = lat
        myLng = lng
        adapter.setDriverLocation(lat, lng)
        // Re-run the order list listener if already running, so distance re-filters
        listener?.let { dbRef?.addListenerForSingleValueEvent(it) }
        tvSubtitle?.text = "📍 Live location on — showing orders within ${BidConfig.MAX_ORDER_DISTANCE_KM.toInt()} km"
        // setValue replaces the whole node on each fix, with online always true and updatedAt set
        // to the device clock.
        FirebaseDatabase.getInstance()
            .getReference("driverLocations").child(uid)
            .setValue(mapOf(
                "driverId"  to uid,
                "name"      to name,
                "lat"       to lat,
                "lng"       to lng,
                "online"    to true,
                "updatedAt" to System.currentTimeMillis()
            ))
    }

    /**
     * fusedClient is kept and reused; only the callback reference is cleared, and any failure
     * while removing it is ignored.
     */
    private fun stopLiveLocation() {
        try {
            val cb     = locationCallback
            val client = fusedClient
            if (cb != null && client != null) client.removeLocationUpdates(cb)
        } catch (_: Exception) {}
        locationCallback = null
    }

    /**
     * Location starts first; its fixes arrive asynchronously, so by then the orders listener below
     * is usually assigned and the re-read in publishLocation can run.
     */
    override fun onStart() {
        super.onStart()
        startLiveLocation()

        dbRef = FirebaseDatabase.getInstance().getReference("orders")
        // An empty uid skips the bid watcher and is compared against the driverId of orders and
        // bids.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""

        // Watch my pending-bid pointer, so the countdown keeps showing
        // even when the order node is gone.
        if (uid.isNotEmpty()) startPendingBidWatch(uid)

        listener = object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                // Late snapshots after detach are ignored.
                if (!isAdded) return

                // Check if this driver has an active delivery
                val hasActive = snap.children.any {
                    it.child("driverId").getValue(String::class.java) == uid &&
                    (it.child("status").getValue(String::class.java)?.let { s ->
                        s.equals("ACCEPTED", true) || s.equals("ON_THE_WAY", true)
                    } ?: false)
                }

                // An order held by this driver with status ACCEPTED or ON_THE_WAY (any case)
                // empties the list and shows only the active banner. pendingBidOrderId is not
                // cleared here, so a later change to the bid node can show the pending banner
                // again.
                if (hasActive) {
                    activeBanner?.visibility = View.VISIBLE
                    // An active delivery replaces the "waiting" banner.
                    if (pendingBidBanner?.visibility == View.VISIBLE) {
                        pendingBidBanner?.visibility = View.GONE
                        stopTicker()
                    }
                    adapter.submitList(emptyList())
                    refreshListVisibility()
                    return
                }
                activeBanner?.visibility = View.GONE

                // The counters record why orders were hidden and feed the subtitle below.
                val items = mutableListOf<OrderItem>()
                val now = System.currentTimeMillis()
                var pendingCount  = 0
                var tooOldCount   = 0
                var tooFarCount   = 0
                // Titles are rebuilt on every snapshot, so only orders that pass both filters get
                // a specific banner line.
                pendingOrderTitles.clear()
                snap.children.forEach { child ->
                    @Suppress("UNCHECKED_CAST")
                    val map = child.value as? Map<String, Any?> ?: return@forEach
                    val status = map["status"] as? String ?: ""
                    // pendingCount counts orders before the age and distance filters, so it can
                    // exceed the number of listed items.
                    if (!status.equals("PENDING", ignoreCase = true)) return@forEach
                    pendingCount++

                    val orderId    = child.key ?: ""
                    val customerId = map["customerId"] as? String ?: ""
                    // Missing coordinates default to 0.0, which the distance check treats as
                    // unknown.
                    val oLat      = (map["latitude"]  as? Number)?.toDouble() ?: 0.0
                    val oLng      = (map["longitude"] as? Number)?.toDouble() ?: 0.0
                    val capacity   = (map["capacity"]  as? Number)?.toInt()    ?: 0
                    val waterType  = map["waterType"]  as? String ?: "Drinking"
                    val price      = (map["price"]     as? Number)?.toDouble() ?: 0.0
                    // When minPrice is absent it equals price.
                    val minPrice   = (map["minPrice"]  as? Number)?.toDouble() ?: price
                    val address    = map["address"]    as? String ?: ""
                    // A missing timestamp stays 0, and such orders are never treated as too old.
                    val timestamp  = (map["timestamp"] as? Number)?.toLong()   ?: 0L

                    // ── Hide if older than BidConfig.MAX_ORDER_AGE_MS (5 min) ──
                    val ageMs = now - timestamp
                    // For example, with a 300 000 ms cutoff, an order stamped 400 000 ms ago is
                    // hidden. OrderExpiry.expire runs on every snapshot in which the order is
                    // still PENDING and too old.
                    if (timestamp > 0 && ageMs > BidConfig.MAX_ORDER_AGE_MS) {
                        tooOldCount++
                        android.util.Log.d("DriverOrders",
                            "hide $orderId — age ${ageMs / 1000}s > cutoff")

                        // Expire the stale order.
                        OrderExpiry.expire(orderId, customerId)

                        return@forEach
                    }

                    // Distance filter
                    val dLat = myLat; val dLng = myLng
                    // The filter is skipped until the first fix arrives, and also when either
                    // order coordinate is exactly 0.0.
                    if (dLat != null && dLng != null && oLat != 0.0 && oLng != 0.0) {
                        val distKm = haversineKm(dLat, dLng, oLat, oLng)
                        if (distKm > BidConfig.MAX_ORDER_DISTANCE_KM) {
                            tooFarCount++
                            android.util.Log.d("DriverOrders",
                                "hide $orderId — ${"%.1f".format(distKm)} km > ${BidConfig.MAX_ORDER_DISTANCE_KM} km")
                            return@forEach
                        }
                    }

                    // Cache a human label for the pending-bid banner.
                    pendingOrderTitles[orderId] = if (address.isNotBlank()) {
                        "Your bid on a ${TankerSize.label(capacity).lowercase()} to $address is waiting."
                    } else {
                        "Your ${TankerSize.label(capacity).lowercase()} bid is waiting for the customer."
                    }

                    // Has THIS driver already placed a bid on this order?
                    val alreadyBid = child.child("bids").children.any { b ->
                        (b.child("driverId").getValue(String::class.java) ?: "") == uid
                    }

                    // Pull my bid amount
                    val myBidAmt = if (alreadyBid) {
                        // Takes the first bid from this driver; the amount becomes 0.0 when it is
                        // missing or not numeric.
                        child.child("bids").children.firstOrNull { b ->
                            (b.child("driverId").getValue(String::class.java) ?: "") == uid
                        }?.child("amount")?.value?.let { (it as? Number)?.toDouble() } ?: 0.0
                    } else 0.0

                    items.add(
                        OrderItem(
                            id         = orderId,
                            customerId = customerId,
                            lat        = oLat,
                            lng        = oLng,
                            capacity   = capacity,
                            waterType  = waterType,
                            price      = price,
                            minPrice   = minPrice,
                            address    = address,
                            hasMyBid   = alreadyBid,
                            myBidAmount = myBidAmt
                        )
                    )
                }
                // The adapter's itemCount changes only once the list is committed, so visibility
                // is refreshed again in the commit callback. The call at the end of onDataChange
                // still sees the previous count.
                adapter.submitList(items) { refreshListVisibility() }
                // Update status line with the reason orders are hidden; without a fix no distance
                // filter ran, so the current line (e.g. the enable-location prompt) stays.
                tvSubtitle?.text = when {
                    // No pending orders at all, whether or not any of them would be filtered.
                    pendingCount == 0 -> "No orders yet — you'll see them here when customers place them"
                    // Without a fix tooFarCount is necessarily 0, so the current text is kept
                    // unless some orders were too old.
                    myLat == null && tooOldCount == 0 -> tvSubtitle?.text
                    // Every pending order passed both filters.
                    tooFarCount + tooOldCount == 0 -> "📍 Showing orders within ${BidConfig.MAX_ORDER_DISTANCE_KM.toInt()} km · placed in last 5 min"
                    else -> "📍 ${tooFarCount + tooOldCount} hidden (" +
                        (if (tooFarCount > 0) "$tooFarCount too far" + (if (tooOldCount > 0) " · " else "") else "") +
                        (if (tooOldCount > 0) "$tooOldCount too old" else "") +
                        ")." + (if (myLat != null) " Showing within ${BidConfig.MAX_ORDER_DISTANCE_KM.toInt()} km." else "")
                }

                // If the pending-bid banner is visible, refresh its subtitle
                pendingBidOrderId?.let { orderId ->
                    pendingOrderTitles[orderId]?.let { tvPendingSubtitle?.text = it }
                }

                // Also runs after the early return above is skipped, so the banners' effect on
                // visibility is applied straight away.
                refreshListVisibility()
            }
            // Errors are ignored, and the list keeps its last state.
            override fun onCancelled(error: DatabaseError) {}
        }
        // Firebase delivers the current orders right away and then again on every change.
        dbRef!!.addValueEventListener(listener!!)
    }

    /**
     * Clearing the fields makes the next onStart attach fresh listeners and stops publishLocation
     * from re-reading the orders in the meantime.
     */
    override fun onStop() {
        super.onStop()
        stopLiveLocation()
        stopTicker()
        try { listener?.let         { dbRef?.removeEventListener(it) } }       catch (_: Exception) {}
        try { activeBidListener?.let { activeBidRef?.removeEventListener(it) } } catch (_: Exception) {}

        listener        = null
        dbRef           = null
        activeBidListener = null
        activeBidRef      = null
    }

    // ─────────── Pending-bid watcher ────────────────────────────────
    //
    // Reads /driverActiveBid/{uid} and reveals a banner when the
    // driver has an in-flight bid that has NOT yet expired.
    // The banner stays visible EVEN IF the matching order has been removed
    // from /orders/.
    //
    // Auto-purge: when the countdown hits zero, we wipe both
    //   1. /orders/{oid}/bids/{uid}  — so the bid disappears server-side
    //   2. /driverActiveBid/{uid}     — so this watcher's refresh clears the banner
    //
    private fun startPendingBidWatch(uid: String) {
        // Stored so onStop can detach this listener.
        val nodeRef = FirebaseDatabase.getInstance()
            .getReference("driverActiveBid").child(uid)
        activeBidRef = nodeRef
        val l = object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                if (!isAdded) return
                val orderId = snap.child("orderId").getValue(String::class.java)
                val expires = snap.child("expiresAt").asLong()

                // The node is treated as empty when the orderId is blank or the expiry has already
                // passed by the device clock.
                if (orderId.isNullOrBlank() || expires <= System.currentTimeMillis()) {
                    // No active bid → cleanup any leftover orphan bid record,
                    // then hide the banner.
                    if (!orderId.isNullOrBlank() && expires > 0L) {
                        // The purge deletes this same node, so the listener fires again with a
                        // blank orderId and ends up in this branch without purging a second time.
                        purgeExpiredBid(uid, orderId)
                    }
                    pendingBidOrderId = null
                    pendingBidExpiresAt = 0L
                    pendingBidBanner?.visibility = View.GONE
                    stopTicker()
                    refreshListVisibility()
                    return
                }

                // A live bid: the banner uses the cached order title, or a generic line when the
                // order is not in the filtered list.
                pendingBidOrderId    = orderId
                pendingBidExpiresAt  = expires
                pendingBidBanner?.visibility = View.VISIBLE
                tvPendingSubtitle?.text = pendingOrderTitles[orderId]
                    ?: "Waiting for the customer to accept your bid."

                // Every change to the node restarts the ticker; startTicker stops the previous one
                // first, so only one runnable is ever scheduled.
                startTicker(uid)
                refreshListVisibility()
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        activeBidListener = l
        nodeRef.addValueEventListener(l)
    }

    private fun startTicker(uid: String) {
        stopTicker()
        val tick = object : Runnable {
            override fun run() {
                if (!isAdded) return
                // The time left is recomputed from the stored expiry on each tick, so a late tick
                // does not shift the countdown.
                val remaining = pendingBidExpiresAt - System.currentTimeMillis()
                // The runnable stops rescheduling itself here and never hides the banner directly.
                // Hiding depends on the watcher receiving the deleted node.
                if (remaining <= 0L) {
                    // Locally observed expiry — wipe via Firebase (which
                    // will fire an empty snapshot and hide the
                    // banner via the ValueEventListener).
                    pendingBidOrderId?.let { purgeExpiredBid(uid, it) }
                    return
                }
                tvPendingCountdown?.text = "Expires in ${BidConfig.formatMmSs(remaining)}"
                // Reposts the same object, so removing tickRunnable cancels whichever tick is
                // pending.
                tickHandler.postDelayed(this, 1_000L)
            }
        }
        tickRunnable = tick
        // Posted immediately so the countdown text appears without waiting a second.
        tickHandler.post(tick)
    }

    private fun stopTicker() {
        tickRunnable?.let { tickHandler.removeCallbacks(it) }
        tickRunnable = null
    }

    /**
     * Wipe a single bid + lock record. Used both by the auto-expiry tick
     * and by the explicit "Cancel Bid" button.
     */
    private fun purgeExpiredBid(uid: String, orderId: String) {
        // Both paths are set to null in a single updateChildren call, so the bid and the pointer
        // to it are deleted together.
        val updates = hashMapOf<String, Any?>(
            "orders/$orderId/bids/$uid"  to null,
            "driverActiveBid/$uid"       to null
        )
        FirebaseDatabase.getInstance().reference.updateChildren(updates)
    }

    /** Driver-triggered cancellation from the banner. */
    private fun cancelPendingBid() {
        // Both a signed-in user and a known pending order are needed; otherwise the tap does
        // nothing.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val orderId = pendingBidOrderId ?: return
        purgeExpiredBid(uid, orderId)
        // The pending-bid listener will fire and hide the banner on its own.
    }

    // ── Haversine distance in km ─────────────────────────────────
    private fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Coordinates are in degrees and 6371 km is the mean Earth radius. For example, a 0.01°
        // difference in latitude gives about 1.11 km.
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2)
        // The atan2 form of the central angle is used with the squared half-chord value a.
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    /** Show the empty-state illustration only when there's truly nothing
     *  to show. Either banner being visible hides the list. */
    private fun refreshListVisibility() {
        val anyBannerShown =
            (activeBanner?.visibility == View.VISIBLE) ||
            (pendingBidBanner?.visibility == View.VISIBLE)
        // For example, a visible pending banner with 3 items hides both the list and the empty
        // state, while no banner and 0 items shows only the empty state.
        val showList = !anyBannerShown && adapter.itemCount > 0
        recycler.visibility = if (showList) View.VISIBLE else View.GONE
        emptyState?.visibility = if (!anyBannerShown && adapter.itemCount == 0) View.VISIBLE else View.GONE
    }
}
