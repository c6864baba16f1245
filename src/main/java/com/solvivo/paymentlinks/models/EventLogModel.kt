/*
 * Serializable log record: integer severity, source name, message, date text and a Long timestamp.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class EventLogModel(
    val severity: Int,
    val sourceName: String,
    val message: String,
    val date: String,
    val timeStamp: Long
)
