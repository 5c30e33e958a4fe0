/*
 * Stand-in for com.spotify.android.appremote.api.Connector of the Spotify App Remote SDK (not
 * served by any registry). Only the listener this app implements.
 */
package com.spotify.android.appremote.api;

public interface Connector {

    /** Told how SpotifyAppRemote.connect ended. */
    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
