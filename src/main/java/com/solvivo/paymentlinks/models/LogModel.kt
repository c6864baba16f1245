/*
 * Serializable record pairing a log message with trace, device, SDK, event and customer details.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class LogModel(
    val log: String,
    val traceId: String,
    val device: DeviceLogModel,
    val sdk: SdkLogModel,
    val event: EventLogModel,
    val customerId: String
)
