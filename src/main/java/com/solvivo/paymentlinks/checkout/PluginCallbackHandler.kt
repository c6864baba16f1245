/*
 * Receives results from a checkout plugin and forwards them to the current CheckoutController
 * instance; every callback does nothing when no instance exists. A finished task either ends the
 * checkout from the deeplink status or falls back to order validation. Errors go to
 * handleCheckoutError, and analytics and log events pass on to AnalyticHandler and Logger.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.deeplink.DeeplinkOrderResponse
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import com.solvivo.paymentlinks.plugins.ICheckoutPluginCallback

class PluginCallbackHandler : ICheckoutPluginCallback {

    override fun onCheckoutPluginTaskFinished(plugin: ICheckoutPlugin, deeplinkOrderResponse: DeeplinkOrderResponse?) {
        CheckoutController.instance?.let {
            Logger.log(
                4,
                "CheckoutController",
                "onPluginTaskCompleted(): deeplink response - $deeplinkOrderResponse"
            )
            // The deeplink status is acted on only when its customer id matches ConfigManager's
            // customer id and its session token matches the controller's current session.
            if (deeplinkOrderResponse != null &&
                deeplinkOrderResponse.orderResponseModel.customerId.contentEquals(ConfigManager.customerId) &&
                deeplinkOrderResponse.orderResponseModel.sessionToken.contentEquals(it.currentSession)) {
                // Any status other than these three strings does nothing here.
                when (deeplinkOrderResponse.status) {
                    "success" -> it.handleCheckoutSuccess(deeplinkOrderResponse.orderResponseModel)
                    "cancel" -> it.handleCheckoutError(ErrorCode.PURCHASE_CANCELED, null, false)
                    "fail" -> it.handleCheckoutError(ErrorCode.PURCHASE_FAILED, null, false)
                }
            } else {
                // validateOrder gets true when no deeplink response arrived, and false when one
                // arrived but failed the id or session check.
                it.validateOrder(deeplinkOrderResponse == null)
            }
        }

    }

    override fun onError(errorCode: ErrorCode, msg: String?, showError: Boolean) {
        CheckoutController.instance?.handleCheckoutError(errorCode, msg, showError)
    }

    override fun onAnalyticEvent(name: String, message: String, value: Int, page: String?) {
        CheckoutController.instance?.let {
            AnalyticHandler.sendEvent(name, message, value, page)
        }
    }

    override fun onLogEvent(tag: String, message: String) {
        CheckoutController.instance?.let {
            Logger.log(4, tag, message)
        }
    }
}
