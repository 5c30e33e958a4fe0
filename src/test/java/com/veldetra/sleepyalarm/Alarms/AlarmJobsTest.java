/*
 * Drives MainActivity under Robolectric the way a user would and checks both the stored alarm rows
 * and what got scheduled. Each test starts from prepareApp, stores rows directly or through the
 * new-alarm form, then reads the "alarms" table through rows and the schedule through scheduled.
 * The schedule map is keyed by id times 20 plus a slot: 0 for a one-shot alarm, 1 for Monday, 3
 * for Wednesday, 5 for Friday, and for goals 10 for the finish alarm, 11 for Monday and 15 for
 * Friday. So alarm 3 on Wednesday is key 63, and the values compare with epoch minutes, as the
 * finish check shows.
 */
package com.veldetra.sleepyalarm.Alarms;

import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.Chip;
import com.veldetra.sleepyalarm.Activity.DrawOverOtherAppsConfigurationActivity;
import com.veldetra.sleepyalarm.BroadcastReceivers.MyReceiverReBoot;
import com.veldetra.sleepyalarm.Fragments.Dialogs.DialogMusicFragment;
import com.veldetra.sleepyalarm.Fragments.Dialogs.TimePickerFragment;
import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

/** The alarm list, a new alarm, its switch, view, edit, delete and sound, and the reboot, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the same prepared app.
        prepareApp();
    }

    @Test
    public void listShowsSavedAlarmsAndPointsAtFabWhenEmpty() {
        ActivityController<MainActivity> empty = startMain();
        assertEquals(0, alarmCards(empty.get()).size());
        // With no alarm the window holds at least one tap target; once two alarms are stored, the
        // same count drops to zero further down.
        assertTrue(tapTargets((ViewGroup) empty.get().getWindow().getDecorView()) > 0);
        // Destroyed so that the next startMain builds a fresh activity that reads the two alarms
        // stored below.
        empty.pause().stop().destroy();

        // The hour is stored as "7:5" without padding, and the card shows it as "07:05".
        storeAlarm(alarmValues("Work", "7:5", days(R.string.monday, R.string.wednesday), 1), false);
        LocalTime later = LocalTime.now().plusHours(3);
        // Three hours ahead with no repeat days and last argument 0; this card's switch shows off
        // below, while Work, stored with 1, shows on.
        ContentValues quick = alarmValues("", later.getHour() + ":" + later.getMinute(), str(R.string.none), 0);
        // Importance 0 shows as the urgent level, against the normal level on Work's card.
        quick.put("importance", 0);
        storeAlarm(quick, false);

        MainActivity a = startMain().get();
        assertEquals(2, alarmCards(a).size());
        View work = alarmCard(a, "Work");
        assertEquals("07:05", text(work, R.id.tv_hour_alarm));
        // The card cuts each day to its first two letters and joins them with ", ".
        assertEquals(str(R.string.monday).substring(0, 2) + ", " + str(R.string.wednesday).substring(0, 2),
                text(work, R.id.tv_repeat_alarms));
        assertEquals(str(R.string.normal_level), text(work, R.id.tv_level_alarm_card));
        assertEquals(method(3), ((Chip) work.findViewById(R.id.chip_methods_alarm)).getText().toString());
        assertTrue(((Switch) work.findViewById(R.id.sw_alarm)).isChecked());

        // An alarm with an empty name is listed under the quick_alarm string.
        View oneShot = alarmCard(a, str(R.string.quick_alarm));
        // A one-shot alarm shows will_sound_one, a space and further text instead of days.
        assertTrue(text(oneShot, R.id.tv_repeat_alarms).startsWith(str(R.string.will_sound_one) + " "));
        assertEquals(str(R.string.urgent_level), text(oneShot, R.id.tv_level_alarm_card));
        assertFalse(((Switch) oneShot.findViewById(R.id.sw_alarm)).isChecked());
        assertEquals(0, tapTargets((ViewGroup) a.getWindow().getDecorView()));
    }

    @Test
    public void createAlarmsStoresSchedulesAndRefusesDuplicate() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = startMain().get();

        // Without the overlay permission the new-alarm dialog offers its configuration screen.
        View form = openInsert(a);
        // confirm accepts that dialog, which starts DrawOverOtherAppsConfigurationActivity; the
        // form view taken before it stays in use afterwards.
        confirm();
        Intent offered = shadowOf(a).getNextStartedActivity();
        assertEquals(DrawOverOtherAppsConfigurationActivity.class.getName(), offered.getComponent().getClassName());
        ActivityController<DrawOverOtherAppsConfigurationActivity> draw =
                Robolectric.buildActivity(DrawOverOtherAppsConfigurationActivity.class, offered).setup();
        draw.get().findViewById(R.id.fab_extended_go_to_settings_draw_over).performClick();
        Intent settings = shadowOf(draw.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        // A resume without the permission leaves the screen open; once the permission is granted,
        // the next resume finishes it.
        draw.pause().resume();
        assertFalse(draw.get().isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        draw.pause().resume();
        assertTrue(draw.get().isFinishing());

        // A repeating alarm: time, name, Monday and Wednesday, method, urgent, vibration; the volume bar untouched.
        LocalTime t = LocalTime.now().plusHours(2);
        // Each listed day button is clicked once, which checks Monday and Wednesday.
        fill(form, t.getHour(), t.getMinute(), "Work", R.id.toggle_monday, R.id.toggle_wednesday);
        form.findViewById(R.id.rl_method_off_alarm).performClick();
        // Index 3 of the method list; method(3) gives the value then expected in the row and on
        // the card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        form.findViewById(R.id.toggle_urgent_alarm).performClick();
        ((Switch) form.findViewById(R.id.sw_vibration)).setChecked(true);
        form.findViewById(R.id.btn_confirm_alarms).performClick();
        idle();

        int work;
        try (Cursor c = rows("alarms", "idAlarm")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Kept to build the schedule keys below.
            work = c.getInt(c.getColumnIndexOrThrow("idAlarm"));
            assertEquals(t.getHour() + ":" + t.getMinute(), c.getString(c.getColumnIndexOrThrow("hour")));
            assertEquals("Work", c.getString(c.getColumnIndexOrThrow("name")));
            assertEquals(days(R.string.monday, R.string.wednesday), c.getString(c.getColumnIndexOrThrow("repeats")));
            assertEquals(method(3), c.getString(c.getColumnIndexOrThrow("methodOff")));
            // Tapping urgent stores importance 0.
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("importance")));
            // The default sound is stored as a name, a colon, then the default ringtone URI.
            assertTrue(c.getString(c.getColumnIndexOrThrow("music"))
                    .endsWith(":" + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)));
            // The untouched volume bar stores 80.
            assertEquals(80, c.getInt(c.getColumnIndexOrThrow("numVolume")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("vibration")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("volumeIncrease")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("activeAlarm")));
        }
        Map<Integer, Long> s = scheduled();
        // One entry per repeat day, at work*20+1 and work*20+3; alarm id 1 would give keys 21 and
        // 23.
        assertEquals(2, s.size());
        assertEquals(next(t.getHour(), t.getMinute(), DayOfWeek.MONDAY), (long) s.get(work * 20 + 1));
        assertEquals(next(t.getHour(), t.getMinute(), DayOfWeek.WEDNESDAY), (long) s.get(work * 20 + 3));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(str(R.string.will_sound_one)));
        assertEquals("Work", text(alarmCards(a).get(0), R.id.tv_name_alarm));
        // After a saved alarm the boot receiver is enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, a.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(a, MyReceiverReBoot.class)));

        // A one-shot alarm with no name: one more alarm, the earlier two stay.
        LocalTime u = LocalTime.now().plusHours(5);
        form = openInsert(a);
        fill(form, u.getHour(), u.getMinute(), "");
        form.findViewById(R.id.btn_confirm_alarms).performClick();
        idle();
        s = scheduled();
        assertEquals(3, s.size());
        // The new alarm takes the next id, work+1, and with no repeat days its single entry sits
        // at slot 0.
        assertEquals(next(u.getHour(), u.getMinute(), null), (long) s.get((work + 1) * 20));
        // Two cards for two alarms, while the schedule has three entries because Work repeats on
        // two days.
        assertEquals(2, alarmCards(a).size());

        // The same time and days again is refused and nothing is stored.
        form = openInsert(a);
        // Same time and same two days as Work; only the name differs, and that is still refused.
        fill(form, t.getHour(), t.getMinute(), "Again", R.id.toggle_monday, R.id.toggle_wednesday);
        form.findViewById(R.id.btn_confirm_alarms).performClick();
        idle();
        assertEquals(str(R.string.message_alarm_exists), ShadowToast.getTextOfLatestToast());
        try (Cursor c = rows("alarms", "idAlarm")) {
            assertEquals(2, c.getCount());
        }
        // Still three, so the refused alarm scheduled nothing.
        assertEquals(3, scheduled().size());
    }

    @Test
    public void switchStoresActiveAndSchedulesAgainWhenOn() {
        // Both are stored with false, and Gym is never scheduled in this test, so only the switch
        // puts entries in the schedule.
        int work = storeAlarm(alarmValues("Work", "7:5", days(R.string.monday, R.string.wednesday), 1), false);
        int gym = storeAlarm(alarmValues("Gym", "18:30", days(R.string.friday), 1), false);
        MainActivity a = startMain().get();

        Switch sw = alarmCard(a, "Work").findViewById(R.id.sw_alarm);
        // Turning Work off stores activeAlarm 0 and leaves Gym's value at 1.
        sw.performClick();
        assertEquals(0, activeAlarm(work));
        assertEquals(1, activeAlarm(gym));
        assertTrue(scheduled().isEmpty());

        // Turning it back on schedules Work's two days again; a size of two shows the switch does
        // not schedule Gym.
        sw.performClick();
        assertEquals(1, activeAlarm(work));
        Map<Integer, Long> s = scheduled();
        assertEquals(2, s.size());
        assertEquals(next(7, 5, DayOfWeek.MONDAY), (long) s.get(work * 20 + 1));
        assertEquals(next(7, 5, DayOfWeek.WEDNESDAY), (long) s.get(work * 20 + 3));
    }

    @Test
    public void viewEditAndDeleteAnAlarm() {
        // Stored with true: Gym's entry at gym*20 is present later without any action on Gym.
        int work = storeAlarm(alarmValues("Work", "7:5", days(R.string.monday, R.string.wednesday), 1), true);
        int gym = storeAlarm(alarmValues("Gym", "18:30", str(R.string.none), 1), true);
        MainActivity a = startMain().get();
        FragmentManager fm = a.getSupportFragmentManager();

        // Tapping a card opens the details fragment tagged "VisualizerAlarm".
        alarmCard(a, "Work").findViewById(R.id.card_view_alarm).performClick();
        idle();
        View vis = fm.findFragmentByTag("VisualizerAlarm").getView();
        assertEquals("Work", text(vis, R.id.tv_name_visualizer));
        assertEquals("07:05", text(vis, R.id.tv_hour_visualizer));
        // The details show full day names, where the card shows two letters.
        assertEquals(str(R.string.monday) + ", " + str(R.string.wednesday), text(vis, R.id.tv_repeat_visualizer));
        assertEquals(method(3), text(vis, R.id.tv_method_visualizer));
        assertEquals(str(R.string.normal_level), text(vis, R.id.tv_importance_visualizer));
        assertEquals("Default tone", text(vis, R.id.tv_music_visualizer));
        assertEquals(str(R.string.volume) + ": 70%", text(vis, R.id.tv_volume_visualizer));

        // Edit: new time through the time picker, Wednesday unchecked, saved.
        detailsAction(fm, R.id.action_edit_vis_al);
        View edit = fm.findFragmentByTag("InsertAlarmsFragment").getView();
        assertEquals("Work", text(edit, R.id.ti_alarms));
        edit.findViewById(R.id.ll_alarm_time).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ((TimePickerFragment) fm.findFragmentByTag("timePicker")).getDialog();
        // The dialog's time is set directly and accepted with its positive button, which passes it
        // to the edit form.
        picker.updateTime(8, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Shown padded as "08:45" but stored below as "8:45".
        assertEquals("08:45", text(edit, R.id.tv_update_time_alarm));
        // Wednesday was checked, so this click unchecks it.
        edit.findViewById(R.id.toggle_wednesday).performClick();
        edit.findViewById(R.id.btn_save_update).performClick();
        idle();

        try (Cursor c = rows("alarms", "idAlarm")) {
            c.moveToFirst();
            assertEquals("8:45", c.getString(c.getColumnIndexOrThrow("hour")));
            assertEquals(days(R.string.monday), c.getString(c.getColumnIndexOrThrow("repeats")));
            // The stored sound is "Default tone", as the details showed, joined by a colon to the
            // system ringtone URI.
            assertEquals("Default tone:content://settings/system/ringtone", c.getString(c.getColumnIndexOrThrow("music")));
        }
        Map<Integer, Long> s = scheduled();
        assertEquals(next(8, 45, DayOfWeek.MONDAY), (long) s.get(work * 20 + 1));
        // Unchecking Wednesday removed its entry; Gym's entry remains, and the details fragment is
        // gone after saving.
        assertFalse(s.containsKey(work * 20 + 3));
        assertTrue(s.containsKey(gym * 20));
        assertNull(fm.findFragmentByTag("VisualizerAlarm"));
        assertEquals("08:45", text(alarmCard(a, "Work"), R.id.tv_hour_alarm));

        // Delete the other alarm after confirming.
        alarmCard(a, "Gym").findViewById(R.id.card_view_alarm).performClick();
        idle();
        detailsAction(fm, R.id.action_delete_vis_al);
        // confirm accepts the delete prompt, and only then are the row and Gym's entry removed.
        confirm();
        try (Cursor c = rows("alarms", "idAlarm")) {
            assertEquals(1, c.getCount());
        }
        assertFalse(scheduled().containsKey(gym * 20));
        assertEquals(1, alarmCards(a).size());
    }

    @Test
    public void ringtoneAndAudioFileAreStoredWithTheAlarm() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        Uri song = Uri.parse("content://media/external/audio/media/42");
        FakeMediaProvider.FILES.put(ringtone.toString(), new String[]{"Alarm_Beep.ogg", "/system/media/audio/alarms/Alarm_Beep.ogg"});
        FakeMediaProvider.FILES.put(song.toString(), new String[]{"song.mp3", "/storage/emulated/0/Music/song.mp3"});
        // Gives the player a 1000 ms duration and no prepare delay for the song's data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(context()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = startMain().get();

        // A phone ringtone from the picker.
        View form = openInsert(a);
        fill(form, 6, 10, "Ring", R.id.toggle_tuesday);
        View music = openMusic(a, form);
        music.findViewById(R.id.card_view_phone_tones).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        // Returns the picker's answer as if the user chose the ringtone URI.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        idle();
        // The display name is shown without its extension: "Alarm_Beep.ogg" becomes "Alarm_Beep".
        assertEquals("Alarm_Beep", text(music, R.id.tv_name_phone_tone));
        music.findViewById(R.id.btn_save_dialog_music).performClick();
        idle();
        assertEquals("File Music: Alarm_Beep", text(form, R.id.tv_sound_tittle));
        form.findViewById(R.id.btn_confirm_alarms).performClick();
        idle();

        // An audio file: its path comes from the media store.
        form = openInsert(a);
        fill(form, 6, 20, "File", R.id.toggle_tuesday);
        music = openMusic(a, form);
        music.findViewById(R.id.card_view_music_file).performClick();
        Intent get = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The chosen file comes back as the data URI; its name "song.mp3" is shown with its
        // extension.
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(song));
        idle();
        assertEquals("song.mp3", text(music, R.id.tv_tittle_music_description));
        music.findViewById(R.id.btn_save_dialog_music).performClick();
        idle();
        assertEquals("File Music: song.mp3", text(form, R.id.tv_sound_tittle));
        form.findViewById(R.id.btn_confirm_alarms).performClick();
        idle();

        try (Cursor c = rows("alarms", "idAlarm")) {
            c.moveToFirst();
            // The ringtone row stores the name and the URI, while the file row stores the name and
            // the path from the DATA column.
            assertEquals("Alarm_Beep:" + ringtone, c.getString(c.getColumnIndexOrThrow("music")));
            // Rows come in idAlarm order, so the ringtone alarm, saved first, is read first.
            c.moveToNext();
            assertEquals("song.mp3:/storage/emulated/0/Music/song.mp3", c.getString(c.getColumnIndexOrThrow("music")));
        }
    }

    @Test
    public void bootSchedulesActiveAlarmsAndGoalsAgain() {
        int work = storeAlarm(alarmValues("Work", "7:5", days(R.string.monday, R.string.wednesday), 1), false);
        int gym = storeAlarm(alarmValues("Gym", "18:30", days(R.string.friday), 1), false);
        storeAlarm(alarmValues("Off", "9:0", str(R.string.none), 0), false);
        LocalDate today = LocalDate.now();
        // With the numbers 21 and 5 the finish alarm falls 16 days from today, their difference.
        int run = storeGoal(goal("Run", "6:30", str(R.string.monday) + "-" + str(R.string.friday), 21, 5), false);
        storeGoal(goal("Read", "21:0", str(R.string.sunday), 21, 30), false);
        // The first saved alarm enabled the receiver.
        context().getPackageManager().setComponentEnabledSetting(new ComponentName(context(), MyReceiverReBoot.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // The broadcast reaches MyReceiverReBoot because it was enabled just above.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        Map<Integer, Long> s = scheduled();
        // Two entries for Work, one for Gym and three for Run (Monday, Friday, finish) make six,
        // so "Off" and "Read" add none.
        assertEquals(6, s.size());
        assertEquals(next(7, 5, DayOfWeek.MONDAY), (long) s.get(work * 20 + 1));
        assertEquals(next(7, 5, DayOfWeek.WEDNESDAY), (long) s.get(work * 20 + 3));
        assertEquals(next(18, 30, DayOfWeek.FRIDAY), (long) s.get(gym * 20 + 5));
        // Run gets only slots 11 and 15, so the "Monday-Friday" days string yields those two days
        // and not the days between.
        assertEquals(next(6, 30, DayOfWeek.MONDAY), (long) s.get(run * 20 + 11));
        assertEquals(next(6, 30, DayOfWeek.FRIDAY), (long) s.get(run * 20 + 15));
        // The finish alarm stays daysGoal days after the start, a minute before the goal's time.
        assertEquals(ZonedDateTime.of(today.plusDays(16), LocalTime.of(6, 29), ZoneId.systemDefault())
                .toEpochSecond() / 60, (long) s.get(run * 20 + 10));
    }

    /**
     * The FAB opens the new-alarm form, and idle lets the fragment transaction run before the form
     * is looked up by tag.
     */
    private View openInsert(MainActivity a) {
        a.findViewById(R.id.fab_alarms).performClick();
        idle();
        return a.getSupportFragmentManager().findFragmentByTag("InsertAlarmsFragment").getView();
    }

    /**
     * The sound row opens the music dialog tagged "DialogMusic".
     */
    private View openMusic(MainActivity a, View form) {
        form.findViewById(R.id.rl_sound).performClick();
        idle();
        return ((DialogMusicFragment) a.getSupportFragmentManager().findFragmentByTag("DialogMusic")).getView();
    }

    private void fill(View form, int hour, int minute, String name, int... dayButtons) {
        TimePicker picker = form.findViewById(R.id.time_picker_alarms);
        picker.setHour(hour);
        picker.setMinute(minute);
        ((TextView) form.findViewById(R.id.ti_alarms)).setText(name);
        // Each click toggles a day button, so a day listed twice ends up unchecked.
        for (int day : dayButtons) form.findViewById(day).performClick();
    }

    /**
     * Stands in for the media store and the documents a picker returns: each known URI answers its
     * display name and file path.
     */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Keyed by URI string; each value holds the display name, then the file path.
         */
        static final Map<String, String[]> FILES = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Always the same two columns, whatever projection is asked; a URI not in FILES gives
            // an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            String[] file = FILES.get(uri.toString());
            if (file != null) cursor.addRow(new Object[]{file[0], file[1]});
            return cursor;
        }

        /**
         * Every URI reports an audio type, and the write methods below change nothing.
         */
        @Override public String getType(Uri uri) { return "audio/*"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
