/*
 * Declares a marker annotation without parameters that can be placed on type uses and is kept at
 * runtime.
 */
package com.solvivo.paymentlinks.models

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.RUNTIME)
annotation class BrowserMode()
