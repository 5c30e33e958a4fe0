/*
 * Shows a full-screen dialog for a goal's alarm options and saves them either into shared
 * preferences or into the goals table. With no arguments it runs in create mode: it shows values
 * already held in preferences, and on save it writes the edited values back to preferences and
 * tells the target fragment through OnInputPreferencesListener. With arguments holding an idGoal
 * it runs in edit mode: it copies that database row into the same preference keys, and on save it
 * updates the row, cancels and reschedules the goal's alarm, resets the keys and notifies the
 * target. Shared preferences carry state between onCreateView, the sub-dialogs and the save
 * handlers, so the goal keys must be filled before the views read them. Sub-dialogs for days,
 * time, turn-off method and music update the views, and the day choice is also written straight to
 * preferences.
 */
package com.veldetra.sleepyalarm.Fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.Objects.ClassMusicStringConverter;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Acts as the click listener for the close button, both save buttons and the four option rows. It
 * is also the toggle group listener and receives the music dialog's chosen title.
 */
public class MoreOptionsDialogFragment extends DialogFragment implements View.OnClickListener,
        MaterialButtonToggleGroup.OnButtonCheckedListener,
        DialogMusicFragment.OnInputListener {

    private static final String TAG = "MoreOptions";
    /**
     * Bounds for the goal's number of days, enforced while typing by RangeEditTextFilter, which
     * accepts them in either order.
     */
    private static final int MIN_VALUE_DAYS_GOAL = 1;
    private static final int MAX_VALUE_DAYS_GOAL = 365;

    ImageButton mIbCloseMoreOptions;
    MaterialButton mMaterialButtonSaveOptions;
    MaterialButton mMaterialButtonSaveUpdate;
    private EditText mEditTextNameGoal;
    private EditText mEditTextDaysGoal;
    RelativeLayout mLayoutWeekDays;
    private TextView mTextViewWeekDays;
    RelativeLayout mLayoutTimeGoal;
    private TextView mTextViewTimeGoal;
    RelativeLayout mLayoutMethodOffAlarm;
    private TextView mTextViewMethodsOff;
    RelativeLayout mLayoutMusic;
    private TextView mTextViewMusicTittle;
    MaterialButtonToggleGroup mToggleGroupLevel;
    private MaterialButton mToggleButtonNormal;
    private MaterialButton mToggleButtonUrgent;
    private DiscreteSeekBar mSeekBarVolume;
    private Switch mSwitchVibration;
    private Switch mSwitchGradualVolume;
    View mViewMain;
    /**
     * Default shared preferences, assigned in onCreateView and used again in onDestroy, so
     * onDestroy assumes the view was created.
     */
    SharedPreferences sharedPref;
    /**
     * Index pre-checked in the turn-off method list; reset to 0 each time the view is created,
     * then follows the user's last pick in this dialog.
     */
    private int item_selected;
    /**
     * Raw time as hour:minute, for example 7:5 after picking 07:05. This is the value that gets
     * saved, while the text view shows the formatted version. The time picker splits it on the
     * colon, so it must hold two integer parts.
     */
    private String hourWithoutFormat;

    /**
     * Fragment arguments. Null means create mode; non-null means edit mode, with the goal id under
     * the int key idGoal.
     */
    private Bundle mBundle;
    /**
     * Created only in edit mode, so getDataOfGoal and the update handler are its only users.
     */
    private SleepyAlarmDbHelper dbHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because the choice of mode there depends on it.
        mBundle = getArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Title removal has to be requested before the dialog gets its content, which is why it is
        // done right after the base dialog is built.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    /**
     * Static entry point. The target fragment, with request code 29, is later cast in onAttach to
     * receive save results. Pass a null bundle for create mode or one holding idGoal for edit
     * mode.
     */
    public static void displayMoreOptionsGoal(FragmentManager fm, Bundle bundle, Fragment targetFragment) {
        DialogFragment fragment = new MoreOptionsDialogFragment();
        fragment.setTargetFragment(targetFragment, 29);
        fragment.setArguments(bundle);
        fragment.show(fm, "MoreOptions");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Every view is bound before any mode logic, since both branches and getDataOfGoal write
        // into these views.
        mViewMain = inflater.inflate(R.layout.goal_more_options_layout, container, false);
        mIbCloseMoreOptions = mViewMain.findViewById(R.id.iv_close_more_options);
        mMaterialButtonSaveOptions = mViewMain.findViewById(R.id.btn_save_options);
        mMaterialButtonSaveUpdate = mViewMain.findViewById(R.id.btn_save_update);
        mEditTextNameGoal = mViewMain.findViewById(R.id.et_name_goal_options);
        mEditTextDaysGoal = mViewMain.findViewById(R.id.et_days_goals_options);
        mLayoutWeekDays = mViewMain.findViewById(R.id.rl_days_goal_options);
        mTextViewWeekDays = mViewMain.findViewById(R.id.tv_days_goal_options);
        mLayoutTimeGoal = mViewMain.findViewById(R.id.rl_time_goal_options);
        mTextViewTimeGoal = mViewMain.findViewById(R.id.tv_time_goal_options);
        mLayoutMethodOffAlarm = mViewMain.findViewById(R.id.rl_method_off_options);
        mTextViewMethodsOff = mViewMain.findViewById(R.id.tv_methods_options);
        mLayoutMusic = mViewMain.findViewById(R.id.rl_sound);
        mTextViewMusicTittle = mViewMain.findViewById(R.id.tv_sound_tittle);
        mToggleGroupLevel = mViewMain.findViewById(R.id.toggle_group_options);
        mToggleButtonNormal = mViewMain.findViewById(R.id.toggle_normal_options);
        mToggleButtonUrgent = mViewMain.findViewById(R.id.toggle_urgent_options);
        mSeekBarVolume = mViewMain.findViewById(R.id.seek_bar_volume_sound);
        mSwitchVibration = mViewMain.findViewById(R.id.sw_vibration);
        mSwitchGradualVolume = mViewMain.findViewById(R.id.sw_gradual_increase_volume);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Create mode: only the save button is shown. The days count, volume and switches, which
        // getDataOfGoal would otherwise fill, are read from preferences here.
        if (mBundle == null) {
            mMaterialButtonSaveOptions.setVisibility(View.VISIBLE);
            mMaterialButtonSaveUpdate.setVisibility(View.GONE);
            // Create mode shows the values InsertGoalActivity stored, so saving keeps them.
            mEditTextDaysGoal.setText(String.valueOf(sharedPref.getInt(getResources().getString(R.string.goal_number_days_pref), 0)));
            mSeekBarVolume.setProgress(sharedPref.getInt(getResources().getString(R.string.goal_volume_pref), 0));
            mSwitchVibration.setChecked(sharedPref.getInt(getResources().getString(R.string.goal_vibration_pref), 0) == 1);
            mSwitchGradualVolume.setChecked(sharedPref.getInt(getResources().getString(R.string.goal_increase_vol_pref), 0) == 1);
        }else {
            mMaterialButtonSaveOptions.setVisibility(View.GONE);
            // Edit mode: getDataOfGoal copies the row into preferences and fills the days count,
            // volume, switches, music title and importance. apply updates the in-memory
            // preferences at once, so the reads below already see the row's name, time, days and
            // method.
            mMaterialButtonSaveUpdate.setVisibility(View.VISIBLE);
            dbHelper = new SleepyAlarmDbHelper(getActivity());
            getDataOfGoal();
        }

        // Both modes end here by reading the shared goal keys; in edit mode these are the values
        // just copied from the database.
        String goalName = sharedPref.getString(getResources().getString(R.string.goal_name_pref), "");
        String time = sharedPref.getString(getResources().getString(R.string.goal_time_pref), "");
        // Same key as time, kept raw for saving and for seeding the time picker.
        hourWithoutFormat = sharedPref.getString(getResources().getString(R.string.goal_time_pref), "");
        String weekDays = sharedPref.getString(getResources().getString(R.string.goal_days_pref), "");
        int importance = sharedPref.getInt(getResources().getString(R.string.goal_importance_pref), 1);
        String methodOffAlarm = sharedPref.getString(getResources().getString(R.string.goal_method_off_pref), "");
        mEditTextNameGoal.setText(goalName);
        // ClassFormatTime turns the raw hour:minute string into display text.
        mTextViewTimeGoal.setText(new ClassFormatTime(time).format());
        // Days are stored joined by '-' and shown joined by ', '. The save handlers reverse this,
        // so 'A-B' displays as 'A, B' and is saved back as 'A-B'.
        mTextViewWeekDays.setText(weekDays.replaceAll("-", ", "));
        mTextViewMethodsOff.setText(methodOffAlarm);
        // The method list opens with the first item checked whatever method is stored, until the
        // user picks one in this dialog.
        item_selected = 0;
        // The default of 1 selects Normal when no importance is stored.
        setImportanceOnView(importance);

        //Listeners
        mIbCloseMoreOptions.setOnClickListener(this);
        mMaterialButtonSaveOptions.setOnClickListener(this);
        mMaterialButtonSaveUpdate.setOnClickListener(this);
        mLayoutWeekDays.setOnClickListener(this);
        mLayoutTimeGoal.setOnClickListener(this);
        mLayoutMethodOffAlarm.setOnClickListener(this);
        mLayoutMusic.setOnClickListener(this);
        // Added after getDataOfGoal and setImportanceOnView have checked buttons, so those initial
        // checks do not reach onButtonChecked.
        mToggleGroupLevel.addOnButtonCheckedListener(this);

        // Accepts 1 to 365. The filter checks the text as the edit would leave it, so "36" plus
        // "5" gives 365 and is accepted, while "36" plus "6" gives 366 and is rejected. A leading
        // "0" is rejected because 0 is below the minimum.
        mEditTextDaysGoal.setFilters(new InputFilter[]{new RangeEditTextFilter(MIN_VALUE_DAYS_GOAL, MAX_VALUE_DAYS_GOAL)});
        // Only afterTextChanged is used. A blank field gets an error, and both save handlers also
        // skip saving while this field is blank.
        mEditTextDaysGoal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable et) {
                String s = et.toString().trim();
                if (s.isEmpty()) {
                    mEditTextDaysGoal.setError(getResources().getString(R.string.message_empty_field));
                }
            }
        });

        // Only flags a blank name with an error; neither save handler checks this field.
        mEditTextNameGoal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable et) {
                String s = et.toString().trim();

                if (s.isEmpty()) {
                    mEditTextNameGoal.setError(getResources().getString(R.string.message_empty_field));
                }
            }
        });

        return mViewMain;
    }

    //Load the goal from the database into the preferences and the views
    private void getDataOfGoal() {
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                "idGoal",
                "name",
                "hour",
                "repeats",
                "methodOff",
                "importance",
                "music",
                "numVolume",
                "vibration",
                "volumeIncrease",
                "daysGoal",
        };

        // Filter results by the goal id
        String selection = "idGoal = ?";
        // Edit mode guarantees mBundle is non-null here. Bundle.getInt gives 0 when the key is
        // absent.
        String[] selectionArgs = {String.valueOf(mBundle.getInt("idGoal"))};

        // Create and/or open a database to read from it
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads only the listed columns of the goals row matching the id.
        Cursor cursor = db.query(
                "goals",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );

        // Defaults that stay in place if no row matches, in which case empty strings and zeros are
        // written to preferences below.
        String nameGoal = "";
        String time = "";
        String daysGoal = "";
        String methodOff = "";
        String music = "";
        int importance = 0;
        int numberDaysGoal = 0;
        int volume = 0;
        int vibration = 0;
        int increase_volume = 0;

        // Each row read overwrites the previous values, so only the last matching row is kept.
        while (cursor.moveToNext()) {
            nameGoal = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            time = cursor.getString(cursor.getColumnIndexOrThrow("hour"));
            daysGoal = cursor.getString(cursor.getColumnIndexOrThrow("repeats"));
            methodOff = cursor.getString(cursor.getColumnIndexOrThrow("methodOff"));
            music = cursor.getString(cursor.getColumnIndexOrThrow("music"));
            importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
            volume = cursor.getInt(cursor.getColumnIndexOrThrow("numVolume"));
            vibration = cursor.getInt(cursor.getColumnIndexOrThrow("vibration"));
            increase_volume = cursor.getInt(cursor.getColumnIndexOrThrow("volumeIncrease"));
            numberDaysGoal = cursor.getInt(cursor.getColumnIndexOrThrow("daysGoal"));

        }
        cursor.close();

        // Mirrors the row into the goal preference keys, so the rest of onCreateView, the day
        // picker and a later save all read the same values.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getResources().getString(R.string.goal_name_pref), nameGoal);
        editor.putString(getResources().getString(R.string.goal_days_pref), daysGoal);
        editor.putString(getResources().getString(R.string.goal_time_pref), time);
        editor.putString(getResources().getString(R.string.goal_method_off_pref), methodOff);
        editor.putString(getResources().getString(R.string.goal_music_pref), music);
        editor.putInt(getResources().getString(R.string.goal_importance_pref), importance);
        editor.putInt(getResources().getString(R.string.goal_number_days_pref), numberDaysGoal);
        editor.putInt(getResources().getString(R.string.goal_volume_pref), volume);
        editor.putInt(getResources().getString(R.string.goal_vibration_pref), vibration);
        editor.putInt(getResources().getString(R.string.goal_increase_vol_pref), increase_volume);
        editor.apply();

        mTextViewMethodsOff.setText(methodOff);
        mEditTextDaysGoal.setText(String.valueOf(numberDaysGoal));
        // ClassMusicStringConverter derives the display name from the stored music string, which
        // the save handlers build as title:uri.
        mTextViewMusicTittle.setText(new ClassMusicStringConverter(music).getNameMusic());
        mSeekBarVolume.setProgress(volume);

        // 0 means urgent and any other value normal, the same rule as setImportanceOnView and the
        // reverse of getIntegerFromImportance.
        if (importance == 0) {
            mToggleButtonUrgent.setChecked(true);
        } else {
            mToggleButtonNormal.setChecked(true);
        }

        // Stored as integers with 1 meaning on; any other value turns the switch off.
        if (vibration == 1) {
            mSwitchVibration.setChecked(true);
        } else {
            mSwitchVibration.setChecked(false);
        }

        if (increase_volume == 1) {
            mSwitchGradualVolume.setChecked(true);
        } else {
            mSwitchGradualVolume.setChecked(false);
        }

    }

    //Set the alarm importance
    private void setImportanceOnView(int importance) {
        // Sets both buttons explicitly so exactly one ends up checked; for example, importance 3
        // is treated as normal.
        if (importance == 0) {
            mToggleButtonNormal.setChecked(false);
            mToggleButtonUrgent.setChecked(true);
        } else {
            mToggleButtonNormal.setChecked(true);
            mToggleButtonUrgent.setChecked(false);
        }
    }

    //Return boolean array from a shared preference string
    private boolean[] getArrayBooleanFromPreferencesDay(String daysGoal) {
        // Splits the stored day-day string and matches each part against the localized day names,
        // filling index 0 for Monday through 6 for Sunday. Unknown or empty parts match nothing,
        // so an empty input gives all false. A repeated day just sets the same slot again.
        String[] elementsWeek = daysGoal.split("-");
        String monday = getResources().getString(R.string.monday);
        String tuesday = getResources().getString(R.string.tuesday);
        String wednesday = getResources().getString(R.string.wednesday);
        String thursday = getResources().getString(R.string.thursday);
        String friday = getResources().getString(R.string.friday);
        String saturday = getResources().getString(R.string.saturday);
        String sunday = getResources().getString(R.string.sunday);

        boolean[] selectedDays = {false, false, false, false, false, false, false};

        for (String day : elementsWeek) {

            if (day.equals(monday)) {
                selectedDays[0] = true;
            }

            if (day.equals(tuesday)) {
                selectedDays[1] = true;
            }

            if (day.equals(wednesday)) {
                selectedDays[2] = true;
            }

            if (day.equals(thursday)) {
                selectedDays[3] = true;
            }

            if (day.equals(friday)) {
                selectedDays[4] = true;
            }

            if (day.equals(saturday)) {
                selectedDays[5] = true;
            }

            if (day.equals(sunday)) {
                selectedDays[6] = true;
            }
        }
        return selectedDays;
    }

    //Get the alarm importance as an integer value
    private int getIntegerFromImportance(MaterialButtonToggleGroup toggleGroup) {
        int alarmImportance;

        // Normal maps to 1. Urgent, or no checked button at all, maps to 0, matching the
        // 0-is-urgent rule used when loading.
        if (toggleGroup.getCheckedButtonId() == R.id.toggle_normal_options) {
            alarmImportance = 1;
        } else {
            alarmImportance = 0;
        }

        return alarmImportance;
    }

    //By selecting multiple bool options from the list, we get
    // the selected items as an ArrayList of booleans
    private ArrayList getArrayListBoolean(boolean[] selectedDays) {
        // Copies the seven flags into a mutable list that the multi-choice dialog updates by
        // index; the input array needs at least seven entries.
        ArrayList mUserItems = new ArrayList();
        mUserItems.add(0, selectedDays[0]);
        mUserItems.add(1, selectedDays[1]);
        mUserItems.add(2, selectedDays[2]);
        mUserItems.add(3, selectedDays[3]);
        mUserItems.add(4, selectedDays[4]);
        mUserItems.add(5, selectedDays[5]);
        mUserItems.add(6, selectedDays[6]);

        return mUserItems;
    }

    //Method for getting the selected items from the arrayList of boolean
    private String getDaysFromArrayList(ArrayList arrayListBoolean) {
        // Appends each checked day's name plus '-' in Monday-to-Sunday order. For example, flags
        // at indexes 0 and 2 build the monday name, '-', the wednesday name, '-'.
        StringBuilder daysSelected = new StringBuilder();

        for (int i = 0; i < arrayListBoolean.size(); i++) {
            if ((boolean) arrayListBoolean.get(i)) {
                switch (i) {
                    case 0:
                        daysSelected.append(getResources().getString(R.string.monday) + "-"); //Monday
                        break;
                    case 1:
                        daysSelected.append(getResources().getString(R.string.tuesday) + "-"); //Tuesday
                        break;
                    case 2:
                        daysSelected.append(getResources().getString(R.string.wednesday) + "-"); //Wednesday
                        break;
                    case 3:
                        daysSelected.append(getResources().getString(R.string.thursday) + "-"); //Thursday
                        break;
                    case 4:
                        daysSelected.append(getResources().getString(R.string.friday) + "-"); //Friday
                        break;
                    case 5:
                        daysSelected.append(getResources().getString(R.string.saturday) + "-"); //Saturday
                        break;
                    case 6:
                        daysSelected.append(getResources().getString(R.string.sunday) + "-"); //Sunday
                        break;
                }
            }
        }

        //When removing the last character as it is a "-", the string is validated.
        if (daysSelected.toString().isEmpty()) {
            // No checked day yields empty text, which the day dialog's OK handler treats as no
            // change.
            return "";
        } else {
            return daysSelected.toString().substring(0, daysSelected.toString().length() - 1);
        }
    }

    //Change boolean to integer
    private int transformBooleanForInteger(Boolean value) {
        int resFinal;
        // Relies on auto-unboxing, where a null argument would throw; every caller passes an
        // isChecked result, which is never null.
        if (value) {
            resFinal = 1;
        } else {
            resFinal = 0;
        }

        return resFinal;
    }

    @Override
    public void onClick(View v) {
        //General SharedPreferences
        int id = v.getId();
        // One editor per click. The day dialog's OK handler uses it later, after this method has
        // returned.
        SharedPreferences.Editor editor = sharedPref.edit();

        switch (id){
            case R.id.iv_close_more_options:
                //Close the fragment
                dismiss();
                break;

            case R.id.btn_save_options:
                // An empty days field already shows its error; nothing is saved until it holds a number.
                if (mEditTextDaysGoal.getText().toString().trim().isEmpty()) break;

                //Getting the alarm parameters
                String name = mEditTextNameGoal.getText().toString();
                // Saves the raw hour:minute from preferences or the picker, not the formatted
                // display text.
                String time = hourWithoutFormat;
                // Turns the displayed 'A, B' back into the stored 'A-B' form.
                String days = mTextViewWeekDays.getText().toString().replaceAll(", ", "-");
                String methodOff = mTextViewMethodsOff.getText().toString();
                int importance = getIntegerFromImportance(mToggleGroupLevel);
                // Text typed under the range filter is a number from 1 to 365, and the blank check
                // above keeps parseInt from seeing an empty string.
                int daysGoal = Integer.parseInt(mEditTextDaysGoal.getText().toString());
                int numberVolume = mSeekBarVolume.getProgress();
                int vibration = transformBooleanForInteger(mSwitchVibration.isChecked());
                int increase_volume = transformBooleanForInteger(mSwitchGradualVolume.isChecked());
                String uriTone;

                // An empty tone preference selects the device's default ringtone uri, paired with
                // the title currently shown. Otherwise the music and tone preferences are joined.
                // Either way the result has the form title:uri.
                if (sharedPref.getString(getResources().getString(R.string.tone), "").isEmpty()) {
                    uriTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
                    uriTone = mTextViewMusicTittle.getText().toString() + ":" + uriTone;
                }else {
                    uriTone = sharedPref.getString(getResources().getString(R.string.music), "") + ":" +
                            sharedPref.getString(getResources().getString(R.string.tone), "");
                }
                Log.d(TAG, "onClick: Tone uri-" + uriTone);

                // Create mode writes only preferences and inserts nothing into the database.
                editor.putString(getResources().getString(R.string.goal_name_pref), name);
                editor.putString(getResources().getString(R.string.goal_days_pref), days);
                editor.putString(getResources().getString(R.string.goal_time_pref), time);
                editor.putString(getResources().getString(R.string.goal_method_off_pref), methodOff);
                editor.putString(getResources().getString(R.string.goal_music_pref), uriTone);

                editor.putInt(getResources().getString(R.string.goal_importance_pref), importance);
                editor.putInt(getResources().getString(R.string.goal_number_days_pref), daysGoal);
                editor.putInt(getResources().getString(R.string.goal_volume_pref), numberVolume);
                editor.putInt(getResources().getString(R.string.goal_vibration_pref), vibration);
                editor.putInt(getResources().getString(R.string.goal_increase_vol_pref), increase_volume);
                editor.apply();

                //Notify the target fragment that the preferences were saved
                onInputPreferencesListener.sendPreferencesSaved(true);

                //Hiding keyboard
                try {
                    // getCurrentFocus returns null when nothing has focus. The resulting
                    // NullPointerException is caught below, so the dialog is still dismissed.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (NullPointerException e) {
                    //There is no focused element
                }
                //Close the fragment
                dismiss();
                break;

            case R.id.btn_save_update:
                // Same blank check as create mode. The name is trimmed here, unlike in create
                // mode.
                if (mEditTextDaysGoal.getText().toString().trim().isEmpty()) break;
                //Getting the alarm parameters
                String nameEdit = mEditTextNameGoal.getText().toString().trim();
                String timeEdit = hourWithoutFormat;
                String daysEdit = mTextViewWeekDays.getText().toString().replaceAll(", ", "-");
                String methodOffEdit = mTextViewMethodsOff.getText().toString();
                int importanceEdit = getIntegerFromImportance(mToggleGroupLevel);
                int daysGoalEdit = Integer.parseInt(mEditTextDaysGoal.getText().toString());
                int numberVolumeEdit = mSeekBarVolume.getProgress();
                int vibrationEdit = transformBooleanForInteger(mSwitchVibration.isChecked());
                int increase_volumeEdit = transformBooleanForInteger(mSwitchGradualVolume.isChecked());
                String uriToneEdit;

                if (sharedPref.getString(getResources().getString(R.string.tone), "").isEmpty()) {
                    uriToneEdit = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
                    uriToneEdit = mTextViewMusicTittle.getText().toString() + ":" + uriToneEdit;
                }else {
                    uriToneEdit = sharedPref.getString(getResources().getString(R.string.music), "") + ":" +
                            sharedPref.getString(getResources().getString(R.string.tone), "");
                }

                // Opens the database for writing to update the existing row with every edited
                // column.
                SQLiteDatabase db_update = dbHelper.getWritableDatabase();
                ContentValues values_update = new ContentValues();
                values_update.put("name", nameEdit);
                values_update.put("hour", timeEdit);
                values_update.put("repeats", daysEdit);
                values_update.put("methodOff", methodOffEdit);
                values_update.put("importance", importanceEdit);
                values_update.put("daysGoal", daysGoalEdit);
                values_update.put("music", uriToneEdit);
                values_update.put("numVolume", numberVolumeEdit);
                values_update.put("vibration", vibrationEdit);
                values_update.put("volumeIncrease", increase_volumeEdit);

                // which row to update, based on the ID
                String selection_update = "idGoal LIKE ?";

                // The update button is only visible in edit mode, so the bundle is expected here.
                // The id matched is the same one loaded in getDataOfGoal.
                if (mBundle != null) {
                    String[] selectionArgs_update = {String.valueOf(mBundle.getInt("idGoal"))};
                    int count_update = db_update.update(
                            "goals",
                            values_update,
                            selection_update,
                            selectionArgs_update);

                    // The alarm is rescheduled and the dialog closed only when at least one row
                    // changed. With zero rows the dialog stays open and the preferences are kept.
                    if (count_update > 0) {

                        //Cancel Alarm Current
                        MyAlarmManager alarmManagerOld = new MyAlarmManager(getActivity(), mBundle.getInt("idGoal"));
                        // The old alarm is cancelled before a new one is built from the same
                        // ContentValues, so the goal's alarm follows the saved row.
                        alarmManagerOld.cancelAlarm(0, mBundle.getInt("idGoal"));

                        //Update alarm
                        MyAlarmManager alarmManagerNew = new MyAlarmManager(getActivity(), mBundle.getInt("idGoal"), daysGoalEdit, values_update);
                        alarmManagerNew.setSleepyAlarmGoalCompact();

                        //Clear preferences
                        editor.putString(getResources().getString(R.string.goal_name_pref), "");
                        // Resets the goal keys so the next create starts from blank values. The
                        // music key is set to the literal uriToneAlarm rather than to empty text.
                        editor.putString(getResources().getString(R.string.goal_days_pref), "");
                        editor.putString(getResources().getString(R.string.goal_time_pref), "");
                        editor.putString(getResources().getString(R.string.goal_method_off_pref), "");
                        editor.putString(getResources().getString(R.string.goal_music_pref), "uriToneAlarm");

                        editor.putInt(getResources().getString(R.string.goal_importance_pref), 0);
                        editor.putInt(getResources().getString(R.string.goal_number_days_pref), 0);
                        editor.putInt(getResources().getString(R.string.goal_volume_pref), 0);
                        editor.putInt(getResources().getString(R.string.goal_vibration_pref), 0);
                        editor.putInt(getResources().getString(R.string.goal_increase_vol_pref), 0);
                        editor.apply();

                        //Notify the target fragment that the goal was updated
                        onInputPreferencesListener.sendPreferencesSaved(true);

                        //Close the fragment
                        dismiss();
                    }
                }

                break;

            case R.id.rl_days_goal_options:
                // The ticked state comes from the saved days preference, not from the text view;
                // the two agree once OK has written the preference.
                String week = sharedPref.getString(getResources().getString(R.string.goal_days_pref), "");
                //Getting the string list of days of the week
                final String[] arrayListItems = getResources().getStringArray(R.array.array_week_days);
                //Getting the boolean of the selected items
                final boolean[] selectedDays = getArrayBooleanFromPreferencesDay(week);
                // Parallel list that records every tick and is read when OK is pressed.
                final ArrayList arrayListDays = getArrayListBoolean(selectedDays);

                //Display dialog and get data
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.days))
                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty result means every day was unticked; then neither the
                                // preference nor the text changes, and the previous days remain.
                                String result = getDaysFromArrayList(arrayListDays);

                                if (!result.isEmpty()) {
                                    // Written to preferences at once, even in edit mode before the
                                    // row is updated.
                                    editor.putString(getResources().getString(R.string.goal_days_pref), result);
                                    editor.apply();
                                    mTextViewWeekDays.setText(result.replaceAll("-", ", "));
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is local to this click and rebuilt on the next open, so
                                // clearing it only drops the pending ticks.
                                arrayListDays.clear();
                                dialog.dismiss();
                            }
                        }).setMultiChoiceItems(arrayListItems, selectedDays, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // which is the tapped item's index in arrayListItems, and the list
                                // slot with that index is updated.
                                arrayListDays.set(which, isChecked);
                            }
                        });

                builder.show();
                break;

            case R.id.rl_time_goal_options:
                // Seeds the picker from hourWithoutFormat, which must be hour:minute with integer
                // parts. For example, '22:30' opens at 22 and 30.
                int hour = Integer.parseInt(hourWithoutFormat.split(":")[0]);
                int minute = Integer.parseInt(hourWithoutFormat.split(":")[1]);
                TimePickerDialog dialogTime = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // Stored unpadded, so picking 07:05 gives '7:5'. The new time reaches
                        // preferences or the database only on save.
                        hourWithoutFormat = hourOfDay + ":" + minute;
                        mTextViewTimeGoal.setText(new ClassFormatTime(hourOfDay, minute).format());
                    }
                }, hour, minute, false);
                // The picker was built with is24HourView set to false, so it shows 12-hour time.
                dialogTime.show();
                break;

            case R.id.rl_method_off_options:
                // Choosing an item updates only the text and item_selected; the method is
                // persisted with the other fields on save.
                final String[] arrayItemsMethods = getResources().getStringArray(R.array.array_method_shutdown_alarm);

                AlertDialog.Builder builderMethods = new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.method_for_turn_off_alarm))
                        .setSingleChoiceItems(arrayItemsMethods, item_selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String item = arrayItemsMethods[which];
                                // Remembered so that reopening the list in this dialog shows the
                                // last pick checked.
                                item_selected = which;
                                mTextViewMethodsOff.setText(item);
                                dialog.dismiss();
                            }
                        });

                builderMethods.show();
                break;

            case R.id.rl_sound:
                // The music dialog gets this fragment as its target with request code 23. This
                // class implements DialogMusicFragment.OnInputListener, whose sendTittleMusic
                // updates the title.
                DialogMusicFragment musicFragment = new DialogMusicFragment();
                musicFragment.setTargetFragment(MoreOptionsDialogFragment.this, 23);
                musicFragment.show(getFragmentManager(), "DialogMusic");
                break;
        }
    }

    //Interface to communicate with other Fragments
    public interface OnInputPreferencesListener {
        /**
         * Called with true after a create-mode save and after a successful edit-mode update.
         */
        void sendPreferencesSaved(boolean statePreferences);
    }

    //Instance variable for our interface
    public OnInputPreferencesListener onInputPreferencesListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The target set by displayMoreOptionsGoal has to implement this interface. A failed
            // cast is only logged, and with no target set the field becomes null.
            onInputPreferencesListener = (OnInputPreferencesListener) getTargetFragment();
            Log.d(TAG, "onAttach: " + onInputPreferencesListener);
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the dialog window to fill the screen. This is done in onStart because the dialog
        // and its window exist by then.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        // Relies on sharedPref having been assigned in onCreateView.
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clears the picked music so the next goal dialog does not start with this selection.
        editor.putString(getResources().getString(R.string.tone), "");
        editor.putString(getResources().getString(R.string.music), "");
        editor.apply();
        super.onDestroy();
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // If a tap leaves neither button checked, Normal is checked again. For example, tapping
        // the already checked Urgent button switches to Normal, so one importance is always
        // selected.
        boolean statusNormal = mToggleButtonNormal.isChecked();
        boolean statusUrgent = mToggleButtonUrgent.isChecked();
        if (statusNormal == false && statusUrgent == false) {
            group.check(R.id.toggle_normal_options);
        }
    }

    @Override
    public void sendTittleMusic(String tittleMusic) {
        // Only changes the displayed title; the save handlers use this text only when the tone
        // preference is empty.
        mTextViewMusicTittle.setText(tittleMusic);
    }

    //Class to add implementation of an EditText with range
    private class RangeEditTextFilter implements InputFilter {
        /**
         * The bounds may be given in either order, because isInRange checks both orderings.
         */
        private int minValue, maxValue;

        public RangeEditTextFilter(int minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Put the new text in place of the edited range and validate the result
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                // Returning null keeps the edit as typed, while the empty string returned below
                // drops the inserted characters.
                if (isInRange(minValue, maxValue, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        // Check if c lies between a and b (in either order)
        private boolean isInRange(int a, int b, int c) {
            // Inclusive at both ends. For example, (1, 365, 365) is true and (365, 1, 0) is false.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
