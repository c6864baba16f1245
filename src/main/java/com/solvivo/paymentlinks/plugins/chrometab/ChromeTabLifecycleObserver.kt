/*
 * Ties a ChromeTabPlugin's flags and resources to its host activity's lifecycle, keeping the flags
 * on the plugin so both share the same state. onCreate clears them, and onResume treats the first
 * resume as the launch and finishes a CheckoutActivity on any later one. onDestroy unbinds the
 * service if it is connected, destroys the launcher and passes the deeplink response to the
 * plugin's callback.
 */
package com.solvivo.paymentlinks.plugins.chrometab

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.browser.ChromeTabPlugin

class ChromeTabLifecycleObserver(private val plugin: ChromeTabPlugin) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        plugin.log("ChromeTabPlugin.onCreate", "Starting..")
        // Resetting here makes the first onResume after creation count as the launch rather than a
        // return.
        plugin.isLaunched = false
        plugin.isConnected = false
        plugin.isRelationshipValidated = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        plugin.log("ChromeTabPlugin.onResume", "Resuming..")
        // The first resume only marks the launch; any later one means the user came back from the browser.
        if (!plugin.isLaunched) {
            plugin.isLaunched = true
        } else {
            plugin.log("ChromeTabPlugin.onResume", "Browser closed or minimized.")
            (owner as? CheckoutActivity)?.finish()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        plugin.log("ChromeTabPlugin.onDestroy", "Destroying..")
        (owner as? CheckoutActivity)?.let {
            if (plugin.isConnected) {
                // An IllegalArgumentException from unbindService is caught, so the launcher
                // teardown and the callback below still run.
                try {
                    plugin.serviceConnection?.let { connection ->
                        it.unbindService(connection)
                        plugin.isConnected = false
                        plugin.serviceConnection = null
                        plugin.session = null
                        plugin.log("ChromeTabPlugin.unbindCtsService", "Service unbound successfully and references cleared")
                    }
                } catch (e: IllegalArgumentException) {
                    plugin.log("ChromeTabPlugin.unbindCtsService", "Service already unbound or not set: ${e.message}")
                }
            }
            // This only runs when the owner is a CheckoutActivity, so no other owner type reports
            // a result.
            plugin.twaLauncher?.destroy()
            plugin.callback.onCheckoutPluginTaskFinished(plugin, plugin.deeplinkResponse)
        }
    }
}
