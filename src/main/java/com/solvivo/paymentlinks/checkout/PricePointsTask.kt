/*
 * Starts a price points fetch with success and failure callbacks bound to the current
 * CheckoutController; does nothing when no controller exists yet.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.services.HttpRequests
import com.solvivo.paymentlinks.services.PricePointsCallback

internal object PricePointsTask : () -> Unit {
    override fun invoke() {
        CheckoutController.instance?.apply {
            HttpRequests.fetchPricePoints(
                PricePointsCallback(
                    onSuccess = PricePointsSuccessCallback(this),
                    onFail = PricePointsFailureCallback(this)
                )
            )
        }
    }
}
