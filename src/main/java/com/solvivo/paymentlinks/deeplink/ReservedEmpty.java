/*
 * Declares an empty final class in the deeplink package, without members.
 */
package com.solvivo.paymentlinks.deeplink;

public final class ReservedEmpty {

}
