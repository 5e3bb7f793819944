/*
 * Plain stand-in for the Google Play Billing Library's Purchase (com.android.billingclient:billing,
 * which no registry serves). The billing stand-in never makes one.
 */
package com.android.billingclient.api;

public class Purchase {
}
