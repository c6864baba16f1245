package com.solvivo.paymentlinks.models

data class Product(
    val name: String,
    val sku: String,
    val quantity: Int
) {
    /**
     * Fills quantity from the DTO's amount, so the name differs between the two types. A decimal
     * amount is cut to its whole part, and an empty or non-numeric one gives 0.
     */
    constructor(productDTO: ProductDTO) : this(
        name = productDTO.name,
        sku = productDTO.sku,
        quantity = productDTO.amount.toDoubleOrNull()?.toInt() ?: 0
    )
}
