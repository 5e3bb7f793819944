/*
 * Plain stand-in for the Google Play Billing Library's BillingFlowParams (com.android.billingclient:
 * billing, which no registry serves): names the product a purchase flow is for.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
