/*
 * Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK (not served; no ad
 * is ever loaded here). Only the members this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** A banner place that stays empty: no ad ever loads. */
public class AdView extends View {

    private static final String TAG = "AdView";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no ad, a wrap_content banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: no ad is served, the banner stays empty");
    }
}
