/*
 * Stand-in for Google Mobile Ads (MobileAds): does no network work. A rewarded video fills on
 * the main looper; show() plays it as if the user watched it to the end and closed it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Entry point of the SDK.
 */
public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new Rewarded();
    }

    private static class Rewarded implements RewardedVideoAd {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            // Any unit ID fills here; the SDK can report onRewardedVideoAdFailedToLoad instead.
            handler.post(() -> {
                if (listener != null) {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (loaded) {
                loaded = false;
                // Only onRewarded and the close come here; the SDK also reports the video opening,
                // starting and completing.
                handler.post(() -> {
                    if (listener != null) {
                        // The reward is the one an ad unit is set up with by default.
                        listener.onRewarded(new RewardItem("Reward", 1));
                        listener.onRewardedVideoAdClosed();
                    }
                });
            }
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
        }
    }
}
