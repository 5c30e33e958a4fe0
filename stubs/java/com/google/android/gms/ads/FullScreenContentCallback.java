/*
 * Stand-in for com.google.android.gms.ads.FullScreenContentCallback of the Google Mobile Ads SDK
 * (not served). Only the members this app overrides. No ad ever loads here, so nothing calls them.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** Told when a shown full-screen ad goes away or could not be shown. */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
    }
}
