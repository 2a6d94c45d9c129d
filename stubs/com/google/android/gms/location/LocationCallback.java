/*
 * Stand-in for Google Play services location (absent from the host): receives the fixes asked
 * for with FusedLocationProviderClient.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.LocationListener;

public abstract class LocationCallback {

    /** The platform listener that feeds this callback, set while it is subscribed. */
    LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }
}
