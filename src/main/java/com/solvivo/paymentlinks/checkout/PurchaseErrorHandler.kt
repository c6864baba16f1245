/*
 * Handles a failed purchase step by first clearing the controller's validationInProgress flag. It
 * then either cancels the server session or reports the error directly. In the direct case, the
 * showError flag given at construction decides whether the controller returns to the previous
 * context.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.services.HttpRequests
import com.solvivo.paymentlinks.services.SessionCancelCallback

class PurchaseErrorHandler(
    private val controller: CheckoutController,
    private val sessionId: String,
    private val showError: Boolean
) : (ErrorCode) -> Unit {

    override fun invoke(errorCode: ErrorCode) {
        controller.validationInProgress = false
        when (errorCode) {
            // These two codes are not reported themselves; the session is cancelled instead, with
            // both cancel callbacks handed to SessionCancelCallback.
            ErrorCode.CHECKOUT_TASK_FAILED, ErrorCode.HTTP_ORDER_VALIDATION_REQUEST -> {
                HttpRequests.cancelSession(
                    sessionId,
                    SessionCancelCallback(
                        sessionId,
                        PurchaseAlreadyCanceledCallback(controller),
                        PurchaseCanceledCallback(controller)
                    )
                )
            }

            else -> controller.handleCheckoutError(errorCode, null, returnToPrevContext = showError)
        }
    }
}
