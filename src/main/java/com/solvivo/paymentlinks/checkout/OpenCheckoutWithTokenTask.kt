/*
 * Opens a checkout through the current controller, when there is one, at the url plus "/" plus the
 * token up to "#". For example, "tok-9#x" becomes ".../tok-9".
 */
package com.solvivo.paymentlinks.checkout

internal class OpenCheckoutWithTokenTask(
    private val purchaseId: String,
    private val url: String,
    private val sessionToken: String
) : () -> Unit {
    override fun invoke() {
        CheckoutController.instance?.apply {
            openCheckout(
                purchaseId,
                url + "/" + sessionToken.substringBefore("#"),
                false
            )
        }
    }
}
