/*
 * Pairs a checkout public key with an environment name, both as plain strings.
 */
package com.solvivo.paymentlinks.models

data class ConfigModel(
    val checkoutPublicKey: String,
    val environment: String
)
