/*
 * Shows a full-screen dialog that either creates a new alarm or edits an existing one, depending
 * on whether an arguments Bundle carrying "idAlarm" was supplied. In edit mode, getAlarmToUpdate
 * reads that row from the "alarms" table and fills the form. New times arrive through changeTime,
 * and music titles arrive through sendTittleMusic. On confirm or save, the form values are checked
 * against the rows loaded into mySaveAlarms by onStart, so that no second alarm has the same hour
 * and repeat days. The values are then inserted or updated, scheduled through MyAlarmManager, and
 * reported to the target fragment through OnCommunicationUpdateChanges. The music and tone entries
 * in the default SharedPreferences serve as scratch state shared across these steps and are
 * cleared on close and in onDestroy.
 */
package com.veldetra.sleepyalarm.Fragments.Dialogs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.Activity.DrawOverOtherAppsConfigurationActivity;
import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.BroadcastReceivers.MyReceiverReBoot;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.Objects.ClassMusicStringConverter;
import com.veldetra.sleepyalarm.Objects.MyDiffTimeClass;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Receives view clicks, importance toggle changes, the chosen music title, the edited time and
 * soft-keyboard open/close events, all routed back into this one dialog's form.
 */
public class InsertAlarmsFragment extends DialogFragment implements View.OnClickListener,
        MaterialButtonToggleGroup.OnButtonCheckedListener,
        DialogMusicFragment.OnInputListener,
        TimePickerFragment.OnCommunicationChangeTimePicker,
        KeyboardVisibilityEventListener {

    private static final String TAG = "InsertAlarmsFragment";
    private Toolbar mToolbarInsert;
    private Toolbar mToolbarUpdate;
    private TextInputEditText mTextInputNameAlarm;
    private TextView mTextViewTittleToolbar;
    private TimePicker mTimePicker;
    private MaterialButtonToggleGroup mToogleGroupDays;
    private RelativeLayout mLayoutMusic;
    private MaterialButton mToogleButtonNormalState, mToogleButtonUrgentState;
    private TextView mTextViewMusicName;
    private RelativeLayout mLayoutMethodsOffAlarm;
    private TextView mTextViewMethodName;
    private LinearLayout mLinearLayoutUpdateTime;
    private TextView mTextViewUpdateTimeAlarm;
    private Switch mSwitchGradualIncreaseVolume;

    /**
     * Default preferences; the R.string.tone and R.string.music keys hold the current music
     * choice, and the save paths read them to build the stored music value.
     */
    SharedPreferences sharedPref;
    /**
     * Created in onCreateView and closed in onDestroy; every query or write below opens its own
     * database handle from this helper and closes it afterwards.
     */
    SleepyAlarmDbHelper dbHelper;
    private MaterialButton mButtonCancel;
    private MaterialButton mButtonConfirm;
    /**
     * Index of the checked entry in the turn-off method chooser, reset to 0 each time the view is
     * created, so the chooser preselects the first entry until the user picks another.
     */
    private int item_selected;
    private RelativeLayout mLayoutDivider;

    /**
     * Null selects insert mode; non-null selects edit mode and is read for the int "idAlarm", for
     * which Bundle.getInt returns 0 when the key is absent.
     */
    private Bundle mBundle;
    private MaterialButtonToggleGroup mToogleGroupStates;
    /**
     * Edit-mode time as the raw "H:M" string stored in the database; set by getAlarmToUpdate,
     * replaced by changeTime, written by updateDataAlarm and split on ':' to seed the time picker.
     */
    private String hourAlarmUpdate;
    private Switch mSwitchVibration;
    private DiscreteSeekBar mSeekBarSoundVolume;

    private View mViewMain;

    //Listener notified after the alarm is saved
    OnCommunicationUpdateChanges mUpdateListener;

    //List data alarm
    private ArrayList<MySaveAlarm> mySaveAlarms;
    private Chip mChipIconMethod;


    //Interface of communication two fragments
    public interface OnCommunicationUpdateChanges{
        /**
         * Receives true after both a successful insert and a successful update, so the receiver
         * can refresh its alarm list.
         */
        void updateChangesAlarm(boolean isUpdating);
    }

    /**
     * Picks the dialog theme from the "theme_mode" preference: the light style when it equals the
     * light string (also the default when unset), the dark style for any other value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String modeTheme = sharedPref.getString("theme_mode", getResources().getString(R.string.light));
        if (modeTheme.equals(getResources().getString(R.string.light))){
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullDialogFragmentLight);
        }else{
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullDialogFragmentDark);
        }
        mySaveAlarms = new ArrayList<>();
        // Captured once here; the mode decisions in onCreateView, onVisibilityChanged and the
        // focus listener all read this field rather than calling getArguments again.
        mBundle = getArguments();
    }

    /**
     * Binds all views, then switches the layout between insert mode (time picker visible) and edit
     * mode (tappable time row), and finally wires the listeners that drive the rest of the dialog.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.insert_alarm_layout, container, false);

        mTimePicker = mViewMain.findViewById(R.id.time_picker_alarms);
        mTextInputNameAlarm = mViewMain.findViewById(R.id.ti_alarms);
        mToogleGroupDays = mViewMain.findViewById(R.id.toggle_group_alarms);

        mToolbarInsert = mViewMain.findViewById(R.id.toolbar_insert_alarm);
        mToolbarUpdate = mViewMain.findViewById(R.id.toolbar_update_button);

        mLayoutMethodsOffAlarm = mViewMain.findViewById(R.id.rl_method_off_alarm);
        mTextViewMethodName = mViewMain.findViewById(R.id.tv_methods_two);
        mChipIconMethod = mViewMain.findViewById(R.id.chip_icon_method_alarm);

        mTextViewUpdateTimeAlarm = mViewMain.findViewById(R.id.tv_update_time_alarm);
        mLinearLayoutUpdateTime = mViewMain.findViewById(R.id.ll_alarm_time);
        mLayoutDivider = mViewMain.findViewById(R.id.divider_two);

        mToogleGroupStates = mViewMain.findViewById(R.id.toggle_group_two_alarm);
        mToogleButtonNormalState = mViewMain.findViewById(R.id.toggle_normal_alarm);
        mToogleButtonUrgentState = mViewMain.findViewById(R.id.toggle_urgent_alarm);
        mLayoutMusic = mViewMain.findViewById(R.id.rl_sound);
        mTextViewMusicName = mViewMain.findViewById(R.id.tv_sound_tittle);

        mTextViewTittleToolbar = mViewMain.findViewById(R.id.tv_tittle_insert_alarm);
        mSeekBarSoundVolume = mViewMain.findViewById(R.id.seek_bar_volume_sound);
        mSwitchVibration = mViewMain.findViewById(R.id.sw_vibration);

        mSwitchGradualIncreaseVolume = mViewMain.findViewById(R.id.sw_gradual_increase_volume);
        mButtonConfirm = mViewMain.findViewById(R.id.btn_confirm_alarms);
        mButtonCancel = mViewMain.findViewById(R.id.btn_cancel_alarms);

        // With this reset, a freshly created view starts its method chooser at index 0 regardless
        // of any earlier pick.
        item_selected = 0; //The first item always will be it the method for turn off the alarm

        dbHelper = new SleepyAlarmDbHelper(getActivity());
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Insert mode shows the time picker and hides the edit-time row, so the divider is
        // anchored below the picker instead of below the hidden row.
        if (mBundle == null) {
            //Alarm-Insert
            mToolbarInsert.setVisibility(View.VISIBLE);
            mTimePicker.setVisibility(View.VISIBLE);
            mToolbarUpdate.setVisibility(View.GONE);
            mLinearLayoutUpdateTime.setVisibility(View.GONE);
            try{
                // The BELOW rule is added to the divider's current params object in place; the
                // cast fails with ClassCastException only if the params are not RelativeLayout
                // params, in which case the error is logged and the default placement stays.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutDivider.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.time_picker_alarms);
            }catch (ClassCastException e){
                Log.e(TAG, "onCreateView: classcast", e);
            }
            mTextViewTittleToolbar.setText(getResources().getString(R.string.new_alarm));
        }else{
            //Alarm-Update
            mToolbarInsert.setVisibility(View.GONE);
            mTimePicker.setVisibility(View.GONE);
            mToolbarUpdate.setVisibility(View.VISIBLE);
            mLinearLayoutUpdateTime.setVisibility(View.VISIBLE);
            // Edit mode hides the picker, so the divider is anchored below the time row that
            // replaces it.
            try{
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutDivider.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.ll_alarm_time);
            }catch (ClassCastException e){
                Log.e(TAG, "onCreateView: classcast", e);
            }
            mTextViewTittleToolbar.setText(getResources().getString(R.string.edit_alarm));
            // Called only after every view is bound, because it writes the loaded row straight
            // into those views.
            getAlarmToUpdate();
        }


        mLayoutMethodsOffAlarm.setOnClickListener(this);
        mLayoutMusic.setOnClickListener(this);
        mToogleGroupStates.addOnButtonCheckedListener(this);

        mButtonConfirm.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);

        mViewMain.findViewById(R.id.iv_close_dialog_insert_alarm).setOnClickListener(this);
        mViewMain.findViewById(R.id.btn_save_update).setOnClickListener(this);

        // In insert mode only, the time picker hides while the name field has focus and reappears
        // when focus leaves; onVisibilityChanged clears that focus once the keyboard closes, which
        // brings the picker back.
        mTextInputNameAlarm.setOnFocusChangeListener((view, focusing)->{
            if (mBundle == null){
                if (focusing){
                    mTimePicker.setVisibility(View.GONE);
                }else{
                    mTimePicker.setVisibility(View.VISIBLE);
                }
            }

        });

        // Bound to the view's lifecycle owner, so keyboard events are tied to this view's
        // lifetime; they arrive in onVisibilityChanged.
        KeyboardVisibilityEvent.setEventListener(getActivity(), getViewLifecycleOwner(), this);

        return mViewMain;
    }

    /**
     * Runs on every onResume and shows the dialog only when overlay drawing is not yet allowed and
     * the device runs API 23 or newer. Below that level isDrawOverlays returns false, but the
     * inner version check still keeps the dialog hidden.
     */
    private void showDialogToConfigurationDrawOverApps() {
        if (!isDrawOverlays()){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getResources().getString(R.string.dialog_title_draw_over_apps))
                        .setMessage(getResources().getString(R.string.dialog_message_draw_over_apps))
                        .setPositiveButton(getResources().getString(R.string.button_go_to_settings), (dialogInterface, i) -> {
                            startActivity(new Intent(getActivity(), DrawOverOtherAppsConfigurationActivity.class));
                            dialogInterface.dismiss();
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
            }
        }
    }

    /**
     * Settings.canDrawOverlays exists only from API 23, so older devices take the false branch.
     */
    private boolean isDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return Settings.canDrawOverlays(getActivity());
        }else{
            return false;
        }
    }

    /**
     * Creates and shows the dialog. The target fragment set here is what onAttach casts to
     * OnCommunicationUpdateChanges, and a null bundle opens insert mode while a bundle with
     * "idAlarm" opens edit mode.
     */
    public static InsertAlarmsFragment displayInsertAlarms(FragmentManager fragmentManager, Bundle bundle, Fragment targetFragment){
        InsertAlarmsFragment insertAlarmsFragment = new InsertAlarmsFragment();
        insertAlarmsFragment.setTargetFragment(targetFragment, 26);
        insertAlarmsFragment.setArguments(bundle);
        insertAlarmsFragment.show(fragmentManager, "InsertAlarmsFragment");

        return insertAlarmsFragment;
    }

    /**
     * Loads id, hour and repeats of every row and appends them to mySaveAlarms without clearing it
     * first; the list is only read for duplicate checks, so repeated entries do not change the
     * outcome.
     */
    private void getAllSaveAlarms(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "idAlarm",
                "hour",
                "repeats",
        };

        Cursor cursor = db.query("alarms",
                projection,
                null,
                null,
                null,
                null,
                null);

        while (cursor.moveToNext()){
            int idAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("idAlarm"));
            String hourAlarm = cursor.getString(cursor.getColumnIndexOrThrow("hour"));
            String daysAlarm = cursor.getString(cursor.getColumnIndexOrThrow("repeats"));

            mySaveAlarms.add(new MySaveAlarm(idAlarm, hourAlarm, daysAlarm));
        }
        cursor.close();
        db.close();
    }

    /**
     * Fills the form from the row whose id is in the arguments. If the query returns no rows, the
     * initial empty strings and zeros remain in place.
     */
    private void getAlarmToUpdate(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "idAlarm",
                "name",
                "hour",
                "repeats",
                "methodOff",
                "importance",
                "music",
                "numVolume",
                "vibration",
                "volumeIncrease"
        };

        // The argument is a plain integer string with no % or _ wildcards, so LIKE matches only
        // the row whose id text equals it.
        String selection = "idAlarm LIKE ?";
        String[] selectionArgs = { String.valueOf(mBundle.getInt("idAlarm")) };

        String nameAlarm = "";
        String timeAlarm = "";
        String daysAlarm = "";
        String methodOffAlarm = "";
        String musicAlarm = "";
        int importance = 0, volumeAlarm = 0, vibrationEnable = 0, gradualIncreaseVolumeAlarm = 0;

        Cursor cursor = db.query("alarms",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);

        // If more than one row came back, the values of the last row would be the ones kept.
        while (cursor.moveToNext()){
            nameAlarm = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            timeAlarm = cursor.getString(cursor.getColumnIndexOrThrow("hour"));
            daysAlarm = cursor.getString(cursor.getColumnIndexOrThrow("repeats"));
            methodOffAlarm = cursor.getString(cursor.getColumnIndexOrThrow("methodOff"));
            musicAlarm = cursor.getString(cursor.getColumnIndexOrThrow("music"));
            importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
            volumeAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("numVolume"));
            vibrationEnable = cursor.getInt(cursor.getColumnIndexOrThrow("vibration"));
            gradualIncreaseVolumeAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("volumeIncrease"));

        }

        //Info for update, This is the hour update
        hourAlarmUpdate = timeAlarm;

        mTextInputNameAlarm.setText(nameAlarm);

        mTextViewUpdateTimeAlarm.setText(new ClassFormatTime(timeAlarm).format());

        //Method alarm
        mTextViewMethodName.setText(methodOffAlarm);

        mSeekBarSoundVolume.setProgress(volumeAlarm);
        // Reverses getSelectedImportanceAlarm: stored 1 means normal, any other value checks
        // urgent.
        if (importance == 1){
            mToogleButtonNormalState.setChecked(true);
            mToogleButtonUrgentState.setChecked(false);
        }else{
            mToogleButtonNormalState.setChecked(false);
            mToogleButtonUrgentState.setChecked(true);
        }

        if (vibrationEnable == 1){
            mSwitchVibration.setChecked(true);
        }else{
            mSwitchVibration.setChecked(false);
        }

        if (gradualIncreaseVolumeAlarm == 1){
            mSwitchGradualIncreaseVolume.setChecked(true);
        }else{
            mSwitchGradualIncreaseVolume.setChecked(false);
        }

        // Checks each stored day button, so that saving without touching the days rebuilds a
        // repeats string from the same buttons.
        setSelectedDaysAlarm(daysAlarm);

        //Info for complete uri ton for alarm
        String music_name = new ClassMusicStringConverter(musicAlarm).getNameMusic();
        String uri_ton = new ClassMusicStringConverter(musicAlarm).getUriMusic();

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getResources().getString(R.string.tone), uri_ton);
        editor.putString(getResources().getString(R.string.music), music_name);
        editor.apply();

        mTextViewMusicName.setText(music_name);

        cursor.close();
        db.close();


        // The time row becomes clickable only here, that is, only in edit mode; its click opens
        // the TimePickerFragment in onClick.
        mLinearLayoutUpdateTime.setOnClickListener(this);

    }

    /**
     * Drops the last character, meant to be the trailing dash, then splits on dashes. For example,
     * "A-B-" becomes "A-B" and then ["A","B"], and each part that equals a localized day name
     * checks that day's button. Parts that match no day are ignored.
     */
    private void setSelectedDaysAlarm(String daysAlarm) {
        daysAlarm = daysAlarm.substring(0, daysAlarm.length() - 1);
        String[] daysSelected = daysAlarm.split("-");
        for (String day : daysSelected){
            // Each branch compares against the same resource string and button id pair that
            // getAllSelectedDaysAlarm writes, so a string this method reads back comes from that
            // method.
            if (day.equals(getResources().getString(R.string.monday))){
                mToogleGroupDays.check(R.id.toggle_monday);
            }else if (day.equals(getResources().getString(R.string.thursday))){
                mToogleGroupDays.check(R.id.toggle_thursday);
            }else if (day.equals(getResources().getString(R.string.wednesday))){
                mToogleGroupDays.check(R.id.toggle_wednesday);
            }else if (day.equals(getResources().getString(R.string.tuesday))){
                mToogleGroupDays.check(R.id.toggle_tuesday);
            }else if (day.equals(getResources().getString(R.string.friday))){
                mToogleGroupDays.check(R.id.toggle_friday);
            }else if (day.equals(getResources().getString(R.string.saturday))){
                mToogleGroupDays.check(R.id.toggle_saturday);
            }else if (day.equals(getResources().getString(R.string.sunday))){
                mToogleGroupDays.check(R.id.toggle_sunday);
            }
        }
    }

    /**
     * Walks the checked ids in the order getCheckedButtonIds returns them and appends each day's
     * name plus "-". For example, two checked days give "A-B-". The duplicate checks compare these
     * strings exactly, so the same builder is used for both the insert and the edit path.
     */
    private String getAllSelectedDaysAlarm(){
        //Get all selected days as a dash-separated string.
        List<Integer> checkedButtonIdList = mToogleGroupDays.getCheckedButtonIds();
        StringBuilder daysAlarm = new StringBuilder();
        for (int i=0; i<checkedButtonIdList.size(); i++){
            int id = checkedButtonIdList.get(i);
            switch (id){
                case R.id.toggle_monday:
                    daysAlarm.append(getResources().getString(R.string.monday)).append("-");
                    break;
                case R.id.toggle_thursday:
                    daysAlarm.append(getResources().getString(R.string.thursday)).append("-");
                    break;
                case R.id.toggle_wednesday:
                    daysAlarm.append(getResources().getString(R.string.wednesday)).append("-");
                    break;
                case R.id.toggle_tuesday:
                    daysAlarm.append(getResources().getString(R.string.tuesday)).append("-");
                    break;
                case R.id.toggle_friday:
                    daysAlarm.append(getResources().getString(R.string.friday)).append("-");
                    break;
                case R.id.toggle_saturday:
                    daysAlarm.append(getResources().getString(R.string.saturday)).append("-");
                    break;
                case R.id.toggle_sunday:
                    daysAlarm.append(getResources().getString(R.string.sunday)).append("-");
                    break;
            }

        }

        // With no day checked, the R.string.none text is returned instead of an empty string, so
        // every alarm has a non-empty repeats value.
        return daysAlarm.toString().isEmpty() ? getResources().getString(R.string.none) : daysAlarm.toString();
    }

    /**
     * Returns 1 only when the normal button is checked and 0 otherwise; onButtonChecked keeps at
     * least one of the two buttons checked.
     */
    private int getSelectedImportanceAlarm(){
        //Get importance alarm
        int importance = 0;
        int checked = mToogleGroupStates.getCheckedButtonId();
        if (checked == R.id.toggle_normal_alarm){
            importance = 1;
        }else{
            importance = 0;
        }
        return importance;
    }

    /**
     * Converts a switch state to the 1/0 integer form that getAlarmToUpdate compares against 1.
     */
    private int transformBooleanForInteger(Boolean value){
        return value ? 1 : 0;
    }

    /**
     * Edit-mode save, reached from btn_save_update. It rejects a duplicate, writes the row, and
     * only when at least one row changed does it hide the keyboard, cancel the old schedule,
     * schedule the new values, notify the target and dismiss. When zero rows change, the dialog
     * stays open.
     */
    private void updateDataAlarm(){
        String timeAlarm = hourAlarmUpdate;
        String daysAlarm = getAllSelectedDaysAlarm();

        int selected_id_alarm = mBundle.getInt("idAlarm");
        for (MySaveAlarm mySaveAlarm : mySaveAlarms){
            String databaseTimeAlarm = mySaveAlarm.getHourAlarm().trim();
            String databaseDaysAlarm = mySaveAlarm.getDaysSelected().trim();
            int id_selected_db = mySaveAlarm.getIdAlarm();
            // The alarm being edited is excluded by id. For example, editing id 5 to "7:30" with
            // the same days as row 8 shows the toast and stops, while row 5's own unchanged entry
            // does not.
            if (timeAlarm.equals(databaseTimeAlarm) && daysAlarm.equals(databaseDaysAlarm) && id_selected_db != selected_id_alarm){
                Toast.makeText(getActivity(), getResources().getString(R.string.message_alarm_exists), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String nameAlarm = mTextInputNameAlarm.getText().toString();
        String methodOffAlarm = mTextViewMethodName.getText().toString();

        int importance = getSelectedImportanceAlarm();

        String musicAlarm;

        //This is for set uri ton to this alarm
        if (sharedPref.getString(getResources().getString(R.string.tone), "").isEmpty()){
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            musicAlarm = mTextViewMusicName.getText().toString() + ":" + uri.toString();
        }else{
            musicAlarm = sharedPref.getString(getResources().getString(R.string.music), "") + ":" + sharedPref.getString(getResources().getString(R.string.tone), "");
        }

        Log.d(TAG, "onClick: Tone uri-" + musicAlarm);

        int volumeAlarm = mSeekBarSoundVolume.getProgress();
        int vibrationEnable = transformBooleanForInteger(mSwitchVibration.isChecked());
        int volumeIncrease = transformBooleanForInteger(mSwitchGradualIncreaseVolume.isChecked());


        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("hour", timeAlarm);
        Log.d(TAG, "updateDataAlarm: timeAlarm->" + timeAlarm + ".");
        values.put("name", nameAlarm);
        values.put("repeats", daysAlarm);
        values.put("methodOff", methodOffAlarm);
        values.put("importance", importance);
        values.put("music", musicAlarm);
        values.put("numVolume", volumeAlarm);
        values.put("vibration", vibrationEnable);
        values.put("volumeIncrease", volumeIncrease);
        // Saving always marks the alarm active, even if it was off before the edit.
        values.put("activeAlarm", 1);

        if (mBundle != null){
            String selection = "idAlarm LIKE ?";
            String[] selectionArgs = {String.valueOf(mBundle.getInt("idAlarm"))};

            int count = db.update("alarms", values, selection, selectionArgs);
            if (count > 0){
                //Delete Keyboard-Soft
                try{
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e){
                    Log.e(TAG, "onClick: Error in Hide Keyboard", e);
                }

                //Cancel earlier alarm
                MyAlarmManager myAlarmManager = new MyAlarmManager(getActivity(), mBundle.getInt("idAlarm"));
                myAlarmManager.cancelAlarm(mBundle.getInt("idAlarm"),0);

                //Update the same alarm
                MyAlarmManager myAlarmManagerUpdate = new MyAlarmManager(getActivity(), mBundle.getInt("idAlarm"), values);
                Log.d(TAG, "updateDataAlarm: " + values.toString());
                Log.d(TAG, "updateDataAlarm: idAlarm->" + mBundle.getInt("idAlarm"));
                myAlarmManagerUpdate.setSleepyAlarmCompact();

                db.close();
                //Notify the target fragment of the changes
                mUpdateListener.updateChangesAlarm(true);
                dismiss();

            }
        }
    }

    /**
     * Dispatches every click registered in onCreateView by view id. The editor is created up
     * front, but only the close case writes through it.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        SharedPreferences.Editor editor = sharedPref.edit();
        switch (viewId){
            case R.id.iv_close_dialog_insert_alarm:
                // Clearing both keys on close keeps a music pick made in this dialog from carrying
                // over into the next one.
                editor.putString(getResources().getString(R.string.music), "");
                editor.putString(getResources().getString(R.string.tone), "");
                editor.apply();
                dismiss();
                break;

            case R.id.rl_method_off_alarm:
                //Get string array and dialog for select item.
                final String[] arrayItemsMethods = getResources().getStringArray(R.array.array_method_shutdown_alarm);
                AlertDialog.Builder dialogMethods = new AlertDialog.Builder(getActivity());
                dialogMethods.setTitle(getResources().getString(R.string.method_for_turn_off_alarm))
                        .setSingleChoiceItems(arrayItemsMethods, item_selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                String selected = arrayItemsMethods[i];
                                item_selected = i; //Get selected item.
                                mTextViewMethodName.setText(selected);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            // The music picker opens only after both storage permissions pass through
            // PermissionsDexter's callback.
            case R.id.rl_sound:
                Collection<String> listPermissions = new ArrayList<>();
                listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                PermissionsDexter permissionsDexter = new PermissionsDexter(getActivity());

                permissionsDexter.buildMultiPermission(listPermissions, () -> {
                    DialogMusicFragment dialog = new DialogMusicFragment();
                    // Request code 22; the chosen title comes back through sendTittleMusic. The
                    // dialog opens once both storage permissions are granted.
                    dialog.setTargetFragment(InsertAlarmsFragment.this, 22);
                    dialog.show(getFragmentManager(), "DialogMusic");
                });
                break;

            // Insert-mode save: validate, insert, schedule, notify, report the time left, enable
            // the boot receiver, then dismiss.
            case R.id.btn_confirm_alarms:
                //Get info for time from the time picker.
                //The first 0 is not show in the minutes, 00:00 minute
                String timeAlarm = (mTimePicker.getCurrentHour()) + ":" + mTimePicker.getCurrentMinute();

                String daysAlarm = getAllSelectedDaysAlarm();

                for (MySaveAlarm mySaveAlarm : mySaveAlarms){
                    String databaseTimeAlarm = mySaveAlarm.getHourAlarm().trim();
                    String databaseDaysAlarm = mySaveAlarm.getDaysSelected().trim();
                    // A new alarm has no id yet, so any stored row with the same hour and repeats
                    // string is a duplicate.
                    if (timeAlarm.equals(databaseTimeAlarm) && daysAlarm.equals(databaseDaysAlarm)){
                        Toast.makeText(getActivity(), getResources().getString(R.string.message_alarm_exists), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String nameAlarm = mTextInputNameAlarm.getText().toString();
                String methodOffAlarm = mTextViewMethodName.getText().toString();

                //Get importance alarm
                int importance = getSelectedImportanceAlarm();

                String musicAlarm;

                //This is for set music to this alarm
                if (sharedPref.getString(getResources().getString(R.string.tone), "").isEmpty()){
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    musicAlarm = mTextViewMusicName.getText().toString() + ":" + uri.toString();
                }else{
                    musicAlarm = sharedPref.getString(getResources().getString(R.string.music), "") + ":" + sharedPref.getString(getResources().getString(R.string.tone), "");
                }

                Log.d(TAG, "onClick: Tone uri-" + musicAlarm);

                //Seek Bar volume
                int volumeAlarm = mSeekBarSoundVolume.getProgress();
                int vibrationEnable = transformBooleanForInteger(mSwitchVibration.isChecked());
                int volumeIncrease = transformBooleanForInteger(mSwitchGradualIncreaseVolume.isChecked());

                Log.d(TAG, "onClick: " + volumeIncrease);

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("hour", timeAlarm);
                values.put("name", nameAlarm);
                values.put("repeats", daysAlarm);
                values.put("methodOff", methodOffAlarm);
                values.put("importance", importance);
                values.put("music", musicAlarm);
                values.put("numVolume", volumeAlarm);
                values.put("vibration", vibrationEnable);
                values.put("volumeIncrease", volumeIncrease);
                values.put("activeAlarm", 1);


                // SQLiteDatabase.insert returns the new row id, or -1 on failure; the value is
                // narrowed to int for MyAlarmManager.
                long idAlarm = db.insert("alarms", null, values);

                //Set Alarm
                MyAlarmManager myAlarmManager = new MyAlarmManager(getActivity(), (int) idAlarm, values);
                myAlarmManager.setSleepyAlarmCompact();

                Log.d(TAG, "onClick: IdAlarm->" + idAlarm);

                //Delete Keyboard-Soft
                try{
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e){
                }

                //Notify the target fragment of the changes
                mUpdateListener.updateChangesAlarm(true);
                // The toast is computed from the picker's hour and minute rather than from the
                // stored string.
                MyDiffTimeClass diffTimeClass = new MyDiffTimeClass(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                try {
                    diffTimeClass.showToastTimeUntilAlarm(getActivity());
                } catch (ParseException e) {
                    Log.e(TAG, "onClick: " + e.getMessage(), e);
                }

                //In this point, we enable the receiver for restore all alarms after reboot
                ComponentName receiver = new ComponentName(getActivity(), MyReceiverReBoot.class);
                PackageManager pm = getActivity().getPackageManager();
                // DONT_KILL_APP leaves the app's process running while the component state
                // changes.
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                db.close();
                dismiss();
                break;

            case R.id.btn_save_update:
                updateDataAlarm();
                break;

            case R.id.btn_cancel_alarms:
                break;

            // Splits the raw "H:M" text on ':' to seed the picker. For example, "7:5" gives hour 7
            // and minute 5; the new time comes back through changeTime.
            case R.id.ll_alarm_time:
                Bundle mBundleTime = new Bundle();
                mBundleTime.putInt("hour", Integer.parseInt(hourAlarmUpdate.split(":")[0]));
                mBundleTime.putInt("minute", Integer.parseInt(hourAlarmUpdate.split(":")[1]));

                TimePickerFragment mFragment = new TimePickerFragment();
                // This dialog is set as the target so the picker can call back into changeTime.
                mFragment.setTargetFragment(InsertAlarmsFragment.this, 27);
                mFragment.setArguments(mBundleTime);
                mFragment.show(getFragmentManager(), "timePicker");
                break;
        }
    }

    /**
     * Keeps one importance button checked. When the user unchecks the checked one and both read
     * false, normal is checked again.
     */
    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (group.getId() == R.id.toggle_group_two_alarm){
            boolean importanceNormal = mToogleButtonNormalState.isChecked();
            boolean importanceHigh = mToogleButtonUrgentState.isChecked();

            if (!importanceNormal && !importanceHigh){
                group.check(R.id.toggle_normal_alarm);
            }
        }
    }

    /**
     * On each start, reloads the stored alarms for the duplicate checks and stretches the dialog
     * window to full screen with the slide animation.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null){
            getAllSaveAlarms();
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide);
        }
    }

    /**
     * Casts the target set in displayInsertAlarms. With no target the cast yields null; a wrong
     * type is caught and logged, leaving the listener unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mUpdateListener = (OnCommunicationUpdateChanges) getTargetFragment();
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage(), e);
        }

    }

    /**
     * Refreshes the music title from the prefs only when it contains "Spotify" or "documents"; any
     * other value leaves the current label unchanged. It then re-checks overlay permission.
     */
    @Override
    public void onResume() {
        super.onResume();
        String music_name = sharedPref.getString(getResources().getString(R.string.music), "");
        if (music_name.contains("Spotify")){
            mTextViewMusicName.setText(music_name);
        }else if(music_name.contains("documents")){
            mTextViewMusicName.setText("File Music: " + music_name);
        }

        showDialogToConfigurationDrawOverApps();
    }

    /**
     * Closes the helper and clears both music keys, so a dialog that ends by confirm or save also
     * leaves no music choice behind.
     */
    @Override
    public void onDestroy() {
        dbHelper.close();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getResources().getString(R.string.tone), "");
        editor.putString(getResources().getString(R.string.music), "");
        editor.apply();
        super.onDestroy();
    }


    /**
     * Called by DialogMusicFragment with the chosen title, which is shown here and used as the
     * title part when the tone pref is empty.
     */
    @Override
    public void sendTittleMusic(String tittleMusic) {
        mTextViewMusicName.setText(tittleMusic);
    }

    /**
     * Called by TimePickerFragment. It shows the formatted time and keeps the unpadded form, so 7
     * and 5 become "7:5", the same form the insert path stores.
     */
    @Override
    public void changeTime(int hour, int minute) {
        mTextViewUpdateTimeAlarm.setText(new ClassFormatTime(hour, minute).format());
        Log.d(TAG, "changeTime: " + hour + ":" + minute);
        hourAlarmUpdate = hour + ":" + minute;
        Log.d(TAG, "changeTime: Variable HourAlarmUpdate -> " + hourAlarmUpdate);

    }

    /**
     * In insert mode, a closing keyboard clears the name field's focus, which lets the focus
     * listener bring back the time picker. In edit mode, the time row is hidden while the keyboard
     * is open and shown again when it closes.
     */
    @Override
    public void onVisibilityChanged(boolean isOpen) {
        if (mBundle == null){
            if (!isOpen){
                mTextInputNameAlarm.clearFocus();
            }
        }else{
            if (isOpen){
                mLinearLayoutUpdateTime.setVisibility(View.GONE);
            }else{
                mLinearLayoutUpdateTime.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Holds one stored alarm's id, raw hour string and repeats string for the duplicate checks.
     * Instances made with the two-argument constructor leave daysSelected null.
     */
    public class MySaveAlarm{
        String hourAlarm;
        String daysSelected;
        int idAlarm;

        public MySaveAlarm() {
        }

        public MySaveAlarm(int idAlarm, String hourAlarm) {
            this.idAlarm = idAlarm;
            this.hourAlarm = hourAlarm;
        }

        public MySaveAlarm(int idAlarm, String hourAlarm, String daysSelected) {
            this.idAlarm = idAlarm;
            this.hourAlarm = hourAlarm;
            this.daysSelected = daysSelected;
        }

        public String getDaysSelected() {
            return daysSelected;
        }

        public void setDaysSelected(String daysSelected) {
            this.daysSelected = daysSelected;
        }

        public int getIdAlarm() {
            return idAlarm;
        }

        public void setIdAlarm(int idAlarm) {
            this.idAlarm = idAlarm;
        }

        public String getHourAlarm() {
            return hourAlarm;
        }

        public void setHourAlarm(String hourAlarm) {
            this.hourAlarm = hourAlarm;
        }
    }
}
