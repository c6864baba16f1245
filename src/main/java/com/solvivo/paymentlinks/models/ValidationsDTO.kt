/*
 * Holds two string lists for kotlinx serialization; each defaults to empty when its key is absent.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class ValidationsDTO (
    val purchaseId: List<String> = listOf(),
    val parsedUrl: List<String> = listOf(),
)
