package com.solvivo.paymentlinks

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.solvivo.paymentlinks.analytics.hasCheckoutService
import com.solvivo.paymentlinks.checkout.CheckoutBinder
import com.solvivo.paymentlinks.checkout.CheckoutController
import com.solvivo.paymentlinks.checkout.CheckoutLifecycle
import com.solvivo.paymentlinks.checkout.CheckoutServiceConnection
import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode

/**
 * Activity responsible for handling the checkout flow, including plugin launch
 * and deep link interception for the Solvivo payment system.
 *
 * This activity manages the lifecycle of the checkout process and handles deep link
 * navigation back to the host application after payment completion or cancellation.
 */
class CheckoutActivity : ComponentActivity() {

    /**
     * Called when the activity is first created.
     *
     * Sets up transparent activity appearance and immersive mode, then launches the checkout
     * plugin if a URL is provided, or forwards the deep link if one is detected.
     *
     * @param savedInstanceState If the activity is being re-initialized after being shut down,
     *                          this Bundle contains the most recent data supplied to onSaveInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a controller there is nothing to launch or forward to. The else branch,
        // including handleIntent, is skipped and the activity closes.
        if (CheckoutController.instance == null)
            this.finish()
        else {
            // Set through BridgeAPI.setPortraitOrientationLock.
            if (ConfigManager.isPortraitLockEnabled)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            // Set transparent activity background
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Make the status bar transparent
            window.statusBarColor = Color.TRANSPARENT
            WindowCompat.setDecorFitsSystemWindows(window, true)

            // Adjust for immersive mode
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
            // Status and navigation bars are hidden. A swipe brings them back only transiently.
            windowInsetsController.apply {
                hide(WindowInsetsCompat.Type.statusBars())
                hide(WindowInsetsCompat.Type.navigationBars())
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }

            Logger.log(4, "CheckoutActivity.onCreate", "Browser activity created")
            // Only the starting intent goes through handleIntent. Intents delivered later arrive
            // in onNewIntent.
            handleIntent(this.intent)
        }
    }

    /**
     * Called when the activity will start interacting with the user.
     *
     * Finishes the activity if the checkout controller is not initialized.
     */
    override fun onResume() {
        super.onResume()
        // Checked again on every resume, since the controller may be gone after the activity was
        // created.
        if (CheckoutController.instance == null)
            this.finish()
    }

    /**
     * Called when the activity is being destroyed.
     *
     * Unbinds and stops the checkout service if it was started.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Non-null only when handleIntent started and bound the foreground service. Otherwise
        // there is nothing to unbind or stop.
        serviceConnection?.let { unbindService(it) }
        checkoutServiceIntent?.run {
            stopService(this)
        }
    }

    /**
     * Called when the activity receives a new intent.
     *
     * Forwards deep link data to the active checkout plugin.
     *
     * @param intent The new intent that was started for the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val data = intent?.data
        if (intent != null && data != null) {
            CheckoutController.instance?.let {
                // pluginType is set when handleIntent launched a plugin. Before that it names no
                // plugin, and the deep link goes nowhere.
                val plugin = it.findPluginByType(pluginType)
                plugin?.onDeepLinkReceived(data)
            }
        }
    }

    /**
     * Handles the incoming intent.
     *
     * Launches the checkout plugin when a URL is provided, otherwise forwards the deep link
     * data to the active plugin and finishes.
     *
     * @param intent The intent to process.
     */
    private fun handleIntent(intent: Intent) {
        //--- Data uri for deep link detection -
        val data = intent.data

        //--- URL provided via plugin -
        val url = intent.getStringExtra("url_key")

        Logger.log(4, "CheckoutActivity.handleIntent",
            "Intent handler triggered, data: $data, url: $url")

        // No data means the SDK started this activity with a URL extra. Data present means a deep
        // link is returning into the checkout.
        if (data == null && CheckoutController.instance != null) {
            // Intent was triggered from plugin
            intent.removeExtra("url_key")
            if (url != null) {
                val pluginParams = Bundle()
                pluginParams.putString("plugin_param_url", url)

                // Determine which plugin to launch based on configuration
                val browserMode = ConfigManager.bootResponse?.settings?.presentation?.browserMode

                // Order matters: "external" wins over WebView mode. Every other case uses a custom
                // tab, with the TWA flag true only for browserMode "twa".
                pluginType = when {
                    browserMode == "external" -> "plugin_checkout_external"
                    ConfigManager.isWebViewMode() -> "plugin_checkout_webview"
                    else -> {
                        pluginParams.putBoolean("plugin_param_is_twa",
                            ConfigManager.bootResponse?.settings?.presentation?.browserMode == "twa")
                        "plugin_checkout_chrome_tab"
                    }
                }

                // The foreground service runs only for browser plugins, only when service mode is
                // enabled, and only when ServiceRegistrationChecker finds the service for this
                // context.
                if (pluginType != "plugin_checkout_webview" &&
                    ConfigManager.isCheckoutServiceEnabled &&
                    this@CheckoutActivity.hasCheckoutService()) {

                    Logger.log(4, "CheckoutActivity.startCheckoutService",
                        "Starting foreground service")

                    serviceConnection = CheckoutServiceConnection(this@CheckoutActivity)

                    // Kept so onDestroy can stop the same service.
                    checkoutServiceIntent =
                        Intent(this@CheckoutActivity, CheckoutService::class.java)
                    // After startForegroundService the service must call startForeground promptly.
                    // CheckoutService does this in onStartCommand.
                    ContextCompat.startForegroundService(
                        this@CheckoutActivity, checkoutServiceIntent!!)
                    bindService(checkoutServiceIntent!!, serviceConnection!!,
                        BIND_AUTO_CREATE)
                }

                Logger.log(4, "CheckoutActivity.launchPlugin",
                    "Launching plugin - $pluginType")

                // A successful launch returns and leaves the activity open. The error below is
                // reached only when the controller or the plugin is missing.
                CheckoutController.instance?.let {
                    val plugin = it.findPluginByType(pluginType)
                    plugin?.let {
                        plugin.launch(this@CheckoutActivity, pluginParams)
                        return
                    }
                }
                CheckoutController.instance?.handleCheckoutError(
                    ErrorCode.BROWSER_COULD_NOT_BE_OPENED, null, true)
            }
            else {
                Logger.log(4, "CheckoutActivity.handleIntent",
                    "No action taken, finishing.")
                // Neither a URL nor a deep link: there is nothing to do.
                this.finish()
            }
        } else {
            // The deep link goes to the plugin chosen at launch. The activity finishes either way,
            // also when no controller exists.
            data?.run {
                CheckoutController.instance?.let {
                    val plugin = it.findPluginByType(pluginType)
                    plugin?.onDeepLinkReceived(data)
                }
            }
            this.finish()
        }
    }

    /**
     * Reference to the lifecycle.
     */
    internal val checkoutLifecycle = CheckoutLifecycle()

    /**
     * Reference to the checkout service intent.
     */
    internal var checkoutServiceIntent: Intent? = null

    /**
     * Reference to the checkout service connection for binding operations.
     */
    internal var serviceConnection: CheckoutServiceConnection? = null

    /**
     * Reference to the service binder for communication with the checkout service.
     */
    internal var binder: CheckoutBinder? = null

    /**
     * Plugin type. Empty, which no plugin has, until handleIntent launches a plugin.
     */
    private var pluginType: String = ""
}
