/*
 * Shows one saved alarm or goal, read from the local SQLite database, in a full-screen dialog. The
 * "idAlarm" and "idGoal" arguments pick the record: a nonzero idGoal loads a row from "goals" and
 * shows the progress block, and otherwise a row is loaded from "alarms". display() sets a target
 * fragment, which onAttach casts to the change listener. After the record is deleted, or after an
 * edit is reported saved, that listener receives onChangeData(true) and this dialog dismisses
 * itself. The database helper created in onCreateView is closed in onDestroy.
 */
package com.veldetra.sleepyalarm.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Fragments.Dialogs.InsertAlarmsFragment;
import com.veldetra.sleepyalarm.Fragments.Dialogs.MoreOptionsDialogFragment;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.Objects.MyDiffTimeClass;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Implements the toolbar, click and edit-dialog callbacks itself, so the dialogs it opens for
 * editing report back to this instance.
 */
public class VisualizerAlarm extends DialogFragment implements Toolbar.OnMenuItemClickListener, InsertAlarmsFragment.OnCommunicationUpdateChanges, View.OnClickListener, MoreOptionsDialogFragment.OnInputPreferencesListener {
    private static final String TAG = "VisualizerAlarm";
    private SleepyAlarmDbHelper dbHelper;
    private Switch mSwitchVibration;
    private Switch mSwitchGradualIncrease;
    private TextView mTvHourAlarm, mTvNameAlarm, mTvMethodAlarm, mTvImportanceAlarm, mTvMusicAlarm, mTvVolumeAlarm, mTvRepeatsAlarm;
    private TextView mTvTittleVisualizer, mTvStartDateGoal, mTvDaysGoal, mTvProgressGoal;
    private Toolbar mToolbar;
    private View mViewMain;
    /**
     * Row keys from the arguments; 0 means "not given", and a nonzero idGoal selects the goal
     * display over the alarm display.
     */
    private int idAlarm, idGoal;
    private ProgressBar mProgressBarGoal;
    private VisualizerAlarm visualizerAlarm;
    /**
     * Set in onAttach from the target fragment; it stays null if the target does not implement the
     * interface.
     */
    public OnFragmentCommunicationListenerChanges mListener;
    private LinearLayout mLayoutGoal;
    private SharedPreferences sharedPreferences;
    /**
     * Row count from the last delete; the dialog only closes and notifies the listener when it is
     * above 0.
     */
    private int deleteRows = 0;

    /**
     * Picks the light or dark full-dialog style before any view exists, and reads the ids the view
     * code depends on.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored theme is compared with the light string resource, so any other stored value,
        // including a missing one that falls back to light, is handled by that same comparison.
        String theme = sharedPreferences.getString("theme_mode", getResources().getString(R.string.light));
        if (theme.equals(getResources().getString(R.string.light)))
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullDialogFragmentLight);
        else setStyle(DialogFragment.STYLE_NORMAL, R.style.FullDialogFragmentDark);

        //reference to this dialog, used to dismiss it from the delete confirmation
        visualizerAlarm = VisualizerAlarm.this;
        idAlarm = 0;
        idGoal = 0;

        //check if the dialog was opened with data to fill views
        Bundle args = getArguments();
        // Bundle.getInt returns 0 for a missing key, so a bundle with only "idAlarm" keeps idGoal
        // at 0 and the alarm path is used.
        if (args != null) {
            idAlarm = args.getInt("idAlarm");
            idGoal = args.getInt("idGoal");
        }

    }

    /**
     * Binds every view before calling displayInfoAlarm or displayInfoGoal, because both write
     * straight into these fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_visualizer_alarm, container, false);

        //Views
        mToolbar = mViewMain.findViewById(R.id.toolbar_visualizer_alarm);
        mTvHourAlarm = mViewMain.findViewById(R.id.tv_hour_visualizer);
        mTvNameAlarm = mViewMain.findViewById(R.id.tv_name_visualizer);
        mTvRepeatsAlarm = mViewMain.findViewById(R.id.tv_repeat_visualizer);
        mTvMethodAlarm = mViewMain.findViewById(R.id.tv_method_visualizer);
        mTvImportanceAlarm = mViewMain.findViewById(R.id.tv_importance_visualizer);
        mTvMusicAlarm = mViewMain.findViewById(R.id.tv_music_visualizer);
        mTvVolumeAlarm = mViewMain.findViewById(R.id.tv_volume_visualizer);
        mTvTittleVisualizer = mViewMain.findViewById(R.id.tv_title_visualizer);
        mSwitchVibration = mViewMain.findViewById(R.id.sw_vibration_visualizer);
        mSwitchGradualIncrease = mViewMain.findViewById(R.id.sw_gradual_increase_volume_visualizer);

        //Layout of goal
        mLayoutGoal = mViewMain.findViewById(R.id.ll_goal_visualizer);
        mProgressBarGoal = mViewMain.findViewById(R.id.progress_bar_goal_visualizer);
        mTvProgressGoal = mViewMain.findViewById(R.id.tv_progress_goal_visualizer);
        mTvStartDateGoal = mViewMain.findViewById(R.id.tv_goal_start_date_visualizer);
        mTvDaysGoal = mViewMain.findViewById(R.id.tv_goal_days_visualizer);

        //Drawables Color
        if (sharedPreferences.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light))) {
            //light theme
            mViewMain.findViewById(R.id.iv_calendar_light_visualizer).setVisibility(View.GONE);
            mViewMain.findViewById(R.id.iv_calendar_black_visualizer).setVisibility(View.VISIBLE);

            mViewMain.findViewById(R.id.iv_goal_light_visualizer).setVisibility(View.GONE);
            mViewMain.findViewById(R.id.iv_goal_black_visualizer).setVisibility(View.VISIBLE);

            mViewMain.findViewById(R.id.iv_repeat_light_visualizer).setVisibility(View.GONE);
            mViewMain.findViewById(R.id.iv_repeat_black_visualizer).setVisibility(View.VISIBLE);

            mViewMain.findViewById(R.id.iv_turn_off_alarm_light_visualizer).setVisibility(View.GONE);
            mViewMain.findViewById(R.id.iv_turn_off_alarm_black_visualizer).setVisibility(View.VISIBLE);

            mViewMain.findViewById(R.id.iv_library_music_light_visualizer).setVisibility(View.GONE);
            mViewMain.findViewById(R.id.iv_library_music_black_visualizer).setVisibility(View.VISIBLE);

            mViewMain.findViewById(R.id.iv_vibration_light_visualizer).setVisibility(View.GONE);
            mViewMain.findViewById(R.id.iv_vibration_black_visualizer).setVisibility(View.VISIBLE);

            mViewMain.findViewById(R.id.iv_sound_light_visualizer).setVisibility(View.GONE);
            mViewMain.findViewById(R.id.iv_sound_black_visualizer).setVisibility(View.VISIBLE);
        } else {
            //dark theme
            mViewMain.findViewById(R.id.iv_calendar_light_visualizer).setVisibility(View.VISIBLE);
            mViewMain.findViewById(R.id.iv_calendar_black_visualizer).setVisibility(View.GONE);

            mViewMain.findViewById(R.id.iv_goal_light_visualizer).setVisibility(View.VISIBLE);
            mViewMain.findViewById(R.id.iv_goal_black_visualizer).setVisibility(View.GONE);

            mViewMain.findViewById(R.id.iv_repeat_light_visualizer).setVisibility(View.VISIBLE);
            mViewMain.findViewById(R.id.iv_repeat_black_visualizer).setVisibility(View.GONE);

            mViewMain.findViewById(R.id.iv_turn_off_alarm_light_visualizer).setVisibility(View.VISIBLE);
            mViewMain.findViewById(R.id.iv_turn_off_alarm_black_visualizer).setVisibility(View.GONE);

            mViewMain.findViewById(R.id.iv_library_music_light_visualizer).setVisibility(View.VISIBLE);
            mViewMain.findViewById(R.id.iv_library_music_black_visualizer).setVisibility(View.GONE);

            mViewMain.findViewById(R.id.iv_vibration_light_visualizer).setVisibility(View.VISIBLE);
            mViewMain.findViewById(R.id.iv_vibration_black_visualizer).setVisibility(View.GONE);

            mViewMain.findViewById(R.id.iv_sound_light_visualizer).setVisibility(View.VISIBLE);
            mViewMain.findViewById(R.id.iv_sound_black_visualizer).setVisibility(View.GONE);
        }

        //DbHelper
        dbHelper = new SleepyAlarmDbHelper(getActivity());

        // Goal records are shown only when an idGoal was passed; the goal progress block is hidden
        // for alarms.
        if (idGoal == 0) {
            //Display info of the alarm selected
            displayInfoAlarm();

            mTvTittleVisualizer.setText(getResources().getString(R.string.alarm));
            mLayoutGoal.setVisibility(View.GONE);
        } else {
            //Display info of the goal selected
            displayInfoGoal();

            mTvTittleVisualizer.setText(getResources().getString(R.string.goal));
            mLayoutGoal.setVisibility(View.VISIBLE);
        }

        //Listener for item menu of toolbar
        mToolbar.setOnMenuItemClickListener(this);

        //listen to back imageView
        mViewMain.findViewById(R.id.iv_back_visualizer).setOnClickListener(this);

        return mViewMain;
    }

    /**
     * method to create a new instance and show the dialog
     *
     * @param fragmentManager FragmentManager used to show the dialog
     * @return VisualizerAlarm
     */
    public static VisualizerAlarm display(FragmentManager fragmentManager, Bundle args, Fragment targetFragment) {
        // Creates the dialog with its arguments and target fragment and shows it under TAG. The
        // target receives change notices through onAttach's cast, and 25 is the request code
        // passed to setTargetFragment.
        VisualizerAlarm visualizerAlarm = new VisualizerAlarm();
        visualizerAlarm.setTargetFragment(targetFragment, 25);
        visualizerAlarm.setArguments(args);
        visualizerAlarm.show(fragmentManager, TAG);
        return visualizerAlarm;
    }

    /**
     * method to get values of an alarm log and display them on the respective views
     */
    private void displayInfoAlarm() {
        //Variables
        String name, hour = "", music, repeats, methodAlarm;
        // Empty and zero defaults stay in place when no row matches idAlarm, so the name then
        // falls back to the quick-alarm text and importance 0 reads as urgent.
        name = repeats = hour = methodAlarm = music = "";
        int importance, vibration, volumeIncrease, volume;
        importance = volume = vibration = volumeIncrease = 0;

        //Getting instance of Read database to quer on db
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //Columns that we will get from query
        String[] columnsQuery = {"idAlarm", "name", "hour", "repeats",
                "methodOff", "music", "numVolume", "vibration",
                "volumeIncrease", "importance", "activeAlarm"};

        //filter for the selection of that id
        String selection = "idAlarm = ?";
        String[] selectionArgs = {String.valueOf(idAlarm)}; //vale of id that send to this fragment
        Cursor cursor = db.query(
                "alarms",
                columnsQuery,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // The id filter should match at most one row; if several match, the last row's values are
        // the ones kept.
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            hour = cursor.getString(cursor.getColumnIndexOrThrow("hour"));
            repeats = cursor.getString(cursor.getColumnIndexOrThrow("repeats"));
            methodAlarm = cursor.getString(cursor.getColumnIndexOrThrow("methodOff"));
            music = cursor.getString(cursor.getColumnIndexOrThrow("music"));
            importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
            volume = cursor.getInt(cursor.getColumnIndexOrThrow("numVolume"));
            vibration = cursor.getInt(cursor.getColumnIndexOrThrow("vibration"));
            volumeIncrease = cursor.getInt(cursor.getColumnIndexOrThrow("volumeIncrease"));
        }

        if (name.isEmpty()) name = getResources().getString(R.string.quick_alarm);
        // Importance 0 is shown as the urgent level and every other value as the normal level.
        String importanceAlarm = importance == 0 ? getResources().getString(R.string.urgent_level) : getResources().getString(R.string.normal_level);
        String volumeAlarm = getResources().getString(R.string.volume) + ": " + volume + "%";
        // When repeats contains the "none" resource text, the days come from
        // getShortDaysFromRepeats. Otherwise the last character is dropped and the dashes become
        // commas, so "Mon-Fri-" shows as "Mon, Fri".
        String days = repeats.contains(getResources().getString(R.string.none)) ?
                getShortDaysFromRepeats(repeats, hour) : repeats.substring(0, repeats.length() - 1).replaceAll("-", ", ");

        //Set the values on respective views
        mTvNameAlarm.setText(name);
        mTvHourAlarm.setText(new ClassFormatTime(hour).format());
        mTvRepeatsAlarm.setText(days);
        mTvMethodAlarm.setText(methodAlarm);
        mTvImportanceAlarm.setText(importanceAlarm);
        // Only the text before the first colon of the stored music value is shown, so "Song:extra"
        // shows "Song".
        mTvMusicAlarm.setText(music.split(":")[0]);

        mTvVolumeAlarm.setText(volumeAlarm);
        // Any nonzero vibration or volumeIncrease value turns its switch on here.
        if (vibration == 0) mSwitchVibration.setChecked(false);
        else mSwitchVibration.setChecked(true);
        if (volumeIncrease == 0) mSwitchGradualIncrease.setChecked(false);
        else mSwitchGradualIncrease.setChecked(true);
        //Close cursor
        cursor.close();
    }

    /**
     * method to get values of a goal log and display them on the respective views
     */
    private void displayInfoGoal() {
        //Variables
        String name, hour, music, repeats, methodAlarm, startDate;
        // Same query-then-fill pattern as displayInfoAlarm, using the "goals" table plus the start
        // date and duration.
        name = hour = repeats = methodAlarm = music = startDate = "";
        int importance, vibration, volumeIncrease, volume, daysDuration;
        daysDuration = importance = volume = vibration = volumeIncrease = 0;

        //Getting instance of Read database to quer on db
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //Columns that we will get from query
        String[] columnsQuery = {"idGoal", "name", "hour", "repeats",
                "methodOff", "importance", "music", "numVolume",
                "vibration", "volumeIncrease", "startDate", "daysGoal"};

        //filter for the selection of that id
        String selection = "idGoal = ?";
        String[] selectionArgs = {String.valueOf(idGoal)}; //vale of id that send to this fragment
        Cursor cursor = db.query(
                "goals",
                columnsQuery,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            hour = cursor.getString(cursor.getColumnIndexOrThrow("hour"));
            repeats = cursor.getString(cursor.getColumnIndexOrThrow("repeats"));
            methodAlarm = cursor.getString(cursor.getColumnIndexOrThrow("methodOff"));
            music = cursor.getString(cursor.getColumnIndexOrThrow("music"));
            startDate = cursor.getString(cursor.getColumnIndexOrThrow("startDate"));
            importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
            volume = cursor.getInt(cursor.getColumnIndexOrThrow("numVolume"));
            vibration = cursor.getInt(cursor.getColumnIndexOrThrow("vibration"));
            volumeIncrease = cursor.getInt(cursor.getColumnIndexOrThrow("volumeIncrease"));
            // daysGoal is the divisor in getProgressGoal.
            daysDuration = cursor.getInt(cursor.getColumnIndexOrThrow("daysGoal"));
        }

        // Throws ArithmeticException if daysGoal is 0 (see getProgressGoal). Throws
        // NumberFormatException if startDate is not in day/month/year form.
        int progress = getProgressGoal(startDate, daysDuration);
        if (name.isEmpty()) name = getResources().getString(R.string.quick_alarm);
        String importanceAlarm = importance == 0 ? getResources().getString(R.string.urgent_level) : getResources().getString(R.string.normal_level);
        // Unlike the alarm view, goal repeats keep their trailing character and only have their
        // dashes replaced.
        repeats = repeats.replaceAll("-", ", ");

        //reset layout goal with te values got
        String startDateGoal = getResources().getString(R.string.goal_start) + ": " + startDate;
        String volumeAlarm = getResources().getString(R.string.volume) + ": " + volume + "%";
        String daysDurationGoal = daysDuration + " " + getResources().getString(R.string.days);
        // The percentage text and the progress bar both come from getProgressGoal, which is called
        // again for the bar with the same inputs.
        String progressGoal = progress + "%";

        //Set the values on respective views
        mTvNameAlarm.setText(name);
        mTvHourAlarm.setText(new ClassFormatTime(hour).format());
        mTvRepeatsAlarm.setText(repeats);
        mTvMethodAlarm.setText(methodAlarm);
        mTvMusicAlarm.setText(music.split(":")[0]);
        mTvStartDateGoal.setText(startDateGoal);
        mTvImportanceAlarm.setText(importanceAlarm);
        mTvVolumeAlarm.setText(volumeAlarm);
        mTvDaysGoal.setText(daysDurationGoal);
        mTvProgressGoal.setText(progressGoal);
        mProgressBarGoal.setProgress(getProgressGoal(startDate, daysDuration));
        // Here only the exact value 1 turns a switch on; every other value leaves it off.
        if (vibration == 1) mSwitchVibration.setChecked(true);
        else mSwitchVibration.setChecked(false);
        if (volumeIncrease == 1) mSwitchGradualIncrease.setChecked(true);
        else mSwitchGradualIncrease.setChecked(false);

        //close cursor
        cursor.close();
    }

    /**
     * Builds the repeat text for alarms. The stored value is split on "-" after its last character
     * is dropped, and each piece is cut to its first two characters and joined with ", ", so
     * "Monday-Friday-" becomes "Mo, Fr". Each piece must be at least two characters long, or
     * substring throws.
     */
    private String getShortDaysFromRepeats(String repeats, String hour) {
        String[] splitDays = repeats.substring(0, repeats.length() - 1).split("-");
        StringBuilder days = new StringBuilder();

        for (int i = 0; i < splitDays.length; i++) {
            String day = splitDays[i].substring(0, 2);
            if (i == splitDays.length - 1) days.append(day);
            else {
                days.append(day);
                days.append(", ");
            }
        }

        // A single piece starting with "No" means the alarm does not repeat. The text from
        // MyDiffTimeClass, built from the alarm hour, is shown instead.
        if (days.toString().equals("No")) {
            //No repeats is set

            int hh = Integer.parseInt(hour.split(":")[0]);
            int mm = Integer.parseInt(hour.split(":")[1]);

            MyDiffTimeClass myDiffTimeClass = new MyDiffTimeClass(hh, mm);

            //Get the time text computed from the alarm hour
            try {
                return myDiffTimeClass.getTime(getActivity());
            } catch (ParseException e) {
                Log.e(TAG, "getShortDaysFromRepeats: " + e.getMessage(), e);
                // If the time text cannot be computed, a generic "will sound soon" message is
                // shown instead.
                return getResources().getString(R.string.will_sound_soon);
            }
        }
        return days.toString();
    }

    /**
     * Works out how many whole days have passed since the goal started, as a percentage of
     * daysTime capped at 100. For example, 15 elapsed days of a 30-day goal gives 15*100/30 = 50,
     * and 45 days gives 150, which is capped to 100.
     */
    private int getProgressGoal(String startDate, int daysTime) {
        //Get start date of goal
        Calendar calendarStartDate = Calendar.getInstance();
        // startDate is parsed as day/month/year split on "/". Calendar months are zero-based,
        // hence the -1. Hour and minute stay at the current time, so the difference below counts
        // whole days.
        calendarStartDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDate.split("/")[0]));
        calendarStartDate.set(Calendar.MONTH, Integer.parseInt(startDate.split("/")[1]) - 1);
        calendarStartDate.set(Calendar.YEAR, Integer.parseInt(startDate.split("/")[2]));

        //get time in mills since January 1, 1970
        long actualTimeMills = Calendar.getInstance().getTime().getTime();
        long startDateTimeMills = calendarStartDate.getTime().getTime();

        //Substract two dates by its mills, result in mills
        long progressDaysMills = actualTimeMills - startDateTimeMills;

        //transform mills to days, divide/(1000*60*60*24) and get progress, percent
        int progressDays = (int) (progressDaysMills / (1000 * 60 * 60 * 24));
        // Integer division again truncates, so 1 of 3 days gives 33.
        int percent = (progressDays * 100) / daysTime;

        if (percent > 100) percent = 100;
        return percent;
    }

    /**
     * Handles the toolbar's edit and delete items and returns false for anything else, letting
     * other handlers see it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_vis_al:
                //We send the id of the alarm selected to InsertAlarmsFragment
                Bundle args = new Bundle();
                // A nonzero idAlarm means an alarm is shown. Alarms are edited in
                // InsertAlarmsFragment and goals in MoreOptionsDialogFragment, each with this
                // dialog as target so that updateChangesAlarm or sendPreferencesSaved is called
                // back.
                if (idAlarm != 0) {
                    //for alarm log
                    args.putInt("idAlarm", idAlarm);
                    InsertAlarmsFragment.displayInsertAlarms(getFragmentManager(), args, VisualizerAlarm.this);
                } else {
                    //for goal log in MoreOptionsDialogFragment
                    args.putInt("idGoal", idGoal);
                    MoreOptionsDialogFragment.displayMoreOptionsGoal(getFragmentManager(), args, VisualizerAlarm.this);
                }
                return true;
            case R.id.action_delete_vis_al:
                // Deleting needs confirmation. Cancel just closes the prompt; OK deletes the row
                // and cancels its scheduled alarm.
                new MaterialAlertDialogBuilder(getActivity()).setMessage(getString(R.string.dialog_message_delete))
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Open writable data base to delete the row selected
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                //Define where clause for alarm and goal id
                                String alarmWhere = "idAlarm LIKE ?";
                                String goalWhere = "idGoal LIKE ?";

                                // The same idAlarm check as for editing chooses the table.
                                // cancelAlarm takes the alarm id first and the goal id second,
                                // with 0 in the unused slot.
                                if (idAlarm != 0) {
                                    String[] alarmWhereArgs = {String.valueOf(idAlarm)};
                                    deleteRows = db.delete("alarms", alarmWhere, alarmWhereArgs);

                                    MyAlarmManager myAlarmManager = new MyAlarmManager(getActivity(), idAlarm);
                                    myAlarmManager.cancelAlarm(idAlarm, 0);
                                } else {
                                    String[] goalWhereArgs = {String.valueOf(idGoal)};
                                    deleteRows = db.delete("goals", goalWhere, goalWhereArgs);

                                    MyAlarmManager myAlarmManager = new MyAlarmManager(getActivity(), idAlarm);
                                    myAlarmManager.cancelAlarm(0, idGoal);
                                }

                                //close the dialog
                                dialog.dismiss();

                                //close this dialog too
                                if (deleteRows > 0) {
                                    mListener.onChangeData(true);
                                    visualizerAlarm.dismiss();
                                }
                            }
                        })
                        .show();
                return true;
            default:
                return false;
        }
    }

    /**
     * Stretches the dialog window to full screen and applies the slide animation. getDialog() is
     * null when the fragment is not shown as a dialog, so that case is skipped.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);

            //Style of dialog
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide);
        }
    }

    /**
     * Uses the target fragment set in display() as the listener. If the target does not implement
     * the interface, the cast fails and only a log entry is written.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (VisualizerAlarm.OnFragmentCommunicationListenerChanges) getTargetFragment();
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage(), e);
        }
    }

    /**
     * Closes the helper opened in onCreateView once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }


    /**
     * Called by InsertAlarmsFragment after an edit. true means the alarm changed, so the target is
     * told to reload and this now-outdated view closes; false leaves it open.
     */
    @Override
    public void updateChangesAlarm(boolean action) {
        if (action) {
            //close the dialog and alert to the fragment to update
            mListener.onChangeData(true);
            dismiss();
        }
    }

    /**
     * The back arrow is the only view registered with this listener, and it just closes the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_visualizer) dismiss();
    }

    /**
     * Called by MoreOptionsDialogFragment after a goal edit, and handled the same way as
     * updateChangesAlarm.
     */
    @Override
    public void sendPreferencesSaved(boolean preferencesSaved) {
        if (preferencesSaved) {
            //close the dialog and alert to the fragment to update
            mListener.onChangeData(true);
            dismiss();
        }
    }

    /**
     * interface to notify the target fragment that the shown alarm or goal data changed
     */
    public interface OnFragmentCommunicationListenerChanges {
        /**
         * Implemented by the target fragment. true means the shown alarm or goal was edited or
         * deleted and its list should be refreshed.
         */
        void onChangeData(boolean action);
    }
}
