package com.veldetra.sleepyalarm.Alarms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;

/** Steps of the ringing-alarm tests: alarms stored and scheduled as the app does, then rung. */
final class RingSupport {

    static final String RINGTONE = "content://media/internal/audio/media/7";

    private RingSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String method(int index) {
        return app().getResources().getStringArray(R.array.array_method_shutdown_alarm)[index];
    }

    /**
     * The phone as an alarm finds it: locked, holding a ringtone and the app's bundled sound.
     */
    static void prepareDevice() {
        shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName()
                + "/" + R.raw.sleepy_alarm_sound_one), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The alarm's minute is the receiver's lookup key; a test near a minute's end waits for the next. */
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

    /** "H:M" without zero padding, as InsertAlarmsFragment stores the picker's time. */
    static String hour(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
    }

    /** Today's day name as InsertAlarmsFragment stores checked days ("Monday-"). */
    static String today() {
        int[] names = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday};
        return app().getString(names[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]) + "-";
    }

    /** Inserts the row and schedules it with MyAlarmManager, as InsertAlarmsFragment does. */
    static int createAlarm(String name, String hour, String repeats, int method, int importance) {
        ContentValues values = new ContentValues();
        values.put("hour", hour);
        values.put("name", name);
        values.put("repeats", repeats);
        values.put("methodOff", method(method));
        values.put("importance", importance);
        values.put("music", "Summertime:" + RINGTONE);
        values.put("numVolume", 60);
        values.put("vibration", 1);
        values.put("volumeIncrease", 0);
        values.put("activeAlarm", 1);
        SQLiteDatabase db = new SleepyAlarmDbHelper(app()).getWritableDatabase();
        int id = (int) db.insert("alarms", null, values);
        db.close();
        new MyAlarmManager(app(), id, values).setSleepyAlarmCompact();
        return id;
    }

    static int activeAlarm(int idAlarm) {
        SQLiteDatabase db = new SleepyAlarmDbHelper(app()).getReadableDatabase();
        Cursor c = db.query("alarms", new String[]{"activeAlarm"}, "idAlarm = ?",
                new String[]{String.valueOf(idAlarm)}, null, null, null);
        c.moveToFirst();
        int active = c.getInt(0);
        c.close();
        db.close();
        return active;
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** AlarmManager fires the one alarm it holds: its broadcast reaches MyAlarmReceiver. */
    static void deliverScheduled() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(1, alarms.size());
        alarmManager().fireAlarm(alarms.get(0));
        idle();
    }

    /** Android runs the service the receiver started; returns the intent it was started with. */
    static Intent runAlarmService() {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MyIntentServiceAlarm.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyIntentServiceAlarm.class, started).create().startCommand(0, 1);
        return started;
    }

    /** An alarm of this minute with the given method rings; returns the intent of MethodsActivity. */
    static Intent ring(int method, int importance) {
        createAlarm("Wake up", hour(now()), app().getString(R.string.none), method, importance);
        deliverScheduled();
        runAlarmService();
        return shadowOf(app()).getNextStartedActivity();
    }
}
