/*
 * Plain immutable record of a version name, numeric version code and package name.
 */
package com.solvivo.paymentlinks.models

data class VersionInfoModel(
    val versionName: String,
    val versionCode: Long,
    val packageName: String,
)
