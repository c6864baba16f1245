/*
 * Holds device, screen and language details as a kotlinx-serializable record; every field is
 * required text.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class DeviceLogModel(
    val language: String,
    val screen: String,
    val deviceId: String,
    val deviceModel: String,
    val deviceManufacturer: String,
)
