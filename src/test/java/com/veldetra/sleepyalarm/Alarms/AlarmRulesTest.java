/*
 * Checks the rules that scheduling and the helper classes keep, with only the last test going
 * through the UI. Scheduled alarms are keyed by request code: idAlarm × 20 for a one-shot, plus
 * the ISO weekday value 1 to 7 for each repeat day. A goal has its weekday alarms and a finish
 * alarm, and cancelAlarm removes both. The tests also cover MyDiffTimeClass's countdown text,
 * ClassMusicStringConverter's split into name and URI, and the start count at which the rating
 * dialog appears.
 */
package com.veldetra.sleepyalarm.Alarms;

import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.Objects.ClassMusicStringConverter;
import com.veldetra.sleepyalarm.Objects.MyDiffTimeClass;
import com.veldetra.sleepyalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** The rules the alarm jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    /**
     * Weekday name ids in ISO order, so DayOfWeek.getValue() − 1 indexes the array: MONDAY (1)
     * gives index 0 and SUNDAY (7) gives index 6.
     */
    private static final int[] DAY_NAMES = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

    @Test
    public void twoAlarmsAndAGoalKeepTheirOwnAlarmsAndCancelOnlyTheirOwn() {
        // Hours are stored unpadded as hour:minute, so 7:05 is "7:5"; two repeat days make two
        // alarms.
        int first = storeAlarm(alarmValues("A", "7:5", days(R.string.monday, R.string.wednesday), 1), true);
        storeAlarm(alarmValues("B", "8:0", str(R.string.none), 1), true);
        int goal = storeGoal(goal("Run", "6:30", str(R.string.monday), 21, 0), true);

        Collection<Long> times = scheduled().values();
        // Five alarms in all: A's Monday and Wednesday, B's one-shot, and the goal's Monday and
        // finish alarms; the finish alarm's time is not checked here.
        assertEquals(5, times.size());
        assertTrue(times.contains(next(7, 5, DayOfWeek.MONDAY)));
        assertTrue(times.contains(next(7, 5, DayOfWeek.WEDNESDAY)));
        assertTrue(times.contains(next(8, 0, null)));
        assertTrue(times.contains(next(6, 30, DayOfWeek.MONDAY)));

        // Cancelling with A's alarm id and goal id 0 removes both of A's weekday alarms and
        // nothing of B's or the goal's.
        new MyAlarmManager(context(), first).cancelAlarm(first, 0);
        times = scheduled().values();
        // Five minus A's two leaves three.
        assertEquals(3, times.size());
        assertTrue(times.contains(next(8, 0, null)));
        assertTrue(times.contains(next(6, 30, DayOfWeek.MONDAY)));

        // A goal's cancel takes its finish alarm too.
        new MyAlarmManager(context(), goal).cancelAlarm(0, goal);
        times = scheduled().values();
        // Cancelling the goal removes its Monday and finish alarms, leaving only B.
        assertEquals(1, times.size());
        assertTrue(times.contains(next(8, 0, null)));
    }

    @Test
    public void nextOccurrenceOfOneShotAndOfEveryWeekdayEvenWhenTheWeekStartsOnMonday() {
        LocalTime now = LocalTime.now();
        LocalTime past = now.minusMinutes(1);
        LocalTime later = now.plusMinutes(2);
        String pastHour = past.getHour() + ":" + past.getMinute();

        int gone = storeAlarm(alarmValues("", pastHour, str(R.string.none), 1), true);
        int soon = storeAlarm(alarmValues("", later.getHour() + ":" + later.getMinute(), str(R.string.none), 1), true);
        // A one-shot whose minute has passed today and one two minutes ahead are each expected at
        // the time next() gives, both stored under code id × 20.
        assertEquals(next(past.getHour(), past.getMinute(), null), (long) scheduled().get(gone * 20));
        assertEquals(next(later.getHour(), later.getMinute(), null), (long) scheduled().get(soon * 20));

        // Today's weekday at a time already past goes a week ahead; earlier weekdays come next week.
        Locale saved = Locale.getDefault();
        // The UK locale starts weeks on Monday, so Calendar's week fields differ from the US
        // Sunday start; this covers that case.
        Locale.setDefault(Locale.UK);
        try {
            for (DayOfWeek day : DayOfWeek.values()) {
                // One alarm per weekday, each a minute in the past, stored at code id × 20 + ISO
                // weekday value; for example id 3 on Friday is code 65.
                int id = storeAlarm(alarmValues("", pastHour, days(DAY_NAMES[day.getValue() - 1]), 1), true);
                assertEquals(day.toString(), next(past.getHour(), past.getMinute(), day),
                        (long) scheduled().get(id * 20 + day.getValue()));
            }
        } finally {
            // Restored in finally, so a failing assertion does not leave the UK default for later
            // tests.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void timeUntilTheAlarmText() throws Exception {
        LocalTime now = LocalTime.now();
        int h = now.getHour(), m = now.getMinute();
        String in = str(R.string.will_sound_one) + " ";
        // An alarm at the current minute reads as the "soon" text.
        assertEquals(str(R.string.will_sound_soon), new MyDiffTimeClass(h, m).getTime(context()));
        // The guards keep hours and minutes in range: m + 2 needs m ≤ 57, m − 1 needs m ≥ 1, and h
        // + 2 needs h ≤ 21.
        if (m <= 57) {
            assertEquals(in + "2 " + str(R.string.will_sound_three), new MyDiffTimeClass(h, m + 2).getTime(context()));
        }
        if (m >= 1) {
            // Earlier in this hour: tomorrow.
            assertEquals(in + "23 " + str(R.string.will_sound_two) + " 59 " + str(R.string.will_sound_three),
                    new MyDiffTimeClass(h, m - 1).getTime(context()));
        }
        if (h <= 21) {
            // Exactly two hours ahead shows hours only, with no minutes part.
            assertEquals(in + "2 " + str(R.string.will_sound_only_hour), new MyDiffTimeClass(h + 2, m).getTime(context()));
            LocalTime t = now.plusMinutes(125);
            // Skipped when 125 minutes ahead passes midnight; for example 21:59 becomes 00:04,
            // which isAfter(now) reports as earlier.
            if (t.isAfter(now)) {
                assertEquals(in + "2 " + str(R.string.will_sound_two) + " 5 " + str(R.string.will_sound_three),
                        new MyDiffTimeClass(t.getHour(), t.getMinute()).getTime(context()));
            }
        }
    }

    @Test
    public void musicStringsOfRingtoneSpotifyAndFile() {
        // Name and URI are split at the first colon, and the URI keeps its own colons.
        ClassMusicStringConverter ringtone = new ClassMusicStringConverter("Summertime (ringtone):content://media/internal/audio/media/7");
        assertEquals("Summertime (ringtone)", ringtone.getNameMusic());
        assertEquals("content://media/internal/audio/media/7", ringtone.getUriMusic());

        // The "Spotify: " prefix is dropped from the name, and the split falls after the name, so
        // spotify:playlist:… stays whole.
        ClassMusicStringConverter spotify = new ClassMusicStringConverter("Spotify: Morning Mix:spotify:playlist:37i9dQZF1DX0");
        assertEquals("Morning Mix", spotify.getNameMusic());
        assertEquals("spotify:playlist:37i9dQZF1DX0", spotify.getUriMusic());

        ClassMusicStringConverter file = new ClassMusicStringConverter("song.mp3:/storage/emulated/0/Music/song.mp3");
        assertEquals("song.mp3", file.getNameMusic());
        assertEquals("/storage/emulated/0/Music/song.mp3", file.getUriMusic());
    }

    @Test
    public void ratingDialogShowsAtTheFourthStartAndNotAfterNoThanks() {
        prepareApp();
        ActivityController<MainActivity> main = startMain();
        // The launch plus two restarts make three starts, and none of them shows the dialog.
        for (int i = 2; i <= 3; i++) restart(main);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The fourth start shows the rating dialog.
        restart(main);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        AlertDialog rating = (AlertDialog) shown.get(0);
        assertEquals(str(R.string.message_rating_sleepy_alarm),
                ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the "no thanks" choice.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!rating.isShowing());

        for (int i = 0; i < 6; i++) restart(main);
        // Six more starts show no new dialog; the only shown dialog is still the one from the
        // fourth start.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** The user leaves the app and comes back to it. */
    private static void restart(ActivityController<MainActivity> main) {
        // Pause, stop, restart and resume make the lifecycle of leaving and returning; idle then
        // runs the work that resume posted.
        main.pause().stop().restart().resume();
        idle();
    }
}
