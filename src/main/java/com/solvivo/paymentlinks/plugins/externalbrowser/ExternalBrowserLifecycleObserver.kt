package com.solvivo.paymentlinks.plugins.externalbrowser

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserCheckoutPlugin

class ExternalBrowserLifecycleObserver(private val state: ExternalBrowserCheckoutPlugin) :
    DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        state.log("ExternalBrowserPlugin.onCreate", "Starting..")
        // Reset on every create, so the first resume after it counts as the launch rather than a
        // return from the browser.
        state.launched = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        state.log("ExternalBrowserPlugin.onResume", "Resuming..")
        // The first resume only marks the launch; any later one means the user came back from the browser.
        if (!state.launched) {
            state.launched = true
        } else {
            state.log("ExternalBrowserPlugin.onResume", "Browser closed or minimized.")
            (owner as? CheckoutActivity)?.finish()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        state.log("ExternalBrowserPlugin.onDestroy", "Destroying..")
        // Runs for any owner type and always reports a null response.
        state.callback.onCheckoutPluginTaskFinished(state, null)
    }
}
