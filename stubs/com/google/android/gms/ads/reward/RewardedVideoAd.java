/*
 * Stand-in for Google Mobile Ads (RewardedVideoAd): does no network work.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * A video that earns the user a reward when watched to the end.
 */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    /** Drops the listener: no callbacks come after this. */
    void destroy(Context context);
}
