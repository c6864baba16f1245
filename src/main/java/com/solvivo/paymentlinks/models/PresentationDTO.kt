/*
 * Serializable presentation settings; any missing field decodes to its default: no override,
 * browser mode "twa", no wrapper.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class PresentationDTO(
    val overrideConfig: Boolean = false,
    val browserMode: String = "twa",
    val useCheckoutWrapper: Boolean = false,
)
