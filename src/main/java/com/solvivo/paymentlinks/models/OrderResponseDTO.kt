package com.solvivo.paymentlinks.models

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
 * A null list becomes an empty list and null entries are dropped, so every remaining entry becomes
 * exactly one Product.
 */
internal fun List<ProductDTO>?.toModelMap(): List<Product> =
    this?.filterNotNull()?.map { Product(it) } ?: emptyList()
