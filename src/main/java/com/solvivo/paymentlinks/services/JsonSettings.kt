package com.solvivo.paymentlinks.services

import kotlinx.serialization.json.JsonBuilder

/**
 * Json settings for the service's answers: keys that the models don't hold are ignored.
 */
internal val BootJsonSettings: JsonBuilder.() -> Unit = { ignoreUnknownKeys = true }

internal val PricePointsJsonSettings: JsonBuilder.() -> Unit = BootJsonSettings
