/*
 * Holds a fixed lookup table from ErrorCode values to human-readable English messages, built once
 * for each instance when the object is constructed. A code absent from the table yields null from
 * a plain get, so a caller that needs a fallback text can read the UNKNOWN_ERROR entry instead.
 */
package com.solvivo.paymentlinks.checkout;

import com.solvivo.paymentlinks.constants.ErrorCode;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * The unchecked warning is suppressed because mapOf receives a raw Pair array, so the compiler
 * cannot check its key and value types against Map<ErrorCode, String>.
 */
@SuppressWarnings("unchecked")
public final class ErrorMessages {

    /**
     * Kotlin's mapOf with several pairs builds a LinkedHashMap, so iteration follows the order
     * written here; if a code were listed twice, the later message would replace the earlier one.
     */
    public final Map<ErrorCode, String> messages =
            MapsKt.mapOf(new Pair[]{
                TuplesKt.to(ErrorCode.HTTP_REQUEST, "HTTP request error"),
                TuplesKt.to(ErrorCode.HTTP_BOOT_REQUEST, "HTTP boot request error"),
                TuplesKt.to(ErrorCode.HTTP_SESSION_REQUEST, "HTTP session request error"),
                TuplesKt.to(ErrorCode.HTTP_PRODUCTS_REQUEST, "HTTP products request error"),
                TuplesKt.to(ErrorCode.HTTP_PRICE_POINTS_REQUEST, "HTTP price points request error"),
                TuplesKt.to(ErrorCode.BOOT_INITIALIZATION, "Failed to initialize checkout. Check configuration values."),
                TuplesKt.to(ErrorCode.PURCHASE_CANCELED, "Purchase canceled"),
                TuplesKt.to(ErrorCode.PURCHASE_ALREADY_CANCELED, "Purchase already canceled"),
                TuplesKt.to(ErrorCode.PURCHASE_CLOSED_AND_CANCELED, "Purchase closed and canceled"),
                TuplesKt.to(ErrorCode.PURCHASE_FAILED, "Purchase failed"),
                TuplesKt.to(ErrorCode.PURCHASE_TIMEOUT, "Purchase confirmation timeout"),
                TuplesKt.to(ErrorCode.PURCHASE_CONFIRMATION_FAILED, "Purchase confirmation failed"),
                TuplesKt.to(ErrorCode.BROWSER_DISABLED_OR_NOT_AVAILABLE, "Supporting browser is disabled or not available. Re-enable supporting browser and try again"),
                TuplesKt.to(ErrorCode.BROWSER_CONNECTION_LOST, "Lost connection while trying to launch browser"),
                TuplesKt.to(ErrorCode.BROWSER_COULD_NOT_BE_OPENED, "Could not start browser activity"),
                TuplesKt.to(ErrorCode.BROWSER_TOGGLE_FAILED, "Failed to set browser mode"),
                TuplesKt.to(ErrorCode.INVALID_ARGUMENT_PURCHASE_ID, "Invalid purchaseId"),
                TuplesKt.to(ErrorCode.INVALID_ARGUMENT_PARSED_URL, "Invalid parsed URL"),
                TuplesKt.to(ErrorCode.UNKNOWN_ERROR, "Unknown error occurred")
            });
}
