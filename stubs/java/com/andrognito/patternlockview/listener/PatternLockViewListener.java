/*
 * Stand-in for com.andrognito.patternlockview.listener.PatternLockViewListener of the
 * PatternLockView library (not served by any registry). Only the members this app implements.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/** Told by PatternLockView how the drawing of a pattern goes. */
public interface PatternLockViewListener {

    /** The finger went down on the view: a new pattern begins. */
    void onStarted();

    /** A dot was added; the list holds every dot of the pattern so far, in order. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted; the list holds the finished pattern, in order. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
