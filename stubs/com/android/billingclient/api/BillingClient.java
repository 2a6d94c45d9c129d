/*
 * Stand-in for Google Play Billing (BillingClient): no store behind it, so every purchase flow
 * ends unpaid (USER_CANCELED), unless a test queued a purchase with queuePurchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the store: connect, then launch a purchase flow; the outcome comes to the
 * PurchasesUpdatedListener.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static final List<Purchase> queued = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the next purchase flow for sku ends paid, with a purchase in the given
     * Purchase.PurchaseState.
     */
    public static void queuePurchase(String sku, int purchaseState) {
        queued.add(new Purchase(sku, purchaseState));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // In this stub, setup always reports OK; the library can report failure codes and can
        // later call onBillingServiceDisconnected.
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Opens the flow and answers OK; the user's answer comes later to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> {
            for (Purchase p : queued) {
                if (p.getSku().equals(params.getSku())) {
                    queued.remove(p);
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(p));
                    return;
                }
            }
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases come with Purchase.PurchaseState.PENDING. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Here build accepts a null listener and needs no enablePendingPurchases call, whereas the
         * library's build throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
