/*
 * Stand-in for Google Play services location (absent from the host): the answer of a settings
 * check that passed.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
