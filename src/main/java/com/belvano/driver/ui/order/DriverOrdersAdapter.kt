/*
 * Shows open tanker orders as cards in a RecyclerView and lets the signed-in driver bid on them
 * through Firebase Realtime Database. The host passes the driver's position to setDriverLocation,
 * and every visible card is rebound to show its distance and a rough ETA. Tapping a card or its
 * button first reads driverActiveBid/<uid>. It refuses a new bid while an unexpired bid sits on a
 * different order, and otherwise opens an amount dialog. Submitting fetches profile stats, then a
 * one-shot location fix, then writes the bid and the active-bid marker in one multi-path update,
 * and finally pushes a notification to the customer.
 */
package com.belvano.driver.ui.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.belvano.driver.R
import com.belvano.driver.util.BidConfig
import com.belvano.driver.util.DriverProfile
import com.belvano.driver.util.TankerSize
import com.belvano.driver.util.asLong

/**
 * Rows are matched by DIFF when new lists are submitted. The driver coordinates are adapter-wide
 * state shared by every row, not part of any OrderItem.
 */
class DriverOrdersAdapter : ListAdapter<OrderItem, DriverOrdersAdapter.VH>(DIFF) {

    /**
     * Null until the host calls setDriverLocation. While either value is null, every card hides
     * its distance line.
     */
    private var driverLat: Double? = null
    private var driverLng: Double? = null

    fun setDriverLocation(lat: Double, lng: Double) {
        driverLat = lat
        driverLng = lng
        // A full rebind is needed because DIFF compares only OrderItems and cannot see that these
        // location fields changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_driver_order, parent, false)
        return VH(v)
    }

    /**
     * VH is a nested class with no reference to the adapter, so the current location is handed to
     * each bind call.
     */
    override fun onBindViewHolder(holder: VH, position: Int) =
        holder.bind(getItem(position), driverLat, driverLng)

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val ivSizeIcon: ImageView = view.findViewById(R.id.ivSizeIcon)
        private val tvAddress: TextView = view.findViewById(R.id.tvAddress)
        private val tvPrice: TextView = view.findViewById(R.id.tvPrice)
        private val tvDistance: TextView = view.findViewById(R.id.tvDistance)
        val btnAccept: MaterialButton = view.findViewById(R.id.btnAccept)
        // Nullable because findViewById returns null when the layout has no such view. Every use
        // goes through ?.
        val progressAccept: View? = view.findViewById(R.id.progressAccept)

        // The click listeners are reassigned on every bind, so a recycled holder acts on the item
        // it now shows rather than the one it showed earlier.
        fun bind(item: OrderItem, driverLat: Double?, driverLng: Double?) {
            tvTitle.text = TankerSize.labelWithLitres(itemView.context, item.capacity)
            ivSizeIcon.setImageResource(TankerSize.iconRes(item.capacity))

            // Address: show it when present, otherwise short coordinates.
            tvAddress.text = if (item.address.isNotEmpty()) item.address
            else "Location: ${"%.4f".format(item.lat)}, ${"%.4f".format(item.lng)}"

            // "%,.0f" drops the decimals and adds grouping. For example, 12345.6 shows as "12,346"
            // in an English locale.
            tvPrice.text = "Min: Rs. ${"%,.0f".format(item.minPrice)}"

            // Distance + ETA in the card, from the driver location passed in by the
            // adapter host. Hidden when that location is unknown or the order has a 0 coordinate.
            if (driverLat != null && driverLng != null && item.lat != 0.0 && item.lng != 0.0) {
                // For scale, two points one degree of latitude apart give about 111.2 km.
                val km = haversineKm(driverLat, driverLng, item.lat, item.lng)
                // Rough ETA at 25 km/h urban average.
                val etaMin = maxOf(1, Math.round(km / 25.0 * 60).toInt())
                // Below 1 km the card shows whole metres, truncated, so 0.4567 km becomes "456 m".
                // From 1 km up it shows one decimal, such as "2.3 km".
                val kmText = if (km >= 1) "%.1f km".format(km)
                else "${(km * 1000).toInt()} m"
                tvDistance.text = "📍 $kmText away • ~$etaMin min"
                tvDistance.visibility = View.VISIBLE
            } else {
                tvDistance.visibility = View.GONE
            }

            // Bid button: if we already have an active bid on this order, the
            // button shows the amount we bid + opens "Update" dialog. Otherwise
            // it's a normal "Place a Bid".
            if (item.hasMyBid) {
                btnAccept.text = "Bid: Rs. ${"%,.0f".format(item.myBidAmount)}"
                btnAccept.isEnabled = true
            } else {
                btnAccept.text = "Place Bid"
                btnAccept.isEnabled = true
            }

            // The whole card and the button run the same gate, so either tap leads to the same
            // checks.
            itemView.setOnClickListener { gateThenShowBidDialog(item) }
            btnAccept.setOnClickListener { gateThenShowBidDialog(item) }
        }

        /**
         * Pre-flight: check the driver isn't already sitting on a PENDING bid.
         * If they are, block until it's resolved/expired/cancelled. If they're
         * a free agent, open the bid dialog. Always non-blocking on RTDB errors
         * (we fail open so a flaky network never permanently locks someone out).
         */
        private fun gateThenShowBidDialog(item: OrderItem) {
            val ctx = itemView.context
            // With no signed-in user the gate is skipped. submitBid later refuses with "Not signed
            // in".
            val uid = FirebaseAuth.getInstance().currentUser?.uid ?: run {
                showBidDialog(item); return
            }
            if (item.hasMyBid) {
                // Updating their own bid on this order — always allowed.
                showBidDialog(item); return
            }

            // A one-shot read of the marker that writeBid stores alongside each bid.
            FirebaseDatabase.getInstance().getReference("driverActiveBid").child(uid)
                .get()
                .addOnSuccessListener { snap ->
                    val activeOrderId = snap.child("orderId").getValue(String::class.java)
                    val expiresAt = snap.child("expiresAt").asLong()
                    // The marker counts only if it has an orderId and its expiry is still in the
                    // future. An expired marker is ignored here, not removed.
                    val stillActive = !activeOrderId.isNullOrBlank() &&
                            expiresAt > System.currentTimeMillis()
                    // A pending bid on this same order never blocks, so the driver can reopen the
                    // dialog for it.
                    if (stillActive && activeOrderId != item.id) {
                        // Remaining time is the stored expiry minus now, in milliseconds.
                        val mmss = BidConfig.formatMmSs(expiresAt - System.currentTimeMillis())
                        AlertDialog.Builder(ctx)
                            .setTitle("You already have a pending bid")
                            .setMessage(
                                "Your bid is still waiting for a response ($mmss left). " +
                                "Wait for it to be accepted, decline, or cancel it from the " +
                                "Coming Orders screen before bidding again."
                            )
                            .setPositiveButton("OK", null)
                            .show()
                        // This returns from the listener only, so no bid dialog opens after the
                        // warning.
                        return@addOnSuccessListener
                    }
                    showBidDialog(item)
                }
                .addOnFailureListener {
                    // Fail open. If RTDB is unreachable, we'd rather let the driver
                    // bid than block them silently.
                    showBidDialog(item)
                }
        }

        // Opened either by the gate or directly. It only validates the amount, then hands it to
        // submitBid.
        fun showBidDialog(item: OrderItem) {
            val ctx = itemView.context
            val input = EditText(ctx).apply {
                inputType = android.text.InputType.TYPE_CLASS_NUMBER
                hint = "Enter your bid amount"
                // The field is prefilled with the current bid, or else the minimum, truncated to
                // whole rupees, so 1499.9 becomes "1499". TYPE_CLASS_NUMBER limits entry to
                // digits.
                setText((if (item.hasMyBid) item.myBidAmount else item.minPrice).toInt().toString())
                setPadding(48, 32, 48, 32)
                textSize = 20f
                gravity = android.view.Gravity.CENTER
            }

            val title = if (item.hasMyBid) "Update your bid" else "Place a bid"
            val summary = buildString {
                append("Customer's minimum: Rs. ${"%,.0f".format(item.minPrice)}\n")
                append("${TankerSize.label(item.capacity)} (${TankerSize.litres(item.capacity)}) • ${item.address}")
            }

            AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(summary)
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton(if (item.hasMyBid) "Update" else "Submit Bid") { _, _ ->
                    val bid = input.text?.toString()?.toDoubleOrNull()
                    // Empty or non-numeric text parses to null and is rejected like an amount
                    // below the minimum. An amount exactly equal to the minimum passes. The dialog
                    // closes in both cases.
                    if (bid == null || bid < item.minPrice) {
                        Toast.makeText(ctx, "Bid must be at least Rs. ${item.minPrice.toInt()}", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    submitBid(item, bid)
                }
                .show()
        }

        // The chain runs in order: profile stats, then location, then writeBid. The button stays
        // locked until writeBid's listeners run.
        private fun submitBid(item: OrderItem, bidAmount: Double) {
            val ctx = itemView.context
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            val me = FirebaseAuth.getInstance().currentUser
            if (uid == null) {
                Toast.makeText(ctx, "Not signed in", Toast.LENGTH_SHORT).show(); return
            }
            // The name falls back to the part of the email before "@", then to "Driver".
            val driverName = me?.displayName ?: (me?.email?.substringBefore("@") ?: "Driver")
            // The holder is locked before any async work starts. Both writeBid listeners undo
            // this.
            progressAccept?.visibility = View.VISIBLE
            btnAccept.isEnabled = false

            // Snapshot the driver's reputation off the shared profile node so
            // each active bid we write carries the same stats.
            DriverProfile.fetch(uid) { rating, trips ->
            // Compute distance + ETA via a one-shot location lookup; falls back to 0 if
            // location is disabled — bid still goes through.
            try {
                // This runs inside the profile callback, so the location lookup starts only once
                // rating and trips are known. Each branch below ends in one writeBid call, with 0
                // km and 0 min when no position is available.
                val client = LocationServices.getFusedLocationProviderClient(ctx)
                // getCurrentLocation can succeed with a null location. That case falls back to the
                // cached lastLocation.
                client.getCurrentLocation(
                    com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY,
                    CancellationTokenSource().token
                ).addOnSuccessListener { loc ->
                    if (loc != null) {
                        val dKm = haversineKm(loc.latitude, loc.longitude, item.lat, item.lng)
                        // The floor here is 2 minutes, unlike 1 on the card. For example, 0.5 km
                        // rounds to 1 and is raised to 2.
                        val etaMin = Math.max(2, Math.round(dKm / 25.0 * 60).toInt())
                        // this is the holder, so writeBid restores this card's button and spinner.
                        writeBid(uid, item, driverName, bidAmount, this, ctx, dKm, etaMin, rating, trips)
                    } else {
                        client.lastLocation.addOnSuccessListener { last ->
                            if (last != null) {
                                val dKm = haversineKm(last.latitude, last.longitude, item.lat, item.lng)
                                val etaMin = Math.max(2, Math.round(dKm / 25.0 * 60).toInt())
                                writeBid(uid, item, driverName, bidAmount, this, ctx, dKm, etaMin, rating, trips)
                            } else {
                                writeBid(uid, item, driverName, bidAmount, this, ctx, 0.0, 0, rating, trips)
                            }
                        }.addOnFailureListener {
                            writeBid(uid, item, driverName, bidAmount, this, ctx, 0.0, 0, rating, trips)
                        }
                    }
                }.addOnFailureListener {
                    writeBid(uid, item, driverName, bidAmount, this, ctx, 0.0, 0, rating, trips)
                }
            } catch (_: SecurityException) {
                // Thrown when location permission is missing. The bid is still written, with zero
                // distance and ETA.
                writeBid(uid, item, driverName, bidAmount, this, ctx, 0.0, 0, rating, trips)
            }
            } // DriverProfile.fetch
        }

        // At every call site vh is the calling holder. etaMinutes and distanceKm are 0 when no
        // location was found.
        private fun writeBid(
            uid: String, item: OrderItem, driverName: String, bidAmount: Double,
            vh: VH, ctx: Context, distanceKm: Double, etaMinutes: Int,
            rating: Double, trips: Int
        ) {
            val now = System.currentTimeMillis()
            // Bids expire after three minutes.
            val expiresAt = now + BidConfig.BID_TTL_MS
            // The bid is keyed by uid under the order, so a driver holds at most one bid per
            // order. Resubmitting overwrites it, resetting status, timestamp and expiry.
            val bidMap = mapOf(
                "id" to uid,
                "orderId" to item.id,
                "driverId" to uid,
                "driverName" to driverName,
                "amount" to bidAmount,
                // Rating + trips from the shared profile travel with the bid.
                "rating" to rating,
                "trips" to trips,
                "vehicle" to TankerSize.label(item.capacity),
                "etaMinutes" to etaMinutes,
                "distanceKm" to distanceKm,
                "timestamp" to now,
                "expiresAt" to expiresAt,
                "status" to "PENDING"
            )
            // Atomic write:
            //   1. orders/<orderId>/bids/<uid> — customer-facing bid node.
            //   2. driverActiveBid/<uid>      — one-active-bid lighthouse.
            // multi-location update is atomic so the lighthouse can never drift from
            // the actual bid node.
            val activeBidMap = mapOf(
                "orderId" to item.id,
                "expiresAt" to expiresAt,
                "bidAmount" to bidAmount
            )
            // Both paths are relative to the database root. updateChildren applies them in one
            // operation, so either both nodes change or neither does.
            val updates = hashMapOf<String, Any?>(
                "orders/${item.id}/bids/$uid" to bidMap,
                "driverActiveBid/$uid" to activeBidMap
            )
            // The customer is notified only after the bid write succeeds.
            FirebaseDatabase.getInstance().reference.updateChildren(updates)
                .addOnSuccessListener {
                    vh.progressAccept?.visibility = View.GONE
                    vh.btnAccept.isEnabled = true
                    Toast.makeText(ctx, "Bid submitted: Rs. ${bidAmount.toInt()}", Toast.LENGTH_SHORT).show()
                    // item.hasMyBid is the value from bind time, and it decides between "updated"
                    // and "new bid" wording.
                    vh.notifyCustomerOfBid(item, bidAmount, driverName)
                }
                .addOnFailureListener { e ->
                    vh.progressAccept?.visibility = View.GONE
                    vh.btnAccept.isEnabled = true
                    Toast.makeText(ctx, "Bid failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
        }

        fun notifyCustomerOfBid(item: OrderItem, bidAmount: Double, driverName: String) {
            // With no customer id there is no notifications path to write to.
            if (item.customerId.isBlank()) return
            val isUpdate = item.hasMyBid
            val title = if (isUpdate) "Bid updated" else "New bid received \uD83D\uDCB0"
            val body = if (isUpdate)
                "$driverName updated their bid to Rs. ${bidAmount.toInt()} on your ${TankerSize.label(item.capacity)} order. Tap to review bids."
            else
                "$driverName bid Rs. ${bidAmount.toInt()} on your ${TankerSize.label(item.capacity)} order. Tap to review and accept."
            val ref = FirebaseDatabase.getInstance().reference
                .child("notifications").child(item.customerId).push()
            // The write's result is not observed, so a failed notification leaves the
            // already-written bid as it is.
            ref.setValue(
                mapOf(
                    "type" to "BID_RECEIVED",
                    "title" to title,
                    "body" to body,
                    "orderId" to item.id,
                    "timestamp" to System.currentTimeMillis()
                )
            )
        }

        // This computes the great-circle distance on a sphere of radius 6371 km from two
        // latitude/longitude pairs given in degrees.
        fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            fun toRad(deg: Double) = deg * Math.PI / 180.0
            val R = 6371.0 // km
            val dLat = toRad(lat2 - lat1)
            val dLon = toRad(lon2 - lon1)
            val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.cos(toRad(lat1)) * Math.cos(toRad(lat2)) *
                    Math.sin(dLon / 2) * Math.sin(dLon / 2)
            // The atan2 form of the haversine central angle, multiplied by R below to give
            // kilometres.
            val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
            return R * c
        }
    }

    companion object {
        /**
         * areItemsTheSame keys rows by order id, so an order keeps its row across list updates.
         * areContentsTheSame uses OrderItem's equals to decide whether that row is rebound.
         */
        val DIFF = object : DiffUtil.ItemCallback<OrderItem>() {
            override fun areItemsTheSame(oldItem: OrderItem, newItem: OrderItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: OrderItem, newItem: OrderItem) = oldItem == newItem
        }
    }
}
