package com.solvivo.paymentlinks.browser

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.browser.customtabs.CustomTabsService

/**
 * Handles resolving a CCT compatible browser for Chrome tabs.
 */
object BrowserResolver {

    /**
     * Attempts to find a browser package name that supports Custom Tabs.
     * An enabled preferred browser is returned first, otherwise the first supported package,
     * or `null` if no package supports Custom Tabs.
     */
    fun findCustomTabsBrowser(context: Context): String? {
        val packageManager: PackageManager = context.packageManager

        val serviceIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        // Flags 0 lists every service that answers the Custom Tabs connection action, so each
        // package found can bind.
        val resolvedServices = packageManager.queryIntentServices(serviceIntent, 0)
        // Entries with no serviceInfo are dropped, and the list keeps PackageManager's order for
        // the fallback.
        val supportedPackages = resolvedServices.mapNotNull { it.serviceInfo?.packageName }

        val preferredOrder = listOf(
            "com.android.chrome",
            "com.sec.android.app.sbrowser",
            "com.microsoft.emmx",
            "com.brave.browser",
            "com.vivaldi.browser",
            "com.kiwibrowser.browser",
            "com.yandex.browser",
            "com.duckduckgo.mobile.android",
            "org.mozilla.firefox",
        )

        // First, try finding by the preferred list
        for (pkg in preferredOrder) {
            // A preferred browser counts only if it also exposes the Custom Tabs service.
            if (supportedPackages.contains(pkg)) {
                try {
                    val packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES)
                    // Disabled apps are skipped; a null applicationInfo is treated as disabled.
                    if (packageInfo.applicationInfo?.enabled == true) {
                        return pkg
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // Package not installed, try next preferred package
                }
            }
        }

        // Fallback: return the first supported package found by PackageManager
        return supportedPackages.firstOrNull()
    }

}
