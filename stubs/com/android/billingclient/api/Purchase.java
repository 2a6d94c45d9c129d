/*
 * Stand-in for Google Play Billing (Purchase).
 */
package com.android.billingclient.api;

/**
 * One bought item.
 */
public class Purchase {

    /**
     * Lacks the library's UNSPECIFIED_STATE, which is 0.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
