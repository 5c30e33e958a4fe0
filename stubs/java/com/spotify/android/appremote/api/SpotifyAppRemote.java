/*
 * Stand-in for com.spotify.android.appremote.api.SpotifyAppRemote of the Spotify App Remote SDK
 * (not served by any registry). It stands in for the Spotify app itself: connecting always
 * succeeds. Only the members this app calls.
 */
package com.spotify.android.appremote.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** A connection to the Spotify app, through which its player is driven. */
public class SpotifyAppRemote {

    private static final String TAG = "SpotifyAppRemote";

    private final PlayerApi playerApi = new PlayerApi();

    private SpotifyAppRemote() {
    }

    /**
     * Answers later on the main thread, as the real connection to the Spotify app does, always
     * with onConnected.
     */
    public static void connect(Context context, ConnectionParams params, Connector.ConnectionListener listener) {
        Log.d(TAG, "connect: client " + params.clientId + ", redirect " + params.redirectUri);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConnected(new SpotifyAppRemote()));
    }

    /** Ends the connection; the player no longer takes commands through it. */
    public static void disconnect(SpotifyAppRemote spotifyAppRemote) {
        if (spotifyAppRemote != null) {
            spotifyAppRemote.playerApi.connected = false;
            Log.d(TAG, "disconnect");
        }
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }
}
