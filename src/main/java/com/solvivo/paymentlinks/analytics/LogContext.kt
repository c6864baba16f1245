package com.solvivo.paymentlinks.analytics

import java.time.Instant

/**
 * The one clock of logs and events: epoch milliseconds, and their ISO-8601 text.
 */
internal object LogContext {
    fun timestamp(): Long = System.currentTimeMillis()

    fun isoDate(): String = Instant.ofEpochMilli(timestamp()).toString()
}

internal fun currentTimestamp(): Long = LogContext.timestamp()
