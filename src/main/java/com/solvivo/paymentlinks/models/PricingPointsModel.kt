/*
 * Serializable record of one pricing point, holding its three prices as plain strings.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class PricingPointsModel(
    val basePriceInUSD: String,
    val localizedPrice: String,
    val formattedPrice: String
)
