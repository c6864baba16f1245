/*
 * Defines the serializable order response, string keys for its data, and a helper that turns
 * nullable product lists into Product models.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

/**
 * DATE through ORDER_ID, and REASON, spell property names of OrderResponseDTO.
 */
internal const val DATE = "date"
internal const val SESSION_ID = "sessionId"

internal const val BUNDLE_NAME = "bundleName"
internal const val BUNDLE_ID = "bundleId"
internal const val BUNDLE_SKU = "bundleSKU"
internal const val PRODUCTS = "products"

internal const val SUM = "totalSum"
internal const val SUM_CURRENCY = "totalSumCurrency"

internal const val USER_ID = "userId"
internal const val USER_COUNTRY = "userCountry"
internal const val PAYMENT_METHOD = "paymentMethodName"
internal const val ORDER_ID = "orderId"
internal const val PURCHASE_ID = "purchaseId"

internal const val REASON = "reason"
internal const val NAME = "name"
internal const val SKU = "sku"
internal const val AMOUNT = "amount"

/**
 * Drops null entries and wraps each rest in Product; a null list gives an empty list, so [a, null,
 * b] yields two products.
 */
internal fun List<ProductDTO?>?.toModelMap(): List<Product> =
    this?.filterNotNull()?.map { Product(it) } ?: emptyList()

/**
 * Under default Json settings, only userId, userCountry and reason may be absent; other nullable
 * fields must appear, even as null.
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
