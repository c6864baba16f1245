/*
 * Serializable currency display settings: code, symbol, separators, symbol position, spacing flag
 * and an integer multiplier, each nullable.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class PricePointsDataModel(
    val currencyCode: String?,
    val currencySymbol: String?,
    val fractionalSeparator: String?,
    val milSeparator: String?,
    val symbolPosition: String?,
    val spacing: Boolean?,
    val multiplier: Int?,
)
