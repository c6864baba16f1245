/*
 * Encodes an analytic event model to JSON and hands the string to AnalyticHandler's queue rather
 * than posting it directly.
 */
package com.solvivo.paymentlinks.analytics

import com.solvivo.paymentlinks.models.AnalyticEventModel

import kotlinx.serialization.json.Json

class EventSendAction(private val model: AnalyticEventModel) {
    suspend operator fun invoke() {
        val encodedModel = Json.encodeToString(AnalyticEventModel.serializer(), model)
        AnalyticHandler.enqueue(encodedModel)
    }
}
