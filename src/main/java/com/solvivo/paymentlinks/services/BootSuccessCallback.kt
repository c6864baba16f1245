package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.checkout.BootSuccessCallback as BootCompleteCallback
import com.solvivo.paymentlinks.checkout.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.BootResponseDTO

/**
 * Stores the boot response before notifying the callback, so the callback can already read
 * ConfigManager.bootResponse and bootLog.
 */
class BootSuccessCallback(private val callback: BootCompleteCallback) : (BootResponseDTO) -> Unit {
    override fun invoke(response: BootResponseDTO) {
        Logger.log(4, "BootService.initBoot", "Boot Initialization Success")
        ConfigManager.setBootResponse(response)
        // Called only after both ConfigManager fields are set.
        callback.invoke()
    }

}
