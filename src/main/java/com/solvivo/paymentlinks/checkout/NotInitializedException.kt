/*
 * Exception carrying a message with a NullPointerException as its cause.
 */
package com.solvivo.paymentlinks.checkout

internal class NotInitializedException(message: String,
                                throwable: NullPointerException) :
    Exception(message, throwable) {
}
