/*
 * Holds a log URL, an events URL and a severity, all as strings.
 */
package com.solvivo.paymentlinks.models

data class BootLogModel(
    val logUrl: String,
    val eventsUrl: String,
    val severity: String,
)
