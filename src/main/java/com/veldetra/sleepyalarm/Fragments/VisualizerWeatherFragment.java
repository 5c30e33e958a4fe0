/*
 * Shows a full-screen dialog with the current weather for one place, fetched from an
 * OpenWeatherMap-style endpoint, and lets the user store that place as their weather location. The
 * place arrives in the arguments bundle in one of three forms, picked by key_id_city: a positive
 * city id, 0 for coordinates, or -1 for a search text. onCreate reads the bundle and theme and
 * starts loading an interstitial ad. onCreateView binds the views and calls getDataWeather, whose
 * Volley response fills the views and the shared list arrayListDataWeather. The save button writes
 * the choice to default SharedPreferences, passes the list to the target fragment's listener, then
 * shows the ad and dismisses.
 */
package com.veldetra.sleepyalarm.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.veldetra.sleepyalarm.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the save button and the back arrow share one handler,
 * onClick, which branches on the view id.
 */
public class VisualizerWeatherFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the fragment tag passed to show().
     */
    private static final String TAG = "VisWeatherFragment";

    // OpenWeatherMap API key
    private static final String KEY_OPEN_WEATHER_MAP = "YOUR_OPEN_WEATHER_MAP_API_KEY";

    // ID Block Ad Interstitial Production
    private static final String ID_BLOCK_AD_INTERSTITIAL_PRODUCTION = "YOUR_AD_UNIT_ID";

    /**
     * Taken from the target fragment in onAttach; it stays null when no target was set or the cast
     * fails, and it is the only receiver of the saved weather list.
     */
    private OnSavedWeatherListener onSavedWeatherListener;

    private View mViewMain;
    /**
     * Hidden while a request is pending and shown only after a successful response has been fully
     * parsed.
     */
    private LinearLayout mLayoutVisualizerWeather;
    private ProgressBar mProgressBar;
    private ChipGroup mChipGroupHour;

    private TextView mTextViewCity, mTextViewDate, mTextViewDegreesMain
            , mTextViewMaxMinDegreesMain, mTextViewHumidity, mTextViewWind
            , mTextViewDayTwo, mTextViewDegreesTwo
            , mTextViewDayThree, mTextViewDegreesThree
            , mTextViewDayFour, mTextViewDegreesFour
            , mTextViewDayFive, mTextViewDegreesFive;

    private ImageView mImageViewIconMain, mImageViewIconTwo, mImageViewIconThree, mImageViewIconFour, mImageViewIconFive;

    // City name used for the weather search
    String cityFormatSearch;

    // Type int -> can contain 3 values.
    // > 0 = Received idCity
    // 0 = Received Latitude and Longitude
    // -1 = Received Real City
    int idCodeCity;
    /**
     * Read from the bundle only when idCodeCity is 0; otherwise both stay 0.0.
     */
    double latitudeUser, longitudeUser;

    // Data collected from the weather response
    ArrayList arrayListDataWeather;
    /**
     * Query value chosen in getDataWeather: "metric", "imperial" or "default". It also picks the
     * wind suffix, where only "imperial" gives "mph".
     */
    String units;

    private SharedPreferences sharedPreferences;

    // Made by the first request and stopped in onDestroy
    private RequestQueue requestQueue;

    /**
     * Kept so that onClick can read key_id_city and the coordinates again at save time.
     */
    private Bundle bundleReceived;

    // Ad Interstitial
    private InterstitialAd mInterstitialAd;

    /*
    Static Display to show Dialog weather visualizer
    Receives three parameters
    1. FragmentManager, to show current Dialog
    2. bundle for get data received
    3. Fragment, with purpose set target
     */
    public static VisualizerWeatherFragment display(FragmentManager fragmentManager, Bundle bundle
            , Fragment fragment){

        // Create instance of the class.
        VisualizerWeatherFragment visualizerWeatherFragment = new VisualizerWeatherFragment();

        // Set Target
        visualizerWeatherFragment.setTargetFragment(fragment, 32);

        // Add arguments to the instance class.
        visualizerWeatherFragment.setArguments(bundle);

        // Display fragment dialog
        visualizerWeatherFragment.show(fragmentManager, TAG);

        // show() only commits a fragment transaction, so the returned instance has no view yet
        // when the caller receives it.
        return visualizerWeatherFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which happens after onCreate, so the
        // theme is chosen here. Any stored theme_mode other than the light string selects the dark
        // style.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This make that Dialog Fragment, occupy all screen
        if(sharedPreferences.getString("theme_mode", getResources().getString(R.string.light))
                .equals(getResources().getString(R.string.light))){
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullDialogFragmentLight);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullDialogFragmentDark);
        }

        // Set information
        bundleReceived = getArguments();

        // With no arguments, idCodeCity stays 0 and both coordinates stay 0.0, so getDataWeather
        // takes the coordinate branch with lat=0.0&lon=0.0.
        if(bundleReceived != null){
            // getInt returns 0 when the key is absent, which also leads to the coordinate form.
            idCodeCity = bundleReceived.getInt("key_id_city");

            // A positive id needs no extra fields, because the id itself goes into the URL.
            if(idCodeCity == 0){
                latitudeUser = bundleReceived.getDouble("key_latitude");
                longitudeUser = bundleReceived.getDouble("key_longitude");
            } else if(idCodeCity == -1) {
                cityFormatSearch = bundleReceived.getString("key_name_city_weather");
            }

        }

        // Load Ad Interstitial
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous. If the user saves before onAdLoaded runs, mInterstitialAd is
        // still null and showInterstitialAd just dismisses the dialog.
        InterstitialAd.load(requireActivity(), ID_BLOCK_AD_INTERSTITIAL_PRODUCTION, adRequest
                , new InterstitialAdLoadCallback(){
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Keeping this null makes showInterstitialAd take its plain dismiss path.
                        mInterstitialAd = null;
                        String error = "InterstitialAd:onAdFailedToLoad:" + loadAdError;
                        Log.d(TAG, error);
                        // The failure is sent to Crashlytics as a non-fatal exception built from
                        // the error text.
                        FirebaseCrashlytics.getInstance().recordException(new Exception(error));
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // When Ad load, set Interstitial Ad Loaded
                        mInterstitialAd = interstitialAd;
                    }
                }
        );
    }

    /**
     * Runs each time the view is built. Each run binds fresh views, starts an empty data list and
     * sends a new request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_visualizer_weather, container, false);

        mProgressBar = mViewMain.findViewById(R.id.progress_bar_vis_weather);
        mLayoutVisualizerWeather = mViewMain.findViewById(R.id.layout_vis_weather);

        mTextViewCity = mViewMain.findViewById(R.id.tv_city_vis_weather);
        mTextViewDate = mViewMain.findViewById(R.id.tv_date_vis_weather);
        mTextViewDegreesMain = mViewMain.findViewById(R.id.tv_degrees_vis_weather);
        mTextViewMaxMinDegreesMain = mViewMain.findViewById(R.id.tv_max_min_degrees_vis_weather);
        mTextViewHumidity = mViewMain.findViewById(R.id.tv_humidity_vis_weather);
        mTextViewWind = mViewMain.findViewById(R.id.tv_wind_vis_weather);

        mImageViewIconMain = mViewMain.findViewById(R.id.iv_icon_main_vis_weather);

        mTextViewDayTwo = mViewMain.findViewById(R.id.tv_day_two_vis_weather);
        mTextViewDegreesTwo = mViewMain.findViewById(R.id.tv_degrees_day_two_vis_weather);
        mImageViewIconTwo = mViewMain.findViewById(R.id.iv_icon_day_two_vis_weather);

        mTextViewDayThree = mViewMain.findViewById(R.id.tv_day_three_vis_weather);
        mTextViewDegreesThree = mViewMain.findViewById(R.id.tv_degrees_day_three_vis_weather);
        mImageViewIconThree = mViewMain.findViewById(R.id.iv_icon_day_three_vis_weather);

        mTextViewDayFour = mViewMain.findViewById(R.id.tv_day_four_vis_weather);
        mTextViewDegreesFour = mViewMain.findViewById(R.id.tv_degrees_day_four_vis_weather);
        mImageViewIconFour = mViewMain.findViewById(R.id.iv_icon_day_four_vis_weather);

        mTextViewDayFive = mViewMain.findViewById(R.id.tv_day_five_vis_weather);
        mTextViewDegreesFive = mViewMain.findViewById(R.id.tv_degrees_day_five_vis_weather);
        mImageViewIconFive = mViewMain.findViewById(R.id.iv_icon_day_five_vis_weather);

        mChipGroupHour = mViewMain.findViewById(R.id.chip_group_hour_vis_weather);

        // A fresh list matters because onResponse adds by index 0 to 4 and setIconWeather adds at
        // 5. Each add(index, …) needs the list to already hold exactly that many items.
        arrayListDataWeather = new ArrayList();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mViewMain.findViewById(R.id.fab_save_vis_weather).setOnClickListener(this);
        mViewMain.findViewById(R.id.iv_back_vis_weather).setOnClickListener(this);

        // The fetch starts only after every view is bound, because the response callback writes
        // straight into them.
        getDataWeather();

        return mViewMain;
    }

    /**
     * Every branch ends in dismiss(): directly when no ad is loaded, or from the callback after
     * the ad closes or fails to show.
     */
    private void showInterstitialAd(){
        if(mInterstitialAd != null){
            // Show Interstitial Ad
            mInterstitialAd.show(requireActivity());

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG, "mInterstitialAd:FullScreenContentCallback:onAdDismissedFullScreenContent");
                    dismiss();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.d(TAG, "mInterstitialAd:FullScreenContentCallback:onAdFailedToShowFullScreenContent");
                    dismiss();
                }

            });
        } else {
            // If not loaded Ad
            dismiss();
        }
    }

    /**
     * Hides the content, shows the progress bar, builds the URL for the current place form, and
     * queues a GET request. The error handler may call this method again with a shortened search
     * text.
     */
    private void getDataWeather() {
        mLayoutVisualizerWeather.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // Get scale from shared pref, for set units format.
        String temperatureScale = sharedPreferences.getString("pref_temperature_scale", "Celsius");

        // The stored scale is compared against resource strings. A stored value that matches
        // neither Celsius nor Fahrenheit sends "default".
        if (temperatureScale.equals(getResources().getString(R.string.celsius))) {
            units = "metric";
        } else if (temperatureScale.equals(getResources().getString(R.string.fahrenheit))) {
            units = "imperial";
        } else {
            units = "default";
        }

        // The queue is created once and reused, so a retry from the error handler adds to the same
        // queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());

        // Set url address depend type received from main Fragment, id, for latitude and longitude,
        // or simple city name format.

        String url;
        // The host comes from a preference and falls back to the public API host; the path and
        // query are appended to it.
        String baseUrl = sharedPreferences.getString("pref_weather_base_url", "https://api.openweathermap.org");

        // Coordinate form, for example lat 12.5, lon -7.25 in Celsius gives
        // "/data/2.5/weather?lat=12.5&lon=-7.25&units=metric&appid=…".
        if (idCodeCity == 0) {
            url = baseUrl + "/data/2.5/weather?lat=" +
                    latitudeUser + "&lon=" + longitudeUser + "&units=" + units
                    + "&appid=" + KEY_OPEN_WEATHER_MAP;
        } else if (idCodeCity == -1) {
            // Uri.encode escapes spaces and commas, so "San Jose, US" is sent as
            // "San%20Jose%2C%20US".
            url = baseUrl + "/data/2.5/weather?q=" + Uri.encode(cityFormatSearch)
                    + "&units=" + units
                    + "&appid=" + KEY_OPEN_WEATHER_MAP;
        } else {
            // Any other value, in practice a positive id, is sent as the city id.
            url = baseUrl + "/data/2.5/weather?id=" +
                    idCodeCity + "&units=" + units + "&appid=" + KEY_OPEN_WEATHER_MAP;
        }

        // A GET request carries no JSON body, hence null.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers responses on the main thread, so the views are updated
                        // directly here.
                        try {
                            JSONObject jsonObjectSys;

                            // Only cod 200 fills the screen. Another code, or a JSONException,
                            // leaves the progress bar showing and the content hidden.
                            if (response.getInt("cod") == 200) {

                                jsonObjectSys = response.getJSONObject("sys");

                                // Shown as "name, country", for example "Lisbon, PT".
                                mTextViewCity.setText(String.format("%s, %s", response.getString("name")
                                        , jsonObjectSys.getString("country")));

                                // Set current date
                                Calendar currentDate = Calendar.getInstance();

                                // The date is written in full style and the time in medium
                                // style, both in the device locale. The date shown is the
                                // device's current time, not the time of the reading.
                                mTextViewDate.setText(DateFormat.getDateTimeInstance(DateFormat.FULL
                                        , DateFormat.MEDIUM).format(currentDate.getTime()));

                                // getInt on a decimal truncates toward zero, so a temp of 21.7
                                // shows "21°" and -3.6 shows "-3°".
                                JSONObject jsonObjectMain = response.getJSONObject("main");

                                // Get object "Main" -> "temp"
                                mTextViewDegreesMain.setText(jsonObjectMain.getInt("temp") + "°");
                                // Get object "Main" -> "temp_min" and "temp_max"
                                mTextViewMaxMinDegreesMain.setText(jsonObjectMain.getInt("temp_min")
                                        + "°/" + jsonObjectMain.getInt("temp_max") + "°");
                                // Logs the whole "main" object for debugging.
                                Log.d(TAG, "onResponse: " + jsonObjectMain.toString());

                                // Get object "Main" -> "humidity"
                                int humidity = jsonObjectMain.getInt("humidity");
                                // Humidity is shown as a whole number followed by " %".
                                mTextViewHumidity.setText(humidity + " %");

                                JSONObject jsonObjectWind = response.getJSONObject("wind");
                                // The speed keeps its decimals, for example 3.6 with metric gives
                                // "3.6 m/s".
                                mTextViewWind.setText(new StringBuilder()
                                        .append(jsonObjectWind.getDouble("speed")).append(" ")
                                        .append(units.equals("imperial") ? "mph" : "m/s"));

                                // The list is filled from the views' own text, so it holds the
                                // same formatted strings the user sees. The order is 0 city, 1
                                // temp, 2 min/max, 3 humidity, 4 wind, and 5 the icon code added
                                // in setIconWeather.
                                arrayListDataWeather.add(0, mTextViewCity.getText().toString());
                                arrayListDataWeather.add(1, mTextViewDegreesMain.getText().toString());
                                arrayListDataWeather.add(2, mTextViewMaxMinDegreesMain.getText().toString());
                                arrayListDataWeather.add(3, mTextViewHumidity.getText().toString());
                                arrayListDataWeather.add(4, mTextViewWind.getText().toString());

                                // Get index zero -> "weather" -> "icon"
                                JSONArray jsonArray = response.getJSONArray("weather");
                                // This call has to come after index 4 is filled, because
                                // setIconWeather inserts at index 5.
                                setIconWeather(jsonArray, mImageViewIconMain);

                                // The content is revealed only here, after every field has parsed.
                                mLayoutVisualizerWeather.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                error -> {
                    // Retry with only the city part of the search text, once: a name without
                    // a comma has no part to drop.
                    if (error.getMessage() == null && cityFormatSearch != null && cityFormatSearch.contains(",")) {
                        // Keeps the text before the first comma, so "Springfield, US" becomes
                        // "Springfield". The shortened text has no comma, so a second failure does
                        // not retry again. The retry is limited to errors with no message.
                        cityFormatSearch = cityFormatSearch.split(",")[0];
                        // Runs the whole request again from the start, including hiding the
                        // content. Only the search-text form uses cityFormatSearch, since onCreate
                        // sets it only for -1.
                        getDataWeather();
                    }
                    // Recorded for every error, including the ones that trigger a retry.
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
        );

        // The request joins the shared queue; its listeners run when the response or error
        // arrives.
        requestQueue.add(objectRequest);
        requestQueue.start();
    }

    /**
     * Reads the first entry of the "weather" array, stores its icon code at list index 5, and
     * loads a local drawable through Picasso. The download icon shows as the placeholder until the
     * image loads.
     */
    private void setIconWeather(JSONArray jsonArray, ImageView imageView) throws JSONException {
        JSONObject jsonObjectWeather = jsonArray.getJSONObject(0);
        String codeIcon = jsonObjectWeather.getString("icon");
        // Needs the list to already hold five items. Otherwise add throws
        // IndexOutOfBoundsException, which the JSONException handler in onResponse does not catch.
        arrayListDataWeather.add(5, codeIcon);

        // Codes ending in "d" and "n" share a drawable except for 01, 02 and 10, which have
        // separate night images.
        switch (codeIcon) {
            case "01d":
                Picasso.get().load(R.drawable.ic_day_clear_weather)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_day_clear_weather).into(imageView);
                break;

            case "02d":
                Picasso.get().load(R.drawable.ic_day_partial_cloud)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_day_partial_cloud).into(imageView);
                break;

            case "03d":
                Picasso.get().load(R.drawable.ic_cloudy).placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_cloudy).into(imageView);
                break;

            case "04d":
                Picasso.get().load(R.drawable.ic_overcast)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_overcast).into(imageView);
                break;

            case "09d":
                Picasso.get().load(R.drawable.ic_rain_weather)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_rain_weather).into(imageView);
                break;

            case "10d":
                Picasso.get().load(R.drawable.ic_day_rain)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_day_rain).into(imageView);
                break;

            case "11d":
                Picasso.get().load(R.drawable.ic_thunder)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_thunder).into(imageView);
                break;

            case "13d":
                Picasso.get().load(R.drawable.ic_snow).placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_snow).into(imageView);
                break;

            case "50d":
                Picasso.get().load(R.drawable.ic_fog).placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_fog).into(imageView);
                break;

            case "01n":
                Picasso.get().load(R.drawable.ic_night_full_moon_clear)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_night_full_moon_clear).into(imageView);
                break;

            case "02n":
                Picasso.get().load(R.drawable.ic_night_full_moon_partial_cloud)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_night_full_moon_partial_cloud).into(imageView);
                break;

            case "03n":
                Picasso.get().load(R.drawable.ic_cloudy)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_cloudy).into(imageView);
                break;

            case "04n":
                Picasso.get().load(R.drawable.ic_overcast)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_overcast).into(imageView);
                break;

            case "09n":
                Picasso.get().load(R.drawable.ic_rain_weather)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_rain_weather).into(imageView);
                break;

            case "10n":
                Picasso.get().load(R.drawable.ic_night_full_moon_rain)
                        .placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_night_full_moon_rain).into(imageView);
                break;

            case "11n":
                Picasso.get().load(R.drawable.ic_thunder).placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_thunder).into(imageView);
                break;

            case "13n":
                Picasso.get().load(R.drawable.ic_snow).placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_snow).into(imageView);
                break;

            case "50n":
                Picasso.get().load(R.drawable.ic_fog).placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_fog).into(imageView);
                break;

            // Unknown codes show the clear-day drawable, with the cloudy drawable as the error
            // image.
            default:
                Picasso.get().load(R.drawable.ic_day_clear_weather).placeholder(R.drawable.ic_file_download_primary_24dp)
                        .error(R.drawable.ic_cloudy).into(imageView);
                break;
        }
    }

    /**
     * Save writes the chosen place to default preferences, hands the list to the listener, then
     * shows the ad. Back only dismisses. With no arguments, save does nothing and the dialog stays
     * open.
     */
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                (getActivity()).edit();

        // Compared with if/else rather than switch, as R.id values are not treated as constants in
        // library modules.
        int viewId = v.getId();

        if(viewId == R.id.fab_save_vis_weather){
            // When focus has click save button

            if(bundleReceived != null){
                // When get data bundle is not null

                // Get idCode received
                int idCode = bundleReceived.getInt("key_id_city");

                // Each branch writes key_id_city and the key_lat_long flag. Keys used only by the
                // other forms are left as they were.
                if(idCode > 0){
                    // If id > 0, save the city id
                    editor.putInt("key_id_city", idCode);
                    // Flag 0 tells readers of these preferences that the place is not stored as
                    // coordinates.
                    editor.putInt("key_lat_long", 0);
                } else if(idCode == -1){
                    // If id == -1, save the searched city name
                    editor.putString("key_name_city_weather", cityFormatSearch);
                    // -1 marks that key_name_city_weather holds the place. The text saved is the
                    // one actually searched, which is shortened if a retry happened.
                    editor.putInt("key_id_city", -1);
                    editor.putInt("key_lat_long", 0);
                } else {
                    // If id == 0, save the coordinates
                    float latitude = (float) bundleReceived.getDouble("key_latitude");
                    // Both coordinates are narrowed to float, since SharedPreferences stores no
                    // double. A value such as 12.3456789 keeps only about seven significant
                    // digits.
                    float longitude = (float) bundleReceived.getDouble("key_longitude");

                    // Set id -> 0, coordinate -> longitude latitude
                    editor.putInt("key_id_city", 0);
                    // Flag 1 marks the coordinate form; the other two branches write 0.
                    editor.putInt("key_lat_long", 1);
                    editor.putFloat("key_latitude", latitude);
                    editor.putFloat("key_longitude", longitude);
                }

                // City name
                editor.putString("name_city", mTextViewCity.getText().toString());

                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();

                // Send weather data to the listener.
                onSavedWeatherListener.onSaveUserWeather(arrayListDataWeather);

                // The ad comes last, after the data is saved and handed off. The dialog closes
                // through the paths in showInterstitialAd.
                showInterstitialAd();
            }
        } else if(viewId == R.id.iv_back_vis_weather) {
            // When focus has click back arrow
            dismiss();
        }
    }

    /**
     * The window exists by onStart, so the full-screen size and the slide animation are applied
     * here. The null check covers a fragment shown without a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT on both sides makes the dialog fill the screen, overriding the style's
            // default size.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation_slide);
        }
    }

    /**
     * Stops the queue created in getDataWeather. It is null when the view was never built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping here ends the queue's dispatcher threads along with the fragment.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * The listener is the target set in display(). A target that does not implement the interface
     * is logged, and the field stays null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onSavedWeatherListener = (OnSavedWeatherListener) getTargetFragment();
            Log.d(TAG, "onAttach: " + onSavedWeatherListener);
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getMessage(), e);
        }
    }

    /**
     * Receives the raw list of six strings: city, temperature, min/max, humidity, wind, and the
     * icon code, in that order.
     */
    public interface OnSavedWeatherListener {
        void onSaveUserWeather(ArrayList arrayListWeather);
    }
}
