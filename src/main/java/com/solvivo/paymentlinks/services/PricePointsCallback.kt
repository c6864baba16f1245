/*
 * Turns the raw price point response from HttpRequests into a PricePointsModel and routes it to a
 * success or failure callback. A null response and a body that fails to decode both produce the
 * same failure message.
 */
package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.checkout.PricePointsFailureCallback
import com.solvivo.paymentlinks.checkout.PricePointsSuccessCallback
import com.solvivo.paymentlinks.models.PricePointsModel
import kotlinx.serialization.json.Json

class PricePointsCallback(
    private val onFail: PricePointsFailureCallback,
    private val onSuccess: PricePointsSuccessCallback
) : (String?) -> Unit {

    override fun invoke(response: String?) {
        if (response == null) {
            Logger.log(2, "ProductsService.getPricePoints", "Failed to get price points")
            onFail.invoke("Failed to retrieve price points")
        } else {
            Logger.log(4, "ProductsService.getPricePoints", "Successfully retrieved price points")
            val json = Json(builderAction = PricePointsJsonSettings)
            // onSuccess runs inside the try, so an exception it throws is also reported through
            // onFail, after the success path has already started.
            try {
                val pricePoints = json.decodeFromString<PricePointsModel>(response)
                onSuccess.invoke(pricePoints)
            } catch (err: Exception) {
                Logger.log(2, "ProductsService.getPricePoints", "Failed to get price points - ${err.message}")
                onFail.invoke("Failed to retrieve price points")
            }
        }
    }
}
