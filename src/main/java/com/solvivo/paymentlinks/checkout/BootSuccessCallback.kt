/*
 * Runs when boot completes: logs the boot response held by ConfigManager, tells the host through
 * onInitialized, then sends a boot-loaded analytics event.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.config.ConfigManager

class BootSuccessCallback(private val controller: CheckoutController) : () -> Unit {

    override fun invoke() {
        Logger.log(4, "CheckoutController", "Boot Data: ${ConfigManager.bootResponse}")

        controller.checkoutCallback.onInitialized()

        AnalyticHandler.sendEvent(
            "CHECKOUT_SDK_BOOT_LOADED",
            "Boot Completed Successfully"
        )
    }
}
