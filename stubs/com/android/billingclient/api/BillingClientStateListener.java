/*
 * Stand-in for Google Play Billing (BillingClientStateListener). Only the callback the app uses.
 */
package com.android.billingclient.api;

/**
 * Hears the end of BillingClient.startConnection.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);
}
