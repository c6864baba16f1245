package com.solvivo.paymentlinks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.solvivo.paymentlinks.checkout.CheckoutController
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.models.PricePointsModel
import com.solvivo.paymentlinks.services.BootService
import com.solvivo.paymentlinks.stubs.PaymentServiceStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val CHECKOUT_KEY = "test-checkout-key"
const val CUSTOMER_ID = "customer-1"

/** The host app's activity: records each callback the SDK reports. */
class HostActivity : Activity(), ICheckoutPurchase {
    val calls = LinkedBlockingQueue<Pair<String, Any?>>()

    override fun onInitialized() { calls.add("onInitialized" to null) }
    override fun onInitializeFailed(error: ErrorMessage) { calls.add("onInitializeFailed" to error) }
    override fun onPricePointsSuccess(pricePoints: PricePointsModel) { calls.add("onPricePointsSuccess" to pricePoints) }
    override fun onPricePointsFail(error: ErrorMessage) { calls.add("onPricePointsFail" to error) }
    override fun onPurchaseSuccess(order: OrderResponseModel) { calls.add("onPurchaseSuccess" to order) }
    override fun onPurchaseFailed(error: ErrorMessage) { calls.add("onPurchaseFailed" to error) }

    /** Waits for the next callback and checks its name; returns its argument. */
    fun next(name: String): Any? {
        val call = calls.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no callback, expected $name")
        assertEquals(name, call.first)
        return call.second
    }
}

/** Waits until [condition] holds. */
fun eventually(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}

/** Starts the stand-in of the payment service and points the SDK's boot URL at it. */
class StandInRule : ExternalResource() {
    lateinit var standIn: PaymentServiceStandIn
    lateinit var host: HostActivity
    val bridge = BridgeAPI()

    override fun before() {
        CheckoutController.instance = null
        ConfigManager.isCheckoutServiceEnabled = true
        ConfigManager.isDebugEnabled = false
        ConfigManager.isPortraitLockEnabled = false
        standIn = PaymentServiceStandIn(CHECKOUT_KEY).start()
        System.setProperty(BootService.BOOT_URL_PROPERTY, standIn.bootUrl)
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    override fun after() {
        standIn.stop()
        System.clearProperty(BootService.BOOT_URL_PROPERTY)
    }

    /** Inits the SDK as a host app does and waits for onInitialized. */
    fun init() {
        bridge.init(host, ConfigModel(CHECKOUT_KEY, "test"), CUSTOMER_ID, host)
        host.next("onInitialized")
    }

    /**
     * Plays the device: builds the CheckoutActivity that the SDK started, lets the browser open,
     * delivers the deep link if any, and brings the user back. Returns what the browser was asked
     * to open; [whileOpen] sees the activity before the user comes back.
     */
    fun checkoutAndComeBack(deepLink: Uri? = null, whileOpen: (CheckoutActivity) -> Unit = {}): Intent? {
        val controller = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(controller.get()).nextStartedActivity
        whileOpen(controller.get())
        controller.pause().stop()
        deepLink?.let { controller.newIntent(Intent(Intent.ACTION_VIEW, it)) }
        controller.start().resume()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // Robolectric calls onServiceDisconnected after an unbind, which a device doesn't.
        shadowOf(Looper.getMainLooper()).idle()
        return opened
    }
}
