package com.solvivo.paymentlinks

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.graphics.drawable.IconCompat
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.checkout.CheckoutBinder
import com.solvivo.paymentlinks.checkout.CheckoutController
import com.solvivo.paymentlinks.checkout.CheckoutLifecycle
import com.solvivo.paymentlinks.checkout.Logger

/**
 * startForeground below passes FOREGROUND_SERVICE_TYPE_DATA_SYNC explicitly.
 */
@SuppressLint("ForegroundServiceType")
internal class CheckoutService : Service() {

    /**
     * Usage example: com.sample.billingdemo
     */
    private val packageNamePattern = Regex("com\\.\\S+\\.\\S+")

    /**
     * Set when the system reports that the service reached its timeout limit.
     */
    internal var timedOut = false

    /**
     * Reference to the lifecycle.
     */
    internal var lifecycle: CheckoutLifecycle? = null

    /**
     * Called when the service is first created.
     * Logs the creation when the checkout controller is initialized.
     */
    override fun onCreate() {
        super.onCreate()
        if (CheckoutController.instance != null)
            Logger.log(4, "CheckoutService", "Service created.")
    }

    /**
     * Called each time a client requests the service to start via startService().
     * Starts the service in the foreground to indicate ongoing checkout activity.
     * Returns START_NOT_STICKY since checkout services should not restart automatically.
     *
     * @param intent The Intent supplied to startService(Intent). This may be null.
     * @param flags Additional data about this start request. May be 0, START_FLAG_REDELIVERY, or START_FLAG_RETRY.
     * @param startId A unique integer representing this specific request to start.
     * @return START_NOT_STICKY to indicate the system should not recreate the service if killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //--- Create a channel if the SDK level is Oreo and up -
        if (SDK_INT >= Build.VERSION_CODES.O) {
            (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager)
                .createNotificationChannel(NotificationChannel(
                        "ac_checkout_service_channel_id",
                        "Checkout",
                        NotificationManager.IMPORTANCE_HIGH))
        }

        //--- Fetch the application name -
        var appName = applicationInfo.loadLabel(packageManager).toString()

        //--- Check if the name is in the same format as the package name -
        if(packageNamePattern.matches(appName))

            //--- Get the last word separated by '.' dot -
            appName = appName.substringAfterLast('.')

        //--- Build and show the notification -
        val notification = notificationBuilder
            .setContentText("$appName checkout is in process.")
            .build()
        // The channel created above must exist first on API 26 and up. The same id, 3000, is used
        // for startForeground, so there is only one notification. A label shaped like a package
        // name is cut to its last segment: "com.sample.billingdemo" gives "billingdemo checkout is
        // in process."
        NotificationManagerCompat.from(applicationContext).notify(
            3000,
            notification)

        //--- Start the service in the foreground to run as long as the checkout is in process -
        ServiceCompat.startForeground(this, 3000, notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

        //--- If the service is destroyed, not go to recreate it -
        return START_NOT_STICKY
    }

    /**
     * Called when the system is running low on memory.
     * Logs a warning about low memory detection for monitoring purposes.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Logger.log(4, "CheckoutService", "Low memory detected!")
    }

    /**
     * Called when the service reaches its timeout limit.
     * Sets the timedOut flag and stops the service.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        // Called when the dataSync foreground time limit is used up. The service has to stop
        // within a few seconds.
        super.onTimeout(startId, fgsType)
        Logger.log(4, "CheckoutService", "Service timeout limit reached!")
        // Set before stopSelf so onDestroy reports the timeout instead of a normal close.
        timedOut = true
        stopSelf()
    }

    /**
     * Called when the service is being destroyed.
     * Sends the analytics event only when a lifecycle is attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The event is sent only with an attached lifecycle. The action text depends on timedOut.
        if (lifecycle != null)
            AnalyticHandler.sendEventWithDefaults(
                eventName = "CHECKOUT_SDK_FGS_END",
                eventMessage = "Checkout service destroyed.",
                stackTrace = if (timedOut) "OS exception - TO limit" else "Checkout closed")
    }

    /**
     * Called when a client binds to the service.
     * Returns the CheckoutBinder instance for client communication.
     *
     * @param intent The Intent that was used to bind to this service.
     * @return Binder The communication channel to the service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // binder is created together with the service instance, so this never returns null.
        return binder
    }

    /**
     * Lazy-initialized notification builder for creating the service notification.
     * Configures notification properties such as channel, icon, priority, and behavior.
     * The notification is silent and high priority, appearing as an ongoing notification.
     */
    private val notificationBuilder by lazy {
        // Lazy because applicationContext is not available while property initializers run during
        // construction. The first use is in onStartCommand. The channel id must match the one
        // created there.
        NotificationCompat.Builder(applicationContext, "ac_checkout_service_channel_id")
            .setLargeIcon(IconCompat.createWithResource(
                applicationContext, applicationInfo.icon).toIcon(applicationContext))
            .setSmallIcon(R.drawable.ic_checkout)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setSilent(true)
    }

    /**
     * Binder instance for communicating with the service.
     * Provides access to service methods and state for connected clients.
     */
    private val binder = CheckoutBinder(this)
}
