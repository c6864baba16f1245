package com.solvivo.paymentlinks

import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.ErrorMessage
import com.solvivo.paymentlinks.models.PricePointsModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PricePointsTest {
    @get:Rule val sdk = StandInRule()

    @Test
    fun getPricePointsHandsOverTheServicePricePoints() {
        sdk.init()
        sdk.bridge.getPricePoints()
        val pricePoints = sdk.host.next("onPricePointsSuccess") as PricePointsModel
        assertEquals(listOf("0.99", "4.99", "9.99"), pricePoints.pricingPoints.map { it.basePriceInUSD })
        assertEquals("EUR", pricePoints.pricingPointData.currencyCode)
    }

    @Test
    fun getPricePointsFailsOnABodyThatIsNoPricePointsOrNoAnswer() {
        sdk.init()
        // Serving the project's pom.xml gives a body that does not parse as price points.
        sdk.standIn.pricePointsFile = File("pom.xml")
        sdk.bridge.getPricePoints()
        assertEquals(ErrorCode.HTTP_PRICE_POINTS_REQUEST.code, (sdk.host.next("onPricePointsFail") as ErrorMessage).code)

        // After stop the request finds no service, and the failure carries the same code and
        // message as a bad body.
        sdk.standIn.stop()
        sdk.bridge.getPricePoints()
        val error = sdk.host.next("onPricePointsFail") as ErrorMessage
        assertEquals(ErrorCode.HTTP_PRICE_POINTS_REQUEST.code, error.code)
        assertEquals("HTTP price points request error", error.message)
    }
}
