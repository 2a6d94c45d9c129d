/*
 * Stand-in for Google Mobile Ads (AdRequest): does no network work.
 */
package com.google.android.gms.ads;

/**
 * One request for an ad; the stand-in asks for nothing in particular.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
