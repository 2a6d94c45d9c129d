/*
 * Checks the ad-removal panel and the interstitial timer in MainActivity. openPanel starts the app
 * and opens the panel. click presses a button inside it, idles, and looks up the container again,
 * so a closed panel shows up as null. The purchase test queues billing results before each buy
 * tap, and each purchase flow consumes one. The interstitial test moves the instrumented system
 * clock and reads MainActivity's lastAdShown after each SHOW_AD broadcast to see whether a new ad
 * was shown.
 */
package com.miterix.TelescopeBx72;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.miterix.TelescopeBx72.utils.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private MainActivity activity;

    /**
     * Also sets the activity field that click and the assertions read, so it must run first in
     * each test that uses the panel.
     */
    private Fragment openPanel() {
        TestDevice.phone();
        activity = TestDevice.start().get();
        activity.findViewById(R.id.btnRemoveAds).performClick();
        TestDevice.idle();
        // Null when nothing is attached to the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.adRemovalContainer);
    }

    private Fragment click(Fragment panel, int id) {
        panel.getView().findViewById(id).performClick();
        TestDevice.idle();
        // Returned after idling, so a panel that closes on this click shows up as null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.adRemovalContainer);
    }

    /** A watched rewarded video removes ads; the panel closes and the button hides. */
    @Test
    public void rewardedVideoRemovesAds() {
        // Watching the video both flags the removal and closes the panel, hiding the entry button.
        Fragment panel = click(openPanel(), R.id.btnWatchVideo);
        assertTrue(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
        assertNull(panel);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    /** Buying: unpaid and pending flows keep the ads; only a paid purchase removes them. */
    @Test
    public void purchaseRemovesAdsOnlyWhenPaid() {
        // Nothing is queued yet, so the first buy only shows the not-completed status.
        Fragment panel = click(openPanel(), R.id.btnBuy);
        assertEquals(activity.getString(R.string.purchase_not_completed),
                ((TextView) panel.getView().findViewById(R.id.txtStatus)).getText().toString());
        // Queues a PENDING result for the next purchase flow, which must leave ads on and the
        // button visible.
        BillingClient.queuePurchase("remove_ads", Purchase.PurchaseState.PENDING);
        click(panel, R.id.btnBuy);
        assertFalse(AppManager.getInstance().isAdsRemoved);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRemoveAds).getVisibility());
        BillingClient.queuePurchase("remove_ads", Purchase.PurchaseState.PURCHASED);
        // A PURCHASED result closes the panel, so the lookup returns null.
        assertNull(click(panel, R.id.btnBuy));
        assertTrue(AppManager.getInstance().isAdsRemoved);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    /** SHOW_AD shows a loaded interstitial at most every 60 s, and none with ads removed. */
    @Test
    @Config(instrumentedPackages = "com.miterix.TelescopeBx72")
    public void interstitialAtMostEveryMinute() {
        TestDevice.phone();
        activity = TestDevice.start().get();
        // The app's own classes are instrumented so that their clock is the one advanced here.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // 61 s after start passes the 60 s gap, so an ad is shown and lastAdShown becomes
        // positive.
        long first = showAd();
        assertTrue(first > 0);
        // 30 s later is inside the gap, so the stored time stays the same.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertEquals(first, showAd());
        // 31 more seconds puts it 61 s after the first ad, so a second ad is recorded with a later
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        long second = showAd();
        assertTrue(second > first);
        // With ads removed, even a full elapsed minute shows nothing.
        AppManager.getInstance().startRewardedRemoval();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertEquals(second, showAd());
    }

    /** Sends SHOW_AD and returns MainActivity's time of the last ad shown. */
    private long showAd() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        TestDevice.idle();
        return TestDevice.field(activity, "lastAdShown");
    }
}
