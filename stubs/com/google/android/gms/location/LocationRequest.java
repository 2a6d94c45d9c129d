/* SKELETON */
package com.google.android.gms.location;
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static LocationRequest create() { return new LocationRequest(); }
    public LocationRequest setInterval(long i) { return this; }
    public LocationRequest setFastestInterval(long i) { return this; }
    public LocationRequest setPriority(int p) { return this; }
}
