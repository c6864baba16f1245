/*
 * Sends one already-encoded JSON string through HttpURLConnection, taking the URL from
 * ConfigManager's boot log and the token header from its config. Exceptions are printed rather
 * than thrown, so callers learn nothing about failure.
 */
package com.solvivo.paymentlinks.analytics

import android.util.Log

import com.solvivo.paymentlinks.config.ConfigManager

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/** POSTs a single serialized event to the configured events URL. */
class EventPostAction(private val payload: String) {
    suspend operator fun invoke() {
        var connection: HttpURLConnection? = null
        try {
            connection =
                URL(ConfigManager.bootLog.eventsUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            // A missing config gives an empty token header instead of stopping the request.
            connection.setRequestProperty("X-Checkout-Token", ConfigManager.config?.checkoutPublicKey ?: "")
            connection.doOutput = true

            OutputStreamWriter(connection.outputStream).use { outputStreamWriter ->
                outputStreamWriter.write(payload)
                outputStreamWriter.flush()
            }

            // Reading responseCode completes the exchange; only 200 counts as success, so other
            // 2xx codes are also logged as errors.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.v("AnalyticHandler", "Error sending analytic event: ${connection.responseMessage}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
    }
}
