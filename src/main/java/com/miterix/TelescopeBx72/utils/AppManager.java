/*
 * A singleton, created on first use, that the screens read for ad state. It is backed by
 * UserDefaults, so both the permanent removal and the timed reward survive restarts. The permanent
 * flag is cached in memory once loaded, while the end time of the reward is read from storage on
 * every check.
 */
package com.miterix.TelescopeBx72.utils;

import com.miterix.TelescopeBx72.NVApplication;

/**
 * App-wide state shared by the screens: the colour filters and whether ads are removed.
 */
public class AppManager {

    public enum FilterColor {
        NONE, GREEN, RED, YELLOW
    }

    /** How long one rewarded video keeps ads away. */
    public static final long REWARD_DURATION = 24 * 60 * 60 * 1000L;

    private static final String KEY_ADS_REMOVED = "isAdsRemoved";
    private static final String KEY_REWARD_UNTIL = "adsRemovedUntil";

    /**
     * Created by the first getInstance call, which needs NVApplication.onCreate to have run so
     * that the stored flag can load.
     */
    private static AppManager instance;

    /**
     * The only flag kept purely in memory; it is false again whenever the process restarts.
     */
    public boolean isAdShowed;
    /** Set only after the billing service confirms the purchase; kept by setAdsRemoved. */
    public boolean isAdsRemoved;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
            // Loaded once. Later changes go through setAdsRemoved, which updates memory and
            // storage together.
            instance.isAdsRemoved = UserDefaults.getBoolean(NVApplication.getContext(), KEY_ADS_REMOVED, false);
        }
        return instance;
    }

    public void setAdsRemoved() {
        isAdsRemoved = true;
        UserDefaults.putBoolean(NVApplication.getContext(), KEY_ADS_REMOVED, true);
    }

    /** Starts the ad-free time that one earned rewarded video gives. */
    public void startRewardedRemoval() {
        // Stores an absolute end time, so a reward ends 86,400,000 ms after it was earned whether
        // or not the app is running. A second reward restarts the day from now rather than adding
        // to it.
        UserDefaults.putLong(NVApplication.getContext(), KEY_REWARD_UNTIL, System.currentTimeMillis() + REWARD_DURATION);
    }

    public boolean isAdsRemovedWithRewardedVideo() {
        // With nothing stored, the default 0 lies in the past, so no reward is active.
        return System.currentTimeMillis() < UserDefaults.getLong(NVApplication.getContext(), KEY_REWARD_UNTIL, 0);
    }
}
