package com.solvivo.paymentlinks.analytics

import kotlinx.coroutines.flow.FlowCollector

/** Forwards only the network state 1 (available) to [downstream]; every other state is dropped. */
internal class ConnectedFilter(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<Int> {
    /**
     * Every value other than 1 is dropped here, so downstream only ever sees the available state.
     */
    override suspend fun emit(value: Int) {
        if (value == 1) downstream.emit(value)
    }
}
