/*
 * Stand-in for Google Mobile Ads (RewardedVideoAdListener): does no network work. Only the
 * callbacks the app uses.
 */
package com.google.android.gms.ads.reward;

/**
 * Hears a RewardedVideoAd's events. onRewarded comes before onRewardedVideoAdClosed.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
