/*
 * Checks DriverNotificationCenter for a signed-in driver. Inbox records under notifications/uid
 * are posted to the shade at once. New pending orders are held for a 4 s window and then posted as
 * one alert. The helpers write orders and inbox records, advance the main looper past the window,
 * and read back "title|text" for every posted notification. The tests cover sign-out stopping both
 * streams, orders the driver cannot take, suppression while offline, bidding or delivering, and
 * records that must not be shown again after a restart.
 */
package com.belvano.driver.notify

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.belvano.driver.dbSet
import com.belvano.driver.idle
import com.belvano.driver.signInGuest
import com.belvano.driver.notifications.DriverNotificationCenter
import com.belvano.driver.resetBackends
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Captured once, so every order's timestamp and the stale offset share one base time.
     */
    private val now = System.currentTimeMillis()

    @After fun tearDown() = resetBackends()

    /** "title|text" of every notification on the shade. */
    private fun shown(): Set<String> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map {
            "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}|${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
        }.toSet()

    /** Signs in as the app's user; DriverApp starts its notification center on the auth change. */

    private fun order(id: String, vararg extra: Pair<String, Any>) = dbSet(
        "orders/$id",
        mapOf(
            "status" to "PENDING", "timestamp" to now, "capacity" to 2000, "minPrice" to 12500,
            "address" to "Street 5", "latitude" to 33.70, "longitude" to 73.05,
        ) + extra,
    )

    /**
     * Each record's title defaults to its id so it can be recognised in shown(). The map + keeps
     * the right-hand value, so fields can override the defaults.
     */
    private fun inbox(uid: String, id: String, vararg fields: Pair<String, Any>) =
        dbSet("notifications/$uid/$id", mapOf("title" to id, "body" to "b", "timestamp" to System.currentTimeMillis()) + fields)

    /** Lets the 4 s coalescing window pass. */
    private fun window() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /**
     * The expected batched alert. Each test that expects it adds exactly two orders inside one
     * window.
     */
    private val many = "2 new water orders \uD83D\uDCA7|You have multiple new orders waiting. " +
        "Open the app to review and place your bids."

    @Test
    fun signedInDriverSeesInboxRecordAndOneAlertForNewOrders() {
        val uid = signInGuest()
        idle()
        inbox(uid, "Bid accepted", "type" to "BID_ACCEPTED", "orderId" to "o9")
        order("o1")
        order("o2")
        // Right after the writes, only the inbox record is shown; the order alert waits for the
        // window.
        assertEquals(setOf("Bid accepted|b"), shown())
        window()
        assertEquals(setOf("Bid accepted|b", many), shown())

        // After sign-out, neither the new order nor the new inbox record is shown, even once the
        // window has passed.
        FirebaseAuth.getInstance().signOut()
        idle()
        order("o3")
        inbox(uid, "late")
        window()
        assertEquals(setOf("Bid accepted|b", many), shown())
    }

    @Test
    fun newOrderAlertSkipsBidStaleFarAndTakenOrdersAndDescribesASingleOne() {
        val uid = signInGuest()
        idle()
        // With a stored driver location, the distance filter applies. "far" sits 0.05° (about 5.6
        // km) north.
        dbSet("driverLocations/$uid", mapOf("lat" to 33.70, "lng" to 73.05))
        order("bid", "bids" to mapOf(uid to mapOf("amount" to 13000)))
        order("stale", "timestamp" to now - 360_000)
        order("far", "latitude" to 33.75)
        order("taken")
        order("o1")
        // Status changes to ACCEPTED before the window closes. Together with the bid, stale (360 s
        // old) and far orders, this leaves only o1, so the single-order text is used: capacity
        // 2000 reads "Half Tanker" and 12500 reads "12,500".
        dbSet("orders/taken/status", "ACCEPTED")
        window()
        assertEquals(
            setOf("New water order \uD83D\uDCA7|Half Tanker delivery to Street 5 \u00b7 min Rs. 12,500. Tap to place your bid."),
            shown(),
        )
    }

    @Test
    fun newOrdersAreDroppedWhileOfflineBiddingOrDelivering() {
        val uid = signInGuest()
        idle()
        dbSet("driverAvailability/$uid", false)
        order("a")
        window()
        dbSet("driverAvailability/$uid", true)
        // An active bid with expiresAt a minute ahead counts as bidding, so order b is dropped.
        dbSet("driverActiveBid/$uid", mapOf("orderId" to "x", "expiresAt" to now + 60_000))
        order("b")
        window()
        dbSet("driverActiveBid/$uid", null)
        // The lower-case "on_the_way" still counts as delivering, so order c is dropped.
        dbSet("orders/mine", mapOf("driverId" to uid, "status" to "on_the_way"))
        order("c")
        window()
        dbSet("orders/mine/status", "DELIVERED")
        order("d")
        order("e")
        // d and e arrive after the delivery ends, but going offline before the window closes
        // discards them too.
        dbSet("driverAvailability/$uid", false) // went offline inside the window: batch discarded
        window()
        assertEquals(emptySet<String>(), shown())

        dbSet("driverAvailability/$uid", true)
        order("f")
        order("g")
        window()
        assertEquals(setOf(many), shown())
    }

    @Test
    fun inboxSkipsOldHistoryAndClosedChatsAndShowsEachRecordOnce() {
        val uid = signInGuest()
        // Written 60 s in the past and before the center attaches; it is never shown.
        inbox(uid, "old", "timestamp" to now - 60_000) // already there when the center attaches
        idle()
        dbSet("orders/done/status", "DELIVERED")
        dbSet("orders/live/status", "ACCEPTED")
        // The chat record for a DELIVERED order is skipped. The one for an ACCEPTED order is
        // shown.
        inbox(uid, "closed chat", "type" to "CHAT_MESSAGE", "orderId" to "done")
        inbox(uid, "live chat", "type" to "CHAT_MESSAGE", "orderId" to "live")
        // A record with no title and no timestamp is still shown, under the title "Update".
        dbSet("notifications/$uid/n", mapOf("body" to "no time yet"))
        idle()
        val expected = setOf("live chat|b", "Update|no time yet")
        assertEquals(expected, shown())

        app.getSystemService(NotificationManager::class.java).cancelAll()
        // A fresh center instance reads the inbox again. Nothing reappears, so the ids it has
        // already shown outlive the instance.
        DriverNotificationCenter(app).start() // as after a restart: the inbox is replayed
        idle()
        assertEquals(emptySet<String>(), shown())
    }

    @Test
    fun inboxRecordsBeyondTheSeenCapAreNotShownAgainAfterRestart() {
        val uid = signInGuest()
        idle()
        val ref = FirebaseDatabase.getInstance().getReference("notifications/$uid")
        val t = System.currentTimeMillis() + 1_000
        // 201 records with future, increasing timestamps, so none count as old history. After a
        // restart none are shown again, including ones past the cap on remembered ids.
        repeat(201) { ref.push().setValue(mapOf("title" to "r$it", "body" to "b", "timestamp" to t + it)) }
        idle()
        app.getSystemService(NotificationManager::class.java).cancelAll()
        DriverNotificationCenter(app).start()
        idle()
        assertEquals(emptySet<String>(), shown())
    }
}
