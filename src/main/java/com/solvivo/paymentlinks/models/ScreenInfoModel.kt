/*
 * Holds screen dimensions, density and orientation, and formats them as readable text; the numeric
 * fields default to zero.
 */
package com.solvivo.paymentlinks.models

data class ScreenInfoModel(
    val screenWidthPixels: Int = 0,
    val screenHeightPixels: Int = 0,
    val screenDensityDpi: Int = 0,
    val orientation: String
) {
    /**
     * For example, 1080, 2400 and 420 give "Resolution: 1080x2400, dpi: 420"; orientation is left
     * out.
     */
    val screenInfo: String
        get() = "Resolution: ${screenWidthPixels}x$screenHeightPixels, dpi: $screenDensityDpi"

    val screenResolution: String
        get() = "Resolution: ${screenWidthPixels}x$screenHeightPixels"

}
