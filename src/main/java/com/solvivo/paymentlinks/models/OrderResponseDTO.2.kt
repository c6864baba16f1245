package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

/**
 * Keys without defaults must be present, even as null; userId, userCountry and reason may be
 * omitted.
 */
@Serializable
data class OrderResponseDTO(
    val date: String?,
    var sessionId: String?,
    val bundleName: String?,
    val bundleId: String?,
    val bundleSKU: String?,
    val products: List<ProductDTO?>?,
    val totalSum: Double?,
    val totalSumCurrency: String?,
    val userId: String? = null,
    val userCountry: String? = null,
    val paymentMethodName: String?,
    val orderId: String?,
    val reason: String? = null
)
