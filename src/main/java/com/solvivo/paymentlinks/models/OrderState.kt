/*
 * A serializable wrapper that holds an order's state as one plain string.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class OrderState (val state: String)
