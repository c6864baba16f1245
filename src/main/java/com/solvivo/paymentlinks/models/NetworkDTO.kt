/*
 * Serializable holder pairing order-validation and connection data; neither has a default, so both
 * are required.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class NetworkDTO(
    val orderValidation: OrderValidationDto,
    val connection: ConnectionDto
)
