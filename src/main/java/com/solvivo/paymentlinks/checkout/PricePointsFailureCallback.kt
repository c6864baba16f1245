/*
 * Turns a price-points failure message into an ErrorMessage with the price-points request code and
 * reports it as an analytics error event. It then hands it to the host through onPricePointsFail.
 * The text comes from the controller's errorMessages map, falling back to the unknown-error text
 * when that code has none.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.ErrorMessage

class PricePointsFailureCallback(private val controller: CheckoutController): (String) -> Unit {

    override fun invoke(errorMessage: String) {
        Logger.log(2, "CheckoutController.getPricePoints", errorMessage)
        val errorMessages = controller.errorMessages
        val errorCode = ErrorCode.HTTP_PRICE_POINTS_REQUEST
        // Falls back to the generic message when the code has no own text
        val message = ErrorMessage(
            errorCode.code,
            errorMessages.messages[errorCode] ?: errorMessages.messages[ErrorCode.UNKNOWN_ERROR]!!,
            null
        )
        AnalyticHandler.sendEvent(
            "CHECKOUT_SDK_ERROR",
            "CHECKOUT_SDK_PRICE_POINTS",
            message.code,
            message.message
        )
        controller.checkoutCallback.onPricePointsFail(message)
    }
}
