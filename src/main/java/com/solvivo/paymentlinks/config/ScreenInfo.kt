/*
 * Turns a Context's display metrics and configuration into a ScreenInfoModel with width and height
 * in pixels, density in dpi and an orientation name.
 */
package com.solvivo.paymentlinks.config

import android.content.Context
import android.content.res.Configuration
import com.solvivo.paymentlinks.models.ScreenInfoModel

/**
 * Reads the screen size, density and orientation from the context's display metrics.
 */
internal fun Context.toScreenInfo(): ScreenInfoModel {
    val metrics = resources.displayMetrics
    // Any orientation other than landscape or portrait becomes "undefined".
    val orientation = when (resources.configuration.orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> "landscape"
        Configuration.ORIENTATION_PORTRAIT -> "portrait"
        else -> "undefined"
    }
    return ScreenInfoModel(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, orientation)
}
