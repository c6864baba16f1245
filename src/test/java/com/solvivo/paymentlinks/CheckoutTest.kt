package com.solvivo.paymentlinks

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.models.Product
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A browser's Custom Tabs service, as a browser app on the device answers it. */
class TestBrowserService : CustomTabsService() {
    /**
     * Each validateRelationship call is recorded as a relation and origin pair, so the twa test
     * can check which relations were requested and in what order.
     */
    val relations = mutableListOf<Pair<Int, Uri>>()
    /**
     * Each method gives a fixed answer: warmup, new sessions and launch hints succeed, while
     * visuals, message channels, post messages and files are refused.
     */
    override fun warmup(flags: Long) = true
    override fun newSession(sessionToken: CustomTabsSessionToken) = true
    override fun mayLaunchUrl(sessionToken: CustomTabsSessionToken, url: Uri?, extras: Bundle?, otherLikelyBundles: MutableList<Bundle>?) = true
    override fun extraCommand(commandName: String, args: Bundle?): Bundle? = null
    override fun updateVisuals(sessionToken: CustomTabsSessionToken, bundle: Bundle?) = false
    override fun requestPostMessageChannel(sessionToken: CustomTabsSessionToken, postMessageOrigin: Uri) = false
    override fun postMessage(sessionToken: CustomTabsSessionToken, message: String, extras: Bundle?) = RESULT_FAILURE_DISALLOWED
    override fun receiveFile(sessionToken: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = false
    /**
     * Accepts every relation, so origin validation succeeds whenever it is requested.
     */
    override fun validateRelationship(sessionToken: CustomTabsSessionToken, relation: Int, origin: Uri, extras: Bundle?): Boolean {
        relations.add(relation to origin)
        return true
    }
}

/** A host app's own checkout plugin for "webview". */
class HostWebViewPlugin : ICheckoutPlugin() {
    /**
     * Stays null until openCheckout runs; browserModeRules reads it to confirm the plugin received
     * the checkout URL.
     */
    var openedUrl: String? = null
    override val version = "1.0.0"
    /**
     * registerPlugin lists this type after the built-in plugin types, as browserModeRules expects.
     */
    override val type = "plugin_checkout_webview"
    override val lifecycleObserver = object : DefaultLifecycleObserver {}
    override fun isCompatible(context: android.content.Context) = true
    /**
     * Only stores the URL taken from the plugin_param_url key and opens nothing, so no callback
     * follows.
     */
    override fun openCheckout(parent: CheckoutActivity, params: Bundle) {
        openedUrl = params.getString("plugin_param_url")
    }
}

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    @get:Rule val sdk = StandInRule()

    private val products = """[{"name":"Gems","sku":"gems_100","amount":"100"}]"""

    /** Installs a browser whose Custom Tabs service answers binds. */
    private fun installBrowser(): TestBrowserService {
        // The package name is invented. What matters is that the component answers the Custom Tabs
        // connection action.
        val component = ComponentName("org.example.browser", TestBrowserService::class.java.name)
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Registering the service with an intent filter for ACTION_CUSTOM_TABS_CONNECTION makes
        // the package manager report a Custom Tabs browser.
        packageManager.addServiceIfNotPresent(component)
        packageManager.addIntentFilterForService(component, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        val service = Robolectric.setupService(TestBrowserService::class.java)
        // Binds to the component receive this service's binder, so the SDK's bind reaches the same
        // instance the test inspects.
        shadowOf(RuntimeEnvironment.getApplication())
            .setComponentNameAndServiceForBindService(component, service.onBind(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)))
        return service
    }

    /** A test's own request: sets the order's state and details at the stand-in. */
    private fun setOrder(purchaseId: String, state: String) {
        // The test path is keyed by purchase id, so later polls for that purchase see the state
        // set here.
        val connection = URL("${sdk.standIn.baseUrl}/test/orders/$purchaseId").openConnection() as HttpURLConnection
        connection.requestMethod = "PUT"
        connection.doOutput = true
        connection.outputStream.use {
            it.write("""{"state":"$state","products":$products,"totalSum":4.99,"totalSumCurrency":"EUR"}""".toByteArray())
        }
        assertEquals(200, connection.responseCode)
    }

    private fun deepLink(status: String, customerId: String = CUSTOMER_ID) = Uri.parse("acnative-paymentlinks://action")
        .buildUpon()
        .appendQueryParameter("status", status)
        .appendQueryParameter("products", products)
        .appendQueryParameter("sessionId", "sess-1")
        .appendQueryParameter("userId", customerId)
        .appendQueryParameter("purchaseId", "purchase-1")
        .appendQueryParameter("orderId", "order-1")
        .build()

    /**
     * Waits for the next callback, asserts that it is onPurchaseFailed, and returns its error code
     * for comparison with an ErrorCode.
     */
    private fun failure() = (sdk.host.next("onPurchaseFailed") as ErrorMessage).code

    @Test
    fun externalCheckoutPollsThePaidOrder() {
        sdk.standIn.browserMode = "external"
        sdk.init()
        setOrder("purchase-1", "charge_succeed")
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        val opened = sdk.checkoutAndComeBack(deepLink("cancel"))!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The session URL drops its trailing "#" and gains the checkout key, platform, browser
        // type and the URL-encoded redirect scheme.
        assertEquals("https://pay.example/sess-1?cot=$CHECKOUT_KEY&platform=android&browserType=external" +
            "&redirectUrl=acnative-paymentlinks%3A%2F%2Faction", opened.dataString)
        val order = sdk.host.next("onPurchaseSuccess") as OrderResponseModel
        assertEquals(listOf(Product("Gems", "gems_100", 100)), order.items)
        assertEquals("purchase-1", order.purchaseId)
        // sess-1 comes from the path of the URL passed to openCheckout.
        assertEquals("sess-1", order.sessionToken)
        // The order has no date.
        assertEquals(0L, order.date)
    }

    @Test
    fun theCheckoutWrapperGetsTheSessionAndTheCheckoutOrigin() {
        sdk.standIn.browserMode = "external"
        sdk.standIn.useCheckoutWrapper = true
        sdk.init()
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        assertEquals("${sdk.standIn.baseUrl}/wrapper/?sessionToken=sess-1&url=https://pay.example" +
            "&checkoutToken=$CHECKOUT_KEY&sdkV=1.5.0&identifier=paymentlinks&platform=android&browserType=external",
            sdk.checkoutAndComeBack()!!.dataString)
    }

    @Test
    fun eachOrderStateEndsThePurchase() {
        sdk.standIn.browserMode = "external"
        // A small order timeout stops the charge_pending case, which expects PURCHASE_TIMEOUT,
        // from stalling the test.
        sdk.standIn.orderTimeout = 1000
        sdk.init()
        mapOf(
            "created" to ErrorCode.PURCHASE_CANCELED,
            "payment_pending" to ErrorCode.PURCHASE_CLOSED_AND_CANCELED,
            "payment_canceled" to ErrorCode.PURCHASE_ALREADY_CANCELED,
            "charge_failed" to ErrorCode.PURCHASE_FAILED,
            "charge_pending" to ErrorCode.PURCHASE_TIMEOUT,
        ).forEach { (state, code) ->
            if (state != "created") setOrder("purchase-$state", state)
            // Each state uses its own purchase id and session, so one case's order does not carry
            // into the next.
            sdk.bridge.openCheckout("purchase-$state", "https://pay.example/sess-$state#")
            sdk.checkoutAndComeBack()
            // The state is passed as the assertion message, so a failure names the case.
            assertEquals(state, code.code, failure())
            // Unpaid orders bring the host app back to the front, right after the callback.
            var back: Intent? = null
            // Retries up to 50 times with 20 ms sleeps, about one second, because the host is
            // restarted after the callback. Once an intent is found, back keeps it.
            for (i in 1..50) { back = back ?: shadowOf(sdk.host).nextStartedActivity; if (back == null) Thread.sleep(20) }
            assertEquals(sdk.host.javaClass.name, back?.component?.className)
        }
    }

    @Test
    fun cctCheckoutOpensACustomTabAndReadsTheDeepLink() {
        // No browserMode is set here, and the opened URL is expected to carry browserType=cct.
        val browser = installBrowser()
        sdk.init()
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        val opened = sdk.checkoutAndComeBack(deepLink("success"))!!
        assertTrue(opened.dataString!!.startsWith("https://pay.example/sess-1?cot=$CHECKOUT_KEY&platform=android&browserType=cct"))
        // A Custom Tabs session binder in the extras shows the tab was opened through a bound
        // session, not as a plain view intent.
        assertNotNull(opened.extras?.getBinder(CustomTabsIntent.EXTRA_SESSION))
        // cct mode asks the browser for no origin relations, unlike twa.
        assertTrue(browser.relations.isEmpty())
        val order = sdk.host.next("onPurchaseSuccess") as OrderResponseModel
        assertEquals(listOf(Product("Gems", "gems_100", 100)), order.items)
        assertEquals("order-1", order.orderId)
    }

    @Test
    fun deepLinkStatusesAndMismatches() {
        installBrowser()
        sdk.init()
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        sdk.checkoutAndComeBack(deepLink("cancel"))
        // A cancel deep link ends as PURCHASE_CANCELED.
        assertEquals(ErrorCode.PURCHASE_CANCELED.code, failure())

        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        sdk.checkoutAndComeBack(deepLink("fail"))
        // A fail deep link ends as PURCHASE_FAILED.
        assertEquals(ErrorCode.PURCHASE_FAILED.code, failure())

        // Another customer's deep link is not taken: the order is polled, and it is unpaid.
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        // The userId differs from CUSTOMER_ID, the customer the SDK was initialized with.
        sdk.checkoutAndComeBack(deepLink("success", customerId = "someone-else"))
        assertEquals(ErrorCode.PURCHASE_CANCELED.code, failure())

        // A deep link whose products aren't JSON is dropped.
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        // products=none is not JSON, and this link also has no purchaseId or orderId.
        sdk.checkoutAndComeBack(Uri.parse("acnative-paymentlinks://action?status=success&products=none&sessionId=sess-1&userId=$CUSTOMER_ID"))
        assertEquals(ErrorCode.PURCHASE_CANCELED.code, failure())

        // A deep link that starts a fresh activity has no plugin to go to; the activity closes.
        assertTrue(Robolectric.buildActivity(CheckoutActivity::class.java, Intent(Intent.ACTION_VIEW, deepLink("success")))
            .setup().get().isFinishing)
    }

    @Test
    fun twaCheckoutValidatesTheOriginAndLaunches() {
        // twa also needs a bindable Custom Tabs browser, which records the relations it is asked
        // for.
        val browser = installBrowser()
        sdk.standIn.browserMode = "twa"
        sdk.init()
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        val opened = sdk.checkoutAndComeBack(deepLink("success"))!!
        assertTrue(opened.dataString!!.startsWith("https://pay.example/sess-1?cot=$CHECKOUT_KEY&platform=android&browserType=twa"))
        val origin = Uri.parse("https://pay.example")
        // The origin is the scheme and host of the checkout URL. It is validated first for
        // handling all URLs, then for use as origin.
        assertEquals(listOf(CustomTabsService.RELATION_HANDLE_ALL_URLS to origin, CustomTabsService.RELATION_USE_AS_ORIGIN to origin), browser.relations)
        sdk.host.next("onPurchaseSuccess")
    }

    @Test
    fun mistakesInTheArgumentsAndTheDevice() {
        sdk.standIn.purchaseIdPatterns = listOf("^p-\\d+$")
        sdk.init()
        // An empty purchase id fails with the same code as an id that misses the pattern.
        sdk.bridge.openCheckout("", "https://pay.example/sess-1#")
        assertEquals(ErrorCode.INVALID_ARGUMENT_PURCHASE_ID.code, failure())
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        assertEquals(ErrorCode.INVALID_ARGUMENT_PURCHASE_ID.code, failure())
        // A session URL without its trailing "#" is rejected as an invalid parsed URL.
        sdk.bridge.openCheckout("p-1", "https://pay.example/sess-1")
        assertEquals(ErrorCode.INVALID_ARGUMENT_PARSED_URL.code, failure())
        // cct mode with no Custom Tabs browser on the device.
        sdk.bridge.openCheckout("p-1", "https://pay.example/sess-1#")
        // No browser is installed yet, so cct mode fails at once and no activity is started.
        val error = sdk.host.next("onPurchaseFailed") as ErrorMessage
        assertEquals(ErrorCode.BROWSER_DISABLED_OR_NOT_AVAILABLE.code, error.code)
        assertEquals(
            "Supporting browser is disabled or not available. Re-enable supporting browser and try again",
            error.message)
        assertNull(shadowOf(sdk.host).nextStartedActivity)

        // A browser whose Custom Tabs service doesn't bind.
        installBrowser()
        // The browser is listed, but binds for the Custom Tabs action fail. The started activity
        // then reports that the browser could not be opened, and it finishes.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        sdk.bridge.openCheckout("p-1", "https://pay.example/sess-1#")
        val tab = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(sdk.host).nextStartedActivity).setup().get()
        assertEquals(ErrorCode.BROWSER_COULD_NOT_BE_OPENED.code, failure())
        assertTrue(tab.isFinishing)

        // No app on the device opens the checkout URL.
        assertEquals("external", sdk.bridge.setBrowserMode("external"))
        // With activity checking on, an intent that no activity resolves fails to start, which
        // acts as a device with no app for the URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        sdk.bridge.openCheckout("p-1", "https://pay.example/sess-1#")
        Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(sdk.host).nextStartedActivity).setup()
        assertEquals(ErrorCode.BROWSER_COULD_NOT_BE_OPENED.code, failure())
    }

    @Test
    fun anUnknownBootModeFailsTheCheckoutThroughTheBridge() {
        sdk.standIn.browserMode = "kiosk"
        sdk.init()
        // kiosk is not a known mode, so checkCapabilities gives null even after init.
        assertNull(sdk.bridge.checkCapabilities())
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        val error = sdk.host.next("onPurchaseFailed") as ErrorMessage
        // The unknown mode shows up as a generic purchase failure once a checkout is opened.
        assertEquals(ErrorCode.PURCHASE_FAILED.code, error.code)
        assertEquals("Purchase failed", error.message)
    }

    @Test
    @Suppress("DEPRECATION")
    fun deprecatedOpenCheckoutOpensTheSessionUrlUnchecked() {
        sdk.standIn.browserMode = "external"
        sdk.init()
        setOrder("purchase-1", "charge_succeed")
        sdk.bridge.openCheckout("tok-9#x", "purchase-1", "https://pay.example")
        val opened = sdk.checkoutAndComeBack()!!
        assertTrue(opened.dataString!!.startsWith("https://pay.example/tok-9?cot="))
        // The reported session token is tok-9, the part before "#".
        assertEquals("tok-9", (sdk.host.next("onPurchaseSuccess") as OrderResponseModel).sessionToken)
    }

    @Test
    fun openSubscriptionManagerOpensTheUrlAndPollsNothing() {
        sdk.standIn.browserMode = "external"
        sdk.init()
        sdk.bridge.openSubscriptionManager("https://pay.example/subscriptions")
        // The URL opens unchanged, with no checkout parameters added.
        assertEquals("https://pay.example/subscriptions", sdk.checkoutAndComeBack()!!.dataString)
        // No callback arrives within a second, because nothing is polled.
        assertNull(sdk.host.calls.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun browserModeRules() {
        val webView = HostWebViewPlugin()
        // Before init, setBrowserMode, checkCapabilities and registerPlugin all give null.
        assertNull(sdk.bridge.setBrowserMode("external"))
        assertNull(sdk.bridge.checkCapabilities())
        assertNull(sdk.bridge.registerPlugin(webView))

        sdk.init()
        // In cct mode with no Custom Tabs browser installed, capabilities are reported as false.
        assertFalse(sdk.bridge.checkCapabilities()!!)
        // webview has no plugin yet and unknown is not a mode, so both calls leave the mode at
        // cct, which they return.
        assertEquals("cct", sdk.bridge.setBrowserMode("webview"))
        assertEquals("cct", sdk.bridge.setBrowserMode("unknown"))
        assertEquals("external", sdk.bridge.setBrowserMode("external"))
        assertTrue(sdk.bridge.checkCapabilities()!!)
        // registerPlugin returns every known plugin type: the two built-in ones, then the host's.
        assertEquals(
            listOf("plugin_checkout_external", "plugin_checkout_chrome_tab", "plugin_checkout_webview"),
            sdk.bridge.registerPlugin(webView))
        assertEquals("webview", sdk.bridge.setBrowserMode("webview"))
        assertTrue(sdk.bridge.checkCapabilities()!!)
        // In webview mode, the CheckoutActivity passes the checkout URL to the registered plugin.
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(sdk.host).nextStartedActivity).setup()
        assertEquals("https://pay.example/sess-1?cot=$CHECKOUT_KEY&platform=android&browserType=webview", webView.openedUrl)

        // With overrideConfig, the boot data fixes the mode, so a later setBrowserMode leaves it
        // at cct.
        sdk.standIn.overrideConfig = true
        sdk.init()
        assertEquals("cct", sdk.bridge.setBrowserMode("external"))
        assertEquals("cct", ConfigManager.bootResponse?.settings?.presentation?.browserMode)
    }
}
