/*
 * Holds one plan record decoded by kotlinx.serialization, with price, billing units, status,
 * timestamps and supported currencies; the JSON key "_id" fills id.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any of these keys is absent.
 */
@Serializable
internal data class PlanResponse(
    val publisherId: String,
    val displayName: String,
    val name: String,
    val billingPeriodUnit: String,
    val basePriceInUsd: Int,
    val status: String,
    val billingCyclesUnit: String,
    val createdAt: String,
    val updatedAt: String,
    val supportedCurrencies: List<SupportedCurrencyResponse>,
    val description: String,
    @SerialName("_id")
    val id: String
)
