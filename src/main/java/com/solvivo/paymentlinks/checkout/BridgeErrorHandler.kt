/*
 * Runs a block and turns any Exception it throws into an ErrorMessage passed to onError, after
 * logging it and sending a CHECKOUT_SDK_ERROR analytics event. The message text is looked up by
 * errorCode in the bridge's errorMessages, with the UNKNOWN_ERROR entry as fallback. If the
 * reporting itself throws, a second handler reports UNKNOWN_ERROR instead, so the caller still
 * hears of the failure.
 */
package com.solvivo.paymentlinks.checkout

import android.util.Log
import com.solvivo.paymentlinks.BridgeAPI
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.analytics.AnalyticHandler

class BridgeErrorHandler(
    private val block: () -> Unit,
    private val errorCode:ErrorCode,
    private val onError: (ErrorMessage) -> Unit,
    private val bridge: BridgeAPI
    ) {
    operator fun invoke() {
        try {
            block()
        }
        catch (ex: Exception) {
            try {
                // Severity 2 maps to "error" in Logger.severityLevel, so this is uploaded only
                // when the boot log level is error, warn or info.
                Logger.log(2,"BridgeAPI", "ErrorCode: $errorCode [${ex.message}]\n${ex.stackTraceToString()}")
                AnalyticHandler.sendEvent(
                    "CHECKOUT_SDK_ERROR",
                    errorCode.name,
                    errorCode.code,
                    ex.message
                )
                // A code without its own text gets the UNKNOWN_ERROR text but keeps its own
                // numeric code; the !! throws when even that entry is missing, which lands in the
                // catch below.
                onError(
                    ErrorMessage(
                        errorCode.code,
                        bridge.errorMessages.messages[errorCode]
                            ?: bridge.errorMessages.messages[ErrorCode.UNKNOWN_ERROR]!!,
                        null
                    )
                )
            } catch(ex: Exception) {
                if(ConfigManager.isDebugEnabled)
                {
                    Log.e("BridgeAPI", ex.message.toString())
                }

                // Both code and text become UNKNOWN_ERROR here, whatever errorCode was.
                onError(
                    ErrorMessage(
                        ErrorCode.UNKNOWN_ERROR.code,
                        bridge.errorMessages.messages[ErrorCode.UNKNOWN_ERROR]
                            ?: bridge.errorMessages.messages[ErrorCode.UNKNOWN_ERROR]!!,
                        null
                    )
                )
            }
        }
    }
}
