/*
 * Binder holding a public CheckoutService reference, so whoever receives this binder can reach
 * that service directly.
 */
package com.solvivo.paymentlinks.checkout;

import android.os.Binder;

import com.solvivo.paymentlinks.CheckoutService;

public final class CheckoutBinder extends Binder {

    public final CheckoutService service;

    public CheckoutBinder(final CheckoutService service) {
        this.service = service;
    }
}
