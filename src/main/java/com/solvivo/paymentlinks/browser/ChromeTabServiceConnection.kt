package com.solvivo.paymentlinks.browser

import android.content.ComponentName
import android.net.Uri
import androidx.annotation.VisibleForTesting
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.trusted.ScreenOrientation
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import androidx.core.net.toUri
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.constants.ErrorCode
import com.google.androidbrowserhelper.trusted.TwaLauncher

/**
 * [CustomTabsServiceConnection] implementation for binding to a browser that supports Custom Tabs.
 *
 * @property plugin The plugin instance associated with this service connection.
 * @property isTwa Indicates whether the Trusted Web Activity (TWA) is being used.
 * @property originUri The URI representing the origin of the request.
 * @property targetUri The target URI for the Custom Tab intent.
 * @property activity The activity context used for launching the Custom Tab.
 * @property url The URL to be loaded in the Custom Tab.
 */
class ChromeTabServiceConnection(
    @param:VisibleForTesting
    val plugin: ChromeTabPlugin,
    @param:VisibleForTesting
    val isTwa: Boolean,
    @param:VisibleForTesting
    val originUri: Uri,
    @param:VisibleForTesting
    val targetUri: Uri,
    @param:VisibleForTesting
    val activity: CheckoutActivity,
    @param:VisibleForTesting
    val url: String,
) : CustomTabsServiceConnection() {

    /**
     * Runs after binding succeeds. It warms the browser, opens a session, then launches a TWA or a
     * plain Custom Tab into the activity.
     */
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        plugin.log("ChromeTabPlugin", "onCustomTabsServiceConnected(): name- $name, client- $client")
        client.warmup(0L)
        // The session is stored on the plugin so the disconnect callback can clear it.
        plugin.session = client.newSession(null)
        plugin.isConnected = true

        if (isTwa) {

            plugin.callback.onAnalyticEvent("CHECKOUT_SDK_TWA", "Launching TWA", ErrorCode.NONE.code, null)

            // The flag lives on the plugin, so after a reconnect through the same plugin both
            // relationships are not validated again.
            if (!plugin.isRelationshipValidated) {
                plugin.isRelationshipValidated = true

                // Both relations are checked against the origin, which is only the scheme and host
                // of the target.
                plugin.session?.validateRelationship(CustomTabsService.RELATION_HANDLE_ALL_URLS, originUri, null)
                plugin.session?.validateRelationship(CustomTabsService.RELATION_USE_AS_ORIGIN, originUri, null)
            }

            val builder = TrustedWebActivityIntentBuilder(targetUri)
                .setScreenOrientation(ScreenOrientation.PORTRAIT)

            // Each connection creates a new TwaLauncher and replaces the one held by the plugin.
            plugin.twaLauncher = TwaLauncher(activity)
            plugin.twaLauncher?.launch(builder, null, null)

        } else {

            plugin.callback.onAnalyticEvent("CHECKOUT_SDK_CCT", "Launching CCT", ErrorCode.NONE.code, null)

            // Building with the session ties the tab to the warmed-up connection.
            CustomTabsIntent.Builder(plugin.session)
                .build().apply {
                    launchUrl(activity, url.toUri())
                }
        }
    }

    /**
     * Called when the service is disconnected.
     *
     * @param componentName The [ComponentName] of the service that has been disconnected.
     */
    override fun onServiceDisconnected(componentName: ComponentName) {
        plugin.log("ChromeTabPlugin", "onServiceDisconnected(): name- $componentName")
        // Unbinds the connection stored on the plugin and resets its state, so the plugin no
        // longer counts as connected.
        plugin.serviceConnection?.let(activity::unbindService)
        plugin.session = null
        plugin.isConnected = false
    }
}
