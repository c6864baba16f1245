package com.solvivo.paymentlinks.checkout

internal class ActionLogTask(
    private val placementId: String,
    private val payload: String
) : () -> Unit {
    override fun invoke() {
        CheckoutController.instance?.apply {
            // Passes the payload as is, with true, unlike ActionEventTask.
            openCheckout(
                placementId,
                payload,
                true
            )
        }
    }
}
