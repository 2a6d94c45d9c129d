/*
 * Stand-in for Google Play services location (absent from the host): the requests whose settings
 * SettingsClient checks; any request needs a provider on, so none is kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        /**
         * Drops the request, unlike Play services, which keeps every added request.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
