/* SKELETON */
package com.google.android.gms.location;
import android.location.Location;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
public class FusedLocationProviderClient {
    public Task<Location> getLastLocation() { return Tasks.forResult(null); }
    public Task<Void> requestLocationUpdates(LocationRequest r, LocationCallback c, Looper l) { return Tasks.forResult(null); }
    public Task<Void> removeLocationUpdates(LocationCallback c) { return Tasks.forResult(null); }
}
