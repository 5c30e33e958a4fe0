/*
 * Stand-in for com.spotify.android.appremote.api.ConnectionParams of the Spotify App Remote SDK
 * (not served by any registry). Only the members this app calls.
 */
package com.spotify.android.appremote.api;

import androidx.annotation.NonNull;

/** What SpotifyAppRemote.connect identifies itself with to the Spotify app. */
public class ConnectionParams {

    final String clientId;
    final String redirectUri;
    final boolean showAuthView;

    private ConnectionParams(Builder builder) {
        clientId = builder.clientId;
        redirectUri = builder.redirectUri;
        showAuthView = builder.showAuthView;
    }

    public static class Builder {
        private final String clientId;
        private String redirectUri;
        private boolean showAuthView;

        public Builder(@NonNull String clientId) {
            this.clientId = clientId;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder showAuthView(boolean showAuthView) {
            this.showAuthView = showAuthView;
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams(this);
        }
    }
}
