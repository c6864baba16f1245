/*
 * A serializable record of environment, platform, package name, and SDK and engine versions, all
 * held as strings.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class SdkLogModel(
    val environment: String,
    val platform: String,
    val packageName: String,
    val sdkV: String,
    val engineV: String,
)
