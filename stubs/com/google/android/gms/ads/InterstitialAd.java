/* SKELETON */
package com.google.android.gms.ads;
import android.content.Context;
public class InterstitialAd {
    public InterstitialAd(Context context) {}
    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener l) {}
    public void loadAd(AdRequest r) {}
    public boolean isLoading() { return false; }
    public boolean isLoaded() { return false; }
    public void show() {}
}
