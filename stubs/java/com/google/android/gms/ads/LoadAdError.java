/*
 * Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK (not served).
 * Only the members this app uses.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** Why an ad could not be loaded. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, @NonNull String message, @NonNull String domain) {
        super(code, message, domain);
    }
}
