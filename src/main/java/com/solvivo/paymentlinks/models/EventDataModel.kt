/*
 * Pairs an event name with an arbitrary JSON payload, visible only within this module.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class EventDataModel(
    val event: String,
    val data: JsonElement
)
