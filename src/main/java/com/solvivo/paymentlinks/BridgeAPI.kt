package com.solvivo.paymentlinks

import android.content.Context
import com.solvivo.paymentlinks.checkout.CheckoutController
import com.solvivo.paymentlinks.checkout.ErrorMessagesFactory
import com.solvivo.paymentlinks.checkout.InitializeFailedForwarder
import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.checkout.PricePointsFailForwarder
import com.solvivo.paymentlinks.checkout.PurchaseFailedForwarder
import com.solvivo.paymentlinks.checkout.OpenCheckoutTask
import com.solvivo.paymentlinks.checkout.OpenCheckoutWithTokenTask
import com.solvivo.paymentlinks.checkout.PricePointsTask
import com.solvivo.paymentlinks.checkout.PurchaseFailedRelay
import com.solvivo.paymentlinks.checkout.SdkInitializer
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.checkout.BridgeErrorHandler
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin

/**
 * Android SDK Bridge API for Solvivo Payment Links integration.
 *
 * This class provides the main entry point for the Solvivo Android SDK,
 * allowing Android applications to initialize the SDK and handle payment
 * checkout flows through the registered checkout plugins.
 *
 * Usage:
 * ```
 * val bridgeApi = BridgeAPI()
 * bridgeApi.init(context, configModel, customerId, callback)
 * ```
 */
class BridgeAPI {

    /**
     * Initializes the Solvivo SDK with the provided configuration (four parameters).
     *
     * Same as calling `init(context, configModel, customerId, "", callback)`.
     *
     * Example usage:
     * ```
     * bridgeApi.init(context, configModel, customerId, callback)
     * ```
     *
     * @param callback Callback interface for purchase lifecycle events and user interface actions
     * @param context Android application context used to access system services and resources
     * @param configModel Configuration object containing SDK settings, API credentials, and operation mode
     * @param customerId Unique identifier of the customer making the purchase
     */
    fun init(context: Context, configModel: ConfigModel, customerId: String, callback: ICheckoutPurchase) {
        // An empty platform integration version means no wrapper platform. getSdkVersion leaves
        // out the part in parentheses when the stored host version is empty.
        init(context, configModel, customerId, "", callback)
    }

    /**
     * Initializes the SDK with explicit [customerId] and [platformIntegrationVersion] (five parameters).
     *
     * @param platformIntegrationVersion Host platform and version when using a wrapper SDK.
     * @param callback Callback interface for purchase lifecycle events and user interface actions
     * @param context Android application context used to access system services and resources
     * @param configModel Configuration object containing SDK settings, API credentials, and operation mode
     * @param customerId Unique identifier of the customer making the purchase
     */
    fun init(
        context: Context,
        configModel: ConfigModel,
        customerId: String,
        platformIntegrationVersion: String,
        callback: ICheckoutPurchase) {
        // Stored before anything else, because openCheckout and getPricePoints read this lateinit
        // field. Calling either of them before any init throws
        // UninitializedPropertyAccessException.
        this.callback = callback

        Logger.setSessionId()
        val sdkInitializer = SdkInitializer(context, configModel, customerId, platformIntegrationVersion, callback)
        // The initializer runs under BOOT_INITIALIZATION. Its failures are handed to
        // InitializeFailedForwarder, which wraps the caller's callback.
        sdkInitializer.errorHandler(ErrorCode.BOOT_INITIALIZATION, InitializeFailedForwarder(callback), this)
    }

    /**
     * Sets the browser operation mode for the checkout flow and reports whether it was applied.
     *
     * This method allows switching between different browser modes during runtime.
     *
     * @param browserMode String identifier for the desired browser mode
     * @return Result from the checkout controller, or null if the SDK is not initialized or the change failed
     */
    fun setBrowserMode(browserMode: String) = try {
        // With no controller this returns null without trying, so the caller gets the same value
        // as when the change throws.
        CheckoutController.instance?.setBrowserMode(browserMode)
    } catch (e: Exception) {
        Logger.log(
            2, TAG, "ErrorCode: ${ErrorCode.BROWSER_TOGGLE_FAILED} " +
            "[${e.message}]\n${e.stackTraceToString()}")
        // The exception is only logged. Callers see null and cannot tell a failure apart from
        // calling before init.
        null
    }

    /**
     * Opens the payment checkout process (3 parameters).
     *
     * This method initiates the payment flow for a specific purchase using the configured browser mode.
     *
     * Example usage:
     * ```
     * bridgeApi.openCheckout(sessionToken, purchaseId, checkoutUrl)
     * ```
     *
     * @param url Checkout URL string to open
     * @param purchaseId Unique identifier for the purchase (used for transaction tracking)
     * @param sessionToken Session token of the purchase
     *
     * @see init
     * @see setBrowserMode
     */
    @Deprecated(message = "This method is deprecated and will be removed in a future SDK version\n" +
            "Use openCheckout(purchaseId: String, parsedUrl: String) instead.")
    /**
     * The argument order differs from the two-parameter overload (purchaseId comes second here).
     * Swapped strings still compile, so check call sites when switching overloads.
     */
    fun openCheckout(sessionToken: String, purchaseId: String, url: String) {
        Logger.setSessionId()

        val openCheckoutTask = OpenCheckoutWithTokenTask(
            purchaseId = purchaseId,
            url = url,
            sessionToken = sessionToken)

        // `callback` is read while the arguments are built. If init has not run, this throws
        // before the task does anything.
        openCheckoutTask.errorHandler(
            ErrorCode.PURCHASE_FAILED,
            PurchaseFailedForwarder(callback),
            this
        )
    }

    /**
     * Opens the payment checkout process (2 parameters).
     *
     * This method initiates the payment flow for a specific purchase using the configured browser mode.
     *
     * @param parsedUrl Checkout URL string to open
     * @param purchaseId Unique identifier for the purchase (used for transaction tracking)
     *
     * @see init
     * @see setBrowserMode
     */
    fun openCheckout(purchaseId: String, parsedUrl: String) {
        // No session token is passed here. Failures go through PurchaseFailedRelay rather than
        // PurchaseFailedForwarder.
        val openCheckoutTask = OpenCheckoutTask(purchaseId, parsedUrl)
        openCheckoutTask.errorHandler(ErrorCode.PURCHASE_FAILED,
            PurchaseFailedRelay(callback), this)
    }

    /**
     * Opens the subscription management page at [url] through the checkout controller.
     *
     * Example usage:
     * ```
     * bridgeApi.openSubscriptionManager(managementUrl)
     * ```
     *
     * @param url Subscription management URL to open
     *
     * @see init
     * @see setBrowserMode
     */
    fun openSubscriptionManager(url: String) {
        Logger.setSessionId()

        // Nothing is reported back to the caller. Before init this is a silent no-op, and a thrown
        // exception is only logged.
        try {
            CheckoutController.instance?.openSubscriptionManager(url)
        } catch (e: Exception) {
            Logger.log(
                2, TAG, "ErrorCode: ${ErrorCode.MANAGE_SUBSCRIPTION} " +
                        "[${e.message}]\n${e.stackTraceToString()}")
        }
    }

    /**
     * Requests the available price points.
     *
     * Failures are forwarded to the purchase callback.
     *
     * Example usage:
     * ```
     * bridgeApi.getPricePoints()
     * ```
     */
    fun getPricePoints() {
        Logger.setSessionId()

        // PricePointsTask is used without construction, so every call works on the same object.
        PricePointsTask.errorHandler(
            ErrorCode.HTTP_PRICE_POINTS_REQUEST,
            PricePointsFailForwarder(callback),
            this)
    }

    /**
     * Gets the current SDK version string, including platform integration version if set.
     *
     * Format: v1.5.0 or v1.5.0 (hostVersion) when a platform integration version was provided to [init].
     *
     * @return SDK version with optional version in parentheses, or null if not initialized.
     */
    fun getSdkVersion(): String? {
        // Null until a controller exists. Example: host version "host 2.1" gives "v1.5.0 (host
        // 2.1)", and an empty host version gives "v1.5.0".
        return CheckoutController.instance?.let {
            val libVersion = "v1.5.0"
            val hostVersion = ConfigManager.platformIntegrationVersion
            if (hostVersion != "") "$libVersion ($hostVersion)" else libVersion
        }
    }

    /**
     * Configures the checkout service for foreground operation to prevent checkout interruption.
     *
     * When enabled, the checkout operation runs as a foreground service, ensuring the checkout
     * process continues even when the app is backgrounded.
     *
     * @param isEnabled True to enable foreground service operation, false to use standard operation
     * @return Current state of the foreground service configuration
     *
     * @see setBrowserMode
     */
    fun setCheckoutServiceMode(isEnabled: Boolean): Boolean {
        try {
            var result = false
            // The first block's value is the Unit from the assignment, never null. So the elvis
            // branch runs only when there is no controller. In that case the requested value is
            // not applied and the stored flag is returned.
            CheckoutController.instance?.run {
                result = setCheckoutServiceMode(isEnabled)
            } ?: run {
                result = ConfigManager.isCheckoutServiceEnabled
            }

            return result
        }
        catch (ex: Exception) {
            Logger.log(2, TAG, "setCheckoutServiceMode(): Failed to set " +
                    "isEnabled($isEnabled). [${ex.message}]\n${ex.stackTraceToString()}")
        }

        // Reached only after an exception. The stored flag is returned, not the requested value.
        return ConfigManager.isCheckoutServiceEnabled
    }

    /**
     * Enables or disables debug logging for the SDK operations.
     *
     * This should be disabled in production builds.
     *
     * @param isDebugEnabled True to enable debug logging, false to disable logging
     * @return Current debug mode configuration state (true if debug logging is enabled)
     */
    fun setDebugMode(isDebugEnabled: Boolean): Boolean {
        // `return isDebugEnabled` inside let returns from setDebugMode itself. Before init nothing
        // is stored and the current flag comes back.
        return CheckoutController.instance?.let {
            Logger.log(4, "CheckoutController.setDebugMode",
                "Debug mode set: $isDebugEnabled")
            ConfigManager.isDebugEnabled = isDebugEnabled
            return isDebugEnabled
        } ?: ConfigManager.isDebugEnabled
    }

    /**
     * Controls the activity orientation behavior for checkout operations.
     *
     * When enabled, the checkout activity will remain in portrait mode regardless of
     * device orientation.
     *
     * @param isPortraitLockEnabled True to lock activity to portrait mode, false to allow rotation
     * @return Current state of portrait orientation lock
     */
    fun setPortraitOrientationLock(isPortraitLockEnabled: Boolean): Boolean {
        // Same pattern as setDebugMode: the flag is stored only when a controller exists,
        // otherwise the current value is returned.
        return CheckoutController.instance?.let {
            Logger.log(4, "CheckoutController.setPortraitOrientationLock",
                "Portrait lock set: $isPortraitLockEnabled")
            // CheckoutActivity.onCreate reads the flag, so a change here affects checkout activities
            // created afterwards, not one already showing.
            ConfigManager.isPortraitLockEnabled = isPortraitLockEnabled
            return isPortraitLockEnabled
        } ?: ConfigManager.isPortraitLockEnabled
    }

    /**
     * Checks the checkout capabilities through the checkout controller.
     *
     * @return Result of the capability check, or null if the SDK is not initialized or the check failed
     */
    fun checkCapabilities(): Boolean? {
        return try {
            CheckoutController.instance?.let {
                // Non-local return: with a controller, its result is returned directly. The null
                // below covers only the no-controller case.
                return it.checkCapabilities()
            }
            null
        }
        catch (ex: Exception) {
            Logger.log(2, TAG,
                "checkCapabilities(): ${ex.message}\n${ex.stackTraceToString()}")
            null
        }
    }

    /**
     * Registers a checkout plugin with the checkout controller.
     *
     * @return Result of the registration, or null if the SDK is not initialized or the registration failed
     */
    fun registerPlugin(plugin: ICheckoutPlugin): List<String>? {
        try {
            // With no controller, let is skipped and null is returned. The inner return exits
            // registerPlugin with the plugin's result.
            return CheckoutController.instance?.let {
                return it.registerPlugin(plugin)
            }
        }
        catch (ex: Exception) {
            Logger.log(2, "BridgeAPI",
                "registerPlugin(): failed to register ${plugin.type}.\n" +
                        "${ex.message}\n${ex.stackTraceToString()}")
            return null
        }
    }

    /**
     * Error messages, built on the first error.
     */
    internal val errorMessages by lazy(ErrorMessagesFactory.factory)

    /**
     * Reference to the purchase callback interface.
     */
    private lateinit var callback: ICheckoutPurchase

    /**
     * Companion object for constants
     */
    companion object {
        const val TAG = "BridgeAPI"
    }
}

/**
 * Runs this task under [errorCode], reporting any exception to [onError] through [bridge].
 */
internal fun (() -> Unit).errorHandler(errorCode: ErrorCode, onError: (ErrorMessage) -> Unit, bridge: BridgeAPI) =
    BridgeErrorHandler(this, errorCode, onError, bridge)()
