/*
 * Serializable holder pairing a list of pricing points with one shared data object.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class PricePointsModel(
    val pricingPoints: List<PricingPointsModel>,
    val pricingPointData: PricePointsDataModel
)
