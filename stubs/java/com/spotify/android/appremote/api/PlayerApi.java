/*
 * Stand-in for com.spotify.android.appremote.api.PlayerApi of the Spotify App Remote SDK (not
 * served by any registry): the Spotify app's player as seen through one connection. Only the
 * members this app calls, plus getLastPlayedUri for tests.
 */
package com.spotify.android.appremote.api;

import android.util.Log;

public class PlayerApi {

    private static final String TAG = "PlayerApi";

    boolean connected = true;
    private String lastPlayedUri;

    PlayerApi() {
    }

    /** Starts playing the track, album or playlist URI ("spotify:playlist:<id>"). */
    public void play(String uri) {
        if (!connected) {
            Log.w(TAG, "play: not connected, " + uri + " ignored");
            return;
        }
        lastPlayedUri = uri;
        Log.d(TAG, "play: " + uri);
    }

    /** The URI play() was last given through this connection, or null; read by tests. */
    public String getLastPlayedUri() {
        return lastPlayedUri;
    }
}
