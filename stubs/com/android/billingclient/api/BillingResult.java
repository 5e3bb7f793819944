/*
 * Plain stand-in for the Google Play Billing Library's BillingResult (com.android.billingclient:
 * billing, which no registry serves): the response code of a call.
 */
package com.android.billingclient.api;

public class BillingResult {

    private int responseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
