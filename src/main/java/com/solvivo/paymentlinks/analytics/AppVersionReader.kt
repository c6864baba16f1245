/*
 * Reads this app's own version name, version code and package name into a VersionInfoModel. On API
 * levels that offer them, it uses the newer PackageManager and PackageInfo calls instead of the
 * deprecated ones.
 */
package com.solvivo.paymentlinks.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.solvivo.paymentlinks.models.VersionInfoModel

fun Context.readVersionInfo(): VersionInfoModel {
    try {
        // API 33 and up take a PackageInfoFlags object, and older levels take the int flags
        // overload.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val flags = PackageManager.PackageInfoFlags.of(0)
            packageManager.getPackageInfo(packageName, flags)
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }
        // versionName can be null in the manifest, so it falls back to "Unknown".
        val versionName = packageInfo.versionName ?: "Unknown"
        // longVersionCode exists from API 28. Older levels widen the int versionCode.
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }

        return VersionInfoModel(versionName, versionCode, packageName)
    } catch (e: Exception) {
        e.printStackTrace()
        // The exception is printed and then rethrown, so the caller still has to handle the
        // failure.
        throw e
    }
}
