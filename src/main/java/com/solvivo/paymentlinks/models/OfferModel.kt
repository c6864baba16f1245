/*
 * Mutable serializable offer record with four required, non-null string fields.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
public data class OfferModel(
    var name: String,
    var sku: String,
    var assetUrl: String,
    var description: String,
)
