package com.solvivo.paymentlinks.services

import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.BootRequest
import com.solvivo.paymentlinks.checkout.BootFailureCallback as BootErrorCallback
import com.solvivo.paymentlinks.checkout.BootSuccessCallback as BootCompleteCallback

/**
 * Requests the boot data of the configured environment.
 */
internal object BootService {

    /**
     * Java system property that points the boot request at another address, such as a local
     * stand-in of the payment service.
     */
    const val BOOT_URL_PROPERTY = "paymentlinks.bootUrl"

    fun bootUrl(environment: String?): String =
        System.getProperty(BOOT_URL_PROPERTY) ?: "https://api.example/$environment/v1/boot"

    fun initBoot(packageName: String, onSuccess: BootCompleteCallback, onFail: BootErrorCallback) {
        HttpRequests.fetchBootData(
            bootUrl(ConfigManager.config?.environment),
            BootRequest(packageName),
            BootSuccessCallback(onSuccess),
            BootFailureCallback(onFail)
        )
    }
}
