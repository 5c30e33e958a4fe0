/*
 * Plays the alarm sound, optionally vibrates, and controls the music stream volume while the alarm
 * runs. onStartCommand reads the vibration, volume, fade-in flag and music string from the intent
 * extras. It then plays either a looping MediaPlayer (the chosen URI, or the bundled sound on
 * failure or when no Spotify user is selected) or a Spotify track through SpotifyAppRemote.
 * startGradualVolume saves the current stream level and either sets the target level at once or
 * starts a Timer that raises it in steps through fadeInStep. onDestroy stops the timer, player,
 * Spotify connection and vibration and restores the saved level.
 */
package com.veldetra.sleepyalarm.Activity.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.Objects.ClassMusicStringConverter;
import com.veldetra.sleepyalarm.R;
import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.SpotifyAppRemote;

import java.util.Timer;
import java.util.TimerTask;

public class MyServiceAlarmMusic extends Service {
    private static final String TAG = "MyServiceAlarmMusic";
    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String REDIRECT_URI = "com.veldetra.sleepyalarm://callback";
    private AudioManager audioManager;

    private SpotifyAppRemote mSpotifyAppRemote;
    MediaPlayer mediaPlayer;
    String musicUri;
    /**
     * Target volume as a percentage of the stream maximum, from the numVolume extra.
     */
    int volume;
    int haveVibration;
    private Vibrator vibrator;
    /**
     * Stream level saved by startGradualVolume before it changes the volume, written back in
     * onDestroy.
     */
    int currentVolumeDevice;
    int gradualIncreaseVolume;
    /**
     * Current fade-in level in percent, raised by fadeInStep from the timer thread.
     */
    float mVolume = 0;
    private Timer fadeInTimer;


    @Override
    public void onCreate() {
        super.onCreate();
        currentVolumeDevice = 0;
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Bundle bundle = intent.getExtras();
            // Bundle.getInt gives 0 for a missing key, so a missing extra means no vibration, zero
            // volume and no fade-in.
            haveVibration = bundle.getInt("vibration");
            volume = bundle.getInt("numVolume");
            gradualIncreaseVolume = bundle.getInt("volumeIncrease");

            String musicString = bundle.getString("music");
            /* Convert the string uri to string normal */
            ClassMusicStringConverter classMusicStringConverter = new ClassMusicStringConverter(musicString);
            musicUri = classMusicStringConverter.getUriMusic();

            /* Start Vibration */
            if (haveVibration == 1){
                try {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        // One 10-second pulse; API 26 and later need a VibrationEffect, while
                        // earlier versions take the duration directly. A null vibrator service
                        // ends in the caught NullPointerException, and the alarm still plays.
                        vibrator.vibrate(VibrationEffect.createOneShot(10000, VibrationEffect.DEFAULT_AMPLITUDE));
                    }else {
                        //deprecated in API 26
                        vibrator.vibrate(10000);
                    }
                } catch (NullPointerException e){
                    Log.e(TAG, "onStartCommand: " + e.getMessage(), e);
                }
            }
            // Any music string without spotify in it is treated as a URI for MediaPlayer.
            if (!musicUri.contains("spotify")){
                try {
                    Log.d(TAG, "onStartCommand: " + musicUri);
                    /* Media player to play music */
                    mediaPlayer = MediaPlayer.create(this, Uri.parse(musicUri));
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                    // Without a fade-in the volume is set before start; a fade-in sets it from its
                    // first tick, 250 ms after start.
                    startGradualVolume();
                    mediaPlayer.start();
                }catch (Exception e){
                    mediaPlayer = MediaPlayer.create(this, R.raw.sleepy_alarm_sound_one);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                    startGradualVolume();
                    mediaPlayer.start();
                    Log.e(TAG, "onStartCommand: " + e.getMessage(), e);
                }

            }else {
                // The volume is set before choosing between the bundled sound and Spotify, so
                // either one plays at the configured level.
                startGradualVolume();
                if (prefs != null){
                    // A stored user equal to the not_selected text, or no stored value, means no
                    // Spotify account is set, so the bundled sound plays.
                    if (prefs.getString("pref_spotify_selected_user", getResources().getString(R.string.not_selected)).
                            equals(getResources().getString(R.string.not_selected))){
                        /* Media player to play music */
                        mediaPlayer = MediaPlayer.create(this, R.raw.sleepy_alarm_sound_one);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.start();

                    }else {
                        /* Music to play spotify */
                        /* Play music with spotify */
                        buildPlayer(musicUri);
                        /* connect remote control music with spotify*/

                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The saved level is read before any change so onDestroy can put it back. Without fade-in the
     * level is maxVolume times the percentage, truncated; e.g. maximum 15 and volume 70 give 10
     * (from 10.5).
     */
    private void startGradualVolume(){
        int systemMusicVolume;
        currentVolumeDevice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        /* get max volume of system */
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (gradualIncreaseVolume == 0){
            systemMusicVolume = (int) (maxVolume * (volume/100.0f));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0);
        }else {
            /* start of gradual volume */
            mVolume = 0;

            startFadeIn(maxVolume);
        }
    }

    /**
     * Connects asynchronously, so playback starts only in onConnected; a failure is only logged
     * and no sound is started in its place.
     */
    private void buildPlayer(final String musicUriSpotify) {
        ConnectionParams connectionParams =
                new ConnectionParams.Builder(CLIENT_ID)
                        .setRedirectUri(REDIRECT_URI)
                        .showAuthView(true)
                        .build();

        SpotifyAppRemote.connect(this, connectionParams,
                new Connector.ConnectionListener() {

                    @Override
                    public void onConnected(SpotifyAppRemote spotifyAppRemote) {
                        Log.d(TAG, "onConnected: connected");
                        mSpotifyAppRemote = spotifyAppRemote;
                        mSpotifyAppRemote.getPlayerApi().play(musicUriSpotify);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "onFailure: " + throwable.getMessage(), throwable);
                    }
                });
    }

    private void startFadeIn(final int maxVolume){
        final int volumeSetting = volume;
        // The fade is split into 12 steps, one every quarter second after a 250 ms delay, so it
        // reaches the target in about 3 seconds; e.g. volume 60 rises by 5 per tick. With volume 0
        // the first tick already meets the stop condition.
        final float deltaVolume = (float)volumeSetting / 12;
        // A daemon timer, so its thread does not keep the process alive; it is also kept in
        // fadeInTimer so onDestroy can cancel it.
        final Timer timer = new Timer(true);
        fadeInTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                fadeInStep(deltaVolume, maxVolume);
                if(mVolume >= volumeSetting) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };
        timer.schedule(timerTask, 250, 250);
    }

    private void fadeInStep(float deltaVolume, int maxVolume) {
        int systemMusicVolume;
        // Raises the level before applying it, never past the stored volume, so the last tick
        // reaches that volume.
        mVolume = Math.min(mVolume + deltaVolume, volume);
        // Converted to stream steps on each tick; e.g. maximum 15 and mVolume 30 give level 4.
        systemMusicVolume = (int) (maxVolume * (mVolume/100.0f));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The fade-in stops first, so it does not raise the volume restored below.
        if (fadeInTimer != null){
            fadeInTimer.cancel();
        }
        if ( mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            // The saved level is restored only when a MediaPlayer was created.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolumeDevice, 0);
        }
        if (mSpotifyAppRemote != null){
            // Releases the Spotify connection made in buildPlayer, if it ever connected.
            SpotifyAppRemote.disconnect(mSpotifyAppRemote);
        }
        if (vibrator != null){
            vibrator.cancel();
        }
    }
}
