/*
 * Exposes a StateFlow through the plain Flow interface, passing the caller's continuation straight
 * through to the state flow's collect.
 */
package com.solvivo.paymentlinks.analytics;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

public final class StateFlowWrapper implements Flow {

    public final StateFlow stateFlow;

    public StateFlowWrapper(StateFlow stateFlow) {
        this.stateFlow = stateFlow;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // Collect the wrapped state flow through a collector that forwards to the given one
        Object result = stateFlow.collect(new DelegatingCollector(collector), continuation);
        // The suspension marker must be returned unchanged so the caller resumes later; any other
        // result is reported as Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
