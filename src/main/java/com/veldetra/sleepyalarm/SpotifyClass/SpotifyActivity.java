/*
 * Signs the user in to Spotify through the auth library, lists their playlists from the Web API
 * and saves the tapped one as the alarm sound. onCreate opens the login screen, and its answer
 * comes back in onActivityResult. That method keeps the access token and starts two requests, one
 * for the user and one for the playlists. Every request goes through SpotifyRequest, which reads
 * the shared apiBaseUrl and accessToken fields, so both must be set before a request is built or
 * sent. A tapped card calls choosePlaylist, which writes two preference keys and closes the
 * activity.
 */
package com.veldetra.sleepyalarm.SpotifyClass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.veldetra.sleepyalarm.Adapters.MyPlaylistAdapter;
import com.veldetra.sleepyalarm.Objects.MyCardPlaylist;
import com.veldetra.sleepyalarm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in to Spotify, stores the signed-in user as "pref_spotify_selected_user" and lets the user
 * choose one of their playlists, or one named by a pasted link or id, as the alarm sound. The
 * choice is stored like DialogMusicFragment's other choices: the R.string.music key holds
 * "Spotify: name" and the R.string.tone key holds "spotify:playlist:id".
 */
public class SpotifyActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SpotifyActivity";
    // The same client id and redirect MyServiceAlarmMusic connects with.
    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String REDIRECT_URI = "com.veldetra.sleepyalarm://callback";
    /**
     * onActivityResult matches this code to pick out the login answer from any other result.
     */
    private static final int REQUEST_CODE_LOGIN = 1337;
    /**
     * Used when the "pref_spotify_api_base_url" preference is absent; paths such as "/v1/me" are
     * appended to it.
     */
    private static final String DEFAULT_API_BASE_URL = "https://api.spotify.com";

    SharedPreferences sharedPref;
    RequestQueue requestQueue;
    /**
     * Set only after a TOKEN answer and null until then; onClick and every request header depend
     * on it.
     */
    String accessToken;
    String apiBaseUrl;

    TextView mTextViewUserName;
    EditText mEditTextPlaylistLink;
    RecyclerView mRecyclerViewPlaylists;
    /**
     * The adapter shows this same list instance, so requestPlaylists changes its contents in place
     * rather than replacing it.
     */
    ArrayList<MyCardPlaylist> myCardPlaylists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(SpotifyActivity.this);
        //set Theme
        if (sharedPref.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light))) {
            setTheme(R.style.AppMaterialThemeLight);
        } else {
            setTheme(R.style.AppMaterialThemeDark);
        }
        setContentView(R.layout.activity_spotify);

        mTextViewUserName = findViewById(R.id.tv_spotify_user_name);
        mEditTextPlaylistLink = findViewById(R.id.et_spotify_playlist_link);
        mRecyclerViewPlaylists = findViewById(R.id.rv_spotify_playlists);
        findViewById(R.id.btn_spotify_find_playlist).setOnClickListener(this);

        mRecyclerViewPlaylists.setLayoutManager(new LinearLayoutManager(this));
        // MyPlaylistAdapter only shows the cards, so a tap on a card is caught here.
        mRecyclerViewPlaylists.setAdapter(new MyPlaylistAdapter(myCardPlaylists) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The playlist is captured at bind time, so each card's click uses the playlist of
                // the position it was last bound to.
                final MyCardPlaylist playlist = myCardPlaylists.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        choosePlaylist(playlist);
                    }
                });
            }
        });

        // Read once here; a later change to the preference takes effect only when the activity is
        // created again.
        apiBaseUrl = sharedPref.getString("pref_spotify_api_base_url", DEFAULT_API_BASE_URL);
        requestQueue = Volley.newRequestQueue(this);

        // The TOKEN answer type returns an access token straight to the app, and the only scope
        // asked for is reading private playlists.
        AuthorizationRequest request = new AuthorizationRequest.Builder(CLIENT_ID,
                AuthorizationResponse.Type.TOKEN, REDIRECT_URI)
                .setScopes(new String[]{"playlist-read-private"})
                .build();
        AuthorizationClient.openLoginActivity(this, REQUEST_CODE_LOGIN, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
            // Any other type, such as an error or a cancel, goes to the else branch.
            if (response.getType() == AuthorizationResponse.Type.TOKEN) {
                accessToken = response.getAccessToken();
                // Both requests run independently on the queue, so the user name and the playlist
                // list can arrive in either order.
                requestUser();
                requestPlaylists("/v1/me/playlists");
            } else {
                // Error or cancelled: without a token nothing can be chosen here.
                Log.e(TAG, "onActivityResult: " + response.getType() + " " + response.getError());
                Toast.makeText(this, getResources().getString(R.string.spotify_sign_in_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Before a token arrives the button does nothing.
        if (view.getId() == R.id.btn_spotify_find_playlist && accessToken != null) {
            // Takes the id from a link (open.spotify.com/playlist/ID?si=...), a URI
            // (spotify:playlist:ID) or the bare id.
            String id = mEditTextPlaylistLink.getText().toString().trim();
            id = id.substring(id.lastIndexOf(id.contains("/") ? '/' : ':') + 1);
            // Drops the query part, turning "AB12?si=x" into "AB12".
            if (id.contains("?")) id = id.substring(0, id.indexOf('?'));
            // Empty input sends nothing; an id the API does not know comes back as 404 and shows
            // the not-found message.
            if (!id.isEmpty()) requestPlaylists("/v1/playlists/" + id);
        }
    }

    /** Stores the signed-in user's name, which MyServiceAlarmMusic checks before playing Spotify. */
    private void requestUser() {
        requestQueue.add(new SpotifyRequest("/v1/me", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // display_name is null for a user who never set one: the user id stands in.
                String name = response.isNull("display_name") ? response.optString("id") : response.optString("display_name");
                mTextViewUserName.setText(name);
                // The same name is shown on screen and stored; apply writes it in the background.
                sharedPref.edit().putString("pref_spotify_selected_user", name).apply();
            }
        }));
    }

    /** Shows the playlists of a list answer (items) or the single playlist of a playlist answer. */
    private void requestPlaylists(String path) {
        requestQueue.add(new SpotifyRequest(path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray items = response.optJSONArray("items");
                    // A single-playlist answer has no items array, so it is wrapped as a
                    // one-element array and goes through the same loop.
                    if (items == null) items = new JSONArray().put(response);
                    // Clearing first makes each answer replace the shown list; for example, a
                    // pasted playlist replaces the user's own list.
                    myCardPlaylists.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject playlist = items.getJSONObject(i);
                        JSONArray images = playlist.optJSONArray("images");
                        // The first image is used, and a playlist without images gets a null image
                        // url.
                        String urlImage = images != null && images.length() > 0 ? images.getJSONObject(0).getString("url") : null;
                        // name and id are required: if either is missing, getString throws and the
                        // catch below logs it.
                        myCardPlaylists.add(new MyCardPlaylist(playlist.getString("name"), playlist.getString("id"), urlImage));
                    }
                    mRecyclerViewPlaylists.getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e(TAG, "requestPlaylists: " + e.getMessage(), e);
                }
            }
        }));
    }

    private void choosePlaylist(MyCardPlaylist playlist) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getResources().getString(R.string.music), "Spotify: " + playlist.getName());
        // The tone is a Spotify URI built from the id, e.g. "spotify:playlist:AB12".
        editor.putString(getResources().getString(R.string.tone), "spotify:playlist:" + playlist.getId());
        editor.apply();
        finish();
    }

    /** GET to the Web API with the bearer token; a failure shows its message. */
    private class SpotifyRequest extends JsonObjectRequest {

        /**
         * A GET with no body to apiBaseUrl plus the path; the URL is fixed when the request is
         * built.
         */
        SpotifyRequest(String path, Response.Listener<JSONObject> listener) {
            super(Request.Method.GET, apiBaseUrl + path, null, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Status is 0 when there is no HTTP answer at all, such as a timeout or no
                    // connection, so those get the general failure message.
                    int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    Log.e(TAG, "onErrorResponse: " + status + " " + error);
                    Toast.makeText(SpotifyActivity.this, getResources().getString(status == 404
                            ? R.string.spotify_playlist_not_found : R.string.spotify_request_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            // Read when Volley sends the request, so it uses the token held at that moment.
            headers.put("Authorization", "Bearer " + accessToken);
            return headers;
        }
    }
}
