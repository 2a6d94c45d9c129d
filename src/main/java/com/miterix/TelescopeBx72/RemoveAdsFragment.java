/*
 * Offers two ways to remove ads and reports back through OnFinishedListener. Watching: the button
 * loads a rewarded ad, which is shown as soon as it has loaded. Earning the reward starts the
 * timed removal in AppManager, and closing the ad always ends the panel, whether or not the reward
 * was earned. Buying: the button connects to Play Billing and, once connected, launches the
 * purchase flow. The result arrives in onPurchasesUpdated, which marks ads removed for a completed
 * purchase of the item, or else shows a failure message and keeps the panel open.
 */
package com.miterix.TelescopeBx72;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miterix.TelescopeBx72.utils.AppManager;

import java.util.List;

/**
 * Panel over the camera that removes ads: for a while by watching a rewarded video, or for good
 * by buying the "remove_ads" item. It closes itself once either route is done.
 */
public class RemoveAdsFragment extends Fragment implements RewardedVideoAdListener, PurchasesUpdatedListener {

    /**
     * Called when a route is done, before the panel closes.
     */
    public interface OnFinishedListener {
        void onFinished();
    }

    private static final String SKU_REMOVE_ADS = "remove_ads";

    /**
     * Set only through getInstance.
     */
    private OnFinishedListener listener;
    private RewardedVideoAd rewardedVideoAd;
    private BillingClient billingClient;
    private TextView txtStatus;

    public static RemoveAdsFragment getInstance(OnFinishedListener listener) {
        RemoveAdsFragment fragment = new RemoveAdsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remove_ads, container, false);
        txtStatus = view.findViewById(R.id.txtStatus);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // Pending purchases must be enabled before build. The client connects only when Buy is
        // pressed.
        billingClient = BillingClient.newBuilder(getActivity()).setListener(this).enablePendingPurchases().build();

        view.findViewById(R.id.btnWatchVideo).setOnClickListener(v -> {
            txtStatus.setText(R.string.loading_video);
            // The ad is loaded only on request. onRewardedVideoAdLoaded then shows it at once.
            rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
        });
        // A new connection is started on each tap of Buy.
        view.findViewById(R.id.btnBuy).setOnClickListener(v -> billingClient.startConnection(result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                billingClient.launchBillingFlow(getActivity(), BillingFlowParams.newBuilder().setSku(SKU_REMOVE_ADS).build());
            } else {
                // A failed connection goes through onPurchasesUpdated with no purchases, so it
                // shows the same not-completed message. The OK branch there is skipped, so the
                // null list is never iterated.
                onPurchasesUpdated(result, null);
            }
        }));
        view.findViewById(R.id.btnClose).setOnClickListener(v -> close());
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the ad instance tied to this activity.
        rewardedVideoAd.destroy(getActivity());
        super.onDestroy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        rewardedVideoAd.show();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        AppManager.getInstance().startRewardedRemoval();
    }

    /** Closed with or without the reward: the listener checks which. */
    @Override
    public void onRewardedVideoAdClosed() {
        finish();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase, or an OK result with no paid item of this SKU, ends in
        // the status message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                // A pending purchase is not paid yet.
                if (SKU_REMOVE_ADS.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AppManager.getInstance().setAdsRemoved();
                    finish();
                    return;
                }
            }
        }
        txtStatus.setText(R.string.purchase_not_completed);
    }

    /** Tells the listener, which hides the button if ads are now removed, and closes. */
    private void finish() {
        listener.onFinished();
        close();
    }

    private void close() {
        // Removes the panel by popping the fragment manager's top back-stack entry.
        getFragmentManager().popBackStack();
    }
}
