/*
 * Stand-in for Google Play Billing (BillingFlowParams).
 */
package com.android.billingclient.api;

/**
 * What a purchase flow sells.
 */
public class BillingFlowParams {

    private String sku;

    public String getSku() {
        return sku;
    }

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
