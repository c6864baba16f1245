/*
 * Opens a checkout URL in a browser, either as a Custom Tab or as a Trusted Web Activity.
 * openCheckout reads the URL and the TWA flag from the Bundle, asks BrowserResolver for a package
 * that supports Custom Tabs, and binds to that package's service with a
 * ChromeTabServiceConnection. The tab is launched later, from that connection's connected
 * callback, which also writes session, isConnected, isRelationshipValidated and twaLauncher back
 * into this plugin. Failures before binding are reported through callback.onError.
 */
package com.solvivo.paymentlinks.browser

import android.os.Bundle
import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.constants.CHECKOUT_PLUGIN_PARAM_KEY_IS_TWA
import com.solvivo.paymentlinks.constants.CHECKOUT_PLUGIN_PARAM_KEY_URL
import com.solvivo.paymentlinks.constants.CHECKOUT_PLUGIN_TYPE_CHROME_TAB
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import com.solvivo.paymentlinks.plugins.chrometab.ChromeTabLifecycleObserver
import com.google.androidbrowserhelper.trusted.TwaLauncher

/**
 * Chrome Tabs (Custom Tabs or Trusted Web Activity) [ICheckoutPlugin] implementation.
 */
@Keep
class ChromeTabPlugin : ICheckoutPlugin() {

    override val version: String = "1.0.0"
    override val type: String = CHECKOUT_PLUGIN_TYPE_CHROME_TAB
    /**
     * Each read builds a new ChromeTabLifecycleObserver bound to this plugin.
     */
    override val lifecycleObserver: DefaultLifecycleObserver
        get() = ChromeTabLifecycleObserver(this)

    @VisibleForTesting
    var isLaunched = false
    @VisibleForTesting
    var isConnected = false
    /**
     * Once the service connection sets this, later TWA connections through the same plugin skip
     * relationship validation.
     */
    @VisibleForTesting
    var isRelationshipValidated = false
    @VisibleForTesting
    var session: CustomTabsSession? = null
    /**
     * Kept so the connection's disconnect handler can unbind it from the activity.
     */
    @VisibleForTesting
    var serviceConnection: ChromeTabServiceConnection? = null
    @VisibleForTesting
    var twaLauncher: TwaLauncher? = null

    override fun openCheckout(parent: CheckoutActivity, params: Bundle) {
        val url = params.getString(CHECKOUT_PLUGIN_PARAM_KEY_URL)
        // A missing flag reads as false, so the checkout opens as a Custom Tab.
        val isTwa = params.getBoolean(CHECKOUT_PLUGIN_PARAM_KEY_IS_TWA)

        if (url == null) {
            callback.onError(ErrorCode.BROWSER_COULD_NOT_BE_OPENED, null, true)
            return
        }

        log("ChromeTabPlugin.openCustomTab", "Attempting to open (${if (isTwa) "TWA" else "CCT"}): $url")
        val availablePackage = BrowserResolver.findCustomTabsBrowser(parent)

        if (availablePackage == null) {
            parent.finish()
            callback.onError(ErrorCode.BROWSER_DISABLED_OR_NOT_AVAILABLE, null, true)
            return
        }

        // Parse the URL and extract the host
        val parsedUri = url.toUri()
        val originUri = "https://${parsedUri.host}".toUri()

        log("ChromeTabPlugin.openCustomTab", "Available Browser: $availablePackage")
        serviceConnection = ChromeTabServiceConnection(
            this,
            isTwa,
            originUri,
            parsedUri,
            parent,
            url,
        )

        // When it is false, no connection callback arrives, so the activity is finished and the
        // error reported as for a missing browser.
        val isServiceBound = CustomTabsClient.bindCustomTabsService(
            parent, availablePackage, serviceConnection!!
        )

        log("ChromeTabPlugin.openCustomTab", "Service bound: $isServiceBound")
        if (!isServiceBound) {
            parent.finish()
            callback.onError(ErrorCode.BROWSER_COULD_NOT_BE_OPENED, null, true)
        }
    }

    /**
     * This is true whenever any installed package answers the Custom Tabs service intent, because
     * the resolver falls back to the first such package.
     */
    override fun isCompatible(context: Context): Boolean {
        return BrowserResolver.findCustomTabsBrowser(context) != null
    }

}
