/*
 * Tracks whether a validated, internet-capable Wi-Fi, Ethernet or cellular network is present, as
 * an integer state. The constructor registers a NetworkStateCallback with ConnectivityManager, and
 * that callback writes into networkState. Readers use networkStateFlow, a StateFlow copy of
 * networkState.
 */
package com.solvivo.paymentlinks.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

internal class NetworkObserver(context: Context) {

    // 0 = unknown, 1 = available, 2 = lost
    internal val networkState = MutableStateFlow(0)

    /**
     * With SharingStarted.Lazily, this copy follows networkState only after its first subscriber
     * appears. Until then its value stays at initialValue 0.
     */
    internal val networkStateFlow = networkState.stateIn(
        scope = CoroutineScope(SupervisorJob()),
        started = SharingStarted.Lazily,
        initialValue = 0
    )

    private fun registerNetworkCallback(context: Context) {
        val networkStateCallback = NetworkStateCallback(this)

        // A network must have both capabilities and any one of the three listed transports to be
        // reported.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        // Registering a callback requires the ACCESS_NETWORK_STATE permission, or the system
        // throws SecurityException.
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager

        connectivityManager.registerNetworkCallback(networkRequest, networkStateCallback)
    }

    /**
     * This init block comes after the property initializers, so networkState already exists when
     * the first callback writes to it.
     */
    init {
        registerNetworkCallback(context)
    }
}
