/*
 * Stand-in for Google Play Billing (BillingResult).
 */
package com.android.billingclient.api;

/**
 * The answer of a billing call: a BillingClient.BillingResponseCode.
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
