/*
 * Plain stand-in for the Google Play Billing Library's PurchasesResponseListener
 * (com.android.billingclient:billing, which no registry serves): receives the owned purchases.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
