/*
 * Runs the checkout network calls for boot data, price points and session cancellation. Each
 * public fetch queues its request on one background thread and hands the result to a callback on
 * that same thread, not the main thread. The price point and cancel URLs are built from
 * ConfigManager.bootResponse, so boot data has to be fetched and stored first. getUrlContent is
 * the exception: it blocks the caller and throws instead of calling back.
 */
package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.BootRequest
import com.solvivo.paymentlinks.models.BootResponseDTO
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import org.json.JSONObject

object HttpRequests {
    /**
     * A single worker means requests run strictly one after another, so a slow boot call delays
     * any cancel or price point request queued after it.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun cancelSession(sessionId: String, callback: SessionCancelCallback) {
        Logger.log(
            4,
            "HttpRequests.cancelSession",
            "Requesting session cancellation for: $sessionId"
        )

        // Without a stored boot response the call returns here and the callback is never invoked.
        val bootResponse = ConfigManager.bootResponse ?: return

        // Plain concatenation with no separator added: a baseUrl of "a/" and a cancelPath of "b"
        // give "a/b".
        val url = bootResponse.paths.baseUrl + bootResponse.paths.cancelPath

        executor.execute {
            val isCanceled = postCancelSession(url, sessionId)
            callback(isCanceled)
        }
    }

    fun fetchPricePoints(callback: PricePointsCallback) {
        Logger.log(4, "HttpRequests.getPricePoints", "Requesting price points")

        // There is no guard here. With no boot response each part renders as the text null, URL
        // parsing fails inside requestPricePoints, and the callback gets null.
        val url = "${ConfigManager.bootResponse?.paths?.baseUrl}${ConfigManager.bootResponse?.paths?.pricePointsPath}"

        executor.execute {
            val pricePoints = requestPricePoints(url)
            callback.invoke(pricePoints)
        }
    }

    fun fetchBootData(
        bootURL: String,
        bootRequest: BootRequest,
        onSuccess: BootSuccessCallback,
        onFail: BootFailureCallback
    ) {
        Logger.log(4, "HttpRequests.getBootData", "Requesting boot data")

        val params = bootRequest.toQueryString()

        val fullUrl = "$bootURL?$params"

        executor.execute {
            // requestBootData catches its own exceptions and reports them through onFail, so
            // nothing escapes into the executor.
            requestBootData(fullUrl, onFail, onSuccess)
        }
    }

    @Throws(Exception::class)
    fun getUrlContent(urlString: String): String {
        val url = URL(urlString)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout =
                ConfigManager.bootResponse?.settings?.network?.connection?.requestTimeout ?: 30000
            readTimeout =
                ConfigManager.bootResponse?.settings?.network?.connection?.responseTimeout ?: 30000
        }
        try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty(
                "X-Checkout-Token",
                ConfigManager.config?.checkoutPublicKey ?: ""
            )


            connection.connect()

            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw Exception("HTTP error code: $responseCode")
            }

            val reader = BufferedReader(InputStreamReader(connection.inputStream))

            return reader.use {
                it.readLines().joinToString(separator = "")
            }
        } finally {
            // The connection is closed whether the body was read or an exception was thrown.
            connection.disconnect()
        }
    }

    /**
     * Unlike getUrlContent, this sets no timeouts. Because onSuccess is called inside the try, an
     * exception thrown by the success callback is also reported through onFail.
     */
    private fun requestBootData(
        fullUrl: String,
        onFail: (String) -> Unit,
        onSuccess: (BootResponseDTO) -> Unit
    ) {
        try {
            val url = URL(fullUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("X-Checkout-Token", ConfigManager.config?.checkoutPublicKey)

            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val content = conn.inputStream.bufferedReader().use { it.readLines() }.joinToString("")
                val json = Json(builderAction = BootJsonSettings)
                // A body that does not match BootResponseDTO throws here and ends up in onFail,
                // not onSuccess.
                val response = json.decodeFromString<BootResponseDTO>(content)
                onSuccess(response)
            } else {
                val message = "Error sending request: ${conn.responseMessage}"
                Logger.log(2, "HttpRequests.getBootData", message)
                onFail(message)
            }
        } catch (e: Exception) {
            val errorMessage = "Error sending request: ${e.message}"
            Logger.log(2, "HttpRequests.getBootData", errorMessage)
            onFail(errorMessage)
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun postCancelSession(urlString: String, sessionId: String): Boolean {
        try {
            val urlObject = URL(urlString)
            val conn = urlObject.openConnection() as HttpURLConnection

            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Authorization", "Bearer $sessionId")
            conn.doOutput = true

            OutputStreamWriter(conn.outputStream).use { writer -> writer.flush() }

            val responseCode = conn.responseCode

            // Only 200 and 201 are read from the input stream; every other code reads errorStream.
            // When errorStream is null, the resulting exception falls into the catch and returns
            // false.
            val responseContent = if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                conn.errorStream.bufferedReader().use { it.readText() }
            } else {
                conn.inputStream.bufferedReader().use { it.readText() }
            }

            // Any body containing the text message counts as a failed cancel, whatever its status
            // code.
            if (responseContent.contains("message")) {
                Logger.log(
                    2,
                    "HttpRequests.cancelSession",
                    "Could not cancel session.  responseCode - $responseCode"
                )
                return false
            } else {
                val json = JSONObject(responseContent)
                // A missing or non-boolean isOrderCancelled field throws, and the catch turns that
                // into false.
                return json.getBoolean("isOrderCancelled")
            }

        } catch (e: Exception) {
            Logger.log(2, "HttpRequests.cancelSession", "Could not cancel session: ${e.message}")
            return false
        }
    }


    /**
     * Returns the raw body on 200 and null otherwise; PricePointsCallback treats null as failure.
     */
    private fun requestPricePoints(fullUrl: String): String? {
        return try {
            val conn = (URL(fullUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("X-Checkout-Token", ConfigManager.config?.checkoutPublicKey)
            }

            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                conn.inputStream.bufferedReader().use { it.readLines().joinToString("") }
            } else {
                val message = "Error sending request: ${conn.responseMessage}"
                Logger.log(2, "HttpRequests.getPricePoints", message)
                null
            }
        } catch (e: Exception) {
            val errorMessage = "Error sending request: ${e.message}"
            Logger.log(2, "HttpRequests.getBootData", errorMessage)
            null
        }
    }
}
