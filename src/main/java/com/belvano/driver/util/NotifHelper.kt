/*
 * Creates two high-importance notification channels and posts heads-up notifications that open
 * DriverMainActivity with the order id and event type as extras. Both posting methods call
 * ensureChannels first, then build a notification tied to one of the two channels. The method show
 * uses an id hashed from the type, the order and sometimes a record key, so a newer alert with the
 * same inputs replaces the older one. The method showNewOrders always uses ID_NEW_ORDERS, so only
 * the latest new-order alert stays visible. A denied notification permission is caught and nothing
 * is shown.
 */
package com.belvano.driver.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.belvano.driver.R
import com.belvano.driver.ui.home.DriverMainActivity

/**
 * High-importance notification channels and heads-up notification builders for driver-side events.
 *
 * The full-screen intent in [show] is only set when the app may use it (always below API 34).
 */
object NotifHelper {
    const val CHANNEL_JOBS = "driver_jobs"
    private const val CHANNEL_JOBS_NAME = "Job updates"
    const val CHANNEL_NEW_ORDERS = "driver_new_orders"
    private const val CHANNEL_NEW_ORDERS_NAME = "New orders"
    /**
     * A fixed id means each new-orders notification replaces the one before it.
     */
    const val ID_NEW_ORDERS = 4200

    /**
     * These strings travel as the "notifType" extra and feed the notification id. Only BID_LOST,
     * BID_DECLINED and CHAT_MESSAGE let recordKey into that id.
     */
    const val TYPE_NEW_ORDER = "NEW_ORDER"
    const val TYPE_BID_ACCEPTED = "BID_ACCEPTED"
    const val TYPE_BID_LOST = "BID_LOST"
    const val TYPE_BID_DECLINED = "BID_DECLINED"
    const val TYPE_ORDER_CANCELLED = "ORDER_CANCELLED"
    const val TYPE_CHAT_MESSAGE = "CHAT_MESSAGE"

    fun ensureChannels(context: Context) {
        // Channels exist only from API 26, so older devices skip channel setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val audio = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // A channel is created only when it is absent, so changed sound or vibration settings here
        // do not reach devices where the channel already exists.
        if (nm.getNotificationChannel(CHANNEL_JOBS) == null) {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_JOBS, CHANNEL_JOBS_NAME, NotificationManager.IMPORTANCE_HIGH).apply {
                    description = "Accepted bids, cancellations and job progress"
                    enableVibration(true)
                    // The pattern is a 0 ms delay, 250 ms of vibration, a 200 ms pause, and then
                    // 250 ms of vibration.
                    vibrationPattern = longArrayOf(0, 250, 200, 250)
                    setSound(sound, audio)
                }
            )
        }
        if (nm.getNotificationChannel(CHANNEL_NEW_ORDERS) == null) {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_NEW_ORDERS, CHANNEL_NEW_ORDERS_NAME, NotificationManager.IMPORTANCE_HIGH).apply {
                    description = "Nearby water orders available to bid on"
                    enableVibration(true)
                    vibrationPattern = longArrayOf(0, 400, 200, 400)
                    setSound(sound, audio)
                }
            )
        }
    }

    private fun mainIntent(context: Context, orderId: String?, type: String?): PendingIntent {
        val intent = Intent(context, DriverMainActivity::class.java).apply {
            // With these flags, a running DriverMainActivity on top of the stack receives the
            // intent through onNewIntent instead of a new instance being started.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (orderId != null) putExtra("orderId", orderId)
            if (type != null) putExtra("notifType", type)
        }
        // Intents that differ only in extras count as equal. A separate request code per order
        // and type keeps one PendingIntent from overwriting another's extras. If both orderId and
        // type are null, every such notification shares one key.
        val reqKey = "$orderId|$type"
        // FLAG_UPDATE_CURRENT refreshes the extras on a matching PendingIntent, and FLAG_IMMUTABLE
        // stops receivers from changing the intent. For example, order "A1" with type NEW_ORDER
        // uses the hash of "A1|NEW_ORDER", and different keys can still collide.
        return PendingIntent.getActivity(
            context, reqKey.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun canUseFullScreen(context: Context): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // On API 34+ full-screen intents need the USE_FULL_SCREEN_INTENT grant.
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                // A missing manager counts as no permission.
                nm?.canUseFullScreenIntent() == true
            } else true
        } catch (t: Throwable) {
            // Any failure in the check turns off the full-screen intent and leaves the plain
            // heads-up notification.
            false
        }
    }

    /**
     * @param recordKey extra discriminator mixed into the notification id for lost-bid,
     *   declined-bid and chat alerts, so several of them for one order don't replace each other.
     */
    fun show(
        context: Context,
        type: String?,
        title: String,
        body: String,
        orderId: String? = null,
        recordKey: String? = null,
    ) {
        // Every failure while building or posting is logged, never rethrown to the caller.
        try {
            ensureChannels(context)
            val builder = NotificationCompat.Builder(context, CHANNEL_JOBS)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_MESSAGE).setDefaults(NotificationCompat.DEFAULT_ALL).setVibrate(longArrayOf(0, 250, 200, 250)).setAutoCancel(true).setContentIntent(mainIntent(context, orderId, type))
            if (canUseFullScreen(context)) {
                builder.setFullScreenIntent(mainIntent(context, orderId, type), true)
            }
            val built = builder.build()
            // For type BID_LOST, order "o1" and key "r7", the id is the hash of "BID_LOSTo1r7".
            // For BID_ACCEPTED the key is dropped, giving "BID_ACCEPTEDo1", so a later accepted
            // alert for o1 replaces the earlier one.
            val notifId = (type.orEmpty() + (orderId ?: "") +
                ((recordKey?.takeIf { type == TYPE_BID_LOST || type == TYPE_BID_DECLINED || type == TYPE_CHAT_MESSAGE }) ?: "")).hashCode()
            try {
                NotificationManagerCompat.from(context).notify(notifId, built)
            } catch (_: SecurityException) {
                // Notification permission denied — nothing shown.
            }
        } catch (t: Throwable) {
            Log.e("NotifHelper", "show failed", t)
        }
    }

    /**
     * There is no outer try here, so unlike show, an error while building reaches the caller.
     */
    fun showNewOrders(context: Context, title: String, body: String, orderId: String?) {
        ensureChannels(context)
        val built = NotificationCompat.Builder(context, CHANNEL_NEW_ORDERS)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVibrate(longArrayOf(0, 400, 200, 400))
            .setAutoCancel(true)
            .setContentIntent(mainIntent(context, orderId, TYPE_NEW_ORDER))
            .setFullScreenIntent(mainIntent(context, orderId, TYPE_NEW_ORDER), true)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(ID_NEW_ORDERS, built)
        } catch (_: SecurityException) {}
    }
}
