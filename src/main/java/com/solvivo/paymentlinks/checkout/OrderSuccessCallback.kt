package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.models.OrderResponseDTO
import com.solvivo.paymentlinks.models.OrderResponseModel

/**
 * The sessionId given here is attached to the order model passed to the host.
 */
class OrderSuccessCallback(
    private val controller: CheckoutController,
    private val sessionId: String
) : (OrderResponseDTO) -> Unit {

    override fun invoke(orderResponse: OrderResponseDTO) {
        // Cleared before any other step, so the flag is reset even if analytics or the host
        // callback throws.
        controller.validationInProgress = false
        val model = OrderResponseModel(orderResponse, sessionId)
        controller.handleCheckoutSuccess(model)

    }
}
