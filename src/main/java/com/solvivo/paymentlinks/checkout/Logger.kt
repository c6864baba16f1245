/*
 * Builds a JSON log record from device, SDK and config details and, when the configured boot log
 * severity admits it, POSTs it to the boot log URL on a background coroutine. Logging does nothing
 * until CheckoutController.instance is set, and sessionId, renewed by setSessionId, ties the
 * records of one session together. The shared scope uses a SupervisorJob, so one failed upload
 * does not cancel the others.
 */
package com.solvivo.paymentlinks.checkout

import android.util.Log
import com.solvivo.paymentlinks.analytics.LogContext
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.DeviceLogModel
import com.solvivo.paymentlinks.models.EventLogModel
import com.solvivo.paymentlinks.models.LogModel
import com.solvivo.paymentlinks.models.SdkLogModel
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal object Logger {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var sessionId = ""

    /** Starts a new trace id for the logs and events that follow. */
    fun setSessionId() {
        sessionId = UUID.randomUUID().toString()
    }

    fun log(severity: Int, tag:String, message: String) {
        // Records made before the SDK finishes initializing are dropped, not queued.
        if (CheckoutController.instance == null) return
        val date = LogContext.isoDate()
        val eventLogModel = EventLogModel(severity, tag, message, date, LogContext.timestamp())
        val deviceLogModel = DeviceLogModel(
            Locale.getDefault().toString(), ConfigManager.deviceInfoModel.screenInfoModel.screenInfo,
            ConfigManager.deviceInfoModel.deviceId, ConfigManager.deviceInfoModel.deviceModel,
            ConfigManager.deviceInfoModel.deviceManufacturer)
        val packageName = ConfigManager.versionInfoModel.packageName
        val sdkLogModel = SdkLogModel(ConfigManager.config?.environment.toString(), "Android",
            packageName, "1.5.0", ConfigManager.platformIntegrationVersion)
        val logModel = LogModel("log", sessionId,
            deviceLogModel, sdkLogModel, eventLogModel, ConfigManager.customerId)
        // Encoded and printed in debug before the severity filter, so the verbose log also shows
        // records that are never uploaded.
        val jsonString: String = Json.encodeToString(logModel)
        if(ConfigManager.isDebugEnabled)
        {
            Log.v("AC_Logger", jsonString)
        }

        // Lower numbers are more severe: with bootLog severity "warn" (3), severities 1 to 3 are
        // sent and 4 is dropped; an unrecognized setting gives 0 and drops everything.
        if(severityLevel()<severity || severityLevel() == 0)
        {
            return
        }

        // Without a log URL nothing is sent.
        if(ConfigManager.bootLog.logUrl.isNotEmpty())
        {
            scope.launch {
                withContext(Dispatchers.IO) {
                    var urlConnection: HttpURLConnection? = null
                    try {
                        val url: URL = URL(ConfigManager.bootLog.logUrl)
                        urlConnection =
                            url.openConnection() as HttpURLConnection
                        urlConnection.requestMethod = "POST"
                        urlConnection.setRequestProperty("Content-Type", "application/json")
                        urlConnection.doOutput = true

                        // The body is written and the stream closed before responseCode is read.
                        OutputStreamWriter(urlConnection.outputStream).use { osw ->
                            osw.write(jsonString)
                            osw.flush()
                        }

                        // Read the response
                        val responseCode = urlConnection.responseCode
                        // Only 200 counts as success; any other code, even another 2xx, is
                        // reported as an error.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            val responseMessage = urlConnection.responseMessage
                            Log.v("AC_Logger", "Error sending log: $responseMessage")
                        }

                    } catch (e: Exception) {
                        // Upload failures are printed and swallowed, so they never reach the
                        // caller.
                        e.printStackTrace()
                    } finally {
                        // Runs on every path once a connection was opened.
                        urlConnection?.disconnect()
                    }
                }
            }
        }
    }
    /**
     * Maps the severity name, case-insensitively, to 1 (fatal) through 4 (info), or 0 for anything
     * else.
     */
    fun severityLevel(): Int {
        return when (ConfigManager.bootLog.severity.lowercase()) {
            "fatal" -> 1
            "error" -> 2
            "warn" -> 3
            "info" -> 4
            else -> 0
        }
    }
}
