/*
 * Hands fetched price points to the host through onPricePointsSuccess, then records a price-points
 * analytics event; unlike the failure path, it logs nothing.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.models.PricePointsModel

class PricePointsSuccessCallback(private val controller: CheckoutController): (PricePointsModel) -> Unit {

    override fun invoke(data: PricePointsModel) {
        controller.checkoutCallback.onPricePointsSuccess(data)
        AnalyticHandler.sendEvent("CHECKOUT_SDK_PRICE_POINTS", "Price Points Fetched Successfully")
    }
}
