/*
 * Drives an alarm from its scheduled broadcast through the alarm service, its notification,
 * MethodsActivity and the music service, and checks each hand-off through the intents Robolectric
 * records. Each test builds alarm rows with the TestSupport helpers and delivers what AlarmManager
 * holds. It then starts the recorded service intent by hand, because Robolectric records started
 * services without running them. The cases are a one-shot alarm stored inactive after it rings, a
 * repeating alarm set again a week ahead, two alarms in the same minute, a switched-off alarm, and
 * a broadcast with no alarm at the current minute.
 */
package com.veldetra.sleepyalarm.Alarms;

import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.widget.TextView;

import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodCalculationMath;
import com.veldetra.sleepyalarm.Activity.MethodsActivity;
import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.util.DataSource;

import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** An alarm rings from the broadcast AlarmManager holds, and the receiver's branches. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

    /**
     * Every MediaPlayer made during a test, in creation order, collected by the listener set in
     * setUp; index 0 is the first player the music service made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        prepareDevice();
        // The listener is static on ShadowMediaPlayer, so it is set before any service runs and
        // set again for each test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void oneShotAlarmRingsOpensMethodsPlaysItsSoundAndIsStoredInactive() {
        Calendar now = now();
        // Set for the current hour and minute with no repeat days, so the broadcast delivered next
        // finds it and it rings as a one-shot.
        int id = createAlarm("Wake up", hour(now), context().getString(R.string.none), 0, 1);

        deliverScheduled();
        Intent serviceIntent = shadowOf(context()).getNextStartedService();
        assertEquals(id, serviceIntent.getIntExtra("idAlarm", 0));
        // Built and started by hand with the recorded intent; startCommand runs the work that
        // posts the notification and opens MethodsActivity.
        MyIntentServiceAlarm service = Robolectric.buildService(MyIntentServiceAlarm.class, serviceIntent)
                .create().startCommand(0, 1).get();
        // Started as a foreground service it enters the foreground, then leaves the notification.
        assertEquals(id, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());

        // The notification (id = idAlarm) opens MethodsActivity with the alarm's extras.
        Notification notification = notifications().getNotification(id);
        assertNotNull(notification);
        Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(MethodsActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(id, fullScreen.getIntExtra("idAlarm", 0));
        // Tapping the notification leads to the same activity as its full-screen intent.
        assertEquals(fullScreen.getComponent(), shadowOf(notification.contentIntent).getSavedIntent().getComponent());

        Intent methods = shadowOf(context()).getNextStartedActivity();
        assertEquals(MethodsActivity.class.getName(), methods.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        assertTrue((methods.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MethodsActivity activity = Robolectric.buildActivity(MethodsActivity.class, methods).setup().get();
        idle();
        assertEquals("Wake up", ((TextView) activity.findViewById(R.id.tv_name_alarm_methods)).getText().toString());
        // The shown time is the alarm's hour zero-padded, so 7:05 shows as 07:05.
        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                ((TextView) activity.findViewById(R.id.tv_hour_actually_methods)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_day_actually_methods)).getText().length() > 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_methods)
                instanceof FragmentMethodCalculationMath);

        // The method's fragment starts the music service, which plays the stored ringtone at 60 %.
        Intent music = shadowOf(context()).getNextStartedService();
        assertEquals(MyServiceAlarmMusic.class.getName(), music.getComponent().getClassName());
        Robolectric.buildService(MyServiceAlarmMusic.class, music).create().startCommand(0, 1);
        assertEquals(DataSource.toDataSource(context(), Uri.parse(RINGTONE)), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        AudioManager audio = (AudioManager) context().getSystemService(AudioManager.class);
        // 60 % of the stream maximum, truncated by the int cast: with a maximum of 10 the expected
        // volume is (int)(10 × 0.6f) = 6.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A one-shot alarm reads activeAlarm 0 once it has rung.
        assertEquals(0, activeAlarm(id));
    }

    @Test
    public void repeatingAlarmIsScheduledForNextWeekAndStaysActive() {
        Calendar now = now();
        // today() as the repeat days makes it repeat on the current weekday, the one case where it
        // rings now and must also be set for a week later.
        int id = createAlarm("Workday", hour(now), today(), 2, 1);

        deliverScheduled();
        assertEquals(id, runAlarmService().getIntExtra("idAlarm", 0));

        List<ShadowAlarmManager.ScheduledAlarm> next = alarmManager().getScheduledAlarms();
        // After the ring, AlarmManager holds exactly one alarm: next week's.
        assertEquals(1, next.size());
        // Seconds and milliseconds are zeroed because alarms are set on whole minutes: a ring at
        // Monday 07:05:42.318 expects next Monday 07:05:00.000.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DATE, 7);
        assertEquals(now.getTimeInMillis(), next.get(0).getTriggerAtMs());
        // A repeating alarm stays active after it rings, unlike the one-shot above.
        assertEquals(1, activeAlarm(id));
    }

    @Test
    public void twoAlarmsOfTheSameMinuteEachRingTheirOwn() {
        String hour = hour(now());
        int first = createAlarm("First", hour, str(R.string.none), 0, 1);
        int second = createAlarm("Second", hour, str(R.string.none), 0, 1);

        // Request code idAlarm × 20 selects the first alarm's own scheduled intent, so only that
        // alarm fires here.
        alarmManager().fireAlarm(scheduledAlarm(first * 20));
        idle();
        assertEquals(first, runAlarmService().getIntExtra("idAlarm", 0));
        assertEquals(0, activeAlarm(first));
        // The ring of the first alarm leaves the second alarm of the same minute untouched and
        // still active.
        assertEquals(1, activeAlarm(second));
        // Delivering what is still scheduled rings the second alarm under its own id.
        deliverScheduled();
        assertEquals(second, runAlarmService().getIntExtra("idAlarm", 0));
    }

    @Test
    public void alarmSwitchedOffDoesNotRing() {
        int id = createAlarm("Off", hour(now()), context().getString(R.string.none), 0, 1);
        ContentValues off = new ContentValues();
        off.put("activeAlarm", 0);
        SQLiteDatabase db = new SleepyAlarmDbHelper(context()).getWritableDatabase();
        // Switched off only in the database, so AlarmManager still holds the alarm and the
        // receiver has to check activeAlarm itself.
        db.update("alarms", off, "idAlarm = ?", new String[]{String.valueOf(id)});
        db.close();

        deliverScheduled();

        // No service is started: the receiver drops the broadcast for an inactive alarm.
        assertNull(shadowOf(context()).getNextStartedService());
    }

    @Test
    public void broadcastWithNothingAtThisMinuteShowsNothing() {
        Calendar later = now();
        later.add(Calendar.MINUTE, 5);
        // Five minutes ahead, so the broadcast delivered now finds no alarm at the current minute.
        createAlarm("Later", hour(later), context().getString(R.string.none), 0, 1);

        deliverScheduled();
        // The default of -1 shows that the extra is present and set to 0, the id used when no
        // alarm matches the minute.
        assertEquals(0, runAlarmService().getIntExtra("idAlarm", -1));

        // With id 0 the service posts no notification and starts no activity.
        assertEquals(0, notifications().size());
        assertNull(shadowOf(context()).getNextStartedActivity());
    }
}
