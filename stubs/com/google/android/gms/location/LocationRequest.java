/*
 * Stand-in for Google Play services location (absent from the host): how often updates are wanted.
 * Every enabled provider is used, so the priority and the fastest interval change nothing here.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** Milliseconds between updates, passed to the platform providers. */
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Ignores its argument here, as setPriority does, while Play services keeps both values.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
