package com.solvivo.paymentlinks.models

data class Product(
    val name: String,
    val sku: String,
    val quantity: Int
) {
    /**
     * Fills quantity from the DTO's amount via toInt(), so the name differs between the two types.
     */
    constructor(productDTO: ProductDTO) : this(
        name = productDTO.name,
        sku = productDTO.sku,
        quantity = productDTO.amount.toInt()
    )
}
