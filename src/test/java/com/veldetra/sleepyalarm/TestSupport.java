package com.veldetra.sleepyalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;
import com.veldetra.sleepyalarm.Activity.InsertGoalActivity;
import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.Alarms.MyIntentServiceAlarm;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Fragments.AlarmsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the tests: the app as a user finds it, alarms and goals stored and scheduled as the app
 * stores them, what Android would hold, and a ringing alarm.
 */
public final class TestSupport {

    public static final String RINGTONE = "content://media/internal/audio/media/7";

    private TestSupport() {
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String str(int id) {
        return context().getString(id);
    }

    public static String method(int index) {
        return context().getResources().getStringArray(R.array.array_method_shutdown_alarm)[index];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Android creates the manifest's providers at start; the auto-start question is answered. */
    public static void prepareApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("first_request_auto_start", 1).commit();
        ShadowSettings.setCanDrawOverlays(true);
    }

    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** MainActivity with the Goals item of the bottom navigation tapped. */
    public static ActivityController<MainActivity> startGoalsPage() {
        ActivityController<MainActivity> controller = startMain();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation_view))
                .setSelectedItemId(R.id.navigation_goals);
        idle();
        return controller;
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list laid out on a tall screen so every item is bound. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    private static List<View> cards(RecyclerView rv) {
        laidOut(rv);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) cards.add(rv.getChildAt(i));
        return cards;
    }

    private static View card(List<View> cards, int nameId, String name) {
        for (View card : cards) {
            if (text(card, nameId).equals(name)) return card;
        }
        throw new AssertionError("no card " + name);
    }

    public static List<View> alarmCards(MainActivity activity) {
        return cards(fragment(activity, AlarmsFragment.class).getView().findViewById(R.id.recycler_view_alarms));
    }

    public static View alarmCard(MainActivity activity, String name) {
        return card(alarmCards(activity), R.id.tv_name_alarm, name);
    }

    public static List<View> goalCards(MainActivity activity) {
        return cards(activity.findViewById(R.id.recycler_view_goals));
    }

    public static View goalCard(MainActivity activity, String name) {
        return card(goalCards(activity), R.id.tv_card_goal_name, name);
    }

    public static int tapTargets(ViewGroup root) {
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TapTargetView) n++;
            else if (child instanceof ViewGroup) n += tapTargets((ViewGroup) child);
        }
        return n;
    }

    /** Taps an item of the toolbar of the alarm or goal details shown (VisualizerAlarm). */
    public static void detailsAction(FragmentManager fm, int itemId) {
        View vis = fm.findFragmentByTag("VisualizerAlarm").getView();
        ((Toolbar) vis.findViewById(R.id.toolbar_visualizer_alarm)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Answers yes to the dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** "Monday-Wednesday-" as InsertAlarmsFragment stores checked days. */
    public static String days(int... dayIds) {
        StringBuilder sb = new StringBuilder();
        for (int id : dayIds) sb.append(str(id)).append("-");
        return sb.toString();
    }

    /** Today's day name as InsertAlarmsFragment stores checked days ("Monday-"). */
    public static String today() {
        int[] names = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday};
        return days(names[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /** Position 1..7 (Monday..Sunday) of today, as MyAlarmManager numbers the weekday alarms. */
    public static int todayPosition() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** The date daysAgo days before today, as the wizard stores startDate ("d/m/yyyy"). */
    public static String startDate(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /** The alarm's minute is the receiver's lookup key; a test near a minute's end waits for the next. */
    public static Calendar now() {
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

    /** "H:M" without zero padding, as InsertAlarmsFragment stores the picker's time. */
    public static String hour(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
    }

    /** The next hour:minute strictly after now, on the given day (null: any day), in minutes. */
    public static long next(int hour, int minute, DayOfWeek day) {
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime t = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0);
        while (!t.isAfter(now) || (day != null && t.getDayOfWeek() != day)) t = t.plusDays(1);
        return t.toInstant().toEpochMilli() / 60000;
    }

    public static ContentValues alarmValues(String name, String hour, String repeats, int active) {
        ContentValues values = new ContentValues();
        values.put("hour", hour);
        values.put("name", name);
        values.put("repeats", repeats);
        values.put("methodOff", method(3));
        values.put("importance", 1);
        values.put("music", "Default tone:content://settings/system/ringtone");
        values.put("numVolume", 70);
        values.put("vibration", 1);
        values.put("volumeIncrease", 0);
        values.put("activeAlarm", active);
        return values;
    }

    /** Stores an alarm row as a saved alarm; scheduled with MyAlarmManager as InsertAlarmsFragment does when asked. */
    public static int storeAlarm(ContentValues values, boolean schedule) {
        SQLiteDatabase db = new SleepyAlarmDbHelper(context()).getWritableDatabase();
        int id = (int) db.insert("alarms", null, values);
        db.close();
        if (schedule) new MyAlarmManager(context(), id, values).setSleepyAlarmCompact();
        return id;
    }

    public static ContentValues goal(String name, String hour, String repeats, int daysGoal, int daysAgo) {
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

    /** Stores a goal row; scheduled with MyAlarmManager as GoalFinishFragment does when asked. */
    public static int storeGoal(ContentValues values, boolean schedule) {
        SQLiteDatabase db = new SleepyAlarmDbHelper(context()).getWritableDatabase();
        int id = (int) db.insert("goals", null, values);
        db.close();
        if (schedule) {
            new MyAlarmManager(context(), id, values.getAsInteger("daysGoal"), values).setSleepyAlarmGoalCompact();
        }
        return id;
    }

    /** The stored rows of the table ("alarms", "goals"), by their id. */
    public static Cursor rows(String table, String idColumn) {
        return new SleepyAlarmDbHelper(context()).getReadableDatabase()
                .query(table, null, null, null, null, null, idColumn);
    }

    public static int activeAlarm(int idAlarm) {
        SQLiteDatabase db = new SleepyAlarmDbHelper(context()).getReadableDatabase();
        Cursor c = db.query("alarms", new String[]{"activeAlarm"}, "idAlarm = ?",
                new String[]{String.valueOf(idAlarm)}, null, null, null);
        c.moveToFirst();
        int active = c.getInt(0);
        c.close();
        db.close();
        return active;
    }

    public static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Scheduled alarms by request code (alarm: idAlarm*20, +1..7 Monday..Sunday; goal: idGoal*20+10 finish,
     * +11..17 Monday..Sunday): trigger time in whole minutes since the epoch.
     */
    public static Map<Integer, Long> scheduled() {
        Map<Integer, Long> map = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            map.put(shadowOf(alarm.operation).getRequestCode(), alarm.getTriggerAtMs() / 60000);
        }
        return map;
    }

    public static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        }
        throw new AssertionError("no alarm " + requestCode);
    }

    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The phone as an alarm finds it: locked, holding a ringtone and the app's bundled sound.
     */
    public static void prepareDevice() {
        shadowOf(context().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName()
                + "/" + R.raw.sleepy_alarm_sound_one), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Stores and schedules an alarm that rings the ringtone at 60 %. */
    public static int createAlarm(String name, String hour, String repeats, int method, int importance) {
        ContentValues values = alarmValues(name, hour, repeats, 1);
        values.put("methodOff", method(method));
        values.put("importance", importance);
        values.put("music", "Summertime:" + RINGTONE);
        values.put("numVolume", 60);
        return storeAlarm(values, true);
    }

    /** AlarmManager fires the one alarm it holds: its broadcast reaches MyAlarmReceiver. */
    public static void deliverScheduled() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(1, alarms.size());
        alarmManager().fireAlarm(alarms.get(0));
        idle();
    }

    /** Android runs the service the receiver started; returns the intent it was started with. */
    public static Intent runAlarmService() {
        Intent started = shadowOf(context()).getNextStartedService();
        assertEquals(MyIntentServiceAlarm.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyIntentServiceAlarm.class, started).create().startCommand(0, 1);
        return started;
    }

    /** An alarm of this minute with the given method rings; returns the intent of MethodsActivity. */
    public static Intent ring(int method, int importance) {
        createAlarm("Wake up", hour(now()), str(R.string.none), method, importance);
        deliverScheduled();
        runAlarmService();
        return shadowOf(context()).getNextStartedActivity();
    }

    /** The goal wizard as opened from the Goals page, answered up to the wake-up question. */
    public static ActivityController<InsertGoalActivity> wizardAtWakeUp(String name, int dayButton, int hour, int minute) {
        ActivityController<InsertGoalActivity> wizard = Robolectric.buildActivity(InsertGoalActivity.class).setup();
        InsertGoalActivity w = wizard.get();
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
        return wizard;
    }
}
