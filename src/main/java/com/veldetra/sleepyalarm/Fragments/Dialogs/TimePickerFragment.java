/*
 * Dialog that shows the system time picker and passes the chosen hour and minute to its target
 * fragment through OnCommunicationChangeTimePicker. The starting time comes from the "hour" and
 * "minute" arguments, or from the current time when there are no arguments.
 */
package com.veldetra.sleepyalarm.Fragments.Dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "TimePickerFragment";

    OnCommunicationChangeTimePicker mInternalListener;
    private Bundle mBundle;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was shown without arguments, and onCreateDialog then uses the
        // current time.
        mBundle = getArguments();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int hour;
        int minute;

        Calendar calendar = Calendar.getInstance();

        if (mBundle == null) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            // getInt gives 0 for a missing key. For example, arguments holding only hour 7 start
            // the picker at 07:00.
            hour = mBundle.getInt("hour");
            minute = mBundle.getInt("minute");
        }

        // The clock style follows the device's 24-hour setting, but the hour stays 0–23 either
        // way.
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));

    }


    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // hour arrives in 0–23. The listener is null if onAttach found no suitable target
        // fragment.
        mInternalListener.changeTime(hour, minute);
    }

    public interface OnCommunicationChangeTimePicker {
        void changeTime(int hour, int minute);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Same target fragment rule as DialogMusicFragment: there must be a target fragment
            // that implements this interface.
            mInternalListener = (OnCommunicationChangeTimePicker) getTargetFragment();
        }catch (ClassCastException e){
            Log.e(TAG, "onAttach: " + e.getMessage(), e);
        }
    }

}
