/*
 * Stand-in for Google Play services location (absent from the host): the fused location client,
 * served by the enabled providers of the platform LocationManager.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last-known location of the enabled providers, or null when none has one.
     */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Subscribes the callback to every enabled provider; each fix arrives on the looper as a
     * LocationResult of one location.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        callback.listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        for (String provider : manager.getProviders(true)) {
            // Only the request's interval reaches the platform here: the minimum distance is
            // always 0 and the priority is ignored, whereas the fused provider weighs both.
            manager.requestLocationUpdates(provider, request.interval, 0, callback.listener, looper);
        }
        return Tasks.forResult(null);
    }

    /**
     * Works from any client, as the callback keeps its listener.
     */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        if (callback.listener != null) {
            manager.removeUpdates(callback.listener);
        }
        return Tasks.forResult(null);
    }
}
