package com.veldetra.sleepyalarm.Alarms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Fragments.AlarmsFragment;
import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the alarm tests: the app as a user finds it, and what Android would hold. */
final class AlarmTestSupport {

    private AlarmTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android creates the manifest's providers at start; the auto-start question is answered. */
    static void prepareApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("first_request_auto_start", 1).commit();
        ShadowSettings.setCanDrawOverlays(true);
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlarmsFragment alarmsFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlarmsFragment) return (AlarmsFragment) f;
        }
        throw new AssertionError("no AlarmsFragment");
    }

    /** The alarm cards, laid out on a tall screen so every card is bound. */
    static List<View> cards(MainActivity activity) {
        RecyclerView rv = alarmsFragment(activity).getView().findViewById(R.id.recycler_view_alarms);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) cards.add(rv.getChildAt(i));
        return cards;
    }

    static View cardNamed(MainActivity activity, String name) {
        for (View card : cards(activity)) {
            if (text(card, R.id.tv_name_alarm).equals(name)) return card;
        }
        throw new AssertionError("no card " + name);
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return context().getString(id);
    }

    /** "Monday-Wednesday-" as InsertAlarmsFragment stores checked days. */
    static String days(int... dayIds) {
        StringBuilder sb = new StringBuilder();
        for (int id : dayIds) sb.append(str(id)).append("-");
        return sb.toString();
    }

    static ContentValues alarmValues(String name, String hour, String repeats, int active) {
        ContentValues values = new ContentValues();
        values.put("hour", hour);
        values.put("name", name);
        values.put("repeats", repeats);
        values.put("methodOff", context().getResources().getStringArray(R.array.array_method_shutdown_alarm)[3]);
        values.put("importance", 1);
        values.put("music", "Default tone:content://settings/system/ringtone");
        values.put("numVolume", 70);
        values.put("vibration", 1);
        values.put("volumeIncrease", 0);
        values.put("activeAlarm", active);
        return values;
    }

    /** Stores an alarm row as a saved alarm; scheduled like InsertAlarmsFragment does when asked. */
    static int storeAlarm(ContentValues values, boolean schedule) {
        SQLiteDatabase db = new SleepyAlarmDbHelper(context()).getWritableDatabase();
        int id = (int) db.insert("alarms", null, values);
        db.close();
        if (schedule) new MyAlarmManager(context(), id, values).setSleepyAlarmCompact();
        return id;
    }

    static ContentValues goalValues(String name, String hour, String repeats, int daysGoal) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("hour", hour);
        values.put("repeats", repeats);
        values.put("methodOff", context().getResources().getStringArray(R.array.array_method_shutdown_alarm)[0]);
        values.put("importance", 0);
        values.put("daysGoal", daysGoal);
        values.put("startDate", "1/12/2026");
        values.put("music", "Default tone:content://settings/system/ringtone");
        values.put("numVolume", 50);
        values.put("vibration", 0);
        values.put("volumeIncrease", 1);
        return values;
    }

    /** Stores a goal row; scheduled like InsertGoalActivity does when asked. */
    static int storeGoal(ContentValues values, boolean schedule) {
        SQLiteDatabase db = new SleepyAlarmDbHelper(context()).getWritableDatabase();
        int id = (int) db.insert("goals", null, values);
        db.close();
        if (schedule) {
            new MyAlarmManager(context(), id, values.getAsInteger("daysGoal"), values).setSleepyAlarmGoalCompact();
        }
        return id;
    }

    static Cursor alarmRows() {
        return new SleepyAlarmDbHelper(context()).getReadableDatabase()
                .query("alarms", null, null, null, null, null, "idAlarm");
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Scheduled alarms by request code: trigger time in whole minutes since the epoch. */
    static Map<Integer, Long> scheduled() {
        Map<Integer, Long> map = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            map.put(shadowOf(alarm.operation).getRequestCode(), alarm.getTriggerAtMs() / 60000);
        }
        return map;
    }

    /** The next hour:minute strictly after now, on the given day (null: any day), in minutes. */
    static long next(int hour, int minute, DayOfWeek day) {
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime t = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0);
        while (!t.isAfter(now) || (day != null && t.getDayOfWeek() != day)) t = t.plusDays(1);
        return t.toInstant().toEpochMilli() / 60000;
    }

    static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Stands in for the media store and the documents a picker returns: each known URI answers its
     * display name and file path.
     */
    public static class FakeMediaProvider extends ContentProvider {
        static final Map<String, String[]> FILES = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            String[] file = FILES.get(uri.toString());
            if (file != null) cursor.addRow(new Object[]{file[0], file[1]});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "audio/*"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
