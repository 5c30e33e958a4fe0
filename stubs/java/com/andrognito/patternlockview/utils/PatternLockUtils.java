/*
 * Stand-in for com.andrognito.patternlockview.utils.PatternLockUtils of the PatternLockView
 * library (not served by any registry). Only the members this app calls.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * The dots' ids (row * dot count + column) in pattern order, for example "0124" on a 3×3
     * grid. Each dot gives one character on grids up to 3×3, the sizes this app uses.
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder result = new StringBuilder();
        if (pattern == null) {
            return result.toString();
        }
        int dotCount = patternLockView.getDotCount();
        for (PatternLockView.Dot dot : pattern) {
            result.append(dot.getRow() * dotCount + dot.getColumn());
        }
        return result.toString();
    }
}
