package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.models.OrderResponseDTO
import com.solvivo.paymentlinks.models.OrderResponseModel

/**
 * The purchaseId given here is attached to the order model passed to the host.
 */
class OrderSuccessCallback(
    private val controller: CheckoutController,
    private val purchaseId: String
) : (OrderResponseDTO) -> Unit {

    override fun invoke(orderResponse: OrderResponseDTO) {
        // Cleared before any other step, so the flag is reset even if analytics or the host
        // callback throws.
        controller.validationInProgress = false
        val model = OrderResponseModel(orderResponse, purchaseId)
        controller.handleCheckoutSuccess(model)

    }
}
