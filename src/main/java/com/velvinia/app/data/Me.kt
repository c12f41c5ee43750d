/*
 * Immutable record of an account's identity, membership, balance in cents, and usage counts, each
 * paired with its limit.
 */
package com.velvinia.app.data

/**
 * Totals, gender and dailyUnlimited have defaults, so callers may leave them out.
 */
data class Me(
    val id: Int,
    val phone: String,
    val nickname: String,
    val isMember: Boolean,
    val memberDaysLeft: Int,
    val inviteCode: String,
    val balanceCents: Int,
    val todayCount: Int,
    val todayLimit: Int,
    val activeCount: Int,
    val activeLimit: Int,
    val totalUsed: Int = 0,
    val totalLimit: Int = 0,
    val isAdmin: Boolean,
    val gender: String = "unknown",
    val dailyUnlimited: Boolean = false,
)
