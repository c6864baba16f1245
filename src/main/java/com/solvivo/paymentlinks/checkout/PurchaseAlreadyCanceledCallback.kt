/*
 * Reports a purchase-already-canceled error to the controller and returns to the previous context;
 * the received message is not used.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.constants.ErrorCode

class PurchaseAlreadyCanceledCallback(private val controller: CheckoutController) : (String) -> Unit {

    override fun invoke(message: String) {
        controller.handleCheckoutError(ErrorCode.PURCHASE_ALREADY_CANCELED, null, returnToPrevContext = true)
    }
}
