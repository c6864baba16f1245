package com.solvivo.paymentlinks.models

/**
 * Non-null view of an order, so callers never deal with missing fields.
 */
data class OrderResponseModel(
    val date: Long,
    val sessionToken: String,
    val offerName: String,
    val offerSku: String,
    val items: List<Product>,
    val price: Int,
    val currency: String,
    val customerId: String,
    val customerCountry: String,
    val paymentMethodName: String,
    val orderId: String,
    val purchaseId: String
) {
    /**
     * Absent DTO fields fall back to defaults: strings become "", and date and price become 0, as
     * does a date that is no number. A zero or empty value can therefore mean "not sent".
     */
    constructor(orderResponseDTO: OrderResponseDTO, purchaseId: String?) : this(
        date = orderResponseDTO.date?.toLongOrNull() ?: 0,
        sessionToken = orderResponseDTO.sessionId ?: "",
        offerName = orderResponseDTO.bundleName ?: "",
        offerSku = orderResponseDTO.bundleSKU ?: "",
        items = orderResponseDTO.products.toModelMap(),
        price = orderResponseDTO.totalSum?.toInt() ?: 0,
        currency = orderResponseDTO.totalSumCurrency ?: "",
        customerId = orderResponseDTO.userId ?: "",
        customerCountry = orderResponseDTO.userCountry ?: "",
        paymentMethodName = orderResponseDTO.paymentMethodName ?: "",
        orderId = orderResponseDTO.orderId ?: "",
        purchaseId = purchaseId ?: "",
    )
}
