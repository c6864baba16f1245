/*
 * Reports a purchase-canceled error to the controller and returns to the previous context,
 * whatever the received flag says.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.constants.ErrorCode

class PurchaseCanceledCallback(private val controller: CheckoutController) : (Boolean) -> Unit {

    override fun invoke(isCanceled: Boolean) {
        controller.handleCheckoutError(ErrorCode.PURCHASE_CANCELED, null, returnToPrevContext = true)
    }
}
