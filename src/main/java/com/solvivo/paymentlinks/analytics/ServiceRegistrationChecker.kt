/*
 * Reports whether CheckoutService is declared among this app's services. On Android 9 and up, it
 * also requires the FOREGROUND_SERVICE permission to be granted.
 */
package com.solvivo.paymentlinks.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.solvivo.paymentlinks.CheckoutService

@SuppressLint("QueryPermissionsNeeded")
internal fun Context.hasCheckoutService(): Boolean {
    // services is null when the manifest declares no services, and the elvis operator then yields
    // false.
    return (packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES)
        .services
        ?.any {
            // FOREGROUND_SERVICE only exists from API 28, so the permission check is skipped below
            // P.
            if (it.name == CheckoutService::class.java.name
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                        || checkSelfPermission(android.Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED)
            ) return@any true
            return@any false
        }
        ?: false)
}
