/*
 * Polls the order-status endpoint for one order, player and session until the order reaches a
 * final state or a time limit runs out, then reports the result through the failure or success
 * callback. The time limit, poll interval and retry limit come from the boot configuration, with
 * defaults used when it has none. Each response's "state" field decides whether polling stops and
 * which error code or order response is passed on. Network errors are retried, but malformed
 * responses and the timeout end polling.
 */
package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.checkout.OrderSuccessCallback
import com.solvivo.paymentlinks.checkout.PurchaseErrorHandler
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.mappers.parseOrderResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the identifiers that build the status URL and the two callbacks that receive the outcome.
 */
class OrderStatusChecker(
    private val orderId: String,
    private val playerId: String,
    private val sessionId: String,
    private val onFailure: PurchaseErrorHandler,
    private val onSuccess: OrderSuccessCallback,
) {
    suspend fun checkOrderStatus() {

        // All three are in milliseconds or counts. With the defaults, polling every 400 ms inside
        // 90000 ms allows at most about 225 polls, fewer once request time is added.
        val timeout = ConfigManager.bootResponse?.settings?.network?.orderValidation?.timeout ?: 90000
        val rate = ConfigManager.bootResponse?.settings?.network?.orderValidation?.rate ?: 400
        val maxRetries = ConfigManager.bootResponse?.settings?.network?.orderValidation?.retry ?: 6

        val baseUrl = ConfigManager.bootResponse?.paths?.baseUrl
        val getOrderPath = ConfigManager.bootResponse?.paths?.getOrderPath

        // Builds a path of the form base + order path +
        // "/{orderId}/player/{playerId}/session/{sessionId}".
        val orderStatusUrl = baseUrl + getOrderPath + "/" + orderId + "/player/" + playerId + "/session/" + sessionId
        var finished = false
        var retryCount = 0

        Logger.log(4, "SessionService.checkOrderStatus", "Timeout: $timeout, Rate: $rate, URL: $orderStatusUrl")
        try {
            Logger.log(4, "SessionService.checkOrderStatus", "Polling...")
            // When the limit expires, withTimeout cancels the loop and throws
            // TimeoutCancellationException, which the outer catch turns into PURCHASE_TIMEOUT.
            withTimeout(timeout.toLong()) {
                while (!finished) {
                    try {
                        val result = HttpRequests.getUrlContent(orderStatusUrl)
                        // Throws JSONException on a body that is not a JSON object or has no
                        // "state", and the handler below rethrows it.
                        val jsonResult = JSONObject(result)
                        val state = jsonResult.getString("state")

                        Logger.log(4, "SessionService.checkOrderStatus", "Checking Order State: $state")

                        when (state) {
                            "created" -> {
                                finished = true
                                onFailure(ErrorCode.PURCHASE_CANCELED)
                            }

                            "payment_pending" -> {
                                // Only "payment_pending" responses are counted, so
                                // "charge_pending" and retried errors never use up retries. With
                                // the default of 6, the sixth pending response ends polling.
                                if (++retryCount >= maxRetries) {
                                    Logger.log(4, "SessionService.checkOrderStatus", "Max retries reached, canceling..")
                                    finished = true
                                    onFailure(ErrorCode.PURCHASE_CLOSED_AND_CANCELED)
                                }
                            }

                            "payment_canceled" -> {
                                finished = true
                                onFailure(ErrorCode.PURCHASE_ALREADY_CANCELED)
                            }

                            "charge_pending" -> {
                                // Charge is pending; we'll continue polling
                            }

                            "charge_succeed" -> {
                                finished = true
                                // The parsed order gets this checker's sessionId before it is
                                // handed to the success callback.
                                val orderResponseDTO = jsonResult.parseOrderResponse()
                                orderResponseDTO.sessionId = sessionId
                                onSuccess(orderResponseDTO)
                            }

                            "charge_failed" -> {
                                finished = true
                                onFailure(ErrorCode.PURCHASE_FAILED)
                            }

                            else -> {
                                // Any state not listed above is treated as final.
                                finished = true
                                onFailure(ErrorCode.PURCHASE_CLOSED_AND_CANCELED)
                            }
                        }

                        // The loop waits only when another poll follows, so a final state returns
                        // at once.
                        if (!finished) {
                            delay(rate.toLong())
                        }
                    } catch (ex: Exception) {
                        // Log the error; cancellation and parse errors end polling, others are retried
                        Logger.log(2, "SessionService", "Failed to get order status: ${ex.message}")
                        // The timeout must escape so withTimeout's expiry reaches the outer
                        // handler, and a JSONException ends polling with
                        // PURCHASE_CONFIRMATION_FAILED. Other exceptions, such as failed requests,
                        // fall through to the delay and are retried.
                        when (ex) {
                            is TimeoutCancellationException -> throw ex
                            is CancellationException -> throw ex
                            is JSONException -> throw ex
                        }
                        delay(rate.toLong()) // Always wait before the next attempt
                    }
                }
            }

        } catch (timeoutException: TimeoutCancellationException) {
            Logger.log(
                2,
                "SessionService.checkOrderStatus",
                "Order status request timed out... Waited for $timeout (millis)"
            )
            onFailure(ErrorCode.PURCHASE_TIMEOUT)
        } catch (exception: Exception) {
            Logger.log(2, "SessionService.checkOrderStatus", "Order status request failed.")
            onFailure(ErrorCode.PURCHASE_CONFIRMATION_FAILED)
        }
    }
}
