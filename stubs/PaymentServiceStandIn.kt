/*
 * STAND-IN of the payment service that the SDK talks to, which can't be had here. It is not the
 * real service: a small HTTP server on 127.0.0.1, written from what the SDK sends and reads, that
 * keeps its state in memory. Its boot answer points the SDK back at its own paths.
 *
 * Tests start it in-process; on its own, after `mvn -B test-compile`:
 *   mvn -q exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.solvivo.paymentlinks.stubs.PaymentServiceStandIn -Dexec.args="--port 8787"
 *
 * Orders stay unpaid ("created") until a test's own request sets them:
 *   PUT /test/orders/{purchaseId} with {"state": "charge_succeed", ...order details}
 * The bodies POSTed to the log and event URLs come back, in order, from GET /test/logs and
 * GET /test/events.
 */
package com.solvivo.paymentlinks.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class PaymentServiceStandIn(
    private val checkoutKey: String,
    private val port: Int = 0,
    var browserMode: String = "cct",
    var overrideConfig: Boolean = false,
    var useCheckoutWrapper: Boolean = false,
    var orderTimeout: Int = 5000,
    var orderRate: Int = 50,
    var orderRetry: Int = 3,
    var logSeverity: String = "info",
    var purchaseIdPatterns: List<String> = emptyList(),
    var parsedUrlPatterns: List<String> = emptyList(),
    var pricePointsFile: File = File("stubs/price-points.json"),
) {
    private lateinit var server: HttpServer
    private val orders = ConcurrentHashMap<String, JSONObject>()
    private val canceledSessions = ConcurrentHashMap.newKeySet<String>()
    val logs = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val bootUrl: String get() = "$baseUrl/boot"

    fun start(): PaymentServiceStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, JSONObject().put("message", e.toString()).toString())
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val body = exchange.requestBody.bufferedReader().readText()
        val authorized = exchange.requestHeaders.getFirst("X-Checkout-Token") == checkoutKey
        val order = Regex("/orders/([^/]+)/player/([^/]+)/session/([^/]+)").matchEntire(path)
        when {
            method == "GET" && path == "/boot" ->
                if (authorized) reply(exchange, 200, bootResponse().toString()) else unauthorized(exchange)
            method == "GET" && path == "/price-points" ->
                if (authorized) reply(exchange, 200, pricePointsFile.readText()) else unauthorized(exchange)
            method == "GET" && order != null -> {
                val (purchaseId, customerId, session) = order.destructured
                val state = orders[purchaseId] ?: JSONObject().put("state", "created")
                reply(exchange, 200, JSONObject(state.toString())
                    .put("orderId", purchaseId).put("userId", customerId).put("sessionId", session).toString())
            }
            method == "POST" && path == "/sessions/cancel" -> {
                val session = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: ""
                if (canceledSessions.add(session)) {
                    reply(exchange, 200, JSONObject().put("isOrderCancelled", true).toString())
                } else {
                    reply(exchange, 409, JSONObject().put("message", "Session $session is already canceled").toString())
                }
            }
            method == "POST" && path == "/logs" -> { logs.add(body); reply(exchange, 200, "{}") }
            method == "POST" && path == "/events" ->
                if (authorized) { events.add(body); reply(exchange, 200, "{}") } else unauthorized(exchange)
            method == "PUT" && path.startsWith("/test/orders/") -> {
                val details = JSONObject(body)
                orders[path.removePrefix("/test/orders/")] = details
                reply(exchange, 200, "{}")
            }
            method == "GET" && path == "/test/logs" -> reply(exchange, 200, JSONArray(logs).toString())
            method == "GET" && path == "/test/events" -> reply(exchange, 200, JSONArray(events).toString())
            else -> reply(exchange, 404, JSONObject().put("message", "No route for $method $path").toString())
        }
    }

    private fun bootResponse() = JSONObject()
        .put("paths", JSONObject()
            .put("baseUrl", baseUrl)
            .put("pricePointsPath", "/price-points")
            .put("getOrderPath", "/orders")
            .put("cancelPath", "/sessions/cancel")
            .put("manageSubscriptionsPath", "/subscriptions")
            .put("wrapperUrl", "$baseUrl/wrapper")
            .put("logUrl", "$baseUrl/logs")
            .put("eventsUrl", "$baseUrl/events"))
        .put("settings", JSONObject()
            .put("presentation", JSONObject()
                .put("browserMode", browserMode)
                .put("overrideConfig", overrideConfig)
                .put("useCheckoutWrapper", useCheckoutWrapper))
            .put("network", JSONObject()
                .put("orderValidation", JSONObject()
                    .put("timeout", orderTimeout).put("rate", orderRate).put("retry", orderRetry))
                .put("connection", JSONObject()))
            .put("logs", JSONObject().put("severity", logSeverity)))
        .put("validations", JSONObject()
            .put("purchaseId", JSONArray(purchaseIdPatterns))
            .put("parsedUrl", JSONArray(parsedUrlPatterns)))

    private fun unauthorized(exchange: HttpExchange) =
        reply(exchange, 401, JSONObject().put("message", "Unknown checkout key").toString())

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Options: --port N --key K --browser-mode M --severity S. */
        @JvmStatic
        fun main(args: Array<String>) {
            val options = args.toList().chunked(2).associate { it[0].removePrefix("--") to it.getOrElse(1) { "" } }
            val standIn = PaymentServiceStandIn(
                checkoutKey = options["key"] ?: "test-checkout-key",
                port = options["port"]?.toInt() ?: 0,
                browserMode = options["browser-mode"] ?: "cct",
                logSeverity = options["severity"] ?: "info",
            ).start()
            println("Payment service stand-in listening; boot URL: ${standIn.bootUrl}")
        }
    }
}
