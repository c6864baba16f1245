/*
 * Serializable pair of an integer price and its currency, both mutable.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class PriceDetailModel(
    var price: Int,
    var currency: String,
)
