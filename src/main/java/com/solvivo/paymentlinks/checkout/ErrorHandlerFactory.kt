package com.solvivo.paymentlinks.checkout

/**
 * Makes the ErrorMessages that BridgeAPI builds lazily on its first error.
 */
internal object ErrorHandlerFactory {
    val factory: () -> ErrorMessages = ::ErrorMessages
}
