/*
 * Robolectric tests of goals, each starting from prepareApp, run along two paths: goals stored
 * directly and then read back from the goals page's cards, the visualizer and the scheduled finish
 * alarms, or goals built through the InsertGoalActivity wizard and then checked in the default
 * SharedPreferences and the "goals" table. The wizard tests reach the wake-up step with
 * wizardAtWakeUp, then move between fragments with clicks. Every click is followed by idle so that
 * fragment transactions and dialogs settle before the next lookup.
 */
package com.veldetra.sleepyalarm.Goals;

import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.Activity.InsertGoalActivity;
import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** The rules the goal jobs rest on: days texts, days complete and progress, finish time, importance. */
@RunWith(RobolectricTestRunner.class)
public class GoalRulesTest {

    /**
     * The seven day names joined with "-", the same separator the repeats column holds (see the
     * last test); the visualizer check turns each "-" into ", ".
     */
    private final String everyDay = str(R.string.monday) + "-" + str(R.string.tuesday) + "-" + str(R.string.wednesday)
            + "-" + str(R.string.thursday) + "-" + str(R.string.friday) + "-" + str(R.string.saturday) + "-" + str(R.string.sunday);

    @Before
    public void setUp() {
        prepareApp();
    }

    @Test
    public void daysCompleteIsCappedAtTheGoalAndProgressFollowsIt() {
        // The fourth argument, 10, matches the denominator of the expected "10/10". The fifth, 12,
        // is above it, so the card showing 10 and a progress of 100 shows the count is held at the
        // goal.
        storeGoal(goal("Walk", "6:0", everyDay, 10, 12), false);
        MainActivity a = startGoalsPage().get();
        View walk = goalCard(a, "Walk");
        // The card abbreviates each day to two letters, while the visualizer below shows the full
        // day names.
        assertEquals("Mo, Tu, We, Th, Fr, Sa, Su", text(walk, R.id.tv_card_goal_repeats));
        assertEquals("10/10 " + str(R.string.days), text(walk, R.id.tv_number_days_complete_card));
        assertEquals(100, ((ProgressBar) walk.findViewById(R.id.progress_bar_card_days)).getProgress());

        walk.performClick();
        idle();
        // Clicking the card opens the visualizer fragment, which is looked up by its tag
        // "VisualizerAlarm".
        View vis = a.getSupportFragmentManager().findFragmentByTag("VisualizerAlarm").getView();
        assertEquals("100%", text(vis, R.id.tv_progress_goal_visualizer));
        assertEquals(everyDay.replace("-", ", "), text(vis, R.id.tv_repeat_visualizer));
    }

    @Test
    public void aGoalWithoutRepeatsShowsWhenItWillSound() {
        // The none string as repeats gives a goal with no days, so the card shows the
        // will_sound_one text followed by a space instead of a day list.
        storeGoal(goal("Nap", "7:5", str(R.string.none), 10, 0), false);
        MainActivity a = startGoalsPage().get();
        assertTrue(text(goalCard(a, "Nap"), R.id.tv_card_goal_repeats).startsWith(str(R.string.will_sound_one) + " "));
    }

    @Test
    public void finishAlarmIsAMinuteBeforeTheGoalTimeDaysGoalDaysAhead() {
        int id = storeGoal(goal("Run", "7:30", str(R.string.monday), 21, 0), true);
        int early = storeGoal(goal("Swim", "7:0", str(R.string.monday), 1, 0), true);

        Calendar finish = Calendar.getInstance();
        finish.add(Calendar.DAY_OF_MONTH, 21);
        finish.set(Calendar.HOUR_OF_DAY, 7);
        finish.set(Calendar.MINUTE, 29);
        // Scheduled entries are keyed by id * 20 + 10; for id 1 that is 30. Both sides are whole
        // minutes since the epoch, so the seconds left in finish from getInstance are dropped by
        // the division. "7:30" with 21 days gives 7:29 on the day 21 days from now.
        assertEquals(finish.getTimeInMillis() / 60000, (long) scheduled().get(id * 20 + 10));
        // Minute -1 rolls back into the hour before.
        finish = Calendar.getInstance();
        finish.add(Calendar.DAY_OF_MONTH, 1);
        finish.set(Calendar.HOUR_OF_DAY, 6);
        finish.set(Calendar.MINUTE, 59);
        // "7:0" with a goal of 1 day gives 6:59 tomorrow, which shows the minus-one minute
        // crossing the hour.
        assertEquals(finish.getTimeInMillis() / 60000, (long) scheduled().get(early * 20 + 10));
        // The count covers every entry scheduled for both goals stored with true, not only the two
        // finish keys checked above.
        assertEquals(4, scheduled().size());
    }

    @Test
    public void wakeUpAnswerSetsImportanceAndBackKeepsIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        String importance = str(R.string.goal_importance_pref);
        InsertGoalActivity w = wizardAtWakeUp("Run", R.id.btn_weekend, 7, 0).get();

        fragment(w, InsertGoalActivity.GoalWakeUpFragment.class).getView().findViewById(R.id.btn_never_wake_up).performClick();
        idle();
        // The never answer stores importance 0; -1 is only the default that tells a missing value
        // apart from a stored one.
        assertEquals(0, prefs.getInt(importance, -1));
        // Going back to the wake-up step lets the answer be changed, and the second answer
        // replaces the first.
        fragment(w, InsertGoalActivity.GoalFinishFragment.class).getView().findViewById(R.id.iv_back_goal_finish).performClick();
        idle();
        fragment(w, InsertGoalActivity.GoalWakeUpFragment.class).getView().findViewById(R.id.btn_always_wake_up).performClick();
        idle();
        assertEquals(1, prefs.getInt(importance, -1));
        fragment(w, InsertGoalActivity.GoalFinishFragment.class).getView().findViewById(R.id.iv_back_goal_finish).performClick();
        idle();
        fragment(w, InsertGoalActivity.GoalWakeUpFragment.class).getView().findViewById(R.id.iv_back_goal_wake_up).performClick();
        idle();
        // Back from the wake-up step moves the pager to item 2 and leaves importance at 1, the
        // last answer given.
        assertEquals(2, w.getPager().getCurrentItem());
        assertEquals(1, prefs.getInt(importance, -1));
    }

    @Test
    public void turningTheDeviceMidWizardKeepsTheAnswers() {
        ActivityController<InsertGoalActivity> wizard = wizardAtWakeUp("Run", R.id.btn_weekend, 7, 5);
        // recreate destroys and rebuilds the activity as a device rotation does; the answers given
        // before it must still reach the finish step and the row.
        wizard.recreate();
        idle();
        InsertGoalActivity w = wizard.get();
        fragment(w, InsertGoalActivity.GoalWakeUpFragment.class).getView().findViewById(R.id.btn_always_wake_up).performClick();
        idle();
        View finish = fragment(w, InsertGoalActivity.GoalFinishFragment.class).getView();
        // The weekend button chosen before recreation still gives "Sa, Su".
        assertEquals("Sa, Su", text(finish, R.id.tv_card_one_times_week_goal_finish));
        finish.findViewById(R.id.fab_create_goals_finish).performClick();
        idle();
        try (Cursor c = rows("goals", "idGoal")) {
            c.moveToFirst();
            assertEquals("Run", c.getString(c.getColumnIndexOrThrow("name")));
            // The hour is stored as "7:5", so a minute of 5 is not padded to two digits.
            assertEquals("7:5", c.getString(c.getColumnIndexOrThrow("hour")));
            // 30 is the wizard's days goal when More options never changes it; the next test shows
            // the same 30 in the options.
            assertEquals(30, c.getInt(c.getColumnIndexOrThrow("daysGoal")));
        }
    }

    @Test
    public void moreOptionsInCreateModeShowsTheWizardValuesAndWaitsForTheDays() {
        InsertGoalActivity w = wizardAtWakeUp("Run", R.id.btn_weekend, 7, 0).get();
        fragment(w, InsertGoalActivity.GoalWakeUpFragment.class).getView().findViewById(R.id.btn_always_wake_up).performClick();
        idle();
        View finish = fragment(w, InsertGoalActivity.GoalFinishFragment.class).getView();
        FragmentManager fm = w.getSupportFragmentManager();

        // A ringtone picked in a More options dialog that is then closed is not the next dialog's sound.
        finish.findViewById(R.id.rl_more_options_goal_finish).performClick();
        idle();
        fm.findFragmentByTag("MoreOptions").getView().findViewById(R.id.rl_sound).performClick();
        idle();
        View music = fm.findFragmentByTag("DialogMusic").getView();
        music.findViewById(R.id.card_view_phone_tones).performClick();
        // Choosing phone tones starts the ringtone picker for a result, and the test returns
        // RINGTONE to it as the picked URI.
        Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(RINGTONE)));
        music.findViewById(R.id.btn_save_dialog_music).performClick();
        idle();
        fm.findFragmentByTag("MoreOptions").getView().findViewById(R.id.iv_close_more_options).performClick();
        idle();

        finish.findViewById(R.id.rl_more_options_goal_finish).performClick();
        idle();
        View options = fm.findFragmentByTag("MoreOptions").getView();
        // On reopening, the dialog shows the wizard's values: 30 days, volume 80, vibration on and
        // the weekend days.
        assertEquals("30", text(options, R.id.et_days_goals_options));
        assertEquals(80, ((SeekBar) options.findViewById(R.id.seek_bar_volume_sound)).getProgress());
        assertTrue(((Switch) options.findViewById(R.id.sw_vibration)).isChecked());
        assertEquals(str(R.string.saturday) + ", " + str(R.string.sunday), text(options, R.id.tv_days_goal_options));

        // A mistake: the days field emptied. The error shows and Save waits.
        TextView days = options.findViewById(R.id.et_days_goals_options);
        days.setText("");
        // Emptying the field sets the error as soon as the text changes, before Save is pressed.
        assertNotNull(days.getError());
        options.findViewById(R.id.btn_save_options).performClick();
        idle();
        // The MoreOptions fragment is still found after Save, so Save did not close it with the
        // days field empty.
        assertNotNull(fm.findFragmentByTag("MoreOptions"));

        // The days dialog: Monday added; unchecking everything keeps the last choice.
        options.findViewById(R.id.rl_days_goal_options).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 0 is Monday, added to Saturday and Sunday.
        shadowOf(dialog.getListView()).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String chosen = str(R.string.monday) + ", " + str(R.string.saturday) + ", " + str(R.string.sunday);
        assertEquals(chosen, text(options, R.id.tv_days_goal_options));
        options.findViewById(R.id.rl_days_goal_options).performClick();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Indexes 0, 5 and 6 uncheck Monday, Saturday and Sunday and leave nothing checked. The
        // text must keep the last chosen days.
        for (int i : new int[]{0, 5, 6}) shadowOf(dialog.getListView()).performItemClick(i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(chosen, text(options, R.id.tv_days_goal_options));

        days.setText("15");
        options.findViewById(R.id.btn_save_options).performClick();
        idle();
        // After Save, the finish card's count and day list follow the three days chosen in the
        // dialog.
        assertEquals("3", text(finish, R.id.tv_card_one_number_week_goal_finish));
        assertEquals("Mo, Sa, Su", text(finish, R.id.tv_card_one_times_week_goal_finish));
        finish.findViewById(R.id.fab_create_goals_finish).performClick();
        idle();
        try (Cursor c = rows("goals", "idGoal")) {
            c.moveToFirst();
            assertEquals(15, c.getInt(c.getColumnIndexOrThrow("daysGoal")));
            assertEquals(80, c.getInt(c.getColumnIndexOrThrow("numVolume")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("vibration")));
            // Days are stored joined with "-", in the same form as everyDay above.
            assertEquals(str(R.string.monday) + "-" + str(R.string.saturday) + "-" + str(R.string.sunday),
                    c.getString(c.getColumnIndexOrThrow("repeats")));
            assertTrue(c.getString(c.getColumnIndexOrThrow("music")).startsWith(str(R.string.default_tone) + ":"));
        }
    }
}
