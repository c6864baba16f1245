/*
 * Launches a checkout URL in whatever app the system picks for it, as a checkout plugin.
 * openCheckout reads the URL from the params bundle, reports an analytic event, then starts an
 * ACTION_VIEW intent from the parent activity. Failures go to the shared callback rather than
 * being thrown.
 */
package com.solvivo.paymentlinks.externalbrowser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import com.solvivo.paymentlinks.plugins.externalbrowser.ExternalBrowserLifecycleObserver

class ExternalBrowserCheckoutPlugin : ICheckoutPlugin() {
    override val version = "1.0.0"

    override val type: String
        get() = "plugin_checkout_external"

    var launched = false

    override val lifecycleObserver: DefaultLifecycleObserver
        get() = ExternalBrowserLifecycleObserver(this)

    override fun openCheckout(parent: CheckoutActivity, params: Bundle) {
        val checkoutUrl = params.getString("plugin_param_url")
        // One error code covers both failure paths, so callers cannot tell a missing URL from a
        // launch failure.
        val checkoutError = ErrorCode.BROWSER_COULD_NOT_BE_OPENED

        if (checkoutUrl == null) {
            callback.onError(checkoutError, null, true)
            return
        }

        // The event is sent before the launch is tried, so it is recorded even when startActivity
        // then fails.
        callback.onAnalyticEvent(
            "CHECKOUT_SDK_EXTERNAL_BROWSER",
            "Launching external browser",
            ErrorCode.NONE.code,
            null
        )

        log("ExternalBrowserPlugin.openExternalBrowser", "Attempting to open: $checkoutUrl")

        // The URL is parsed exactly as given, and its scheme decides which app the system chooses.
        // With no such app, a browser-open error is reported as for a missing URL.
        val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(checkoutUrl))
        try {
            parent.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            callback.onError(checkoutError, null, true)
        }
    }

    override fun isCompatible(context: Context): Boolean {
        // The plugin is offered whatever the context holds.
        return true
    }
}
