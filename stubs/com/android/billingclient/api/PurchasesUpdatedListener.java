/*
 * Plain stand-in for the Google Play Billing Library's PurchasesUpdatedListener
 * (com.android.billingclient:billing, which no registry serves): hears how a purchase flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
