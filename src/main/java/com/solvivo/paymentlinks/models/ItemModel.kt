/*
 * Serializable item record with mutable fields, holding quantity as an Int and as display text.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class ItemModel(
    var name: String,
    var assetUrl: String,
    var sku: String,
    var quantity: Int,
    var quantityDisplay: String
)
