/*
 * Receives connectivity callbacks for the networks that match NetworkObserver's request and writes
 * 1 or 2 into the observer's networkState. It keeps a set of the networks reported as available,
 * so that losing one of several networks does not mark the state lost.
 */
package com.solvivo.paymentlinks.analytics

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.update

// Network state values: 1 = available, 2 = lost
internal class NetworkStateCallback(private val observer: NetworkObserver) :
    ConnectivityManager.NetworkCallback() {
    // Each matching network is reported on its own, so the state is lost only when none is left.
    private val availableNetworks = mutableSetOf<Network>()

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        availableNetworks.add(network)
        observer.networkState.update { 1 }
    }

    /**
     * A change on any one network overwrites the shared state without checking the others. For
     * example, if Wi-Fi stays validated while cellular loses validation, the state still becomes
     * 2.
     */
    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        ) {
            observer.networkState.update { 1 }
        } else {
            observer.networkState.update { 2 }
        }
    }

    /**
     * With two networks available, losing one leaves one in the set and the state stays 1. Losing
     * the last one sets it to 2.
     */
    override fun onLost(network: Network) {
        super.onLost(network)
        availableNetworks.remove(network)
        if (availableNetworks.isEmpty()) observer.networkState.update { 2 }
    }
}
