/*
 * Drives Spotify as an alarm sound end to end under Robolectric. A local HTTP server answers the
 * API calls whose base URL sits in preferences, and signIn feeds SpotifyActivity a login result
 * carrying an access token. The first test goes from the new-alarm dialog through the sound dialog
 * to SpotifyActivity, picks a playlist, checks the stored music column, then starts the alarm
 * music service with it. The second test checks that a link yielding the not-found toast, and a
 * refused token, store neither a tone nor a selected user.
 */
package com.veldetra.sleepyalarm;

import static com.veldetra.sleepyalarm.ServerSupport.startStubServer;
import static com.veldetra.sleepyalarm.ServerSupport.waitFor;
import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.sun.net.httpserver.HttpServer;
import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.SpotifyClass.SpotifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Spotify as alarm sound, from an alarm's sound dialog to the ringing alarm. */
@RunWith(RobolectricTestRunner.class)
public class SpotifyJobTest {

    /**
     * With this token sign-in yields two playlists and the user Sleepy User, whereas
     * "expired-token" gets the request-failed toast.
     */
    private static final String TOKEN = "sleepy-token-4f2a";
    private HttpServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server starts first so pref_spotify_api_base_url holds its free port before any
        // activity reads it.
        server = startStubServer("pref_spotify_api_base_url");
        prepareApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(context());
        prefs.edit().putInt("first_start_app", 1).commit();
        // A package named com.spotify.music is installed in the shadow package manager, and
        // storage read and write permissions are granted up front so no runtime request is
        // pending.
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        shadowOf(context().getPackageManager()).installPackage(spotify);
        shadowOf(context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Stopped with no delay so the next setUp starts a fresh server on a new port.
        server.stop(0);
    }

    /** Starts SpotifyActivity and answers its login request as Spotify's LoginActivity would. */
    private SpotifyActivity signIn(Intent start, String token) {
        // setup() runs the activity through resume, by which point it has already asked for the
        // login result the assert checks.
        SpotifyActivity activity = Robolectric.buildActivity(SpotifyActivity.class, start).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.spotify.sdk.android.auth.LoginActivity", login.intent.getComponent().getClassName());
        // The token arrives as an AuthorizationResponse parsed from the redirect URI fragment,
        // nested under "response" in a Bundle stored as EXTRA_AUTH_RESPONSE.
        Bundle reply = new Bundle();
        reply.putParcelable("response", AuthorizationResponse.fromUri(Uri.parse(
                "com.veldetra.sleepyalarm://callback#access_token=" + token + "&token_type=Bearer&expires_in=3600")));
        // RESULT_OK reaches the activity's result handling; the playlist requests it triggers
        // finish later, so callers wait with waitFor.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_AUTH_RESPONSE", reply));
        return activity;
    }

    private static RecyclerView playlists(Activity activity) {
        return activity.findViewById(R.id.rv_spotify_playlists);
    }

    @Test
    public void spotifyPlaylistChosenInSoundDialogIsStoredAndPlayedWhenTheAlarmRings() throws Exception {
        // Follows the user's taps: the fab opens InsertAlarmsFragment, rl_sound opens DialogMusic,
        // the Spotify card starts SpotifyActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity activity = main.get();
        activity.findViewById(R.id.fab_alarms).performClick();
        idle();
        DialogFragment insertAlarm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InsertAlarmsFragment");
        insertAlarm.getDialog().findViewById(R.id.rl_sound).performClick();
        idle();
        DialogFragment soundDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogMusic");
        soundDialog.getDialog().findViewById(R.id.card_view_spotify_tones).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotifyActivity.class.getName(), started.getComponent().getClassName());

        SpotifyActivity spotify = signIn(started, TOKEN);
        // waitFor idles the main looper up to 200 times with 25 ms sleeps, about 5 s, since Volley
        // answers on its own threads.
        assertTrue(waitFor(() -> playlists(spotify).getAdapter().getItemCount() == 2));
        assertEquals("Sleepy User", prefs.getString("pref_spotify_selected_user", null));
        // laidOut forces a 1080x8000 layout so both cards are bound; child 1 is the second
        // playlist.
        View second = laidOut(playlists(spotify)).getChildAt(1);
        assertEquals("Morning Calm", text(second, R.id.tv_selected_playlist_name_card));
        second.performClick();
        assertTrue(spotify.isFinishing());

        // Back in the sound dialog: it shows the choice, Save hands it to the alarm dialog, which stores it.
        main.pause().resume();
        // Checked only after MainActivity's pause and resume, which stand for the return from
        // SpotifyActivity.
        assertEquals("Spotify: Morning Calm", ((TextView) soundDialog.getDialog().findViewById(R.id.tv_name_spotify)).getText().toString());
        soundDialog.getDialog().findViewById(R.id.btn_save_dialog_music).performClick();
        idle();
        assertEquals("Spotify: Morning Calm", ((TextView) insertAlarm.getDialog().findViewById(R.id.tv_sound_tittle)).getText().toString());
        insertAlarm.getDialog().findViewById(R.id.btn_confirm_alarms).performClick();
        idle();
        String music;
        // Only one alarm was created, so the first row is the one saved.
        try (Cursor c = new SleepyAlarmDbHelper(activity).getReadableDatabase().rawQuery("SELECT music FROM alarms", null)) {
            assertTrue(c.moveToFirst());
            music = c.getString(0);
        }
        // Display name and URI are joined by a colon, so the stored value holds more colons than
        // the one separator.
        assertEquals("Spotify: Morning Calm:spotify:playlist:5ymTLzo7eCW7kzbpqRf1xW", music);

        // The alarm rings: the music service asks the Spotify app (stand-in) to play that playlist.
        MyServiceAlarmMusic service = Robolectric.buildService(MyServiceAlarmMusic.class,
                new Intent().putExtra("music", music).putExtra("numVolume", 60)).create().startCommand(0, 1).get();
        // Lets the service finish starting playback before its player is inspected.
        idle();
        // mSpotifyAppRemote is private, so reflection reads it; the last played URI shows the
        // display name was cut off before playing.
        Field remote = MyServiceAlarmMusic.class.getDeclaredField("mSpotifyAppRemote");
        remote.setAccessible(true);
        assertEquals("spotify:playlist:5ymTLzo7eCW7kzbpqRf1xW",
                ((SpotifyAppRemote) remote.get(service)).getPlayerApi().getLastPlayedUri());
    }

    @Test
    public void unknownPlaylistLinkAndWrongTokenStoreNothing() throws Exception {
        Intent start = new Intent(context(), SpotifyActivity.class);
        SpotifyActivity spotify = signIn(start, TOKEN);
        assertTrue(waitFor(() -> playlists(spotify).getAdapter().getItemCount() == 2));
        ((EditText) spotify.findViewById(R.id.et_spotify_playlist_link)).setText("https://open.spotify.com/playlist/0000000000000000000000?si=ab12");
        spotify.findViewById(R.id.btn_spotify_find_playlist).performClick();
        // The lookup is asynchronous, so the toast is awaited rather than read at once.
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(spotify.getString(R.string.spotify_playlist_not_found), ShadowToast.getTextOfLatestToast());
        // A failed lookup leaves the two listed playlists and stores no tone under the
        // R.string.tone key.
        assertEquals(2, playlists(spotify).getAdapter().getItemCount());
        assertEquals("", prefs.getString(spotify.getString(R.string.tone), ""));

        // A link that names a known playlist shows just that one.
        ((EditText) spotify.findViewById(R.id.et_spotify_playlist_link)).setText("spotify:playlist:1h0CEZCm6IbFTbxThn6Xcs");
        spotify.findViewById(R.id.btn_spotify_find_playlist).performClick();
        // A spotify:playlist: URI is accepted as well as an open.spotify.com link, narrowing the
        // list to one.
        assertTrue(waitFor(() -> playlists(spotify).getAdapter().getItemCount() == 1));

        // Removing the user left by the first sign-in lets the later assertNull show the refused
        // sign-in stored none.
        prefs.edit().remove("pref_spotify_selected_user").commit();
        // Reset so waitFor only sees a toast raised by the second sign-in.
        ShadowToast.reset();
        // The same start intent builds a new activity instance with its own empty list.
        SpotifyActivity refused = signIn(start, "expired-token");
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(refused.getString(R.string.spotify_request_failed), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("pref_spotify_selected_user", null));
        // A refused token leaves the list empty, not filled with the earlier playlists.
        assertEquals(0, playlists(refused).getAdapter().getItemCount());
    }
}
