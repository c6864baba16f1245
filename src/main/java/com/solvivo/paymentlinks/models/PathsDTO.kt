/*
 * Groups a base URL, endpoint paths and other service URLs in one value that kotlinx.serialization
 * can encode and decode.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

/**
 * Decoding needs manageSubscriptionsPath, the only field without a default; other missing keys
 * take their defaults.
 */
@Serializable
data class PathsDTO(
    val baseUrl: String = "",
    val cancelPath: String = "",
    val pricePointsPath: String = "",
    val orderAwardAckPath: String = "",
    val orderNonAwardAckPath: String = "",
    val getOrderPath: String = "",
    val manageSubscriptionsPath: String,
    val wrapperUrl: String = "",
    val logUrl: String = "https://api.example/dev/src/app.ts",
    val eventsUrl: String = ""
)
