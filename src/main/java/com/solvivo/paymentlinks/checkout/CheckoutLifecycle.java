/*
 * Declares an empty final class with no fields or methods.
 */
package com.solvivo.paymentlinks.checkout;

public final class CheckoutLifecycle {

}
