package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ValidationsDTO (
    val purchaseId: List<String> = listOf(),
    val parsedUrl: List<String> = listOf(),
)
