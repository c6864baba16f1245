package com.solvivo.paymentlinks.plugins.chrometab

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.browser.ChromeTabPlugin

class ChromeTabLifecycleObserver(private val state: ChromeTabPlugin) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        state.log("ChromeTabPlugin.onCreate", "Starting..")
        // Reset on every create, so the first resume after it counts as the launch rather than a
        // return from the browser.
        state.isLaunched = false
        state.isConnected = false
        state.isRelationshipValidated = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        state.log("ChromeTabPlugin.onResume", "Resuming..")
        // The first resume only marks the launch; any later one means the user came back from the browser.
        if (!state.isLaunched) {
            state.isLaunched = true
        } else {
            state.log("ChromeTabPlugin.onResume", "Browser closed or minimized.")
            (owner as? CheckoutActivity)?.finish()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        state.log("ChromeTabPlugin.onDestroy", "Destroying..")
        (owner as? CheckoutActivity)?.let {
            if (state.isConnected) {
                // unbindService throws IllegalArgumentException for an unregistered connection;
                // the references below then stay set.
                try {
                    state.serviceConnection?.let { connection ->
                        it.unbindService(connection)
                        state.isConnected = false
                        state.serviceConnection = null
                        state.session = null
                        state.log("ChromeTabPlugin.unbindCtsService", "Service unbound successfully and references cleared")
                    }
                } catch (e: IllegalArgumentException) {
                    state.log("ChromeTabPlugin.unbindCtsService", "Service already unbound or not set: ${e.message}")
                }
            }
            // Runs whether or not the service was connected.
            state.twaLauncher?.destroy()
            state.callback.onCheckoutPluginTaskFinished(state, state.deeplinkResponse)
        }
    }
}
