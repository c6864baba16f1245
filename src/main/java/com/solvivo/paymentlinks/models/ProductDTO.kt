/*
 * A serializable product record that keeps its amount as text rather than as a number.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class ProductDTO(
    val name: String,
    val sku: String,
    val amount: String,
)
