/*
 * Follows goals through the screens a user meets: the Goals page list, the InsertGoalActivity
 * wizard, the details view with edit and delete, and the alarms a goal schedules and rings. Goals
 * are either stored through TestSupport or made by the wizard. They are then checked in the
 * database rows, the list cards and AlarmManager's scheduled codes. A goal's finish alarm uses
 * code id × 20 + 10, and each repeat day uses id × 20 + 10 + its weekday value 1 to 7. When a goal
 * rings, it uses idAlarm = goal id × 91.
 */
package com.veldetra.sleepyalarm.Goals;

import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.veldetra.sleepyalarm.Activity.InsertGoalActivity;
import com.veldetra.sleepyalarm.Activity.MethodsActivity;
import com.veldetra.sleepyalarm.BroadcastReceivers.MyReceiverReBoot;
import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Map;

/** The goal list, a new goal, its view, edit and delete, and the alarms a goal leaves, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class GoalJobsTest {

    @Before
    public void setUp() {
        prepareApp();
    }

    @Test
    public void goalListShowsGoalsExpandsDetailsAndHintsWhenEmpty() {
        // No goal yet: each time the page is selected the hint points at the create button.
        ActivityController<MainActivity> empty = startGoalsPage();
        ViewGroup decor = (ViewGroup) empty.get().getWindow().getDecorView();
        // The number of tap-target hints already in the window after the page first opens.
        int hints = tapTargets(decor);
        BottomNavigationView navigation = empty.get().findViewById(R.id.bottom_navigation_view);
        // Switching to Alarms and back to Goals selects the page again, which must add one hint.
        navigation.setSelectedItemId(R.id.navigation_alarms);
        idle();
        navigation.setSelectedItemId(R.id.navigation_goals);
        idle();
        assertEquals(hints + 1, tapTargets(decor));
        // Destroyed, so the next startGoalsPage builds a fresh activity that reads the goals
        // stored below.
        empty.pause().stop().destroy();

        // Repeat days are joined with "-" in storage, while the card shows two-letter
        // abbreviations such as "Mo, We".
        String monWed = str(R.string.monday) + "-" + str(R.string.wednesday);
        storeGoal(goal("Run", "7:5", monWed, 10, 3), false);
        storeGoal(goal("Read", "21:30", str(R.string.saturday), 30, 0), false);

        MainActivity a = startGoalsPage().get();
        assertEquals(2, goalCards(a).size());
        View run = goalCard(a, "Run");
        // Stored as "7:5" and shown zero-padded as "07:05".
        assertEquals("07:05", text(run, R.id.tv_goal_hour_card));
        assertEquals("Mo, We", text(run, R.id.tv_card_goal_repeats));
        assertEquals("3/10 " + str(R.string.days), text(run, R.id.tv_number_days_complete_card));
        // 3 of 10 days completed gives a 30 % bar.
        assertEquals(30, ((ProgressBar) run.findViewById(R.id.progress_bar_card_days)).getProgress());
        assertEquals("Sa", text(goalCard(a, "Read"), R.id.tv_card_goal_repeats));
        assertEquals("0/30 " + str(R.string.days), text(goalCard(a, "Read"), R.id.tv_number_days_complete_card));

        // The arrow shown opens the details: method and importance.
        View details = run.findViewById(R.id.lin_layout_card_goal_other);
        assertEquals(View.GONE, details.getVisibility());
        // Only one of the two arrow images is visible, and the test taps whichever that is.
        View arrow = run.findViewById(R.id.iv_card_goal_down_black).getVisibility() == View.VISIBLE
                ? run.findViewById(R.id.iv_card_goal_down_black) : run.findViewById(R.id.iv_card_goal_down_light);
        arrow.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(method(1), text(run, R.id.tv_card_goal_method_off));
        assertEquals(str(R.string.importance) + " " + str(R.string.urgent_level).toUpperCase(),
                text(run, R.id.tv_card_goal_importance));
        // A second tap on the same arrow hides the details again.
        arrow.performClick();
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void wizardCreatesGoalSchedulesItAndListShowsItOnReturn() {
        ActivityController<MainActivity> main = startGoalsPage();
        // The button only starts the wizard; its intent is read back and the activity is built by
        // hand below.
        main.get().findViewById(R.id.extended_fab_create_goal).performClick();
        Intent wizardIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(InsertGoalActivity.class.getName(), wizardIntent.getComponent().getClassName());
        // Main is paused and stopped as if the wizard were in front of it, and it is restarted at
        // the end.
        main.pause().stop();

        ActivityController<InsertGoalActivity> wizard = Robolectric.buildActivity(InsertGoalActivity.class, wizardIntent).setup();
        idle();
        InsertGoalActivity w = wizard.get();
        View name = fragment(w, InsertGoalActivity.GoalNameFragment.class).getView();
        ((TextView) name.findViewById(R.id.ti_name_goal)).setText("Run");
        name.findViewById(R.id.fab_goal_name).performClick();
        idle();
        // The name page's button moves the pager to page 1, the days page.
        assertEquals(1, w.getPager().getCurrentItem());

        View days = fragment(w, InsertGoalActivity.GoalDaysFragment.class).getView();
        // Work days selects Monday to Friday, as the summary and the stored repeats confirm.
        days.findViewById(R.id.btn_work_days).performClick();
        days.findViewById(R.id.fab_goal_days).performClick();
        idle();

        // A part of the day fills the picker (morning: 4 to 11 o'clock); the check button keeps it.
        View time = fragment(w, InsertGoalActivity.GoalTimeFragment.class).getView();
        ((NavigationView) time.findViewById(R.id.navigation_view_list_goal_time)).getMenu()
                .performIdentifierAction(R.id.goal_time_morning, 0);
        TimePicker picker = time.findViewById(R.id.time_picker_goal_time);
        int hour = picker.getHour();
        int minute = picker.getMinute();
        // The morning choice sets a time between 4 and 11 o'clock; the exact value is read back
        // for the checks below.
        assertTrue(hour >= 4 && hour <= 11);
        time.findViewById(R.id.fab_goal_time).performClick();
        idle();

        // Choosing "never" on the wake-up page moves the pager to page 4, the finish summary.
        fragment(w, InsertGoalActivity.GoalWakeUpFragment.class).getView().findViewById(R.id.btn_never_wake_up).performClick();
        idle();
        assertEquals(4, w.getPager().getCurrentItem());

        View finish = fragment(w, InsertGoalActivity.GoalFinishFragment.class).getView();
        assertEquals("Run", text(finish, R.id.tv_goal_first_finish));
        // Five work days per week.
        assertEquals("5", text(finish, R.id.tv_card_one_number_week_goal_finish));
        assertEquals("Mo, Tu, We, Th, Fr", text(finish, R.id.tv_card_one_times_week_goal_finish));
        assertEquals(String.format("%02d:%02d", hour, minute), text(finish, R.id.tv_card_two_time_hour_goal_finish));
        finish.findViewById(R.id.fab_create_goals_finish).performClick();
        idle();
        assertTrue(w.isFinishing());

        int id;
        try (Cursor c = rows("goals", "idGoal")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            id = c.getInt(c.getColumnIndexOrThrow("idGoal"));
            assertEquals("Run", c.getString(c.getColumnIndexOrThrow("name")));
            // Stored unpadded as hour:minute, so 7:05 is saved as "7:5" while the summary shows
            // "07:05".
            assertEquals(hour + ":" + minute, c.getString(c.getColumnIndexOrThrow("hour")));
            assertEquals(str(R.string.monday) + "-" + str(R.string.tuesday) + "-" + str(R.string.wednesday) + "-"
                    + str(R.string.thursday) + "-" + str(R.string.friday), c.getString(c.getColumnIndexOrThrow("repeats")));
            // The wizard stores importance 0, 30 days, startDate(0) and volume 80 without the user
            // setting them.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("importance")));
            assertEquals(30, c.getInt(c.getColumnIndexOrThrow("daysGoal")));
            assertEquals(startDate(0), c.getString(c.getColumnIndexOrThrow("startDate")));
            assertEquals(80, c.getInt(c.getColumnIndexOrThrow("numVolume")));
        }
        // Monday to Friday and the finish alarm.
        Map<Integer, Long> s = scheduled();
        assertEquals(6, s.size());
        // Codes id × 20 + 10 to + 15 cover the finish alarm (+ 10) and Monday (+ 11) to Friday (+
        // 15); for id 1 these are codes 30 to 35.
        for (int code = id * 20 + 10; code <= id * 20 + 15; code++) assertTrue(s.containsKey(code));
        assertEquals(22, PreferenceManager.getDefaultSharedPreferences(context()).getInt("created_goal", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context(), MyReceiverReBoot.class)));

        // Back on the Goals page the list shows the new goal.
        main.restart().resume();
        idle();
        assertEquals(1, goalCards(main.get()).size());
        assertEquals(String.format("%02d:%02d", hour, minute), text(goalCard(main.get(), "Run"), R.id.tv_goal_hour_card));
    }

    @Test
    public void viewEditDeleteAGoalThenItRingsAndFinishes() {
        String everyDay = str(R.string.monday) + "-" + str(R.string.tuesday) + "-" + str(R.string.wednesday) + "-"
                + str(R.string.thursday) + "-" + str(R.string.friday) + "-" + str(R.string.saturday) + "-"
                + str(R.string.sunday);
        // Saturday only, so this goal has one weekday alarm and one finish alarm.
        int read = storeGoal(goal("Read", "21:30", str(R.string.saturday), 30, 0), true);
        Calendar now = now();
        int run = storeGoal(goal("Run", hour(now), everyDay, 10, 3), true);
        // Ten alarms: Read's two, plus Run's seven weekdays and one finish alarm.
        assertEquals(10, scheduled().size());

        // Today's alarm of the goal rings like an alarm (service, then MethodsActivity) and is set again.
        int todayCode = run * 20 + 10 + todayPosition();
        // Run's code for today is id × 20 + 10 + today's position, so id 2 at position 3 gives
        // code 53.
        alarmManager().fireAlarm(scheduledAlarm(todayCode));
        idle();
        Intent service = runAlarmService();
        // A goal rings with idAlarm = goal id × 91, so goal 2 rings as 182.
        assertEquals(run * 91, service.getIntExtra("idAlarm", 0));
        assertEquals("Run", service.getStringExtra("name"));
        Intent methods = shadowOf(context()).getNextStartedActivity();
        assertEquals(MethodsActivity.class.getName(), methods.getComponent().getClassName());
        assertEquals("Run", methods.getStringExtra("name"));
        // After ringing, AlarmManager holds today's code again.
        assertTrue(scheduled().containsKey(todayCode));

        MainActivity a = startGoalsPage().get();
        FragmentManager fm = a.getSupportFragmentManager();

        // The card opens the goal's details.
        goalCard(a, "Run").performClick();
        idle();
        // Tapping the card opens the details fragment, found here by its VisualizerAlarm tag.
        View vis = fm.findFragmentByTag("VisualizerAlarm").getView();
        assertEquals(str(R.string.goal), text(vis, R.id.tv_title_visualizer));
        // 3 of 10 days shows as 30%.
        assertEquals("30%", text(vis, R.id.tv_progress_goal_visualizer));
        assertEquals(str(R.string.goal_start) + ": " + startDate(3), text(vis, R.id.tv_goal_start_date_visualizer));
        assertEquals("10 " + str(R.string.days), text(vis, R.id.tv_goal_days_visualizer));

        // Edit: More options in edit mode, saved: row updated, list reloaded, finish alarm moved.
        detailsAction(fm, R.id.action_edit_vis_al);
        // Edit replaces the details with the MoreOptions fragment, filled with the goal's current
        // values.
        View options = fm.findFragmentByTag("MoreOptions").getView();
        assertEquals("Run", text(options, R.id.et_name_goal_options));
        assertEquals("10", text(options, R.id.et_days_goals_options));
        ((TextView) options.findViewById(R.id.et_name_goal_options)).setText("Run far");
        ((TextView) options.findViewById(R.id.et_days_goals_options)).setText("20");
        options.findViewById(R.id.btn_save_update).performClick();
        idle();
        // Saving closes the details.
        assertNull(fm.findFragmentByTag("VisualizerAlarm"));
        assertEquals(2, goalCards(a).size());
        // Completed days stay at 3; only the target changes, to 20.
        assertEquals("3/20 " + str(R.string.days), text(goalCard(a, "Run far"), R.id.tv_number_days_complete_card));
        // The expected finish time is now + 20 days − 1 minute, compared in whole minutes with
        // scheduled(); for example now Monday 07:05 expects 07:04, 20 days later.
        Calendar finish = (Calendar) now.clone();
        finish.add(Calendar.DAY_OF_MONTH, 20);
        finish.add(Calendar.MINUTE, -1);
        assertEquals(finish.getTimeInMillis() / 60000, (long) scheduled().get(run * 20 + 10));
        // Moving the finish alarm replaces it, so the count stays at 10.
        assertEquals(10, scheduled().size());

        // Delete: confirmed, the row is gone and its weekday and finish alarms cancelled.
        goalCard(a, "Read").performClick();
        idle();
        detailsAction(fm, R.id.action_delete_vis_al);
        // Delete asks first, and confirm() accepts.
        confirm();
        assertEquals(1, goalCards(a).size());
        try (Cursor c = rows("goals", "idGoal")) {
            assertEquals(1, c.getCount());
        }
        // Read's Saturday code (+ 16) and its finish code (+ 10) are both gone.
        assertTrue(!scheduled().containsKey(read * 20 + 16));
        assertTrue(!scheduled().containsKey(read * 20 + 10));

        // The finish alarm ends the goal: its weekday alarms are cancelled.
        alarmManager().fireAlarm(scheduledAlarm(run * 20 + 10));
        idle();
        // After the finish alarm fires, every weekday code from + 11 to + 17 is gone.
        for (int day = 1; day <= 7; day++) assertTrue(!scheduled().containsKey(run * 20 + 10 + day));
    }
}
