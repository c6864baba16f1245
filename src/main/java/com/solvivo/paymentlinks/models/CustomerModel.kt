/*
 * Serializable customer record pairing an id with an email; both fields are mutable.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomerModel(
    var id: String,
    var email: String,
)
