/*
 * Builds an in-memory list of bundled cities once per view, then rebuilds the filtered list on
 * every edit of the search field. Each way of asking for weather packs a Bundle whose
 * "key_id_city" picks the mode (-1 typed name, 0 coordinates, otherwise a stored city id) and
 * hands it to VisualizerWeatherFragment.display with this fragment as listener. The saved-city
 * card reads the preference keys written on Save, and onSaveUserWeather refreshes it with the
 * values sent back. loadCities has to run before the first text change, because showCities walks
 * arrayListCities.
 */
package com.veldetra.sleepyalarm.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.sleepyalarm.Adapters.MyCityWeatherAdapter;
import com.veldetra.sleepyalarm.Fragments.Dialogs.PermissionsDexter;
import com.veldetra.sleepyalarm.Objects.MyCityObjectRecyclerView;
import com.veldetra.sleepyalarm.Objects.MyCodeCountry;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather page. The user finds a city of the bundled city list by name, uses the device location,
 * or searches a typed name with the keyboard's search action; each opens VisualizerWeatherFragment,
 * whose Save stores the choice and sends the weather back through onSaveUserWeather. The saved city
 * shows on the page and a tap opens its weather again.
 */
public class WeatherFragment extends Fragment implements View.OnClickListener
        , VisualizerWeatherFragment.OnSavedWeatherListener {

    private static final String TAG = "WeatherFragment";

    // Bundled lists in assets: cities with their weather-service id, countries by ISO-3166 code
    private static final String FILE_CITIES = "city_list_weather.json";
    private static final String FILE_COUNTRIES = "iso_3166_countries.json";

    private View mViewMain;
    private TextInputEditText mEditTextSearchCity;
    private RecyclerView mRecyclerViewCities;
    private MaterialCardView mCardViewSavedWeather;
    private TextView mTextViewCity, mTextViewDegrees, mTextViewMaxMinDegrees, mTextViewHumidity, mTextViewWind;
    private ImageView mImageViewIcon;

    // Every city of the bundled list, and the country name of each alpha-2 code
    private ArrayList<MyCityObjectRecyclerView> arrayListCities;
    /**
     * Filled before the cities are read, so each city can look up its country name; a code missing
     * from the country list leaves that city's country name null.
     */
    private HashMap<String, String> mapNameCountries;

    private SharedPreferences sharedPreferences;

    public WeatherFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_weather, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mEditTextSearchCity = mViewMain.findViewById(R.id.et_search_city_weather);
        mRecyclerViewCities = mViewMain.findViewById(R.id.recycler_view_city_weather);
        mRecyclerViewCities.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCardViewSavedWeather = mViewMain.findViewById(R.id.card_view_saved_weather);
        mTextViewCity = mViewMain.findViewById(R.id.tv_city_weather);
        mTextViewDegrees = mViewMain.findViewById(R.id.tv_degrees_weather);
        mTextViewMaxMinDegrees = mViewMain.findViewById(R.id.tv_max_min_degrees_weather);
        mTextViewHumidity = mViewMain.findViewById(R.id.tv_humidity_weather);
        mTextViewWind = mViewMain.findViewById(R.id.tv_wind_weather);
        mImageViewIcon = mViewMain.findViewById(R.id.iv_icon_weather);

        // Runs before the text watcher is attached. arrayListCities is created first thing in
        // loadCities, so it is never null, even when reading fails.
        loadCities();

        // The saved city of an earlier start; its weather is asked again when the card is tapped.
        String nameCitySaved = sharedPreferences.getString("name_city", "");
        // The empty default means nothing was saved yet. The card is hidden but keeps its click
        // listener, and onSaveUserWeather makes it visible later.
        if (nameCitySaved.isEmpty()) {
            mCardViewSavedWeather.setVisibility(View.GONE);
        } else {
            mTextViewCity.setText(nameCitySaved);
        }

        mCardViewSavedWeather.setOnClickListener(this);
        mViewMain.findViewById(R.id.fab_location_weather).setOnClickListener(this);

        // Every change filters the bundled cities by name
        mEditTextSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of only spaces counts as empty and clears the list.
                showCities(s.toString().trim());
            }
        });

        // The keyboard's search action asks the weather of the typed name itself (mode -1)
        mEditTextSearchCity.setOnEditorActionListener((v, actionId, event) -> {
            String nameCity = v.getText().toString().trim();
            // Other editor actions and an empty name return false, so the field keeps its default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !nameCity.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_id_city", -1);
                bundle.putString("key_name_city_weather", nameCity);
                // This fragment is passed as the listener, so a Save in the dialog comes back to
                // onSaveUserWeather.
                VisualizerWeatherFragment.display(getFragmentManager(), bundle, this);
                return true;
            }
            return false;
        });

        return mViewMain;
    }

    /**
     * Reads the bundled city list and the country list (with Gson into MyCodeCountry), so each city
     * carries the name of its country.
     */
    private void loadCities() {
        arrayListCities = new ArrayList<>();
        mapNameCountries = new HashMap<>();
        try {
            InputStream inputCountries = requireActivity().getAssets().open(FILE_COUNTRIES);
            // Gson maps the whole country array at once. If two entries share an alpha-2 code, the
            // later one wins in the map.
            MyCodeCountry[] codeCountries = new Gson().fromJson(
                    new InputStreamReader(inputCountries, StandardCharsets.UTF_8), MyCodeCountry[].class);
            inputCountries.close();
            for (MyCodeCountry codeCountry : codeCountries) {
                mapNameCountries.put(codeCountry.getAlpha_2(), codeCountry.getName());
            }

            InputStream inputCities = requireActivity().getAssets().open(FILE_CITIES);
            // The whole asset goes into one buffer sized by available() and is parsed as a single
            // JSON array.
            byte[] bytes = new byte[inputCities.available()];
            inputCities.read(bytes);
            inputCities.close();
            JSONArray jsonArrayCities = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
            for (int i = 0; i < jsonArrayCities.length(); i++) {
                JSONObject jsonObjectCity = jsonArrayCities.getJSONObject(i);
                // getString and getInt throw JSONException when "id", "name" or "country" is
                // missing. That ends the loop, the catch below logs it, and the cities already
                // added are kept.
                String country = jsonObjectCity.getString("country");
                arrayListCities.add(new MyCityObjectRecyclerView(jsonObjectCity.getInt("id")
                        , jsonObjectCity.getString("name"), country, mapNameCountries.get(country)));
            }
        } catch (IOException | JSONException e) {
            // After a failure the lists keep whatever was loaded, so the search simply finds fewer
            // cities or none.
            Log.e(TAG, "loadCities: " + e.getMessage(), e);
        }
    }

    /**
     * Shows the bundled cities whose name contains the text, case ignored; an empty text shows none.
     */
    private void showCities(String text) {
        ArrayList<MyCityObjectRecyclerView> arrayListFound = new ArrayList<>();
        if (!text.isEmpty()) {
            // Locale.ROOT keeps the lowercasing independent of the device language, where some
            // locales map letters differently. A substring match: "par" finds "Paris".
            String textLower = text.toLowerCase(Locale.ROOT);
            for (MyCityObjectRecyclerView city : arrayListCities) {
                if (city.getNameCity().toLowerCase(Locale.ROOT).contains(textLower)) {
                    arrayListFound.add(city);
                }
            }
        }
        // Each change builds a new adapter over the matches, replacing the previous one.
        mRecyclerViewCities.setAdapter(new MyCityWeatherAdapter(arrayListFound, this));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.fab_location_weather) {
            // Weather at the device's last known coordinates (mode 0)
            Collection<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            PermissionsDexter permissionsDexter = new PermissionsDexter(getActivity());
            // The lookup inside the lambda runs only when PermissionsDexter calls it back.
            permissionsDexter.buildMultiPermission(permissions, () -> {
                LocationManager locationManager = (LocationManager) requireActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                // Only the last known fix is read, with GPS first and then network. No new fix is
                // requested, so it is null when neither provider has one yet.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location == null) {
                    Toast.makeText(getActivity(), R.string.location_not_available_weather, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_id_city", 0);
                    bundle.putDouble("key_latitude", location.getLatitude());
                    bundle.putDouble("key_longitude", location.getLongitude());
                    VisualizerWeatherFragment.display(getFragmentManager(), bundle, this);
                }
            });
        } else if (viewId == R.id.card_view_saved_weather) {
            // The saved choice again, in the mode VisualizerWeatherFragment stored it
            Bundle bundle = new Bundle();
            // 1 means the saved choice was made by coordinates. They were stored as floats and are
            // widened to double here; missing keys give 0, 0.
            if (sharedPreferences.getInt("key_lat_long", 0) == 1) {
                bundle.putInt("key_id_city", 0);
                bundle.putDouble("key_latitude", sharedPreferences.getFloat("key_latitude", 0));
                bundle.putDouble("key_longitude", sharedPreferences.getFloat("key_longitude", 0));
            } else {
                // Otherwise the stored id and name are passed unchanged, so the saved search is
                // replayed in the mode it was stored with.
                bundle.putInt("key_id_city", sharedPreferences.getInt("key_id_city", 0));
                bundle.putString("key_name_city_weather"
                        , sharedPreferences.getString("key_name_city_weather", ""));
            }
            VisualizerWeatherFragment.display(getFragmentManager(), bundle, this);
        }
    }

    /**
     * Receives city, temperature, min/max, humidity, wind and icon code in that order; slots are
     * missing when the weather had not been shown before Save.
     */
    @Override
    public void onSaveUserWeather(ArrayList arrayListWeather) {
        // The preference name is set first so the card has a title even when the list lacks the
        // weather slots.
        mCardViewSavedWeather.setVisibility(View.VISIBLE);
        mTextViewCity.setText(sharedPreferences.getString("name_city", ""));
        // More than five entries means all six slots (indexes 0 to 5) are present. A shorter list
        // leaves the other views showing their previous values.
        if (arrayListWeather.size() > 5) {
            mTextViewCity.setText(String.valueOf(arrayListWeather.get(0)));
            mTextViewDegrees.setText(String.valueOf(arrayListWeather.get(1)));
            mTextViewMaxMinDegrees.setText(String.valueOf(arrayListWeather.get(2)));
            mTextViewHumidity.setText(String.valueOf(arrayListWeather.get(3)));
            mTextViewWind.setText(String.valueOf(arrayListWeather.get(4)));
            mImageViewIcon.setImageResource(getIconWeather(String.valueOf(arrayListWeather.get(5))));
        }
    }

    /**
     * The drawable of a weather-service icon code, as VisualizerWeatherFragment shows it.
     */
    private int getIconWeather(String codeIcon) {
        // Codes are two digits plus 'd' or 'n'. For example, "10n" gives night and "10", so the
        // night-rain drawable. A code shorter than two characters is used whole by the substring
        // below.
        boolean isNight = codeIcon.endsWith("n");
        switch (codeIcon.substring(0, Math.min(2, codeIcon.length()))) {
            case "01":
                return isNight ? R.drawable.ic_night_full_moon_clear : R.drawable.ic_day_clear_weather;
            case "02":
                return isNight ? R.drawable.ic_night_full_moon_partial_cloud : R.drawable.ic_day_partial_cloud;
            // Cloudy, overcast, showers, thunder, snow and fog have a single drawable for day and
            // night.
            case "03":
                return R.drawable.ic_cloudy;
            case "04":
                return R.drawable.ic_overcast;
            case "09":
                return R.drawable.ic_rain_weather;
            case "10":
                return isNight ? R.drawable.ic_night_full_moon_rain : R.drawable.ic_day_rain;
            case "11":
                return R.drawable.ic_thunder;
            case "13":
                return R.drawable.ic_snow;
            case "50":
                return R.drawable.ic_fog;
            default:
                // Any code not listed above falls back to the clear-day icon.
                return R.drawable.ic_day_clear_weather;
        }
    }
}
