package com.solvivo.paymentlinks.models

import java.net.URLEncoder

/**
 * Query of the boot request: the host app's package name.
 */
data class BootRequest(val packageName: String) {
    fun toQueryString(): String = "packageName=" + URLEncoder.encode(packageName, "UTF-8")
}
