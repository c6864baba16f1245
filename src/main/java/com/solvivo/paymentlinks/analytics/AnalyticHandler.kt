/*
 * Builds analytic events from the device, version and session data held in ConfigManager, and
 * passes each one to EventSendAction on a background scope. It also keeps a mutex-guarded FIFO of
 * event strings, which are posted one at a time through EventPostAction while the network state
 * reads 1. enqueue appends an event and starts a flush only when an events URL is set, no flush is
 * running and the network is available. The sending flag limits draining to one loop at a time.
 * dequeue returns null on an empty queue, which ends that loop.
 */
package com.solvivo.paymentlinks.analytics

import android.util.Log
import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.AnalyticEventModel
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal object AnalyticHandler {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or the other sends already
     * running in it.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * ArrayDeque is not synchronized, so enqueue and dequeue change it only while holding
     * queueLock.
     */
    internal val pendingEvents = ArrayDeque<String>()

    private val queueLock = Mutex()

    /**
     * True while a flushEvents loop is draining the queue.
     */
    internal val sending = AtomicBoolean(false)


    fun sendEventWithDefaults(
        eventName: String,
        eventMessage: String,
        stackTrace: String? = null
    ) {
        sendEvent(
            eventName,
            eventMessage,
            ErrorCode.NONE.code,
            stackTrace
        )
    }

    /**
     * When this starts a flush, the caller stays suspended until the drain loop ends, because
     * flushEvents runs in the same coroutine.
     */
    suspend fun enqueue(event: String) {
        queueLock.withLock {
            pendingEvents.addLast(event)
        }
        if (ConfigManager.bootLog.eventsUrl.isNotEmpty() && !sending.get() && pendingEvents.isNotEmpty()) {
            // 1 means the network is available
            if (ConfigManager.networkObserver.networkStateFlow.value == 1) {
                flushEvents()
            }
        }
        if (ConfigManager.isDebugEnabled) Log.v("AnalyticHandler", event)
    }

    /**
     * Returns the oldest queued event, or null when the queue is empty.
     */
    suspend fun dequeue(): String? = queueLock.withLock {
        if (pendingEvents.isNotEmpty()) {
            pendingEvents.removeFirst()
        } else {
            null
        }
    }

    suspend fun flushEvents() {
        if (ConfigManager.isDebugEnabled) Log.v("AnalyticHandler", "Sending event to [eventsUrl: ${ConfigManager.bootLog.eventsUrl}]")

        // If another coroutine already holds the flag, this returns at once and leaves the queue
        // to the loop that is running.
        if (!sending.compareAndSet(false, true)) return
        try {
            // Keep sending while the network is available and events are queued
            while (ConfigManager.networkObserver.networkStateFlow.value == 1) {
                // An empty queue ends the loop. If the state leaves 1 partway through, the events
                // left over stay queued for a later flush.
                val event = dequeue() ?: break
                withContext(Dispatchers.IO) {
                    EventPostAction(event)()
                }
            }
        } finally {
            // Clearing the flag in finally means a throwing post cannot leave later flushes
            // blocked. The event that was being posted has already been removed from the queue.
            sending.set(false)
        }
    }

    fun sendEvent(
        eventName: String,
        eventMessage: String,
        eventCode: Int = ErrorCode.NONE.code,
        stackTrace: String? = null
    ) {
        // Takes a snapshot of ConfigManager values at the moment of the call. A stackTrace, when
        // given, goes into metadata, and sdkVersion is a fixed literal.
        val event = AnalyticEventModel(
            eventName = eventName,
            eventMessage = eventMessage,
            playerId = ConfigManager.customerId,
            traceId = Logger.sessionId,
            packageName = ConfigManager.versionInfoModel.packageName,
            createdAt = currentTimestamp(),
            deviceId = ConfigManager.deviceInfoModel.deviceId,
            deviceManufacturer = ConfigManager.deviceInfoModel.deviceManufacturer,
            deviceModel = ConfigManager.deviceInfoModel.deviceModel,
            deviceLanguage = Locale.getDefault().toString(),
            deviceOrientation = ConfigManager.deviceInfoModel.screenInfoModel.orientation,
            devicePlatform = ConfigManager.deviceInfoModel.platform,
            devicePlatformVersion = ConfigManager.deviceInfoModel.platformVersion,
            screenDpi = ConfigManager.deviceInfoModel.screenInfoModel.screenDensityDpi.toString(),
            screenResolution = ConfigManager.deviceInfoModel.screenInfoModel.screenResolution,
            sdkVersion = "1.5.0",
            appVersionCode = ConfigManager.versionInfoModel.versionCode,
            appVersionName = ConfigManager.versionInfoModel.versionName,
            errorCode = eventCode,
            metadata = stackTrace,
        )

        // Fire-and-forget: sendEvent returns before the event is handled, and it never suspends
        // the caller.
        scope.launch {
            EventSendAction(event)()
        }
    }
}
