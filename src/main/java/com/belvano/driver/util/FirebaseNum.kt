/*
 * Reads numeric values from Realtime Database snapshots and from transaction data without casting
 * to one boxed type. Long and Double both pass through Number, and anything else gives null or the
 * caller's fallback.
 */
package com.belvano.driver.util

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.MutableData

// ── DataSnapshot: safe reads (null/type-safe) ──

fun DataSnapshot.asLongOrNull(): Long? = (value as? Number)?.toLong()
/**
 * A stored whole number such as 5000 arrives as a Long and comes back as 5000.0; a numeric string
 * such as "7" is not a Number and gives null.
 */
fun DataSnapshot.asDoubleOrNull(): Double? = (value as? Number)?.toDouble()

/**
 * Numbers may arrive as Long or Double; casting through Number accepts either. Doubles truncate
 * here (4.9 → 4), and missing or non-numeric values give the fallback.
 */
fun DataSnapshot.asLong(fallback: Long = 0L): Long = asLongOrNull() ?: fallback
fun DataSnapshot.asDouble(fallback: Double = 0.0): Double = asDoubleOrNull() ?: fallback
/**
 * Values outside Int range keep only their low 32 bits.
 */
fun DataSnapshot.asInt(fallback: Int = 0): Int = (asLongOrNull()?.toInt()) ?: fallback

// ── MutableData: for runTransaction (e.g. DriverProfile.recordDelivery trips counter) ──

fun MutableData.asLongOrNull(): Long? = (value as? Number)?.toLong()
/**
 * An empty node has a null value, so a counter read this way starts from the fallback.
 */
fun MutableData.asLong(fallback: Long = 0L): Long = asLongOrNull() ?: fallback
fun MutableData.asDouble(fallback: Double = 0.0): Double = (value as? Number)?.toDouble() ?: fallback
