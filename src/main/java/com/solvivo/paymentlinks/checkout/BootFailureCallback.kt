/*
 * Turns a boot failure message into an ErrorMessage with the boot initialization code and reports
 * it as an analytics error event. It then passes it to the host through onInitializeFailed. The
 * text comes from the controller's errorMessages map, falling back to the unknown-error text.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.ErrorMessage

class BootFailureCallback(private val controller: CheckoutController) : (String) -> Unit {

    override fun invoke(errorMessage: String) {
        Logger.log(2, "CheckoutController.bootUp", errorMessage)
        val errorMessages = controller.errorMessages
        val errorCode = ErrorCode.BOOT_INITIALIZATION
        // Falls back to the generic message when the code has no own text
        val error = ErrorMessage(
            errorCode.code,
            errorMessages.messages[errorCode] ?: errorMessages.messages[ErrorCode.UNKNOWN_ERROR]!!,
            null
        )
        AnalyticHandler.sendEvent(
            "CHECKOUT_SDK_ERROR",
            "CHECKOUT_SDK_BOOT_LOADED",
            error.code,
            error.message
        )

        controller.checkoutCallback.onInitializeFailed(error)
    }
}
