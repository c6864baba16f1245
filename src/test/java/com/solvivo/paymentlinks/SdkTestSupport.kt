package com.solvivo.paymentlinks

import android.app.Activity
import com.solvivo.paymentlinks.checkout.CheckoutController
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
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric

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

/** Starts the stand-in of the payment service and points the SDK's boot URL at it. */
class StandInRule : ExternalResource() {
    lateinit var standIn: PaymentServiceStandIn
    lateinit var host: HostActivity
    val bridge = BridgeAPI()

    override fun before() {
        CheckoutController.instance = null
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
}
