/*
 * Runs order polling off the caller's thread. Each call launches one coroutine on the IO
 * dispatcher, and that coroutine runs an OrderStatusChecker for the session, which reports through
 * the callbacks it is given.
 */
package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.checkout.OrderSuccessCallback
import com.solvivo.paymentlinks.checkout.PurchaseErrorHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Polls the order of a checkout session in the background.
 */
internal object SessionService {
    /**
     * A SupervisorJob stops one failed poll from cancelling the scope or the other polls still
     * running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun checkOrderStatus(
        session: String,
        purchaseId: String,
        customerId: String,
        onSuccess: OrderSuccessCallback,
        onFail: PurchaseErrorHandler
    ) {
        scope.launch {
            // purchaseId is passed as orderId, and customerId as playerId.
            OrderStatusChecker(
                orderId = purchaseId,
                playerId = customerId,
                sessionId = session,
                onFailure = onFail,
                onSuccess = onSuccess
            ).checkOrderStatus()
        }
    }
}
