/*
 * Adapts a nullable Boolean result from a cancel-session call into the two purchase-cancel
 * callbacks, logging which path was taken.
 */
package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.checkout.PurchaseAlreadyCanceledCallback
import com.solvivo.paymentlinks.checkout.PurchaseCanceledCallback

class SessionCancelCallback(
    private val sessionId: String,
    private val onError: PurchaseAlreadyCanceledCallback,
    private val onSuccess: PurchaseCanceledCallback
) : (Boolean?) -> Unit {
    /**
     * Null counts as failure, and any non-null value, including false, is passed to the success
     * callback as is.
     */
    override fun invoke(success: Boolean?) {
        if (success == null) {
            Logger.log(
                2,
                "SessionService.cancelSession",
                "Failed to cancel session: $sessionId"
            )
            onError("Could not cancel order")
        } else {
            Logger.log(4, "SessionService.cancelSession", "Session Canceled successfully")
            onSuccess(success)
        }
    }
}
