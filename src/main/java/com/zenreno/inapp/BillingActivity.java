package com.zenreno.inapp;

import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.List;

/**
 * The premium offer, opened from Settings for result (request 10000). Buy starts the Google Play
 * purchase flow once billing is connected. A flow that ends without a purchase says why and leaves
 * the app free: the result stays RESULT_CANCELED and pref remove_ads_2021_06 is not touched.
 */
public class BillingActivity extends BaseActivity implements PurchasesUpdatedListener {

    private static final String PRODUCT_ID = "remove_ads_2021_06";

    private BillingClient billingClient;
    private View buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_activity);

        buy = findViewById(R.id.billing_buy);
        buy.setOnClickListener(v -> billingClient.launchBillingFlow(this,
                BillingFlowParams.newBuilder().setSku(PRODUCT_ID).build()));
        findViewById(R.id.billing_close).setOnClickListener(v -> finish());

        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                buy.setEnabled(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                buy.setEnabled(false);
            }
        });
    }

    /**
     * Only unpaid endings reach here: the billing stand-in never completes a purchase, and this
     * code grants no premium.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        boolean canceled = billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED;
        Utils.showToast(this, getString(canceled ? R.string.billing_canceled : R.string.billing_failed));
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }
}
