/*
 * Full-screen dialog for picking an alarm sound from a system ringtone, a Spotify screen or an
 * audio file. The choice is stored in the default shared preferences as a pair: the tone key holds
 * a URI or file path, and the music key holds a display name. The pickers report back through
 * onActivityResult, which writes the pair. onResume reads the pair back to decide which of the
 * three cards shows the name. Save turns the pair into a label for the target fragment's
 * OnInputListener, while close clears the tone key.
 */
package com.veldetra.sleepyalarm.Fragments.Dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.Objects.ClassRealPath;
import com.veldetra.sleepyalarm.R;
import com.veldetra.sleepyalarm.SpotifyClass.SpotifyActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collection;

import static android.app.Activity.RESULT_OK;

/**
 * The caller must set a target fragment that implements OnInputListener before showing this
 * dialog, because onAttach takes the listener from there.
 */
public class DialogMusicFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "DialogMusicFrag";


    /**
     * Stays null when there is no target fragment (a null cast succeeds) or when the cast fails
     * and is caught in onAttach.
     */
    public OnInputListener onInputListener;
    /**
     * Assigned in onCreateView, so click, result and resume handling all rely on the view having
     * been created first.
     */
    SharedPreferences sharedPref;

    private MaterialButton mMaterialButtonSave;
    private ImageButton mImageButtonClose;
    MaterialCardView mCardViewPhoneTones;
    MaterialCardView mCardViewSpotify;
    TextView mTextViewMusicFile;
    View mViewMain;
    TextView mTextViewNamePhoneTones;
    TextView mTextViewNameSpotify;

    /**
     * Request codes that let onActivityResult tell the ringtone picker apart from the audio file
     * picker.
     */
    private static final int KEY_RINGTONE_CODE = 523;
    private static final int KEY_MUSIC_FILE = 524;

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Dialog dialog = super.onCreateDialog(savedInstance);

        // Window features must be requested before the dialog's content is set, which is why this
        // happens here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.dialog_music_layout, container, false);
        mMaterialButtonSave = mViewMain.findViewById(R.id.btn_save_dialog_music);
        mImageButtonClose = mViewMain.findViewById(R.id.iv_close_dialog_music);
        mCardViewPhoneTones = mViewMain.findViewById(R.id.card_view_phone_tones);
        mCardViewSpotify = mViewMain.findViewById(R.id.card_view_spotify_tones);

        mTextViewNamePhoneTones = mViewMain.findViewById(R.id.tv_name_phone_tone);
        mTextViewNameSpotify = mViewMain.findViewById(R.id.tv_name_spotify);
        mTextViewMusicFile = mViewMain.findViewById(R.id.tv_tittle_music_description);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String name = sharedPref.getString(getResources().getString(R.string.music), "");
        // Only a first guess for the phone tone card; onResume runs afterwards and resets every
        // card from the stored pair.
        if(!name.isEmpty())mTextViewNamePhoneTones.setText(name);


        mMaterialButtonSave.setOnClickListener(this);
        mImageButtonClose.setOnClickListener(this);
        mCardViewSpotify.setOnClickListener(this);
        mCardViewPhoneTones.setOnClickListener(this);
        mViewMain.findViewById(R.id.card_view_music_file).setOnClickListener(this);

        // A banner ad is requested each time the view is created.
        AdView adView = mViewMain.findViewById(R.id.ad_view_dialog_music_fragment);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        return mViewMain;
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment shows its dialog inside super.onStart, so the window exists here and can
        // be stretched to fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save_dialog_music: {
                // The label sent on save depends on the stored pair. An empty tone gives the
                // default tone label. A name containing "Spotify" with a "spotify:" URI is sent as
                // is. Anything else, including a phone ringtone, gets the "File Music: " prefix.
                String name = sharedPref.getString(getResources().getString(R.string.music), "");
                // Worked case: name "Spotify: Song" with tone "spotify:track:x" sends "Spotify:
                // Song", while name "Beep" with a content URI sends "File Music: Beep".
                String uri = sharedPref.getString(getResources().getString(R.string.tone), "");
                if (uri.isEmpty()) {
                    onInputListener.sendTittleMusic(getResources().getString(R.string.default_tone));
                } else if (name.contains("Spotify") && uri.contains("spotify:")) {
                    onInputListener.sendTittleMusic(name);
                } else {
                    onInputListener.sendTittleMusic("File Music: " + name);
                }
                dismiss();
                break;
            }
            case R.id.iv_close_dialog_music: {
                SharedPreferences.Editor editor = sharedPref.edit();
                // Only the tone is cleared and the name stays stored. A later save then sends the
                // default label, and onResume falls into its all-defaults branch.
                editor.putString(getResources().getString(R.string.tone), "");
                editor.apply();
                dismiss();
                break;
            }
            case R.id.card_view_phone_tones: {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The result comes back in onActivityResult under KEY_RINGTONE_CODE.
                startActivityForResult(intent, KEY_RINGTONE_CODE);
                break;
            }
            case R.id.card_view_spotify_tones: {
                try {
                    // This call returns normally only when the package is installed, so a missing
                    // app skips the activity start and shows the toast instead.
                    isSpotifyInstalled("com.spotify.music");
                    startActivity(new Intent(getActivity(), SpotifyActivity.class));
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getContext(), getResources().getString(R.string.spotify_not_installed), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.card_view_music_file: {
                // Both storage permissions are requested together. The picker opens once both
                // are granted.
                Collection<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                // The check starts inside buildMultiPermission. If the user denies, the picker
                // never opens and this dialog shows nothing.
                PermissionsDexter permissionsDexter = new PermissionsDexter(getActivity());
                permissionsDexter.buildMultiPermission(permissions, () -> {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, KEY_MUSIC_FILE);
                });
                break;
            }

        }
    }

    /**
     * Returns nothing and answers by throwing: getPackageInfo raises NameNotFoundException when
     * the package is absent.
     */
    private void isSpotifyInstalled(String packageName) throws PackageManager.NameNotFoundException {
        getActivity().getPackageManager().getPackageInfo(packageName, 0);
    }


    public interface OnInputListener {
        /**
         * Receives the label built on save; the dialog dismisses itself right after the call.
         */
        void sendTittleMusic(String tittleMusic);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onInputListener = (OnInputListener) getTargetFragment();
            Log.d(TAG, "onAttach: listener: " + onInputListener);
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as the user backing out of a picker, leaves the stored pair
        // untouched.
        if (resultCode == RESULT_OK) {
            SharedPreferences.Editor editor;
            if (requestCode == KEY_RINGTONE_CODE) {
                // The ringtone picker returns a null URI when the user picks silent, and then
                // nothing is stored.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (uri != null) {
                    String name = null;

                    ContentResolver contentResolver = getActivity().getContentResolver();
                    // Any failure in the lookup is recorded and leaves name null, so the path
                    // fallback below runs. Failures include a null cursor, a missing DISPLAY_NAME
                    // column (index -1), an empty cursor or a null string.
                    Cursor cursor = contentResolver.query(uri, null, null, null, null);
                    try {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        cursor.moveToFirst();
                        name = cursor.getString(nameIndex);
                        // Worked case: "Beep.ogg" becomes "Beep". The replace removes ".ogg"
                        // anywhere in the name, not only at the end.
                        name = name.replace(".ogg", "");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Falls back to the last path segment. For example, a path
                    // "/internal/audio/media/32" gives "32".
                    if (name == null) {
                        name = uri.getPath();
                        int cut = name.lastIndexOf('/');
                        if (cut != -1) {
                            name = name.substring(cut + 1);
                            name = name.replace(".ogg", "");
                        }
                    }
                    String uriName = uri.toString();
                    mTextViewNamePhoneTones.setText(name);
                    Log.d(TAG, "onActivityResult: " + uriName + " - " + name);
                    FirebaseCrashlytics.getInstance().setCustomKey("DialogMusicFragRingtoneResult", uriName + ", " + name);

                    // The tone stores the URI string. Because a content URI contains "content:",
                    // onResume then shows the name on the phone tone card.
                    editor = sharedPref.edit();
                    editor.putString(getResources().getString(R.string.tone), uriName);
                    editor.putString(getResources().getString(R.string.music), name);
                    editor.apply();
                }
            } else if (requestCode == KEY_MUSIC_FILE) {
                // The nested checks skip the result when the intent or its data URI is null.
                if (data != null) if (data.getData() != null) {
                    Uri uri = data.getData();
                    Cursor result = null;

                    try {
                        /*
                          Checking if we are able to process the file correctly
                         */
                        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), uri);
                        mediaPlayer.start();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        String name;
                        ContentResolver contentResolver = getActivity().getContentResolver();
                        result = contentResolver.query(uri, null, null, null, null);
                        int nameIndex = result.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        result.moveToFirst();
                        name = result.getString(nameIndex);
                        mTextViewMusicFile.setText(name);
                        // Unlike the ringtone branch, the tone stores a resolved file path. A path
                        // without "content:" or "spotify" reaches onResume's third branch, which
                        // shows the name on the music file card.
                        String realPath = ClassRealPath.getRealPath(getActivity(), uri);
                        Log.d(TAG, "onActivityResult: " + realPath);
                        FirebaseCrashlytics.getInstance().setCustomKey("DialogMusicFragrealPath", realPath);

                        editor = sharedPref.edit();
                        editor.putString(getResources().getString(R.string.tone), realPath);
                        // Reads the same column again, so the stored name equals the name shown
                        // just above.
                        editor.putString(getResources().getString(R.string.music), result.getString(nameIndex));
                        editor.apply();
                        Log.d(TAG, "onActivityResult: " + uri.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "onActivityResult: Error music:" + e.getMessage(), e);
                        Log.d(TAG, "onActivityResult: Not correct");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        // The cursor is still null here if the playback check threw before the
                        // query ran.
                        if (result != null) {
                            result.close();
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name-based block runs first, but the tone-based block below sets all three cards, so
        // the tone decides. For example, name "Spotify: X" with an empty tone ends in the
        // all-defaults branch.
        String name = sharedPref.getString(getResources().getString(R.string.music), "");
        if (name.contains("Spotify")){
            mTextViewNameSpotify.setText(name);
            mTextViewNamePhoneTones.setText(getResources().getString(R.string.default_tone));
            mTextViewMusicFile.setText(getResources().getString(R.string.choose_music_file));
        }else {
            mTextViewNameSpotify.setText(getResources().getString(R.string.need_log_in_spotify));
        }

        String uri = sharedPref.getString(getResources().getString(R.string.tone), "");
        Log.d(TAG, "onResume: uri " + uri + " name: " + name);
        // "content:" is tested before "spotify", so a content URI always goes to the phone tone
        // card whatever the name holds.
        if(uri.contains("content:")){
            mTextViewNamePhoneTones.setText(name);
            mTextViewMusicFile.setText(getResources().getString(R.string.choose_music_file));
            mTextViewNameSpotify.setText(getResources().getString(R.string.need_log_in_spotify));
        }else if(uri.contains("spotify")){
            mTextViewNameSpotify.setText(name);
            mTextViewNamePhoneTones.setText(getResources().getString(R.string.default_tone));
            mTextViewMusicFile.setText(getResources().getString(R.string.choose_music_file));
        }else if(!uri.isEmpty()){
            mTextViewNamePhoneTones.setText(getResources().getString(R.string.default_tone));
            mTextViewMusicFile.setText(name);
            mTextViewNameSpotify.setText(getResources().getString(R.string.need_log_in_spotify));
        }else {
            mTextViewNamePhoneTones.setText(getResources().getString(R.string.default_tone));
            mTextViewMusicFile.setText(getResources().getString(R.string.choose_music_file));
            mTextViewNameSpotify.setText(getResources().getString(R.string.need_log_in_spotify));
        }

    }
}
