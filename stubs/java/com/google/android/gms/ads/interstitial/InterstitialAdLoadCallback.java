/*
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback of the Google
 * Mobile Ads SDK (not served). Only the members this app overrides.
 */
package com.google.android.gms.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

/** Told how InterstitialAd.load ended; here it always ends in onAdFailedToLoad. */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    }
}
