/* SKELETON */
package com.google.android.gms.location;
public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest r) { return this; }
        public LocationSettingsRequest build() { return new LocationSettingsRequest(); }
    }
}
