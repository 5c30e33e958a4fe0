/*
 * Stand-in for com.flipboard.bottomsheet.BottomSheetLayout of Flipboard's bottomsheet library
 * (not served by any registry). The app only declares a field of this type, so it is a plain
 * FrameLayout that a layout may hold.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
