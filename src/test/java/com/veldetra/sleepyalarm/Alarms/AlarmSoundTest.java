/*
 * Starts MyServiceAlarmMusic with the extras a turn-off fragment passes and reads back what the
 * shadowed MediaPlayer, AudioManager and Vibrator report. setUp records each created player and
 * raises the music stream to its maximum, so each test starts from a known volume the service has
 * to restore on destroy. The cases are a ringtone with vibration, a file path, an unplayable URI,
 * a Spotify string and the fade-in.
 */
package com.veldetra.sleepyalarm.Alarms;

import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What MyServiceAlarmMusic plays for each stored sound, at which volume, and how it stops. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSoundTest {

    /**
     * Players in creation order; the last one is the player the latest play() started.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private AudioManager audio;
    /**
     * The stream maximum, the base for the percentage volumes: numVolume 40 gives (int)(max ×
     * 0.4f).
     */
    private int max;

    @Before
    public void setUp() {
        prepareDevice();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        audio = context().getSystemService(AudioManager.class);
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Full volume before each test, so a restored volume can be told apart from the alarm's
        // percentage.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
    }

    /** Started as the turn-off fragments start it, with the alarm row's extras. */
    private ServiceController<MyServiceAlarmMusic> play(String music, int volume, int vibration, int increase) {
        Intent intent = new Intent(context(), MyServiceAlarmMusic.class).putExtra("music", music)
                .putExtra("numVolume", volume).putExtra("vibration", vibration).putExtra("volumeIncrease", increase);
        ServiceController<MyServiceAlarmMusic> service = Robolectric.buildService(MyServiceAlarmMusic.class, intent);
        // startCommand with flags 0 and start id 1; idle then runs what the service posted to the
        // main looper.
        service.create().startCommand(0, 1);
        idle();
        return service;
    }

    private DataSource playing() {
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // Playing and looping must both hold for whichever sound the service picks, the bundled
        // fallback included.
        assertTrue(player.isLooping());
        return shadowOf(player).getDataSource();
    }

    private DataSource bundled() {
        // The android.resource URI of the bundled raw sound, expected when the stored sound cannot
        // be played.
        return DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.sleepy_alarm_sound_one);
    }

    @Test
    public void ringtoneAtStoredVolumeWithVibrationAllStoppedWhenDone() {
        Vibrator vibrator = context().getSystemService(Vibrator.class);
        ServiceController<MyServiceAlarmMusic> service = play("Summertime:" + RINGTONE, 40, 1, 0);

        assertEquals(DataSource.toDataSource(context(), Uri.parse(RINGTONE)), playing());
        assertEquals((int) (max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Vibration extra 1 starts the vibrator along with the sound.
        assertTrue(shadowOf(vibrator).isVibrating());

        service.destroy();
        assertFalse(players.get(0).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        // Destroy stops the player and the vibrator and puts the stream back at the maximum set in
        // setUp.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void filePathPlaysUnplayableUriAndSpotifyWithoutUserPlayBundledSound() {
        String path = "/storage/emulated/0/Music/morning.mp3";
        // Registers the file as 60 000 ms of audio with no preparation delay, so the shadow player
        // accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play("morning.mp3:" + path, 50, 0, 0);
        assertEquals(DataSource.toDataSource(context(), Uri.parse(path)), playing());

        // This content URI has no registered media info and cannot be played, so the bundled sound
        // plays instead.
        play("Gone:content://media/external/audio/media/404", 50, 0, 0);
        assertEquals(bundled(), playing());

        // A Spotify string with no Spotify user also falls back to the bundled sound.
        play("Spotify: Wake:spotify:playlist:37i9dQZF1DX0UrRvztWcAU", 50, 0, 0);
        assertEquals(bundled(), playing());
    }

    @Test
    public void fadeInRisesFromSilenceToTheStoredVolumeAndStopsWithTheAlarm() throws Exception {
        play("Summertime:" + RINGTONE, 60, 0, 1);
        int lowest = max;
        // Sampled every 100 ms for 4.5 s: the lowest reading shows the fade started at 0, and the
        // final reading shows it ended at 60 %.
        for (int i = 0; i < 45; i++) {
            lowest = Math.min(lowest, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            Thread.sleep(100);
        }
        assertEquals(0, lowest);
        assertEquals((int) (max * 0.6f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Turned off during the fade-in: the device's own volume stays.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        ServiceController<MyServiceAlarmMusic> service = play("Summertime:" + RINGTONE, 80, 0, 1);
        // Destroyed 0.6 s into the fade, then the test waits past the fade's end; the stream must
        // still read the 4 set before, not 80 %.
        Thread.sleep(600);
        service.destroy();
        Thread.sleep(1500);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
