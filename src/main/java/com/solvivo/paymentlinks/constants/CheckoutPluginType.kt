package com.solvivo.paymentlinks.constants

/**
 * Checkout Plugin Type for Web View.
 */
const val CHECKOUT_PLUGIN_TYPE_WEBVIEW = "plugin_checkout_webview"

/**
 * Checkout Plugin Type for Chrome Tabs (CCT).
 * This is returned by the [com.solvivo.paymentlinks.browser.ChromeTabPlugin] plugin.
 */
const val CHECKOUT_PLUGIN_TYPE_CHROME_TAB = "plugin_checkout_chrome_tab"

/**
 * Checkout Plugin Type for external (separate activity) checkout.
 */
const val CHECKOUT_PLUGIN_TYPE_EXTERNAL = "plugin_checkout_external"
