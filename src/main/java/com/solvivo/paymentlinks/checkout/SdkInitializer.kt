/*
 * Creates and publishes the CheckoutController singleton while holding the CheckoutController
 * lock, so concurrent initializations do not interleave. The controller gets the context, purchase
 * callback and a fresh ErrorMessages, ConfigManager is initialized, initBoot runs, and only then
 * is the instance set and the two browser plugins registered.
 */
package com.solvivo.paymentlinks.checkout

import android.content.Context
import com.solvivo.paymentlinks.browser.ChromeTabPlugin
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserCheckoutPlugin
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel

internal class  SdkInitializer(
    private val context: Context,
    private val configModel: ConfigModel,
    private val customerId: String,
    private val platformIntegrationVersion: String,
    private val purchase:  ICheckoutPurchase) : () -> Unit {

    override fun invoke() {
        synchronized(CheckoutController) {
            val checkoutController = CheckoutController()
            checkoutController.prevContext = context
            checkoutController.checkoutCallback = purchase
            checkoutController.errorMessages = ErrorMessages()
            ConfigManager.initialize(
                context,
                configModel,
                customerId,
                platformIntegrationVersion
            )
            CheckoutController.initBoot(checkoutController)
            // Until this assignment Logger.log returns early, so logs from the steps above are not
            // recorded.
            CheckoutController.instance = checkoutController
            checkoutController.registerPlugin(ExternalBrowserCheckoutPlugin())
            checkoutController.registerPlugin(ChromeTabPlugin())
        }
    }
}
