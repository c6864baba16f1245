package com.solvivo.paymentlinks.checkout

/**
 * Makes the ErrorMessages that BridgeAPI builds lazily on its first error.
 */
internal object ErrorMessagesFactory {
    val factory: () -> ErrorMessages = ::ErrorMessages
}
