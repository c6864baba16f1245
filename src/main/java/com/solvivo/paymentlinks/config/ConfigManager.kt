/*
 * Keeps the checkout SDK's process-wide settings in one singleton. initialize must run before the
 * lateinit fields are read, because reading them earlier throws. It stores the config, creates the
 * network observer, reads version info, builds device info around a persistent install id and
 * starts network collection on a background coroutine. setBootResponse later stores the server
 * boot response and rebuilds bootLog from it, and isWebViewMode reads its browser mode.
 */
package com.solvivo.paymentlinks.config

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.analytics.readVersionInfo
import com.solvivo.paymentlinks.analytics.NetworkObserver
import com.solvivo.paymentlinks.analytics.NetworkObserverCollector
import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.models.BootLogModel
import com.solvivo.paymentlinks.models.BootResponseDTO
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.DeviceInfoModel
import com.solvivo.paymentlinks.models.VersionInfoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

@Keep
object ConfigManager {

    internal var isCheckoutServiceEnabled = true
    internal var config: ConfigModel? = null

    internal lateinit var networkObserver: NetworkObserver
    internal lateinit var deviceInfoModel: DeviceInfoModel
        /**
         * Only code inside ConfigManager, namely initialize, can assign this.
         */
        private set
    internal lateinit var versionInfoModel: VersionInfoModel
    internal lateinit var customerId: String
    internal lateinit var platformIntegrationVersion: String
    internal var isPortraitLockEnabled: Boolean = false
    internal var isDebugEnabled: Boolean = false

    var bootLog: BootLogModel = BootLogModel(
        logUrl = "https://bootlog.example/dev/src/app.ts",
        eventsUrl = "",
        severity = "info"
    )

    /**
     * This stays null until setBootResponse runs, so isWebViewMode returns false before then.
     */
    internal var bootResponse: BootResponseDTO? = null

    /**
     * Stores the boot response and refreshes bootLog from it.
     */
    fun setBootResponse(response: BootResponseDTO) {
        bootResponse = response

        // The positional arguments follow the constructor order used by the default above: log
        // URL, events URL, severity.
        bootLog = BootLogModel(
            response.paths.logUrl,
            response.paths.eventsUrl,
            response.settings.logs.severity
        )
    }

    /**
     * A null anywhere in the chain, or any mode other than "webview", gives false.
     */
    internal fun isWebViewMode(): Boolean =
        bootResponse?.settings?.presentation?.browserMode == "webview"

    /**
     * Initialize the ConfigManager with the application context and plugin config model
     */
    internal fun initialize(
        context: Context,
        config: ConfigModel,
        customerId: String,
        platformIntegrationVersion: String,
    ) {
        this.config = config
        networkObserver = NetworkObserver(context)
        versionInfoModel = context.readVersionInfo()

        val sharedPrefs = context.getSharedPreferences("ac_app_prefs", Context.MODE_PRIVATE)
        val playerId = sharedPrefs.getString("ac_player_guid", null)

        // The id is created once and reused on later runs, and an empty stored value is replaced
        // just like a missing one.
        val newPlayerId = if (playerId.isNullOrEmpty()) {
            val newId = UUID.randomUUID().toString()
            // apply writes to disk asynchronously, but the in-memory preferences already return
            // the new id.
            sharedPrefs.edit().putString("ac_player_guid", newId).apply()
            newId
        } else {
            playerId
        }

        // platformVersion holds the API level as text, for example "34".
        deviceInfoModel = DeviceInfoModel(
            deviceId = newPlayerId,
            deviceModel = Build.MODEL,
            deviceManufacturer = Build.MANUFACTURER,
            platform = "android",
            platformVersion = Build.VERSION.SDK_INT.toString(),
            screenInfoModel = context.toScreenInfo()
        )

        this.customerId = customerId
        this.platformIntegrationVersion = platformIntegrationVersion

        // Init Analytic handler
        AnalyticHandler
        // The collector runs on the Default dispatcher, so initialize() returns without waiting
        // for it.
        CoroutineScope(Dispatchers.Default).launch {
            NetworkObserverCollector().collect()
        }

        // This is logged only after every field above has been assigned.
        Logger.log(
            Log.INFO, "ConfigManager.initialize", "Configuration Initialized"
        )
    }

}
