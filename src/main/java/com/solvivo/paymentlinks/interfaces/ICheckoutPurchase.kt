/*
 * Callback contract for a checkout flow, pairing a success and a failure callback for
 * initialization, price-point loading and purchase, with every failure reported as an
 * ErrorMessage.
 */
package com.solvivo.paymentlinks.interfaces

import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.models.PricePointsModel

interface ICheckoutPurchase {
    fun onInitialized()
    fun onInitializeFailed(error: ErrorMessage)

    fun onPricePointsSuccess(pricePoints: PricePointsModel)
    fun onPricePointsFail(error: ErrorMessage)

    fun onPurchaseSuccess(order: OrderResponseModel)
    fun onPurchaseFailed(error: ErrorMessage)
}
