package com.solvivo.paymentlinks.plugins

import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.deeplink.DeeplinkOrderResponse

interface ICheckoutPluginCallback {

    /**
     * Callback function to get plugin tasks finished events.
     *
     * @param plugin instance of CheckoutPlugin object.
     * @param response specific order response for deep link.
     */
    fun onCheckoutPluginTaskFinished(
        plugin: ICheckoutPlugin,
        response: DeeplinkOrderResponse?
    )

    /**
     * Callback function to get plugin errors events.
     *
     * @param errorCode Error enum code [ErrorCode].
     * @param data Error description
     * @param returnToActivity whether to return to the activity.
     */
    fun onError(
        errorCode: ErrorCode,
        data: String?,
        returnToActivity: Boolean
    )

    /**
     * Callback function to get plugin log events.
     *
     * @param tag Unique identifier.
     * @param message Any string data needed to be recorded in logs.
     */
    fun onLogEvent(
        tag: String,
        message: String
    )

    /**
     * Callback function to get plugin analytic events.
     *
     * @param name The event name
     * @param message Any string data needed to be recorded in logs.
     * @param errorCode Error code
     * @param metadata Optional metadata
     */
    fun onAnalyticEvent(
        name: String,
        message: String,
        errorCode: Int,
        metadata: String?
    )
}
