/*
 * Stand-in for Google Mobile Ads (AdListener): does no network work.
 */
package com.google.android.gms.ads;

/**
 * Hears an InterstitialAd's events.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** The user closed the ad. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
