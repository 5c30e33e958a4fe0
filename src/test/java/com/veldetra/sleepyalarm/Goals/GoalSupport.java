package com.veldetra.sleepyalarm.Goals;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;
import com.veldetra.sleepyalarm.Activity.InsertGoalActivity;
import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Steps of the goal tests: the app as a user finds it, goals stored as the wizard stores them. */
final class GoalSupport {

    private GoalSupport() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return context().getString(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android creates the manifest's providers at start; the auto-start question is answered. */
    static void prepareApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("first_request_auto_start", 1).commit();
    }

    /** MainActivity with the Goals item of the bottom navigation tapped. */
    static ActivityController<MainActivity> startGoalsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation_view))
                .setSelectedItemId(R.id.navigation_goals);
        idle();
        return controller;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The goal cards, laid out on a tall screen so every card is bound. */
    static List<View> cards(MainActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view_goals);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) cards.add(rv.getChildAt(i));
        return cards;
    }

    static View card(MainActivity activity, String name) {
        for (View card : cards(activity)) {
            if (text(card, R.id.tv_card_goal_name).equals(name)) return card;
        }
        throw new AssertionError("no card " + name);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int tapTargets(ViewGroup root) {
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TapTargetView) n++;
            else if (child instanceof ViewGroup) n += tapTargets((ViewGroup) child);
        }
        return n;
    }

    /** The date daysAgo days before today, as the wizard stores startDate ("d/m/yyyy"). */
    static String startDate(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    static String method(int index) {
        return context().getResources().getStringArray(R.array.array_method_shutdown_alarm)[index];
    }

    static ContentValues goal(String name, String hour, String repeats, int daysGoal, int daysAgo) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("hour", hour);
        values.put("repeats", repeats);
        values.put("methodOff", method(1));
        values.put("importance", 0);
        values.put("daysGoal", daysGoal);
        values.put("startDate", startDate(daysAgo));
        values.put("music", str(R.string.default_tone) + ":content://settings/system/ringtone");
        values.put("numVolume", 80);
        values.put("vibration", 1);
        values.put("volumeIncrease", 1);
        return values;
    }

    /** Inserts the row and, when asked, schedules it with MyAlarmManager as GoalFinishFragment does. */
    static int storeGoal(ContentValues values, boolean schedule) {
        SQLiteDatabase db = new SleepyAlarmDbHelper(context()).getWritableDatabase();
        int id = (int) db.insert("goals", null, values);
        db.close();
        if (schedule) {
            new MyAlarmManager(context(), id, values.getAsInteger("daysGoal"), values).setSleepyAlarmGoalCompact();
        }
        return id;
    }

    /** The stored goal rows, by idGoal. */
    static Cursor goalRows() {
        return new SleepyAlarmDbHelper(context()).getReadableDatabase()
                .query("goals", null, null, null, null, null, "idGoal");
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Scheduled alarms by request code (goal: idGoal*20+10 finish, +11..17 Monday..Sunday): trigger time. */
    static Map<Integer, Long> scheduled() {
        Map<Integer, Long> map = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            map.put(shadowOf(alarm.operation).getRequestCode(), alarm.getTriggerAtMs());
        }
        return map;
    }

    static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        }
        throw new AssertionError("no alarm " + requestCode);
    }

    /** Position 1..7 (Monday..Sunday) of today, as MyAlarmManager numbers the weekday alarms. */
    static int todayPosition() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** The minute is the receiver's lookup key; a test near a minute's end waits for the next. */
    static Calendar now() {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) >= 50) {
            try {
                Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            now = Calendar.getInstance();
        }
        return now;
    }

    /** The goal wizard as opened from the Goals page, answered up to the wake-up question. */
    static InsertGoalActivity wizardAtWakeUp(String name, int dayButton, int hour, int minute) {
        InsertGoalActivity w = Robolectric.buildActivity(InsertGoalActivity.class).setup().get();
        idle();
        View v = fragment(w, InsertGoalActivity.GoalNameFragment.class).getView();
        ((TextView) v.findViewById(R.id.ti_name_goal)).setText(name);
        v.findViewById(R.id.fab_goal_name).performClick();
        idle();
        v = fragment(w, InsertGoalActivity.GoalDaysFragment.class).getView();
        v.findViewById(dayButton).performClick();
        v.findViewById(R.id.fab_goal_days).performClick();
        idle();
        v = fragment(w, InsertGoalActivity.GoalTimeFragment.class).getView();
        ((TimePicker) v.findViewById(R.id.time_picker_goal_time)).setHour(hour);
        ((TimePicker) v.findViewById(R.id.time_picker_goal_time)).setMinute(minute);
        v.findViewById(R.id.fab_goal_time).performClick();
        idle();
        return w;
    }
}
