package com.solvivo.paymentlinks.analytics

import kotlinx.coroutines.flow.FlowCollector

/** Hands each value to the collector it wraps. */
internal class DelegatingCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) = downstream.emit(value)
}
