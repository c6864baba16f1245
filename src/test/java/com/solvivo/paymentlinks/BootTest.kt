package com.solvivo.paymentlinks

import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.services.BootService
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BootTest {
    @get:Rule val sdk = StandInRule()

    @Test
    fun initReachesTheStandIn() {
        assertNull(sdk.bridge.getSdkVersion())
        sdk.init()
        assertEquals("${sdk.standIn.baseUrl}/logs", ConfigManager.bootResponse?.paths?.logUrl)
        assertEquals("v1.5.0", sdk.bridge.getSdkVersion())
    }

    @Test
    fun initWithAHostVersionNamesItInTheSdkVersion() {
        sdk.bridge.init(sdk.host, ConfigModel(CHECKOUT_KEY, "test"), CUSTOMER_ID, "host 2.1", sdk.host)
        sdk.host.next("onInitialized")
        assertEquals("v1.5.0 (host 2.1)", sdk.bridge.getSdkVersion())
    }

    @Test
    fun initWithAWrongKeyFails() {
        sdk.bridge.init(sdk.host, ConfigModel("wrong-key", "test"), CUSTOMER_ID, sdk.host)
        val error = sdk.host.next("onInitializeFailed") as ErrorMessage
        assertEquals(ErrorCode.BOOT_INITIALIZATION.code, error.code)
        assertEquals("Failed to initialize checkout. Check configuration values.", error.message)
    }

    @Test
    fun initFailsWhereNothingListens() {
        // Binding port 0 picks a free loopback port. Closing the socket at once leaves an address
        // with no listener, so the boot request cannot connect.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(BootService.BOOT_URL_PROPERTY, "http://127.0.0.1:$port/boot")
        sdk.bridge.init(sdk.host, ConfigModel(CHECKOUT_KEY, "test"), CUSTOMER_ID, "host 2.1", sdk.host)
        assertEquals(ErrorCode.BOOT_INITIALIZATION.code, (sdk.host.next("onInitializeFailed") as ErrorMessage).code)
    }
}
