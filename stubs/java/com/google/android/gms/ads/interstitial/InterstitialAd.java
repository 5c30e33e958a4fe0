/*
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of the Google Mobile Ads
 * SDK (not served). Only the members this app calls. No ad ever loads, so no instance exists.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Answers later on the main thread, as a network load would, and always with "no fill": the
     * callback's onAdFailedToLoad runs and onAdLoaded never does.
     */
    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(ERROR_CODE_NO_FILL, "No ad is served for " + adUnitId, "com.google.android.gms.ads")));
    }

    public abstract void show(@NonNull Activity activity);

    public abstract void setFullScreenContentCallback(@Nullable FullScreenContentCallback fullScreenContentCallback);
}
