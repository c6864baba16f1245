/*
 * Launches a hosted checkout and reports its outcome to the app. openCheckout checks the purchase
 * id and URL against boot-config regex patterns and confirms that a compatible plugin exists for
 * the configured browser mode. It then builds the launch URL and starts CheckoutActivity from
 * prevContext. Outcomes reach checkoutCallback through handleCheckoutError, handleCheckoutSuccess
 * and the callbacks passed to SessionService by validateOrder, which reuse the session and
 * purchase id stored by openCheckout. prevContext, errorMessages and checkoutCallback are
 * lateinit, so they must be assigned before any method that reads them.
 */
package com.solvivo.paymentlinks.checkout

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.analytics.hasCheckoutService
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.BrowserMode
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import com.solvivo.paymentlinks.services.BootService
import com.solvivo.paymentlinks.services.SessionService

class CheckoutController {

    companion object {
        @Volatile
        @JvmField
        var instance: CheckoutController? = null

        /**
         * Reads prevContext.packageName, so prevContext must already be assigned or lateinit
         * access throws.
         */
        internal fun initBoot(checkoutController: CheckoutController) {
            val bootSuccessCallback = BootSuccessCallback(checkoutController)
            val bootFailureCallback = BootFailureCallback(checkoutController)
            BootService.initBoot(
                checkoutController.prevContext.packageName,
                bootSuccessCallback,
                bootFailureCallback
            )
        }
    }

    lateinit var errorMessages: ErrorMessages
    lateinit var prevContext: Context
    lateinit var currentSession: String
    lateinit var currentPurchaseId: String
    lateinit var checkoutCallback: ICheckoutPurchase

    /**
     * Set by openSubscriptionManager and consumed by validateOrder, which then skips one
     * order-status check.
     */
    var browserActivityOpened: Boolean = false
    /**
     * Set true just before a status request; in this class it is cleared only on the
     * browserActivityOpened path of validateOrder.
     */
    var validationInProgress: Boolean = false

    val plugins: MutableList<ICheckoutPlugin> = mutableListOf()
    val pluginCallback = PluginCallbackHandler()
    /**
     * Returns the types of every registered plugin in order, with no de-duplication, so
     * registering the same plugin twice lists its type twice.
     */
    fun registerPlugin(plugin: ICheckoutPlugin): List<String> {
        if (instance == null)
            throw NotInitializedException("Cannot register plugins before SDK init", NullPointerException())
        plugin.register(pluginCallback)
        plugins.add(plugin)
        return plugins.map { it.type }
    }

    fun setBrowserMode(newMode: String): String {
        val bootResponse = ConfigManager.bootResponse
            ?: throw NotInitializedException("Cannot set browser mode before init", NullPointerException())
        // When the server overrides presentation, the requested mode is ignored and the current
        // one is returned.
        if (bootResponse.settings.presentation.overrideConfig) {
            return bootResponse.settings.presentation.browserMode
        }

        // cct and twa share the chrome tab plugin; for example, "twa" with only the webview plugin
        // registered gives false and leaves the mode unchanged.
        val isSupported = when (newMode) {
            "cct", "twa" -> plugins.any { it.type == "plugin_checkout_chrome_tab" }
            "external" -> plugins.any { it.type == "plugin_checkout_external" }
            "webview" -> plugins.any { it.type == "plugin_checkout_webview" }
            else -> false
        }
        Logger.log(4, "CheckoutController.isBrowserModeSupported", "${newMode} supported: ${isSupported}")
        if (!isSupported) {
            return bootResponse.settings.presentation.browserMode
        }

        // Nested copy calls replace only browserMode and keep every other settings value.
        val newBootResponse = bootResponse.copy(
            settings = bootResponse.settings.copy(
                presentation = bootResponse.settings.presentation.copy(browserMode = newMode),
            ),
        )
        // Also refreshes the boot log settings from the new response.
        ConfigManager.setBootResponse(newBootResponse)

        return newMode
    }

    fun openCheckout(purchaseId: String, parsedUrl: String, validateParsedUrl: Boolean) {
        Logger.log(4, "CheckoutController.openCheckout", "Opening Checkout [$purchaseId, $parsedUrl, $validateParsedUrl]")

        if (validateParsedUrl) {
            // A missing or empty pattern list falls back to the default, and the URL passes if any
            // pattern matches anywhere in it, not only the whole string; with the default, "abc#x"
            // passes and "abc" fails.
            val parsedUrlValidation =
                ConfigManager.bootResponse?.validations?.parsedUrl?.takeIf { it.isNotEmpty() }
                    ?: listOf("\\S+#") // Default pattern.
            if (parsedUrlValidation.map { Regex(it) }
                    .none { it.containsMatchIn(parsedUrl) }) {
                handleCheckoutError(ErrorCode.INVALID_ARGUMENT_PARSED_URL, null, false)
                return
            }
        }

        // The default pattern only needs one non-whitespace character, so "" or "   " is rejected.
        val purchaseIdValidation =
            ConfigManager.bootResponse?.validations?.purchaseId?.takeIf { it.isNotEmpty() }
                ?: listOf("\\S+") // Default pattern.
        if (purchaseIdValidation.map { Regex(it) }
                .none { it.containsMatchIn(purchaseId) }) {
            handleCheckoutError(ErrorCode.INVALID_ARGUMENT_PURCHASE_ID, null, false)
            return
        }

        // checkCapabilities can throw TypeNotPresentException instead of returning false when a
        // plugin is registered and the browser mode is unknown.
        if (!checkCapabilities()) {
            handleCheckoutError(ErrorCode.BROWSER_DISABLED_OR_NOT_AVAILABLE, null, false)
            return
        }

        val parsedUrlObj = Uri.parse(parsedUrl)
        // Takes the URI path without its leading slash and cuts it at '#', so a path "/abc123"
        // gives session "abc123"; null only when the parsed URI has no path.
        val session = parsedUrlObj.path?.removePrefix("/")?.substringBefore('#')
        if (session == null) {
            handleCheckoutError(ErrorCode.INVALID_ARGUMENT_PARSED_URL, null, false)
            return
        }
        currentSession = session
        currentPurchaseId = purchaseId

        val browserMode =
            ConfigManager.bootResponse?.settings?.presentation?.browserMode ?: ""
        // when(true) takes the first branch whose condition is true, so the wrapper setting
        // outranks web view mode, and every other mode falls through to the redirect branch.
        val uri = when (true) {
            // Null config values are interpolated as the literal text "null" in this URL.
            ConfigManager.bootResponse?.settings?.presentation?.useCheckoutWrapper ?: false -> "${ConfigManager.bootResponse?.paths?.wrapperUrl}/?sessionToken=${session}&url=${parsedUrlObj.scheme}://${parsedUrlObj.authority}&checkoutToken=${ConfigManager.config?.checkoutPublicKey}&sdkV=1.5.0&identifier=${
                ConfigManager.versionInfoModel.packageName.substringAfterLast(".")
            }&platform=android&browserType=$browserMode"

            // Web view mode adds the same parameters as the last branch but no redirectUrl.
            ConfigManager.isWebViewMode() -> parsedUrlObj
                .buildUpon()
                .appendQueryParameter("cot", ConfigManager.config?.checkoutPublicKey)
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("browserType", browserMode)
                .build().toString()

            else -> parsedUrlObj
                .buildUpon()
                .appendQueryParameter("cot", ConfigManager.config?.checkoutPublicKey)
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("browserType", browserMode)
                .appendQueryParameter(
                    "redirectUrl",
                    "acnative-${
                        ConfigManager.versionInfoModel.packageName.substringAfterLast(".")
                    }://action"
                )
                .build().toString()
        }

        // REORDER_TO_FRONT brings an existing CheckoutActivity in the task to the front instead of
        // stacking another one.
        val intent = Intent(prevContext, CheckoutActivity::class.java).apply {
            putExtra("url_key", uri)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }

        Logger.log(4, "CheckoutController.openCheckout", "Opening CheckoutActivity, URL: $uri")
        prevContext.startActivity(intent)
    }

    fun openSubscriptionManager(url: String) {
        Logger.log(4, "CheckoutController.openSubscriptionManager", "Opening CheckoutActivity with URL: $url")

        val intent = Intent(prevContext, CheckoutActivity::class.java).apply {
            putExtra("url_key", url)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }

        // Marks the browser as opened so that the next validateOrder call returns without querying
        // order status.
        browserActivityOpened = true

        Logger.log(4, "CheckoutController.openSubscriptionManager", "Opening browser activity")
        prevContext.startActivity(intent)
    }

    fun setCheckoutServiceMode(isEnabled: Boolean): Boolean {
        Logger.log(4, "CheckoutController.setCheckoutServiceMode", "isEnabled: $isEnabled")

        // Enabled only when the context reports the checkout service and the caller asks for it.
        val checkoutSDKEnabled = prevContext.hasCheckoutService() && isEnabled

        ConfigManager.isCheckoutServiceEnabled = checkoutSDKEnabled

        Logger.log(4, "CheckoutController.setCheckoutServiceMode", "CheckoutService set: $checkoutSDKEnabled")

        return checkoutSDKEnabled
    }

    /**
     * Get the required plugin of the current environment.
     */
    private fun requiredPluginType(): String {
        // The order of checks matters: "external" is matched before isWebViewMode, so it wins even
        // when web view mode is also reported.
        if (instance == null)
            throw NotInitializedException("Cannot get browser mode before SDK init", NullPointerException())
        val browserMode = ConfigManager.bootResponse?.settings?.presentation?.browserMode

        return when {
            browserMode == "external" -> "plugin_checkout_external"
            ConfigManager.isWebViewMode() -> "plugin_checkout_webview"
            browserMode == "cct" || browserMode == "twa" -> "plugin_checkout_chrome_tab"
            else -> throw TypeNotPresentException(
                BrowserMode::class.java.name,
                Throwable("Unknown browserMode: $browserMode")
            )
        }
    }

    fun checkCapabilities(): Boolean {
        Logger.log(4, "CheckoutController.checkCapabilities", "Checking capabilities")
        // requiredPluginType runs inside the lambda for each plugin, so an empty plugin list
        // returns false without ever reaching its exception.
        val requiredPlugin = plugins.firstOrNull { it.type == requiredPluginType() }
        val isPluginProvided = requiredPlugin?.isCompatible(context = prevContext) ?: false
        Logger.log(4, "CheckoutController.isPluginCompatible", "${ConfigManager.bootResponse?.settings?.presentation?.browserMode}: $isPluginProvided")
        return isPluginProvided
    }

    fun findPluginByType(pluginType: String): ICheckoutPlugin? {
        return plugins.firstOrNull { it.type == pluginType}
    }

    fun handleCheckoutError(
        errorCode: ErrorCode,
        additionalData: String? = null,
        returnToPrevContext: Boolean
    ) {
        // Falls back to the UNKNOWN_ERROR text; if that entry is also absent, !! throws
        // NullPointerException.
        var message =
            errorMessages.messages[errorCode] ?: errorMessages.messages[ErrorCode.UNKNOWN_ERROR]!!
        var error = ErrorMessage(errorCode.code, message, null)

        AnalyticHandler.sendEvent(
            "CHECKOUT_SDK_ERROR",
            "CHECKOUT_SDK_OPEN_CHECKOUT",
            error.code,
            error.message
        )
        Logger.log(2, "CheckoutController.handleCheckoutError", "An error occur: ${errorCode.name} - (${errorCode.code})")

        // Repeats the same lookup, so the callback gets the same text that was sent to analytics,
        // now paired with additionalData.
        message =
            errorMessages.messages[errorCode] ?: errorMessages.messages[ErrorCode.UNKNOWN_ERROR]!!
        checkoutCallback.onPurchaseFailed(ErrorMessage(errorCode.code, message, additionalData))

        // Clears the session and relaunches the previous context's own class with
        // REORDER_TO_FRONT, bringing that activity forward.
        if (returnToPrevContext) {
            Logger.log(4, "CheckoutController.returnToPreviousActivity", "Launching previous activity")
            currentSession = ""

            Intent(prevContext, prevContext.javaClass).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }.also {
                prevContext.startActivity(it)
            }
        }
    }

    fun handleCheckoutSuccess(order: OrderResponseModel) {
        AnalyticHandler.sendEvent(
            "CHECKOUT_SDK_OPEN_CHECKOUT",
            "Purchase Success"
        )
        Logger.log(4, "CheckoutController.handleCheckoutSuccess", "orderResponse: $order")
        checkoutCallback.onPurchaseSuccess(order)
    }

    fun validateOrder(isOrderCanceled: Boolean) {
        Logger.log(4, "CheckoutController.validateOrder", "Validating..")
        // Ignores repeat calls while a status request is outstanding.
        if (validationInProgress) {
            return
        }
        if (browserActivityOpened) {
            browserActivityOpened = false
            validationInProgress = false
            return
        }
        validationInProgress = true

        // currentSession and currentPurchaseId are lateinit, so calling this before openCheckout
        // has assigned them throws. The success and failure handlers receive this controller to
        // report the result.
        SessionService.checkOrderStatus(
            currentSession,
            currentPurchaseId,
            ConfigManager.customerId,
            onSuccess = OrderSuccessCallback(this, currentPurchaseId),
            onFail = PurchaseErrorHandler(this, currentSession, isOrderCanceled)
        )
    }
}
