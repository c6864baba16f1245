/*
 * Groups presentation, network and logs settings into one serializable object and defines the
 * string values for browser mode.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

/**
 * Each nested settings type must also be serializable for this to compile.
 */
@Serializable
data class SettingsDTO(
    val presentation: PresentationDTO,
    val network: NetworkDTO,
    val logs: LogsDTO
)

// Browser mode values
internal const val BROWSER_MODE_CCT = "cct"
internal const val BROWSER_MODE_TWA = "twa"
internal const val BROWSER_MODE_EXTERNAL = "external"
internal const val BROWSER_MODE_WEBVIEW = "webview"
