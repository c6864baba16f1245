package com.solvivo.paymentlinks.checkout

internal class OpenCheckoutTask(
    private val purchaseId: String,
    private val parsedUrl: String
) : () -> Unit {
    override fun invoke() {
        CheckoutController.instance?.apply {
            // Passes the parsed URL as is, with true, unlike OpenCheckoutWithTokenTask.
            openCheckout(
                purchaseId,
                parsedUrl,
                true
            )
        }
    }
}
