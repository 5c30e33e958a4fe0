/*
 * Runs a five-slide wizard that collects an alarm goal and saves it: a name, the repeat days, a
 * time (whose confirm also draws a random shutdown method), a wake-up answer that becomes an
 * importance value, and a summary slide that writes the goal. The slides pass their answers to
 * each other only through the app's default SharedPreferences, under keys taken from string
 * resources. The activity seeds those keys, and each slide writes or clears its own key as the
 * user moves forward or back. The first four slides report their policy as unmet, so the pager
 * moves only when a slide's own buttons call goToNextSlide or goToPreviousSlide. The last slide
 * inserts a row in the goals table, schedules its alarms, enables the reboot receiver and closes
 * the wizard, after an interstitial ad if one has loaded.
 */
package com.veldetra.sleepyalarm.Activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.BroadcastReceivers.MyReceiverReBoot;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Fragments.Dialogs.MoreOptionsDialogFragment;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Random;

/**
 * Hosts the wizard slides as nested static fragments and prepares the preference keys they
 * exchange; the pager and its buttons come from AppIntro2.
 */
public class InsertGoalActivity extends AppIntro2 {

    /**
     * Default preferences of the app; the slides open the same store on their own, so all of them
     * see the values written here.
     */
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Configuration Theme Dark/Light Mode **/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored theme value other than the light string selects the dark style; with no
        // stored value the light string is the fallback, so the light style is used.
        if (sharedPref.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light))) {
            setTheme(R.style.AppMaterialThemeLight);
        } else {
            setTheme(R.style.AppMaterialThemeDark);
        }

        // Slides of the goal wizard.
        addSlide(new GoalNameFragment());
        // Order matters: each slide steps to its neighbour by position, and the finish slide reads
        // what the four before it stored.
        addSlide(new GoalDaysFragment());
        addSlide(new GoalTimeFragment());
        addSlide(new GoalWakeUpFragment());
        addSlide(new GoalFinishFragment());

        //Hide pager indicator and Skip/Done buttons.
        showPagerIndicator(false);
        // With skip and done hidden, the wizard's own controls for leaving are the first slide's
        // back arrow and the finish slide's create button.
        showSkipButton(false);
        showDoneButton(false);

        // Default Values, set only when the wizard opens: a recreated wizard (device turned) keeps
        // the answers its restored slides show.
        if (savedInstanceState != null) return;
        // Resets every answer so values left in the store by an earlier run don't carry into this
        // goal. The numeric keys get defaults (importance 1, 30 goal days, volume 80, vibration 1,
        // volume increase 1), which the finish slide saves as they stand when create is tapped.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getResources().getString(R.string.goal_name_pref), "");
        editor.putString(getResources().getString(R.string.goal_days_pref), "");
        editor.putString(getResources().getString(R.string.goal_time_pref), "");
        editor.putString(getResources().getString(R.string.goal_wake_up_pref), "");
        editor.putString(getResources().getString(R.string.goal_method_off_pref), "");
        editor.putString(getResources().getString(R.string.goal_music_pref), "");
        editor.putInt(getResources().getString(R.string.goal_importance_pref), 1);
        editor.putInt(getResources().getString(R.string.goal_number_days_pref), 30);
        editor.putInt(getResources().getString(R.string.goal_volume_pref), 80);
        editor.putInt(getResources().getString(R.string.goal_vibration_pref), 1);
        editor.putInt(getResources().getString(R.string.goal_increase_vol_pref), 1);
        // apply writes to disk in the background but updates the in-memory store at once, so the
        // slides read these defaults immediately.
        editor.apply();
    }

    /**
     * First slide: takes the goal name, typed into the field or picked from a list of suggestions,
     * stores it trimmed and steps forward; its back arrow leaves the wizard.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public static class GoalNameFragment extends Fragment implements View.OnClickListener,
            NavigationView.OnNavigationItemSelectedListener, ISlidePolicy {


        private static final String TAG = "GoalNameFragment";
        View mView;
        /**
         * Host activity, cast once here and used to drive the pager from this slide.
         */
        AppIntro2 intro2;
        ImageButton mivBack;
        TextInputEditText mTextInputGoalName;
        NavigationView mNavigationViewListGoals;
        FloatingActionButton mfabConfirmGoalName;
        SharedPreferences sharedPref;

        /**
         * System short animation time in milliseconds, cached once for fading the confirm button.
         */
        private int shortAnimationDuration;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.goal_name_layout, container, false);
            intro2 = (AppIntro2) getActivity();

            mivBack = mView.findViewById(R.id.iv_back_goal);
            mfabConfirmGoalName = mView.findViewById(R.id.fab_goal_name);
            mTextInputGoalName = mView.findViewById(R.id.ti_name_goal);
            mNavigationViewListGoals = mView.findViewById(R.id.navigation_view_list_goal_name);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            /**
             * Retrieve and cache the system's default "short" animation time.
             */
            shortAnimationDuration = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // Keeps the confirm button above the list of suggested names and starts it hidden
            // until the field holds non-blank text.
            mfabConfirmGoalName.bringToFront();
            mfabConfirmGoalName.setVisibility(View.INVISIBLE);

            mfabConfirmGoalName.setOnClickListener(this);
            mivBack.setOnClickListener(this);
            mNavigationViewListGoals.setNavigationItemSelectedListener(this);

            // Shows the confirm button only while the trimmed text is not empty, fading it out or
            // in after each edit; picking a suggestion also runs through here because it calls
            // setText.
            mTextInputGoalName.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                    // Whitespace-only text counts as empty, matching the trimmed value the confirm
                    // button stores.
                    if (mTextInputGoalName.getText().toString().trim().isEmpty()) {
                        // Fades the button out, then removes it from layout when the animation
                        // ends, so it can't be tapped while hidden.
                        mfabConfirmGoalName.animate()
                                .alpha(0f)
                                .setDuration(shortAnimationDuration)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mfabConfirmGoalName.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        // Do nothing.
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                        // Do nothing.
                                    }

                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        // Do nothing.
                                    }
                                });
                    } else {
                        // Starts a fade-in only when the button isn't already shown, so continued
                        // typing doesn't restart the animation. Alpha is zeroed first so the fade
                        // begins from transparent, and setListener(null) drops the fade-out
                        // listener so the end of this fade doesn't hide the button.
                        if (mfabConfirmGoalName.getVisibility() != View.VISIBLE) {
                            mfabConfirmGoalName.setVisibility(View.GONE);
                            mfabConfirmGoalName.setAlpha(0f);
                            mfabConfirmGoalName.setVisibility(View.VISIBLE);

                            // Fade the button in from 0 to 1.0f.
                            mfabConfirmGoalName.animate()
                                    .alpha(1f)
                                    .setDuration(shortAnimationDuration)
                                    .setListener(null);
                        }
                    }

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            return mView;
        }

        /**
         * Both paths write the name key before the pager moves: back clears it and finishes the
         * activity, since there is no earlier slide, while confirm stores the trimmed text.
         */
        @Override
        public void onClick(View view) {
            SharedPreferences.Editor editor = sharedPref.edit();
            switch (view.getId()) {
                case R.id.iv_back_goal:
                    editor.putString(getResources().getString(R.string.goal_name_pref), "");
                    editor.apply();

                    getActivity().finish();
                    break;
                case R.id.fab_goal_name:
                    editor.putString(getResources().getString(R.string.goal_name_pref), mTextInputGoalName.getText().toString().trim());
                    editor.apply();

                    // getCurrentFocus returns null when no view has focus, so hiding the keyboard
                    // is wrapped and any failure is only logged; the slide still advances
                    // afterwards.
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception exn) {
                        Log.e(TAG, "onClick: " + exn.getMessage(), exn);
                    }
                    intro2.getPager().goToNextSlide();
                    break;
                default:
                    break;
            }
        }

        /**
         * Uses the tapped suggestion's title as the name: fills the field, stores it and advances
         * at once without waiting for confirm. Returning false leaves the menu item unselected in
         * the NavigationView.
         */
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            String text = item.getTitle().toString();

            mTextInputGoalName.setText(text);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getResources().getString(R.string.goal_name_pref), text);
            editor.apply();

            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception exn) {
                Log.e(TAG, "onClick: " + exn.getMessage(), exn);
            }

            intro2.getPager().goToNextSlide();
            return false;
        }

        /**
         * Always false, so AppIntro won't let the user page forward on their own; this slide
         * advances only through goToNextSlide from its confirm button or a suggestion.
         */
        @Override
        public boolean isPolicyRespected() {
            return false;
        }

        /**
         * Left empty: a blocked forward attempt simply does nothing.
         */
        @Override
        public void onUserIllegallyRequestedNextPage() {

        }
    }

    /**
     * Second slide: the user ticks the days the goal repeats on, directly or through the work-days
     * and weekend presets, and confirm stores them as day names joined by dashes.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public static class GoalDaysFragment extends Fragment implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener, ISlidePolicy {


        private static final String TAG = "GoalDaysFragment";

        View mView;
        AppIntro2 intro2;
        ImageButton mIbBack;
        private FloatingActionButton mFabConfirmGoalDay;
        SharedPreferences sharedPref;

        MaterialButton mButtonWorkDays;
        MaterialButton mButtonWeekend;

        private MaterialCheckBox mCheckMonday;
        private MaterialCheckBox mCheckTuesday;
        private MaterialCheckBox mCheckWednesday;
        private MaterialCheckBox mCheckThursday;
        private MaterialCheckBox mCheckFriday;
        private MaterialCheckBox mCheckSaturday;
        private MaterialCheckBox mCheckSunday;

        private int shortAnimationDuration;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.goal_days_layout, container, false);

            intro2 = (AppIntro2) getActivity();
            mIbBack = mView.findViewById(R.id.iv_back_goal_day);
            mFabConfirmGoalDay = mView.findViewById(R.id.fab_goal_days);
            mCheckMonday = mView.findViewById(R.id.checkbox_monday_goal_day);
            mCheckTuesday = mView.findViewById(R.id.checkbox_tuesday_goal_day);
            mCheckWednesday = mView.findViewById(R.id.checkbox_wednesday_goal_day);
            mCheckThursday = mView.findViewById(R.id.checkbox_thursday_goal_day);
            mCheckFriday = mView.findViewById(R.id.checkbox_friday_goal_day);
            mCheckSaturday = mView.findViewById(R.id.checkbox_saturday_goal_day);
            mCheckSunday = mView.findViewById(R.id.checkbox_sunday_goal_day);
            mButtonWorkDays = mView.findViewById(R.id.btn_work_days);
            mButtonWeekend = mView.findViewById(R.id.btn_weekend);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            /**
             * Retrieve and cache the system's default "short" animation time.
             */
            shortAnimationDuration = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // Every box shares one listener that re-checks all seven, so the confirm button tracks
            // whether any day is ticked.
            mCheckMonday.setOnCheckedChangeListener(this);
            mCheckTuesday.setOnCheckedChangeListener(this);
            mCheckWednesday.setOnCheckedChangeListener(this);
            mCheckThursday.setOnCheckedChangeListener(this);
            mCheckFriday.setOnCheckedChangeListener(this);
            mCheckSaturday.setOnCheckedChangeListener(this);
            mCheckSunday.setOnCheckedChangeListener(this);

            // Keeps the confirm button on top and hidden until a day is ticked.
            mFabConfirmGoalDay.bringToFront();
            mFabConfirmGoalDay.setVisibility(View.INVISIBLE);

            mFabConfirmGoalDay.setOnClickListener(this);
            mButtonWorkDays.setOnClickListener(this);
            mButtonWeekend.setOnClickListener(this);
            mIbBack.setOnClickListener(this);

            return mView;
        }

        @Override
        public void onClick(View view) {
            // The editor is created for every click, but only the confirm and back cases write
            // through it.
            SharedPreferences.Editor editor = sharedPref.edit();
            switch (view.getId()) {
                case R.id.fab_goal_days:
                    // getAllDaysBuilder needs at least one ticked box; the confirm button is faded
                    // in only once one is.
                    editor.putString(getResources().getString(R.string.goal_days_pref), getAllDaysBuilder());
                    editor.apply();

                    intro2.getPager().goToNextSlide();
                    break;
                case R.id.btn_work_days:
                    // Each setChecked that changes a box fires onCheckedChanged, which fades the
                    // confirm button in, so this preset needs no animation code of its own.
                    mCheckMonday.setChecked(true);
                    mCheckTuesday.setChecked(true);
                    mCheckWednesday.setChecked(true);
                    mCheckThursday.setChecked(true);
                    mCheckFriday.setChecked(true);
                    mCheckSaturday.setChecked(false);
                    mCheckSunday.setChecked(false);
                    break;
                case R.id.btn_weekend:
                    mCheckMonday.setChecked(false);
                    mCheckTuesday.setChecked(false);
                    mCheckWednesday.setChecked(false);
                    mCheckThursday.setChecked(false);
                    mCheckFriday.setChecked(false);
                    mCheckSaturday.setChecked(true);
                    mCheckSunday.setChecked(true);

                    // Besides the ticks, this preset restarts the fade-in from transparent every
                    // time, even when the button is already showing.
                    mFabConfirmGoalDay.setVisibility(View.GONE);
                    mFabConfirmGoalDay.setAlpha(0f);
                    mFabConfirmGoalDay.setVisibility(View.VISIBLE);
                    // Fade the button in from 0 to 1.0f.
                    mFabConfirmGoalDay.animate().alpha(1f).setDuration(shortAnimationDuration).setListener(null);
                    break;
                case R.id.iv_back_goal_day:
                    // Going back clears both the stored days and the ticks, so returning to this
                    // slide starts with no day selected; unticking the last box also hides the
                    // confirm button through onCheckedChanged.
                    editor.putString(getResources().getString(R.string.goal_days_pref), "");
                    editor.apply();

                    mCheckMonday.setChecked(false);
                    mCheckTuesday.setChecked(false);
                    mCheckWednesday.setChecked(false);
                    mCheckThursday.setChecked(false);
                    mCheckFriday.setChecked(false);
                    mCheckSaturday.setChecked(false);
                    mCheckSunday.setChecked(false);
                    intro2.getPager().goToPreviousSlide();
                    break;
                default:
                    break;
            }
        }

        /**
         * Maps a day box to its localized day name from resources; an unknown id gives an empty
         * string.
         */
        private String getNameButtonChecked(MaterialCheckBox mCheckbox) {
            String name;
            switch (mCheckbox.getId()) {
                case R.id.checkbox_monday_goal_day:
                    name = getResources().getString(R.string.monday);
                    break;
                case R.id.checkbox_tuesday_goal_day:
                    name = getResources().getString(R.string.tuesday);
                    break;
                case R.id.checkbox_wednesday_goal_day:
                    name = getResources().getString(R.string.wednesday);
                    break;
                case R.id.checkbox_thursday_goal_day:
                    name = getResources().getString(R.string.thursday);
                    break;
                case R.id.checkbox_friday_goal_day:
                    name = getResources().getString(R.string.friday);
                    break;
                case R.id.checkbox_saturday_goal_day:
                    name = getResources().getString(R.string.saturday);
                    break;
                case R.id.checkbox_sunday_goal_day:
                    name = getResources().getString(R.string.sunday);
                    break;
                default:
                    name = "";
                    break;
            }
            return name;
        }

        /**
         * Returns the day name followed by a dash for a ticked box, or an empty string for an
         * unticked one, so the results can be joined by plain concatenation.
         */
        private String getIsCheckedButton(MaterialCheckBox mButton) {
            String day = "";
            if (mButton.isChecked()) {
                day = getNameButtonChecked(mButton) + "-";
            }
            return day;
        }

        /**
         * Concatenates the seven boxes in order Monday to Sunday and cuts the trailing dash. With
         * days named Monday and Friday ticked, the text is Monday-Friday- and the result
         * Monday-Friday. With nothing ticked the string is empty and substring(0, -1) throws, so
         * at least one box must be ticked.
         */
        private String getAllDaysBuilder() {
            String daysRepeat = getIsCheckedButton(mCheckMonday) + getIsCheckedButton(mCheckTuesday) +
                    getIsCheckedButton(mCheckWednesday) + getIsCheckedButton(mCheckThursday) +
                    getIsCheckedButton(mCheckFriday) + getIsCheckedButton(mCheckSaturday) +
                    getIsCheckedButton(mCheckSunday);
            daysRepeat = daysRepeat.substring(0, daysRepeat.length() - 1);
            return daysRepeat;
        }

        /**
         * Ignores which box changed and checks all seven: with none ticked the confirm button
         * fades out and is removed; with any ticked it fades in if not already visible, clearing
         * the fade-out listener.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            if (!mCheckMonday.isChecked() && !mCheckTuesday.isChecked() && !mCheckWednesday.isChecked()
                    && !mCheckThursday.isChecked() && !mCheckFriday.isChecked() && !mCheckSaturday.isChecked()
                    && !mCheckSunday.isChecked()) {
                mFabConfirmGoalDay.animate()
                        .alpha(0f)
                        .setDuration(shortAnimationDuration)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mFabConfirmGoalDay.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // Do nothing.
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                // Do nothing.
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                                // Do nothing.
                            }
                        });
            } else {
                if (mFabConfirmGoalDay.getVisibility() != View.VISIBLE) {
                    mFabConfirmGoalDay.setVisibility(View.GONE);
                    mFabConfirmGoalDay.setAlpha(0f);
                    mFabConfirmGoalDay.setVisibility(View.VISIBLE);

                    // Fade the button in from 0 to 1.0f.
                    mFabConfirmGoalDay.animate().alpha(1f).setDuration(shortAnimationDuration).setListener(null);
                }
            }
        }

        /**
         * Returning false blocks AppIntro's own forward paging; only the confirm button moves on.
         */
        @Override
        public boolean isPolicyRespected() {
            return false;
        }

        @Override
        public void onUserIllegallyRequestedNextPage() {

        }
    }

    /**
     * Third slide: picks the goal time with a TimePicker, optionally preset to a random time in a
     * chosen part of the day; confirm stores the time and also draws the shutdown method at
     * random.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public static class GoalTimeFragment extends Fragment implements View.OnClickListener,
            NavigationView.OnNavigationItemSelectedListener, ISlidePolicy {


        private static final String TAG = "GoalTimeFragment";

        View mView;
        AppIntro2 intro2;
        ImageButton mButtonBackTime;
        private TimePicker mTimePicker;
        NavigationView mNavigationViewListTime;
        FloatingActionButton mFabConfirmGoalTime;
        SharedPreferences sharedPref;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.goal_time_layout, container, false);

            mFabConfirmGoalTime = mView.findViewById(R.id.fab_goal_time);
            mButtonBackTime = mView.findViewById(R.id.iv_back_goal_time);
            mTimePicker = mView.findViewById(R.id.time_picker_goal_time);
            mNavigationViewListTime = mView.findViewById(R.id.navigation_view_list_goal_time);

            intro2 = (AppIntro2) getActivity();
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            mNavigationViewListTime.setNavigationItemSelectedListener(this);

            mFabConfirmGoalTime.setOnClickListener(this);
            mButtonBackTime.setOnClickListener(this);

            return mView;
        }

        @Override
        public void onClick(View view) {
            SharedPreferences.Editor editor = sharedPref.edit();
            switch (view.getId()) {
                case R.id.fab_goal_time:
                    // Builds H:M from the picker without zero padding, so 7:05 is stored as 7:5;
                    // the finish slide writes this string unchanged into the hour column.
                    String timeCompleteFormat = String.valueOf(mTimePicker.getCurrentHour()) + ":" +
                            mTimePicker.getCurrentMinute();
                    editor.putString(getResources().getString(R.string.goal_time_pref), timeCompleteFormat);

                    // The shutdown method is drawn here, on the time confirm, rather than on a
                    // slide of its own.
                    String[] methodsOff = getResources().getStringArray(R.array.array_method_shutdown_alarm);
                    Log.d(TAG, "setDifficult: " + methodsOff.length);
                    // nextInt(length - 1) yields an index from 0 to length - 2: with five methods
                    // the index runs 0 to 3, so the array's last entry is not among the choices.
                    int randomId = new Random().nextInt(methodsOff.length - 1);
                    Log.d(TAG, "setDifficult: " + randomId);
                    String method = methodsOff[randomId];
                    editor.putString((getResources().getString(R.string.goal_method_off_pref)), method);
                    editor.apply();

                    // Only NullPointerException is caught here, which covers a null current focus.
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (NullPointerException nullExn) {
                        Log.e(TAG, "onClick: " + nullExn.getMessage(), nullExn);
                    }
                    intro2.getPager().goToNextSlide();
                    break;
                case R.id.iv_back_goal_time:
                    // Back clears only the time key; the method drawn on an earlier confirm stays
                    // stored until the next confirm replaces it.
                    editor.putString(getResources().getString(R.string.goal_time_pref), "");
                    editor.apply();
                    intro2.getPager().goToPreviousSlide();
                    break;
                default:
                    break;
            }
        }

        /**
         * Sets the picker to a random time in the chosen part of the day: minute 0 to 50, hour
         * 4-11, 12-16, 17-18 or 19-23, bounds included. Nothing is stored and the slide doesn't
         * advance; confirm still saves whatever the picker then shows. An unlisted item leaves the
         * hour at 0. Returning false keeps the item from showing as selected.
         */
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int hour = 0;
            int min;
            int itemId = item.getItemId();

            min = getRandomValue(0, 50);
            switch (itemId) {
                case R.id.goal_time_morning:
                    hour = getRandomValue(4, 11);
                    break;
                case R.id.goal_time_afternoon:
                    hour = getRandomValue(12, 16);
                    break;
                case R.id.goal_time_evening:
                    hour = getRandomValue(17, 18);
                    break;
                case R.id.goal_time_night:
                    hour = getRandomValue(19, 23);
                    break;

            }
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(min);

            return false;
        }

        /**
         * Returns a whole number from min to max inclusive: Math.random lies in [0, 1), so for 4
         * and 11 the product plus min lies in [4, 12) and the cast truncates it to 4 through 11.
         */
        private static int getRandomValue(int min, int max) {
            return (int) (Math.random() * (max - min + 1) + min);
        }

        /**
         * Returning false blocks AppIntro's own forward paging; the confirm button advances
         * instead.
         */
        @Override
        public boolean isPolicyRespected() {
            return false;
        }

        @Override
        public void onUserIllegallyRequestedNextPage() {

        }
    }

    /**
     * Fourth slide: asks how often the user wakes up, stores the answer, turns it into an
     * importance value and advances on the same tap.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public static class GoalWakeUpFragment extends Fragment implements View.OnClickListener, ISlidePolicy {


        private static final String TAG = "GoalWakeUpFragment";

        View mView;
        AppIntro2 intro2;
        ImageButton mivBack;
        private MaterialButton mButtonAlways;
        private MaterialButton mButtonSometimes;
        private MaterialButton mButtonNever;
        SharedPreferences sharedPref;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.goal_wake_up_layout, container, false);

            mivBack = mView.findViewById(R.id.iv_back_goal_wake_up);
            mButtonAlways = mView.findViewById(R.id.btn_always_wake_up);
            mButtonSometimes = mView.findViewById(R.id.btn_sometimes_wake_up);
            mButtonNever = mView.findViewById(R.id.btn_never_wake_up);

            intro2 = (AppIntro2) getActivity();
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            mivBack.setOnClickListener(this);
            mButtonAlways.setOnClickListener(this);
            mButtonSometimes.setOnClickListener(this);
            mButtonNever.setOnClickListener(this);

            return mView;
        }

        @Override
        public void onClick(View view) {
            // Each answer button unchecks the other two, writes its answer string and advances;
            // the answer must be applied before setDifficult, which reads it back from the store.
            SharedPreferences.Editor editor = sharedPref.edit();
            switch (view.getId()) {
                case R.id.btn_always_wake_up:
                    mButtonSometimes.setChecked(false);
                    mButtonNever.setChecked(false);

                    editor.putString(getResources().getString(R.string.goal_wake_up_pref), getResources().getString(R.string.wake_up_always));
                    editor.apply();
                    setDifficult();
                    intro2.getPager().goToNextSlide();
                    break;
                case R.id.btn_sometimes_wake_up:
                    mButtonAlways.setChecked(false);
                    mButtonNever.setChecked(false);

                    editor.putString(getResources().getString(R.string.goal_wake_up_pref), getResources().getString(R.string.wake_up_sometimes));
                    editor.apply();
                    setDifficult();
                    intro2.getPager().goToNextSlide();
                    break;
                case R.id.btn_never_wake_up:
                    mButtonAlways.setChecked(false);
                    mButtonSometimes.setChecked(false);

                    editor.putString(getResources().getString(R.string.goal_wake_up_pref), getResources().getString(R.string.wake_up_never));
                    editor.apply();
                    setDifficult();
                    intro2.getPager().goToNextSlide();
                    break;
                // Back stores an empty answer; setDifficult then matches no case, so the
                // importance keeps whatever value it had.
                case R.id.iv_back_goal_wake_up:
                    editor.putString(getResources().getString(R.string.goal_wake_up_pref), "");
                    editor.apply();
                    setDifficult();

                    intro2.getPager().goToPreviousSlide();
                    break;
                default:
                    break;
            }
        }

        /**
         * Stores the goal importance derived from the chosen wake-up answer.
         */
        private void setDifficult() {
            // apply updates the in-memory store at once, so the answer written by onClick is
            // already visible to this read.
            SharedPreferences.Editor editor = sharedPref.edit();
            String hard = sharedPref.getString(getResources().getString(R.string.goal_wake_up_pref), "");
            // Always gives 1, sometimes draws 0 or 1 with nextInt(2), never gives 0; any other
            // value, such as the empty one from back, writes nothing.
            if (hard.equals(getResources().getString(R.string.wake_up_always))) {
                editor.putInt(getResources().getString(R.string.goal_importance_pref), 1);
            } else if (hard.equals(getResources().getString(R.string.wake_up_sometimes))) {
                editor.putInt(getResources().getString(R.string.goal_importance_pref), new Random().nextInt(2));
            } else if (hard.equals(getResources().getString(R.string.wake_up_never))) {
                editor.putInt(getResources().getString(R.string.goal_importance_pref), 0);
            }
            editor.apply();
        }

        /**
         * Returning false blocks forward paging; the answer buttons advance instead.
         */
        @Override
        public boolean isPolicyRespected() {
            return false;
        }

        @Override
        public void onUserIllegallyRequestedNextPage() {

        }
    }

    /**
     * Last slide: shows a summary of the stored answers, opens the more-options dialog for extra
     * settings, and on create writes the goal to the database, schedules it and closes the wizard.
     */
    public static class GoalFinishFragment extends Fragment implements View.OnClickListener, MoreOptionsDialogFragment.OnInputPreferencesListener {

        private static final String TAG = "GoalFinishFragment";

        /**
         * Ad unit id passed to InterstitialAd.load.
         */
        private static final String ID_BLOCK_AD_INTERSTITIAL_PRODUCTION = "ca-app-pub-0000000000000000/0000000000";

        AppIntro2 intro2;
        View mView;
        RelativeLayout mRlMoreOptions;
        SharedPreferences sharedPref;
        SleepyAlarmDbHelper dbHelper;
        private ExtendedFloatingActionButton mFabConfirmFinish;
        ImageButton mIvBack;
        private TextView mTvNameGoal;
        private TextView mTvTimesWeek;
        private TextView mTvTimeHour;
        private TextView mTvNameMethod;
        private TextView mTvCardNumberTimesWeek;
        private TextView mTvCardTimesWeek;
        private TextView mTvCardTimeHour;
        private TextView mTvCardNameMethod;
        private TextView mTvCreatingGoal;
        private ProgressBar mProgressBar;
        private MaterialCardView mCardViewMoreOptions;
        private ImageView mImageViewIconMoreOptionsWhite;
        private ImageView mImageViewIconMoreOptionsBlack;

        /**
         * Loaded interstitial, or null until loading succeeds and after a failure;
         * showInterstitialAdListener finishes the activity at once when it is null.
         */
        private InterstitialAd mInterstitialAd;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loading starts when the fragment is created, before the create tap, so an ad may be
            // ready by then; the callbacks only set or clear mInterstitialAd.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Interstitial
            InterstitialAd.load(requireActivity(), ID_BLOCK_AD_INTERSTITIAL_PRODUCTION, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            mInterstitialAd = null;
                            String error = TAG + ":InterstitialAd:onAdFailedToLoad:" + loadAdError;
                            Log.d(TAG, error);
                            // Load failures are also sent to Crashlytics as non-fatal exceptions,
                            // with the error text as message.
                            FirebaseCrashlytics.getInstance().recordException(new Exception(error));
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            mInterstitialAd = interstitialAd;
                        }
                    });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.goal_finish_layout, container, false);

            mFabConfirmFinish = mView.findViewById(R.id.fab_create_goals_finish);
            mIvBack = mView.findViewById(R.id.iv_back_goal_finish);
            mTvNameGoal = mView.findViewById(R.id.tv_goal_first_finish);
            mTvTimesWeek = mView.findViewById(R.id.tv_times_week_goal_finish);
            mTvTimeHour = mView.findViewById(R.id.tv_time_hour_goal_finish);
            mTvNameMethod = mView.findViewById(R.id.tv_name_method_goal_finish);
            mRlMoreOptions = mView.findViewById(R.id.rl_more_options_goal_finish);
            mProgressBar = mView.findViewById(R.id.progress_bar_goals_finish);
            mTvCreatingGoal = mView.findViewById(R.id.tv_creating_goal_finish);
            mTvCardNumberTimesWeek = mView.findViewById(R.id.tv_card_one_number_week_goal_finish);
            mTvCardTimesWeek = mView.findViewById(R.id.tv_card_one_times_week_goal_finish);
            mTvCardTimeHour = mView.findViewById(R.id.tv_card_two_time_hour_goal_finish);
            mTvCardNameMethod = mView.findViewById(R.id.tv_card_three_name_method_goal_finish);
            mCardViewMoreOptions = mView.findViewById(R.id.card_view_four_more_options_goal_finish);
            mImageViewIconMoreOptionsBlack = mView.findViewById(R.id.iv_icon_more_options_black);
            mImageViewIconMoreOptionsWhite = mView.findViewById(R.id.iv_icon_more_options_white);

            intro2 = (AppIntro2) getActivity();
            // The helper is opened for writing only when the goal is created, and closed right
            // after the insert.
            dbHelper = new SleepyAlarmDbHelper(getActivity());
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // The summary shows the stored answers as they are when this view is built;
            // sendPreferencesSaved refreshes the same views after the dialog saves.
            String goalName = sharedPref.getString(getResources().getString(R.string.goal_name_pref), "");
            String goalTime = sharedPref.getString(getResources().getString(R.string.goal_time_pref), "");
            String goalDays = sharedPref.getString(getResources().getString(R.string.goal_days_pref), "");
            String goalMethod = sharedPref.getString(getResources().getString(R.string.goal_method_off_pref), "");

            mTvNameGoal.setText(goalName);
            convertShortDays(goalDays);
            mTvCardTimeHour.setText(new ClassFormatTime(goalTime).format());
            mTvCardNameMethod.setText(goalMethod);

            // The progress bar and its label stay hidden until create is tapped.
            mTvCreatingGoal.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            mRlMoreOptions.setOnClickListener(this);
            mIvBack.setOnClickListener(this);
            mFabConfirmFinish.setOnClickListener(this);
            mCardViewMoreOptions.setOnClickListener(this);

            return mView;
        }

        /**
         * Shortens the dash-joined day names to their first two characters for the card and shows
         * how many days there are: with names Monday and Friday, the card shows Mo, Fr and the
         * count 2. Each name needs at least two characters, so an empty days string, which splits
         * into one empty name, makes substring throw. It also picks the more-options icon colour
         * from the theme setting.
         */
        private void convertShortDays(String goalDays) {
            String[] goalDayNames = goalDays.split("-");
            StringBuilder daysFormatText = new StringBuilder();
            for (int i = 0; i < goalDayNames.length; i++) {
                daysFormatText.append(goalDayNames[i].substring(0, 2));
                if (i != goalDayNames.length - 1) {
                    daysFormatText.append(", ");
                }
            }
            mTvCardTimesWeek.setText(daysFormatText.toString());
            mTvCardNumberTimesWeek.setText(String.valueOf(goalDayNames.length));

            // The light theme shows the black icon; any other theme value shows the white one.
            if (sharedPref.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light))) {
                mImageViewIconMoreOptionsBlack.setVisibility(View.VISIBLE);
                mImageViewIconMoreOptionsWhite.setVisibility(View.GONE);
            } else {
                mImageViewIconMoreOptionsWhite.setVisibility(View.VISIBLE);
                mImageViewIconMoreOptionsBlack.setVisibility(View.INVISIBLE);
            }
        }

        // On Post Create Goal
        private void showInterstitialAdListener() {
            // Closes the wizard after the goal is saved: with a loaded ad, finishing waits until
            // the ad is dismissed or fails to show; without one the activity finishes at once.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(requireActivity());
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.d(TAG, "mInterstitialAd:FullScreenContentCallback:onAdDismissedFullScreenContent");
                        intro2.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.d(TAG, "mInterstitialAd:FullScreenContentCallback:onAdFailedToShowFullScreenContent");
                        intro2.finish();
                    }
                });
            } else {
                intro2.finish();
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fab_create_goals_finish:
                    // Swaps the create button for the progress view so the goal can't be submitted
                    // twice from this button.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTvCreatingGoal.setVisibility(View.VISIBLE);
                    mFabConfirmFinish.setVisibility(View.GONE);

                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH counts from 0, so 1 is added; the start date is
                    // day/month/year without zero padding, e.g. day 5 with month index 2 becomes
                    // 5/3/ followed by the year.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int year = calendar.get(Calendar.YEAR);
                    String mStartDay = day + "/" + month + "/" + year;

                    String toneName = sharedPref.getString(getResources().getString(R.string.goal_music_pref), "");
                    // With no tone chosen, the default ringtone is stored as the default_tone
                    // label, a colon and the ringtone URI.
                    if (toneName.isEmpty()) {
                        //Getting Default Ringtone.
                        toneName = getResources().getString(R.string.default_tone) + ":"
                                + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
                    }

                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();

                    // Each answer is read back from the store with empty or 0 fallbacks; the
                    // ContentValues keys are used by insert as the goals table's column names.
                    values.put("name", sharedPref.getString(getResources().getString(R.string.goal_name_pref), ""));
                    values.put("hour", sharedPref.getString(getResources().getString(R.string.goal_time_pref), ""));
                    values.put("repeats", sharedPref.getString(getResources().getString(R.string.goal_days_pref), ""));
                    values.put("methodOff", sharedPref.getString(getResources().getString(R.string.goal_method_off_pref), ""));
                    values.put("importance", sharedPref.getInt(getResources().getString(R.string.goal_importance_pref), 0));
                    values.put("daysGoal", sharedPref.getInt(getResources().getString(R.string.goal_number_days_pref), 0));
                    values.put("startDate", mStartDay);
                    values.put("music", toneName);
                    values.put("numVolume", sharedPref.getInt(getResources().getString(R.string.goal_volume_pref), 0));
                    values.put("vibration", sharedPref.getInt(getResources().getString(R.string.goal_vibration_pref), 0));
                    values.put("volumeIncrease", sharedPref.getInt(getResources().getString(R.string.goal_increase_vol_pref), 0));

                    // Insert the new row, returning the primary key value of the new row
                    long newRowId = db.insert("goals", null, values);
                    // insert returns -1 when the row can't be written; that id is then cast to int
                    // for MyAlarmManager, which also receives the same ContentValues.
                    dbHelper.close();

                    // Start SleepyAlarm.
                    MyAlarmManager myAlarmManager = new MyAlarmManager(getActivity(), (int) newRowId,
                            sharedPref.getInt(getResources().getString(R.string.goal_number_days_pref), 0), values);
                    // Scheduling runs after the insert so it has the new row's id and the stored
                    // goal day count.
                    myAlarmManager.setSleepyAlarmGoalCompact();

                    //In this point, we enable the receiver for restore all goals after reboot
                    ComponentName receiver = new ComponentName(getActivity(), MyReceiverReBoot.class);
                    PackageManager pm = getActivity().getPackageManager();
                    // Enabling the boot receiver here, with DONT_KILL_APP so the running app isn't
                    // stopped, lets goals be restored after a reboot; the setting persists across
                    // launches.
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Stores 22 under the created_goal key once a goal has been written.
                    editor.putInt("created_goal", 22);
                    editor.apply();

                    // Runs last, because it may finish the activity at once.
                    showInterstitialAdListener();
                    break;
                case R.id.iv_back_goal_finish:
                    intro2.getPager().goToPreviousSlide();
                    break;
                // The row and the card open the same dialog, with this fragment as the listener
                // that sendPreferencesSaved reaches.
                case R.id.rl_more_options_goal_finish:
                    // Display More Options.
                    MoreOptionsDialogFragment.displayMoreOptionsGoal(getFragmentManager(), null, this);
                    break;
                case R.id.card_view_four_more_options_goal_finish:
                    // Display More Options.
                    MoreOptionsDialogFragment.displayMoreOptionsGoal(getFragmentManager(), null, this);
                    break;
            }
        }

        /**
         * Called back by the more-options dialog; on a save it re-reads the four summary values
         * and redraws the views, and when isSaved is false nothing changes.
         */
        @Override
        public void sendPreferencesSaved(boolean isSaved) {
            if (isSaved) {
                String goalName = sharedPref.getString(getResources().getString(R.string.goal_name_pref), "");
                String goalTime = sharedPref.getString(getResources().getString(R.string.goal_time_pref), "");
                String goalDays = sharedPref.getString(getResources().getString(R.string.goal_days_pref), "");
                String goalMethod = sharedPref.getString(getResources().getString(R.string.goal_method_off_pref), "");

                mTvNameGoal.setText(goalName);
                convertShortDays(goalDays);
                mTvCardTimeHour.setText(new ClassFormatTime(goalTime).format());
                mTvCardNameMethod.setText(goalMethod);
            }
        }
    }
}
