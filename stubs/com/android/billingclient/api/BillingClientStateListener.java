/*
 * Plain stand-in for the Google Play Billing Library's BillingClientStateListener
 * (com.android.billingclient:billing, which no registry serves).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
