package com.solvivo.paymentlinks.checkout

internal class ActionEventTask(
    private val placementId: String,
    private val payload: String,
    private val action: String
) : () -> Unit {
    override fun invoke() {
        CheckoutController.instance?.apply {
            openCheckout(
                placementId,
                payload + "/" + action.substringBefore("#"),
                false
            )
        }
    }
}
