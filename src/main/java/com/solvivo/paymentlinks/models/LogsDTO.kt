/*
 * Serializable payload holding one severity, decoded as "info" when the field is absent.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class LogsDTO(
    val severity: String = "info"
)
