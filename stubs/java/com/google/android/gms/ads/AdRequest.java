/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not served;
 * no ad is ever loaded here). Only the members this app calls.
 */
package com.google.android.gms.ads;

/** A request for an ad; it carries no targeting. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
