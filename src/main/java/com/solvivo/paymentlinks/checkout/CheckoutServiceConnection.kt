/*
 * Tracks the checkout service binding for a CheckoutActivity: on connect it stores the
 * CheckoutBinder and hands the service the activity's lifecycle; on disconnect it unbinds and
 * clears the activity's binding fields.
 */
package com.solvivo.paymentlinks.checkout

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.solvivo.paymentlinks.CheckoutActivity

class CheckoutServiceConnection (
    private val activity: CheckoutActivity
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // Any other binder type throws ClassCastException here.
        activity.binder = (service as CheckoutBinder).apply {
            this.service.lifecycle = activity.checkoutLifecycle
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        activity.serviceConnection?.let { activity.unbindService(it) }
        activity.serviceConnection = null
        activity.binder = null
        activity.checkoutServiceIntent = null
    }
}
