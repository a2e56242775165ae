/*
 * Pins helper rules in OrderExpiry, BidConfig and TankerSize: when a pending order counts as dead,
 * what expire writes, how countdowns are formatted, and how capacities map to labels, icons and a
 * styled title. Only expire touches the database; resetBackends clears its writes after each test.
 */
package com.belvano.driver.order

import android.text.Spanned
import android.text.style.RelativeSizeSpan
import com.belvano.driver.R
import com.belvano.driver.dbSet
import com.belvano.driver.dbValue
import com.belvano.driver.idle
import com.belvano.driver.resetBackends
import com.belvano.driver.util.BidConfig
import com.belvano.driver.util.OrderExpiry
import com.belvano.driver.util.TankerSize
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {
    @After fun tearDown() = resetBackends()

    @Test
    fun orderIsDeadOnlyWhenPendingAndOverFiveMinutesOld() {
        // 300,000 ms is the five-minute edge: exactly 300,000 is alive and 300,001 is dead.
        // Lower-case "pending" also expires. Other statuses and null never do. A timestamp of 0
        // never ages.
        assertEquals(
            listOf(false, true, true, false, false, false),
            listOf(
                OrderExpiry.isDead("PENDING", 1_000_000, now = 1_300_000),
                OrderExpiry.isDead("PENDING", 1_000_000, now = 1_300_001),
                OrderExpiry.isDead("pending", 1_000_000, now = 1_300_001),
                OrderExpiry.isDead("ACCEPTED", 1_000_000, now = 9_000_000),
                OrderExpiry.isDead(null, 1_000_000, now = 9_000_000),
                OrderExpiry.isDead("PENDING", 0, now = 9_000_000),
            )
        )
    }

    @Test
    fun expireFlipsOnlyPendingOrdersAndReleasesBidders() {
        dbSet("orders/o1", mapOf("status" to "PENDING", "bids" to mapOf("d1" to mapOf("driverId" to "d1"))))
        dbSet("orders/o2", mapOf("status" to "ACCEPTED", "bids" to mapOf("d2" to mapOf("driverId" to "d2"))))
        dbSet("driverActiveBid", mapOf("d1" to mapOf("orderId" to "o1"), "d2" to mapOf("orderId" to "o2")))
        // o1 is expired twice, o2 is not pending, and "gone" does not exist; idle() lets all the
        // transactions finish before the checks.
        OrderExpiry.expire("o1", "c1")
        OrderExpiry.expire("o1", "c1") // a second caller aborts and sends nothing
        OrderExpiry.expire("o2", "c2")
        OrderExpiry.expire("gone", "c3")
        idle()

        assertEquals("EXPIRED", dbValue("orders/o1/status"))
        assertEquals(true, dbValue("orders/o1/expiredAt") is Long)
        // Expiry removes the bids and the bidder's lock, then sends one cancel notice to the
        // bidder and one expiry notice to the customer. single() requires exactly one record each.
        assertNull(dbValue("orders/o1/bids"))
        assertNull(dbValue("driverActiveBid/d1"))
        assertEquals("ORDER_CANCELLED", single("notifications/d1")["type"])
        assertEquals("ORDER_EXPIRED", single("notifications/c1")["type"])

        assertEquals("ACCEPTED", dbValue("orders/o2/status"))
        assertEquals("o2", dbValue("driverActiveBid/d2/orderId"))
        assertNull(dbValue("notifications/c2"))
        // Expiring a missing order creates no node and no notice.
        assertNull(dbValue("orders/gone"))
        assertNull(dbValue("notifications/c3"))
    }

    /**
     * Fails unless the path holds a map with exactly one child map.
     */
    private fun single(path: String) = (dbValue(path) as Map<*, *>).values.single() as Map<*, *>

    @Test
    fun countdownFormat() {
        // 125,999 ms floors to 125 s, which is 2:05. Negative time clamps to 0:00. 600,000 ms
        // stays "10:00" with no hour part. 59,999 ms is 0:59.
        assertEquals(listOf("2:05", "0:00", "10:00", "0:59"),
            listOf(125_999L, -5_000L, 600_000L, 59_999L).map(BidConfig::formatMmSs))
    }

    @Test
    fun tankerSizeLabelsAndIcons() {
        // 1000, 2000 and 5000 have names. Any other capacity is shown with grouping and an L
        // suffix.
        assertEquals(listOf("Small Tanker", "Half Tanker", "Full Tanker", "3,000L Tanker"),
            listOf(1000, 2000, 5000, 3000).map(TankerSize::label))
        assertEquals(listOf("Small", "Half", "Full", "3,000L"),
            listOf(1000, 2000, 5000, 3000).map(TankerSize::shortLabel))
        assertEquals("approx. 2,000 L", TankerSize.litres(2000))
        // 1000 uses the full icon, like 5000.
        assertEquals(listOf(R.drawable.ic_tank_half, R.drawable.ic_tank_full, R.drawable.ic_tank_full),
            listOf(2000, 5000, 1000).map(TankerSize::iconRes))

        val styled = TankerSize.labelWithLitres(RuntimeEnvironment.getApplication(), 2000) as Spanned
        assertEquals("Half Tanker   approx. 2,000 L", styled.toString())
        val span = styled.getSpans(0, styled.length, RelativeSizeSpan::class.java).single()
        // The size span starts right after the label and runs to the end, so only the litres part
        // is resized.
        assertEquals("Half Tanker".length to styled.length, styled.getSpanStart(span) to styled.getSpanEnd(span))
    }
}
