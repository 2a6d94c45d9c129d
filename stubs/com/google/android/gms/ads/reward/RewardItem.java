/*
 * Stand-in for Google Mobile Ads (RewardItem): does no network work.
 */
package com.google.android.gms.ads.reward;

/**
 * What a watched rewarded video earns.
 */
public class RewardItem {

    private final String type;
    private final int amount;

    /**
     * In this stub RewardItem is a class anyone can build; in the SDK it is an interface.
     */
    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
