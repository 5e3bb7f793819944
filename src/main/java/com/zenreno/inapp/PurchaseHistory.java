package com.zenreno.inapp;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * At start, asks the billing service for the purchases the account already owns. Premium is the
 * pref remove_ads_2021_06 (Utils.isPremium), which nothing here sets: with no purchase owned the
 * app stays free and the pref stays absent, so the next start asks again.
 */
public class PurchaseHistory {

    private final BillingClient billingClient;

    public PurchaseHistory(Activity activity) {
        billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, purchases) -> { })
                .enablePendingPurchases()
                .build();
    }

    public void initBillingClient() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingClient.endConnection();
                    return;
                }
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                        (result, purchases) -> billingClient.endConnection());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
