/*
 * Example host app: a shop Activity that calls BridgeAPI as an app would and prints every
 * callback the SDK reports. Robolectric plays the device, and the payment service is the
 * stand-in from stubs/. Run it with `mvn -q exec:exec@example` after the build.
 */
package com.solvivo.paymentlinks.example

import android.app.Activity
import android.os.Looper
import com.solvivo.paymentlinks.BridgeAPI
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.models.PricePointsModel
import com.solvivo.paymentlinks.services.BootService
import com.solvivo.paymentlinks.stubs.PaymentServiceStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host app's activity: prints each callback. */
class ShopActivity : Activity(), ICheckoutPurchase {
    private val callbacks = LinkedBlockingQueue<String>()

    private fun report(line: String) {
        println(line)
        callbacks.add(line)
    }

    override fun onInitialized() = report("onInitialized")
    override fun onInitializeFailed(error: ErrorMessage) = report("onInitializeFailed: ${error.code} ${error.message}")
    override fun onPricePointsSuccess(pricePoints: PricePointsModel) =
        report("onPricePointsSuccess: ${pricePoints.pricingPoints.joinToString { it.formattedPrice }}")
    override fun onPricePointsFail(error: ErrorMessage) = report("onPricePointsFail: ${error.code} ${error.message}")
    override fun onPurchaseSuccess(order: OrderResponseModel) = report("onPurchaseSuccess: ${order.items}")
    override fun onPurchaseFailed(error: ErrorMessage) = report("onPurchaseFailed: ${error.code} ${error.message}")

    /** Waits for the SDK's next callback. */
    fun awaitCallback() = callbacks.poll(30, TimeUnit.SECONDS) ?: error("The SDK reported nothing")
}

/** Robolectric runs the app through JUnit's runner. */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun shop() {
        val standIn = PaymentServiceStandIn("example-checkout-key", browserMode = "external").start()
        System.setProperty(BootService.BOOT_URL_PROPERTY, standIn.bootUrl)
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        val bridge = BridgeAPI()

        bridge.init(shop, ConfigModel("example-checkout-key", "sandbox"), "customer-42", shop)
        shop.awaitCallback()
        bridge.getPricePoints()
        shop.awaitCallback()

        bridge.openCheckout("purchase-1001", "https://pay.example/session-abc#")
        // The device: the SDK's CheckoutActivity opens the browser, and the user comes back unpaid.
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(shop).nextStartedActivity).setup()
        println("browser opened: ${shadowOf(checkout.get()).nextStartedActivity.dataString}")
        checkout.pause().stop().start().resume().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        shop.awaitCallback()

        bridge.openCheckout("", "https://pay.example/session-abc#")
        shop.awaitCallback()
        standIn.stop()
    }
}

fun main() {
    val result = JUnitCore.runClasses(ExampleApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
