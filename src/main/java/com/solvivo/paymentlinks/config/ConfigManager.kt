package com.solvivo.paymentlinks.config

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.analytics.AppVersionReader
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

    internal var isEnabled = true
    internal var config: ConfigModel? = null

    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before initialize()
     * has set them.
     */
    internal lateinit var storage: NetworkObserver
    internal lateinit var deviceInfoModel: DeviceInfoModel
        private set
    internal lateinit var versionInfo: VersionInfoModel
    internal lateinit var customerId: String
    internal lateinit var platformIntegrationVersion: String
    internal var isPaused: Boolean = false
    internal var isInitialized: Boolean = false

    var bootLog: BootLogModel = BootLogModel(
        sourceUrl = "https://bootlog.example/dev/src/app.ts",
        orderDetails = "",
        level = "info"
    )

    internal var bootResponse: BootResponseDTO? = null

    /**
     * True only for browserMode "webview"; a null bootResponse or any missing nested level gives
     * false.
     */
    internal val isWebViewMode: Boolean
        get() = bootResponse?.settings?.presentation?.browserMode == "webview"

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
        storage = NetworkObserver(context)
        val versionInfo = AppVersionReader.readVersionInfo(context)
        this.versionInfo = versionInfo

        val screenInfo = context.toScreenInfo()

        val sharedPrefs = context.getSharedPreferences("ac_app_prefs", Context.MODE_PRIVATE)
        val playerId = sharedPrefs.getString("ac_player_guid", null)

        // The player id is kept in private prefs so it survives restarts; a missing or empty
        // stored value is replaced with a fresh UUID, written with apply() in the background.
        val newPlayerId = if (playerId.isNullOrEmpty()) {
            val newId = UUID.randomUUID().toString()
            sharedPrefs.edit().putString("ac_player_guid", newId).apply()
            newId
        } else {
            playerId
        }

        deviceInfoModel = DeviceInfoModel(
            playerId = newPlayerId,
            model = Build.MODEL,
            manufacturer = Build.MANUFACTURER,
            platform = "android",
            osVersion = Build.VERSION.SDK_INT.toString(),
            screenInfo = context.toScreenInfo()
        )

        this.customerId = customerId
        this.platformIntegrationVersion = platformIntegrationVersion

        // Init Analytic handler
        AnalyticHandler
        // The collector is built on the Default dispatcher, so initialize() returns without
        // waiting for it.
        CoroutineScope(Dispatchers.Default).launch {
            NetworkObserverCollector()
        }

        // Reached only after every lateinit field above has been assigned.
        Logger.log(
            Log.INFO, "ConfigManager.initialize", "Configuration Initialized"
        )
    }

}
