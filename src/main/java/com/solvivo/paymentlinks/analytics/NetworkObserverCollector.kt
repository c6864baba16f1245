package com.solvivo.paymentlinks.analytics

import android.util.Log

import com.solvivo.paymentlinks.config.ConfigManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Observes network connectivity and flushes queued events when online.
 *
 * Only the available state passes [ConnectedFilter]. A flush is started when an
 * events URL is configured, no send is already running and events are pending.
 */
internal class NetworkObserverCollector {
    suspend fun collect() {
        val networkState = ConfigManager.networkObserver.networkStateFlow
        val connectedStates = object : Flow<Int> {
            override suspend fun collect(collector: FlowCollector<Int>) {
                networkState.collect(ConnectedFilter(collector))
            }
        }
        // collectLatest cancels this block when a new available state arrives, but the flush is
        // launched in AnalyticHandler.scope and keeps running.
        connectedStates.collectLatest {
            if (ConfigManager.bootLog.eventsUrl.isNotEmpty()
                && !AnalyticHandler.sending.get()
                && AnalyticHandler.pendingEvents.isNotEmpty()
            ) {
                AnalyticHandler.scope.launch { AnalyticHandler.flushEvents() }
            }

            Log.d("AnalyticHandler", "Network available, sending analytics..")
        }
    }
}
