/*
 * Finishes a CheckoutActivity that hosts an external-browser checkout once the user comes back to
 * it, and reports completion when it is destroyed. onCreate clears the plugin's launched flag, the
 * second and any later onResume finish the activity, and onDestroy notifies the plugin's callback.
 */
package com.solvivo.paymentlinks.plugins.externalbrowser

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserCheckoutPlugin

class ExternalBrowserLifecycleObserver(private val plugin: ExternalBrowserCheckoutPlugin) :
    DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        plugin.log("ExternalBrowserPlugin.onCreate", "Starting..")
        plugin.launched = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        plugin.log("ExternalBrowserPlugin.onResume", "Resuming..")
        // The first resume only marks the launch; any later one means the user came back from the browser.
        if (!plugin.launched) {
            plugin.launched = true
        } else {
            plugin.log("ExternalBrowserPlugin.onResume", "Browser closed or minimized.")
            (owner as? CheckoutActivity)?.finish()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        plugin.log("ExternalBrowserPlugin.onDestroy", "Destroying..")
        // Reports a null result and does not check the owner type, so it fires for any owner this
        // observer is added to.
        plugin.callback.onCheckoutPluginTaskFinished(plugin, null)
    }
}
