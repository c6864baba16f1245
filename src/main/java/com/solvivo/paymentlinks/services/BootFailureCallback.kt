package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.checkout.BootFailureCallback as BootErrorCallback
import com.solvivo.paymentlinks.checkout.Logger

class BootFailureCallback(private val callback: BootErrorCallback) : (String) -> Unit {
    override fun invoke(error: String) {
        Logger.log(4, "BootService.initBoot", "Boot Initialization Failed")
        // The error text reaches the callback unchanged after logging.
        callback.invoke(error)
    }

}
