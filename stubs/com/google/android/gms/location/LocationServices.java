/* SKELETON */
package com.google.android.gms.location;
import android.content.Context;
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context c) { return new FusedLocationProviderClient(); }
    public static SettingsClient getSettingsClient(Context c) { return new SettingsClient(); }
}
