/*
 * Adapts ICheckoutPurchase.onPurchaseFailed to an (ErrorMessage) -> Unit, usable as an onError
 * callback.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ErrorMessage

internal class PurchaseFailedRelay(private val purchase: ICheckoutPurchase) : (ErrorMessage) -> Unit {
    override fun invoke(error: ErrorMessage) {
        purchase.onPurchaseFailed(error)
    }
}
