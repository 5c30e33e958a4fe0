/*
 * Stand-in for com.google.android.gms.ads.AdError of the Google Mobile Ads SDK (not served).
 * Only the members this app uses.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** Why an ad could not be loaded or shown. */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, @NonNull String message, @NonNull String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @NonNull
    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain + " }";
    }
}
