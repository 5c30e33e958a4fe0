/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (not served; nothing is sent
 * anywhere). Only the members this app calls; each writes to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(@NonNull Throwable throwable) {
        Log.e(TAG, "recordException: " + throwable, throwable);
    }

    public void setCustomKey(@NonNull String key, boolean value) {
        Log.d(TAG, "setCustomKey: " + key + " = " + value);
    }

    public void setCustomKey(@NonNull String key, @NonNull String value) {
        Log.d(TAG, "setCustomKey: " + key + " = " + value);
    }
}
