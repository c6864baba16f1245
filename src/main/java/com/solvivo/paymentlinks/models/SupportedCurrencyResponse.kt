package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

/**
 * Response model for supported currencies.
 *
 * @property currencyCode The currency code
 * @property itemPriceId The item price ID associated with this currency
 */
@Serializable
data class SupportedCurrencyResponse(
    val currencyCode: String,
    val itemPriceId: String
)
