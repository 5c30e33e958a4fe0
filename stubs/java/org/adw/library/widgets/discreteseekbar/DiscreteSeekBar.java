/*
 * Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar of the DiscreteSeekbar
 * library (not served by any registry): a seek bar of whole values 0 to 100. The app calls only
 * getProgress and setProgress, which SeekBar provides.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }
}
