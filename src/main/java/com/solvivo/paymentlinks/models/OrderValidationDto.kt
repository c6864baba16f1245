/*
 * Carries three serializable integer settings; kotlinx.serialization uses the declared defaults
 * for any field missing from input.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class OrderValidationDto(
    val timeout: Int = 90000,
    val rate: Int = 400,
    val retry: Int = 6
)
