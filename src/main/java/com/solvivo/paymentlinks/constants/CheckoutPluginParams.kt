package com.solvivo.paymentlinks.constants

/**
 * A [String] value representing the checkout URL.
 */
const val CHECKOUT_PLUGIN_PARAM_KEY_URL = "plugin_param_url"

/**
 * A [Boolean] value representing if the Chrome tab plugin should open a TWA or a CCT.
 */
const val CHECKOUT_PLUGIN_PARAM_KEY_IS_TWA = "plugin_param_is_twa"
