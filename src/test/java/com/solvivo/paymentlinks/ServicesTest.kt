package com.solvivo.paymentlinks

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Looper
import com.solvivo.paymentlinks.checkout.CheckoutBinder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork

/**
 * The Robolectric runner supplies the application, the system services and the shadows that the
 * helpers and tests inspect.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule val sdk = StandInRule()

    /**
     * This is a getter, so every use reads the current Robolectric application.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    /** Plays the device's network: calls the callbacks that the SDK registered. */
    private fun network(available: Boolean) {
        // Both the available and the lost case use the same network with id 1, so `onLost` refers
        // to the network that `onAvailable` announced.
        val network = ShadowNetwork.newInstance(1)
        // Only callbacks that are already registered receive the change, so calling this before
        // `sdk.init()` has no effect.
        shadowOf(application.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach {
            if (available) it.onAvailable(network) else it.onLost(network)
        }
    }

    /**
     * A log body without an `event.sourceName` string makes `getJSONObject`/`getString` throw,
     * which fails the test instead of skipping that body.
     */
    private fun sentLogs() = sdk.standIn.logs.map { JSONObject(it).getJSONObject("event").getString("sourceName") }

    private fun eventNames() = sdk.standIn.events.map { JSONObject(it).getString("eventName") }

    @Test
    fun eventsAreSentWhileTheNetworkIsAvailableAndWaitOtherwise() {
        sdk.init()
        // No network callback has fired yet, so the fixed wait shows that nothing is sent while no
        // network has been reported.
        Thread.sleep(300)
        assertTrue(sdk.standIn.events.isEmpty())
        network(available = true)
        eventually { "CHECKOUT_SDK_BOOT_LOADED" in eventNames() }
        val event = sdk.standIn.events.map(::JSONObject).first { it.getString("eventName") == "CHECKOUT_SDK_BOOT_LOADED" }
        assertEquals(CUSTOMER_ID, event.getString("playerId"))
        assertEquals("com.solvivo.paymentlinks", event.getString("packageName"))
        assertEquals(0, event.getInt("errorCode"))
        // The expected values come from the application's own display metrics, so the check holds
        // for whatever screen Robolectric configures.
        val metrics = application.resources.displayMetrics
        assertEquals(metrics.densityDpi.toString(), event.getString("screenDpi"))
        assertEquals("Resolution: ${metrics.widthPixels}x${metrics.heightPixels}", event.getString("screenResolution"))

        // With the network lost, the price-points event must be held rather than dropped, because
        // it is expected to arrive once the network returns.
        network(available = false)
        sdk.bridge.getPricePoints()
        sdk.host.next("onPricePointsSuccess")
        Thread.sleep(300)
        assertFalse("CHECKOUT_SDK_PRICE_POINTS" in eventNames())
        network(available = true)
        eventually { "CHECKOUT_SDK_PRICE_POINTS" in eventNames() }
    }

    @Test
    fun logsPassTheBootSeverityAndDebugModePrintsThem() {
        sdk.standIn.logSeverity = "warn"
        assertFalse(sdk.bridge.setDebugMode(true))
        sdk.init()
        assertTrue(sdk.bridge.setDebugMode(true))
        // At "warn", the error log from the failed purchase is sent, while the info line that
        // opened the checkout is only printed under the `AC_Logger` tag.
        sdk.bridge.openCheckout("", "https://pay.example/sess-1#")
        sdk.host.next("onPurchaseFailed")
        eventually { "CheckoutController.handleCheckoutError" in sentLogs() }
        // The info line that opened the checkout is printed locally but not sent.
        assertFalse("CheckoutController.openCheckout" in sentLogs())
        assertTrue(ShadowLog.getLogsForTag("AC_Logger").any { it.msg.contains("Opening Checkout") })

        // An unknown severity name sends none.
        sdk.standIn.logSeverity = "verbose"
        // `init` runs again so the new severity is fetched, and the logs are cleared after it so
        // that only bodies from the second checkout are counted.
        sdk.init()
        sdk.standIn.logs.clear()
        sdk.bridge.openCheckout("", "https://pay.example/sess-1#")
        sdk.host.next("onPurchaseFailed")
        // Proving that nothing is sent needs a fixed wait instead of a condition to wait for.
        Thread.sleep(500)
        assertFalse("CheckoutController.handleCheckoutError" in sentLogs())
    }

    @Test
    fun portraitLockAppliesToTheNextCheckoutActivity() {
        assertFalse(sdk.bridge.setPortraitOrientationLock(true))
        // Browser mode is set before `init` because it reaches the SDK through the boot answer.
        sdk.standIn.browserMode = "external"
        sdk.init()
        assertTrue(sdk.bridge.setPortraitOrientationLock(true))
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        sdk.checkoutAndComeBack { assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, it.requestedOrientation) }
    }

    @Test
    fun checkoutServiceRunsInTheForegroundWhileTheCheckoutIsOpen() {
        sdk.standIn.browserMode = "external"
        sdk.init()
        network(available = true)
        // Without the `FOREGROUND_SERVICE` permission the mode is refused and the call returns
        // false, and after the permission is granted the same call returns true.
        assertFalse(sdk.bridge.setCheckoutServiceMode(true))
        shadowOf(application).grantPermissions(Manifest.permission.FOREGROUND_SERVICE)
        assertTrue(sdk.bridge.setCheckoutServiceMode(true))

        // The service is built by Robolectric, and its binder is registered so that binding to
        // `CheckoutService` hands out this instance's binder.
        val service = Robolectric.buildService(CheckoutService::class.java).create()
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, CheckoutService::class.java), service.get().onBind(null))
        sdk.bridge.openCheckout("purchase-1", "https://pay.example/sess-1#")
        sdk.checkoutAndComeBack { activity ->
            assertEquals(CheckoutService::class.java.name, shadowOf(application).nextStartedService.component?.className)
            // Delivering a start command is what posts the foreground notification that is checked
            // under id 3000.
            service.startCommand(0, 1)
            val notification = shadowOf(application.getSystemService(NotificationManager::class.java)).getNotification(3000)
            assertEquals("ac_checkout_service_channel_id", notification.channelId)
            assertEquals("paymentlinks checkout is in process.", shadowOf(notification).contentText)
            // The service must hold the same lifecycle object as the checkout activity, not a
            // copy.
            assertSame(activity.checkoutLifecycle, service.get().lifecycle)
            assertNotNull(activity.binder as CheckoutBinder)
        }
        assertEquals(CheckoutService::class.java.name, shadowOf(application).nextStoppedService.component?.className)
        // Destroying the service after the checkout has closed must produce an FGS_END event whose
        // metadata is "Checkout closed".
        service.destroy()
        eventually { "CHECKOUT_SDK_FGS_END" in eventNames() }
        val end = sdk.standIn.events.map(::JSONObject).first { it.getString("eventName") == "CHECKOUT_SDK_FGS_END" }
        assertEquals("Checkout closed", end.getString("metadata"))

        // The system's time limit ends the service with another reason.
        val timedOut = Robolectric.buildService(CheckoutService::class.java).create().get()
        // This service was never bound from an activity, so it is given a fresh lifecycle by hand
        // before the timeout is simulated.
        timedOut.lifecycle = activityLifecycle()
        timedOut.onTimeout(1, 0)
        timedOut.onDestroy()
        eventually { sdk.standIn.events.any { JSONObject(it).optString("metadata") == "OS exception - TO limit" } }

        // Off: no service.
        sdk.host.next("onPurchaseFailed")
        assertFalse(sdk.bridge.setCheckoutServiceMode(false))
        // Clearing the started services means `nextStartedService` can only report a start caused
        // by the second checkout.
        shadowOf(application).clearStartedServices()
        sdk.bridge.openCheckout("purchase-2", "https://pay.example/sess-2#")
        sdk.checkoutAndComeBack()
        assertNull(shadowOf(application).nextStartedService)
    }

    /**
     * The lifecycle built here is not tied to any activity.
     */
    private fun activityLifecycle() = com.solvivo.paymentlinks.checkout.CheckoutLifecycle()
}
