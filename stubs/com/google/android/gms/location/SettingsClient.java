/* SKELETON */
package com.google.android.gms.location;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
public class SettingsClient {
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest r) { return Tasks.forResult(new LocationSettingsResponse()); }
}
