/*
 * Stand-in for Google Play Billing (PurchasesUpdatedListener).
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears the end of a purchase flow: the purchases, or null when none was made.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
