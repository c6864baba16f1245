/*
 * Converts an order-response JSON object into an OrderResponseDTO through lenient opt lookups, so
 * a missing string key becomes an empty string rather than throwing. The products array is mapped
 * element by element into ProductDTOs.
 */
package com.solvivo.paymentlinks.mappers

import com.solvivo.paymentlinks.models.OrderResponseDTO
import com.solvivo.paymentlinks.models.ProductDTO
import org.json.JSONObject

fun JSONObject.parseOrderResponse(): OrderResponseDTO {

    // When products is absent or not an array, products stays null rather than becoming an empty
    // list.
    val productsArray = optJSONArray("products")
    val products = productsArray?.let {
        // The list keeps the JSON array's size; an element that is not an object gives a null at
        // its index, so [{...}, 5] maps to [ProductDTO, null].
        List(it.length()) { index ->
            it.optJSONObject(index)?.let { product ->
                ProductDTO(
                    name = product.optString("name"),
                    sku = product.optString("sku"),
                    amount = product.optString("amount")
                )
            }
        }
    }

    // A missing totalSum gives 0.0.
    return OrderResponseDTO(
        date = optString("date"),
        sessionId = optString("sessionId"),
        bundleName = optString("bundleName"),
        bundleId = optString("bundleId"),
        bundleSKU = optString("bundleSKU"),
        products = products,
        totalSum = optDouble("totalSum", 0.0),
        totalSumCurrency = optString("totalSumCurrency"),
        userId = optString("userId"),
        userCountry = optString("userCountry"),
        paymentMethodName = optString("paymentMethodName"),
        orderId = optString("orderId"),
        reason = optString("reason")
    )
}
