package com.solvivo.paymentlinks.plugins

import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver

import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.checkout.CheckoutController
import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.deeplink.DeeplinkOrderResponse
import com.solvivo.paymentlinks.models.OrderResponseDTO
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.models.ProductDTO

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

abstract class ICheckoutPlugin {

    companion object {
        const val TAG = "ICheckoutPlugin"

        const val DEEPLINK_RESPONSE_STATUS = "status"
        const val DEEPLINK_RESPONSE_STATUS_SUCCESS = "success"
        const val DEEPLINK_RESPONSE_STATUS_CANCEL = "cancel"
        const val DEEPLINK_RESPONSE_STATUS_FAIL = "fail"
    }

    /**
     * Plugin version.
     */
    abstract val version: String

    /**
     * Plugin type.
     */
    abstract val type: String

    /**
     * Instance of lifecycle observer that is used to give the plugin lifecycle awareness.
     */
    abstract val lifecycleObserver: DefaultLifecycleObserver

    /**
     * callback to get plugin tasks events
     */
    lateinit var callback: ICheckoutPluginCallback

    /**
     * Order information parsed from the deeplink.
     */
    var deeplinkResponse: DeeplinkOrderResponse? = null

    /**
     * Determine if the plugin is compatible or not.
     *
     * @param context The context.
     * @return Indicator for whether this ICheckoutPlugin is compatible or not.
     */
    abstract fun isCompatible(context: Context): Boolean

    /**
     * Customized behavior for opening checkout using the plugin.
     *
     * @param parent Instance of CheckoutActivity object.
     * @param params Checkout parameters.
     */
    abstract fun openCheckout(parent: CheckoutActivity, params: Bundle)

    /**
     * Parses the deeplink data into the order response.
     *
     * @param data The deeplink data.
     */
    open fun onDeepLinkReceived(data: Uri) {
        log(TAG, "onDeepLinkReceived(): $data")
        val status = data.getQueryParameter("status")
        val order = try {
            val products = Json.decodeFromString(
                ListSerializer(ProductDTO.serializer()),
                data.getQueryParameter("products") ?: ""
            )
            val purchaseId = data.getQueryParameter("purchaseId")
            OrderResponseModel(
                OrderResponseDTO(
                    data.getQueryParameter("date"),
                    data.getQueryParameter("sessionId"),
                    data.getQueryParameter("bundleName"),
                    data.getQueryParameter("bundleId"),
                    data.getQueryParameter("bundleSKU"),
                    products,
                    data.getQueryParameter("totalSum")?.toDouble(),
                    data.getQueryParameter("totalSumCurrency"),
                    data.getQueryParameter("userId"),
                    data.getQueryParameter("userCountry"),
                    data.getQueryParameter("paymentMethodName"),
                    data.getQueryParameter("orderId")
                ),
                purchaseId
            )
        } catch (e: Exception) {
            if (CheckoutController.instance != null) {
                Logger.log(4, "Uri.toOrderResponseModel()", e.message.toString())
            }
            null
        }
        if (status
                .isNullOrEmpty() || order == null
        ) {
            log(TAG, "onDeepLinkReceived(): Invalid data")
        } else {
            val response = DeeplinkOrderResponse(status, order)
            deeplinkResponse = response
            log(TAG, "onDeepLinkReceived(): data parsed - $response")
        }
    }

    /**
     * Registers a **callback** to this plugin.
     */
    fun register(callback: ICheckoutPluginCallback) {
        this.callback = callback
        log(
            TAG,
            "register()"
        )
    }

    /**
     * Launches this plugin.
     */
    fun launch(parent: CheckoutActivity, params: Bundle) {
        log(
            TAG,
            "launch(): Setting lifecycle observer (state - ${parent.lifecycle.currentState})"
        )
        deeplinkResponse = null
        parent.lifecycle.addObserver(lifecycleObserver)
        openCheckout(parent, params)
    }

    fun log(
        tag: String,
        message: String
    ) {
        callback.onLogEvent("$tag(v${this.version})", message)
    }
}
