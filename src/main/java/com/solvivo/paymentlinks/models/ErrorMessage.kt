/*
 * Carries an error code and message, with optional data that defaults to null.
 */
package com.solvivo.paymentlinks.models

data class ErrorMessage(
    val code: Int,
    val message: String,
    val data: String? = null
)
