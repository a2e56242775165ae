/*
 * Watches the signed-in driver's Firebase Realtime Database data and turns it into local
 * notifications. start attaches six listeners for the current user: an inbox of notification
 * records, orders assigned to the driver, a pending-bid record, an availability flag, the driver's
 * own location and the queue of PENDING orders; stop detaches them and resets state. The status
 * listeners only update volatile flags and coordinates, which the new-order path reads to drop
 * orders. Orders that get through collect in a batch and are flushed after a delay on a
 * main-thread handler as one notification. Inbox records pass a timestamp floor and a seen-id set
 * kept in SharedPreferences before being shown.
 */
package com.belvano.driver.notifications

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.util.BidConfig
import com.belvano.driver.util.NotifHelper
import com.belvano.driver.util.TankerSize
import com.belvano.driver.util.asInt
import com.belvano.driver.util.asLong
import java.util.Locale

/**
 * start does nothing until a user is signed in, so it has to be called again after sign-in.
 */
class DriverNotificationCenter(private val appContext: Context) {
    private val db = FirebaseDatabase.getInstance().reference
    /**
     * Delayed flushes are posted to the main looper, so flush runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each query or reference is kept with its listener so stop can remove that exact listener
     * from the place it was attached.
     */
    private var pendingQuery: Query? = null
    private var pendingListener: ChildEventListener? = null
    private var activeQuery: Query? = null
    private var activeListener: ValueEventListener? = null
    private var availabilityRef: DatabaseReference? = null
    private var availabilityListener: ValueEventListener? = null
    private var inboxRef: DatabaseReference? = null
    private var inboxListener: ChildEventListener? = null
    private var activeBidRef: DatabaseReference? = null
    private var activeBidListener: ValueEventListener? = null

    /**
     * Lets start tell a repeat call for the same account apart from an account switch.
     */
    private var currentUid: String? = null
    private var startedAt: Long = 0L

    /**
     * Written by database listeners and read by enqueue and flush; isOnline starts true, so orders
     * pass until the availability node says otherwise.
     */
    @Volatile private var hasActiveOrder = false
    @Volatile private var hasPendingBid = false
    @Volatile private var isOnline = true
    private var myLocationListener: ValueEventListener? = null
    private var myLocationRef: DatabaseReference? = null

    // Latest own coordinates; used only to measure the 5 km bidding radius.
    @Volatile private var myLat: Double? = null
    @Volatile private var myLng: Double? = null

    // Pending-order coalescer: new orders within a short window collapse into
    // one notification instead of one per order.
    private val coalesceWindowMs = 4000L
    /**
     * Keeps at most one delayed flush pending at a time. The batch is keyed by order id, so a
     * repeated id replaces its entry and keeps its first insertion position.
     */
    private var flushScheduled = false
    private val batch = LinkedHashMap<String, PendingOrder>()

    private fun getUid() = FirebaseAuth.getInstance().currentUser?.uid

    fun start() {
        val uid = getUid() ?: return
        // A second call for the same signed-in user with the inbox already attached is a no-op, so
        // listeners are not doubled.
        if (currentUid == uid && inboxListener != null) return
        // On an account switch the previous user's listeners and queued batch are torn down before
        // new ones attach.
        stop()
        currentUid = uid
        startedAt = System.currentTimeMillis()

        // Channels are created before any listener can post a notification.
        NotifHelper.ensureChannels(appContext)
        startInbox(uid)
        startActiveWatch(uid)
        startPendingBidWatch(uid)
        startAvailabilityWatch(uid)
        startMyLocationWatch(uid)
        startNewOrderWatch(uid)
    }

    fun stop() {
        // Cancels a scheduled flush so no order summary appears after stop.
        handler.removeCallbacksAndMessages(null)
        flushScheduled = false
        batch.clear()
        // Each removal is wrapped on its own, so one failure does not skip the removals after it.
        try { inboxListener?.let { inboxRef?.removeEventListener(it) } } catch (_: Exception) {}
        try { pendingListener?.let { pendingQuery?.removeEventListener(it) } } catch (_: Exception) {}
        try { activeListener?.let { activeQuery?.removeEventListener(it) } } catch (_: Exception) {}
        try { availabilityListener?.let { availabilityRef?.removeEventListener(it) } } catch (_: Exception) {}
        try { activeBidListener?.let { activeBidRef?.removeEventListener(it) } } catch (_: Exception) {}
        try { myLocationListener?.let { myLocationRef?.removeEventListener(it) } } catch (_: Exception) {}
        inboxListener = null; pendingListener = null; activeListener = null; availabilityListener = null
        activeBidListener = null; activeBidRef = null
        myLocationListener = null; myLocationRef = null
        myLat = null; myLng = null
        hasPendingBid = false
        currentUid = null
    }

    private fun startMyLocationWatch(myUid: String) {
        myLocationRef = db.child("driverLocations").child(myUid)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or non-numeric field gives null, which turns off the distance check in
                // the new-order watch.
                myLat = (snapshot.child("lat").value as? Number)?.toDouble()
                myLng = (snapshot.child("lng").value as? Number)?.toDouble()
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        myLocationListener = listener
        myLocationRef?.addValueEventListener(listener)
    }

    // While our bid for an order awaits the customer's decision, suppress
    // other orders' notifications — we are already committed.
    private fun startPendingBidWatch(myUid: String) {
        activeBidRef = db.child("driverActiveBid").child(myUid)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val exp = snapshot.child("expiresAt").asLong()
                // Recomputed only when the record changes, so the flag stays as it was until the
                // next change even after expiresAt passes.
                hasPendingBid = exp > System.currentTimeMillis()
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        activeBidListener = listener
        activeBidRef?.addValueEventListener(listener)
    }

    // The history floor is seeded on the first attach for this account and
    // then follows the newest record notified; inbox records older than it are skipped.
    private fun lastSeenTs(myUid: String): Long {
        val sp = appContext.getSharedPreferences("notif_inbox", Context.MODE_PRIVATE)
        val initKey = "initialized_$myUid"
        val tsKey = "lastSeen_$myUid"
        // First attach for this account on this device: the floor becomes now, so records already
        // in the inbox before that moment are skipped.
        if (!sp.getBoolean(initKey, false)) {
            val now = System.currentTimeMillis()
            sp.edit().putBoolean(initKey, true).putLong(tsKey, now).apply()
            return now
        }
        return sp.getLong(tsKey, System.currentTimeMillis())
    }

    // Dedup by notification key so the same inbox record never fires twice.
    internal fun isAlreadySeen(recordId: String): Boolean = runCatching {
        val sp = appContext.getSharedPreferences("notif_inbox", Context.MODE_PRIVATE)
        val seen = sp.getStringSet("seenIds", emptySet()) ?: emptySet()
        recordId in seen
    }.getOrDefault(false)

    internal fun markSeen(recordId: String) {
        runCatching {
            val sp = appContext.getSharedPreferences("notif_inbox", Context.MODE_PRIVATE)
            // The stored set is copied before it is changed, because the set returned by
            // getStringSet must not be modified.
            val seen = sp.getStringSet("seenIds", emptySet())?.toMutableSet() ?: mutableSetOf()
            seen.add(recordId)
            // Caps the stored ids at 200 so the preference doesn't grow without bound; push keys
            // sort by time, so the newest ids are kept.
            val trimmed = if (seen.size > 200) seen.sorted().takeLast(200).toSet() else seen
            sp.edit().putStringSet("seenIds", trimmed).apply()
        }
    }

    private fun startInbox(myUid: String) {
        val lastSeenTs = lastSeenTs(myUid)
        inboxRef = db.child("notifications").child(myUid)
        val listener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                runCatching {
                    // runCatching is inline, so these returns leave onChildAdded itself and skip
                    // the record.
                    val recordKey = snapshot.key ?: return
                    val data = snapshot.value as? Map<*, *> ?: return
                    @Suppress("UNCHECKED_CAST")
                    val map = (data as Map<String, Any?>)
                    val ts = (map["timestamp"] as? Number)?.toLong() ?: 0L
                    // Skip records older than the history floor. ts == 0 means
                    // the timestamp hasn't resolved yet: let it through, the
                    // recordId dedup below still guarantees show-once.
                    if (ts in 1..(lastSeenTs - 1)) return
                    if (isAlreadySeen(recordKey)) return
                    val title = map["title"] as? String ?: "Update"
                    val body = map["body"] as? String ?: ""
                    val type = map["type"] as? String
                    val orderId = map["orderId"] as? String
                    // The record is marked seen before the chat status check, so a chat message
                    // held back below is not offered again.
                    markSeen(recordKey)
                    val sp = appContext.getSharedPreferences("notif_inbox", Context.MODE_PRIVATE)
                    // Moves the stored floor up to the newest timestamp handled, which the next
                    // attach reads through lastSeenTs.
                    if (ts > sp.getLong("lastSeen_$myUid", 0L)) sp.edit().putLong("lastSeen_$myUid", ts).apply()
                    // Chat messages only surface while their order is still in
                    // progress; if the status can't be read, show anyway.
                    if (type == "CHAT_MESSAGE" && !orderId.isNullOrBlank()) {
                        db.child("orders").child(orderId).child("status").get()
                            .addOnSuccessListener { statusSnap ->
                                val status = (statusSnap.getValue(String::class.java) ?: "").uppercase(Locale.ROOT)
                                if (status == "ACCEPTED" || status == "ON_THE_WAY") {
                                    NotifHelper.show(appContext, type, title, body, orderId, recordKey)
                                }
                            }
                            .addOnFailureListener {
                                NotifHelper.show(appContext, type, title, body, orderId, recordKey)
                            }
                        // Chat messages are handled only by the async callbacks above and never
                        // reach the general show call.
                        return
                    }
                    NotifHelper.show(appContext, type, title, body, orderId, recordKey)
                }.onFailure {
                    Log.e("DriverNotifCenter", "inbox record failed", it)
                }
            }
            // Only newly added records notify; edits, removals and moves are ignored.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
        inboxListener = listener
        inboxRef?.addChildEventListener(listener)
    }

    private fun startActiveWatch(myUid: String) {
        // Matches every order assigned to this driver. The flag is true if any of them is ACCEPTED
        // or ON_THE_WAY, ignoring case, and false when none are or the query is empty.
        activeQuery = db.child("orders").orderByChild("driverId").equalTo(myUid)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var active = false
                for (o in snapshot.children) {
                    val status = (o.child("status").getValue(String::class.java) ?: "")
                    if (status.equals("ACCEPTED", true) || status.equals("ON_THE_WAY", true)) {
                        active = true; break
                    }
                }
                hasActiveOrder = active
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        activeListener = listener
        activeQuery?.addValueEventListener(listener)
    }

    private fun startAvailabilityWatch(myUid: String) {
        availabilityRef = db.child("driverAvailability").child(myUid)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing value counts as online.
                isOnline = snapshot.getValue(Boolean::class.java) ?: true
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        availabilityListener = listener
        availabilityRef?.addValueEventListener(listener)
    }

    // New PENDING order anywhere on the queue. An order is only relevant to
    // drivers within the 5 km bidding radius. Orders whose coordinates or our
    // own position aren't known yet are never filtered out.
    private fun startNewOrderWatch(myUid: String) {
        // On attach Firebase calls onChildAdded once for each order already PENDING, so the checks
        // below also limit that first burst.
        pendingQuery = db.child("orders").orderByChild("status").equalTo("PENDING")
        val listener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                val ts = snapshot.child("timestamp").asLong()
                // Orders this driver has already bid on are skipped.
                if (snapshot.child("bids").hasChild(myUid)) return
                // 5-minute recency window (receiver clock).
                val now = System.currentTimeMillis()
                // An order with no timestamp (0) is never dropped for age; otherwise it is dropped
                // when older than the limit by the device clock.
                if (ts > 0L && now - ts > BidConfig.MAX_ORDER_AGE_MS) return

                // 5 km radius (skipped only when either side lacks data).
                val oLat = (snapshot.child("latitude").value as? Number)?.toDouble()
                val oLng = (snapshot.child("longitude").value as? Number)?.toDouble()
                val mLat = myLat; val mLng = myLng
                if (oLat != null && oLng != null && mLat != null && mLng != null) {
                    if (haversineKm(mLat, mLng, oLat, oLng) > BidConfig.MAX_ORDER_DISTANCE_KM) return
                }

                val cap = snapshot.child("capacity").asInt()
                // minPrice is preferred, then price, then 0.0, which the flush hides from the
                // text.
                val price = (snapshot.child("minPrice").value as? Number)?.toDouble()
                    ?: (snapshot.child("price").value as? Number)?.toDouble() ?: 0.0
                val addr = snapshot.child("address").getValue(String::class.java) ?: ""
                // The key is checked after all other filters, so a keyless snapshot is dropped
                // only at this point.
                val oid = snapshot.key ?: return
                enqueue(oid, PendingOrder(cap, price, addr))
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                // An order taken/cancelled no longer belongs in a summary.
                val oid = snapshot.key ?: return
                // If this empties the batch, the pending flush finds nothing and posts nothing.
                batch.remove(oid)
            }
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
        pendingListener = listener
        pendingQuery?.addChildEventListener(listener)
    }

    /** Filter + coalesce one incoming PENDING order; a later enqueue of the
     *  same order inside the window replaces the earlier one, and the block
     *  check is repeated when the batch is flushed. */
    internal fun enqueue(orderId: String, order: PendingOrder) {
        // Orders that arrive while blocked are dropped, not held until the block lifts.
        if (hasActiveOrder || hasPendingBid || !isOnline) return
        batch[orderId] = order
        if (!flushScheduled) {
            flushScheduled = true
            // The window starts at the first order and later ones do not extend it. With orders at
            // 0 s, 3 s and 5 s, the flush at 4 s covers two orders and the third schedules a new
            // flush at 9 s.
            handler.postDelayed(::flush, coalesceWindowMs)
        }
    }

    internal data class PendingOrder(val capacity: Int, val minPrice: Double, val address: String)

    private fun flush() {
        /**
         * The flag is reset and the batch emptied first, so orders that arrive next start a new
         * window.
         */
        flushScheduled = false
        val pending = batch.entries.toList()
        batch.clear()
        if (pending.isEmpty()) return
        /**
         * The block check is repeated at flush time; if it fails now the whole batch is discarded.
         */
        if (hasActiveOrder || hasPendingBid || !isOnline) return
        if (pending.size == 1) {
            val (oid, order) = pending[0]
            // A single order gets a detailed body and its id is passed to the notification.
            val addr = order.address.ifBlank { "a nearby location" }
            val size = if (order.capacity > 0) "${TankerSize.label(order.capacity)} " else ""
            // format uses the default locale, so the grouping separator varies; with comma
            // grouping, 2500.0 shows as " · min Rs. 2,500". A price of 0 or less leaves this part
            // out.
            val priceTxt = if (order.minPrice > 0) " \u00b7 min Rs. ${"%,.0f".format(order.minPrice)}" else ""
            NotifHelper.showNewOrders(
                appContext,
                "New water order \uD83D\uDCA7",
                "${size}delivery to $addr$priceTxt. Tap to place your bid.",
                oid,
            )
        } else {
            // Two or more orders get one summary with a count and no order id.
            NotifHelper.showNewOrders(
                appContext,
                "${pending.size} new water orders \uD83D\uDCA7",
                "You have multiple new orders waiting. Open the app to review and place your bids.",
                null,
            )
        }
    }

    // Great-circle distance in km.
    internal fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Uses the haversine formula with a mean Earth radius of 6371 km.
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
            Math.sin(dLon / 2) * Math.sin(dLon / 2)
        // For one degree of latitude apart on the same meridian, a ≈ 7.6e-5 and the result is
        // about 111.2 km.
        return 2 * 6371.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }
}
