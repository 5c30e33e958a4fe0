/*
 * Drives the weather page of MainActivity under Robolectric against a local HTTP server that is
 * started before each test and stopped after it. Each test opens the page through the bottom
 * navigation and picks a place from the city list, by the location button or by a typed name. It
 * then waits for the dialog tagged VisWeatherFragment to show its weather layout and checks both
 * the shown text and what saving writes to the default shared preferences. Saved choices are
 * checked by opening the page again in a fresh activity that reads the same preferences.
 * openWeatherPage must run first, because it sets the activity field that weatherDialog and
 * shownWeather read.
 */
package com.veldetra.sleepyalarm;

import static com.veldetra.sleepyalarm.ServerSupport.startStubServer;
import static com.veldetra.sleepyalarm.ServerSupport.waitFor;
import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The weather page finds a city, a location or a typed name, shows its weather from the
 * weather service (StubServer) and keeps the saved choice.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {

    /**
     * Started anew for each test in setUp and stopped in tearDown.
     */
    private HttpServer server;
    private SharedPreferences preferences;
    /**
     * Replaced on each openWeatherPage call, so the dialog helpers look in the newest activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startStubServer("pref_weather_base_url");
        prepareApp();
        // Taken after prepareApp from the app context, the same default store the app saves into.
        preferences = PreferenceManager.getDefaultSharedPreferences(context());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Starts the app's main screen and opens the weather page through the bottom navigation. */
    private View openWeatherPage() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the navigation is switched.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation_view);
        navigation.setSelectedItemId(R.id.navigation_weather);
        idle();
        // The root view of the window is returned, so later lookups reach any view on the page,
        // such as the saved card.
        return activity.findViewById(R.id.et_search_city_weather).getRootView();
    }

    private DialogFragment weatherDialog() {
        // Null when no fragment has this tag, for example once saving has closed the dialog.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VisWeatherFragment");
    }

    /** Waits for the weather dialog's content and returns it. */
    private View shownWeather() throws InterruptedException {
        // The weather comes over HTTP, so waitFor keeps checking until the dialog exists, has a
        // view and shows its layout; a false result fails the test.
        assertTrue(waitFor(() -> weatherDialog() != null && weatherDialog().getView() != null
                && weatherDialog().getView().findViewById(R.id.layout_vis_weather).getVisibility() == View.VISIBLE));
        return weatherDialog().getView();
    }

    private void saveShownWeather(View weather) {
        // idle runs after the tap, so the dialog can close and the page can update before the
        // callers assert.
        weather.findViewById(R.id.fab_save_vis_weather).performClick();
        idle();
    }

    @Test
    public void findCitySaveAndReopenOnLaterStart() throws Exception {
        View page = openWeatherPage();
        EditText search = page.findViewById(R.id.et_search_city_weather);
        // "lond" matches two cities: London in the United Kingdom first and a city in Canada
        // second.
        search.setText("lond");
        RecyclerView cities = laidOut(page.findViewById(R.id.recycler_view_city_weather));
        assertEquals(2, cities.getAdapter().getItemCount());
        assertEquals("London", text(cities.getChildAt(0), R.id.tv_card_name_city_weather));
        assertEquals("United Kingdom of Great Britain and Northern Ireland",
                text(cities.getChildAt(0), R.id.tv_card_country_city_weather));
        assertEquals("Canada", text(cities.getChildAt(1), R.id.tv_card_country_city_weather));

        cities.getChildAt(0).findViewById(R.id.card_view_city_weather).performClick();
        View weather = shownWeather();
        assertEquals("London, GB", text(weather, R.id.tv_city_vis_weather));
        assertEquals("10°", text(weather, R.id.tv_degrees_vis_weather));

        saveShownWeather(weather);
        assertNull(weatherDialog());
        // A city picked from the list is saved by its numeric id under key_id_city; the default 0
        // would mean nothing was saved.
        assertEquals(2643743, preferences.getInt("key_id_city", 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.card_view_saved_weather).getVisibility());
        assertEquals("London, GB", text(page, R.id.tv_city_weather));
        assertEquals("10°", text(page, R.id.tv_degrees_weather));
        // Min and max are shown as min°/max°, here 8 and 11 in metric units.
        assertEquals("8°/11°", text(page, R.id.tv_max_min_degrees_weather));
        assertEquals("81 %", text(page, R.id.tv_humidity_weather));
        // 4.63 m/s here, against 10.36 mph in the Fahrenheit test, shows that the wind unit
        // follows the temperature scale.
        assertEquals("4.63 m/s", text(page, R.id.tv_wind_weather));

        // A later start shows the saved city; a tap asks its weather again
        page = openWeatherPage();
        // The new activity fills the saved card from preferences, with no search.
        assertEquals("London, GB", text(page, R.id.tv_city_weather));
        page.findViewById(R.id.card_view_saved_weather).performClick();
        assertEquals("London, GB", text(shownWeather(), R.id.tv_city_vis_weather));
    }

    /** Gives the device a last known GPS location. */
    private void lastKnownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The shadow makes getLastKnownLocation for the GPS provider return this location, with no
        // real provider.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void locationModeSavesCoordinatesAndReopensThem() throws Exception {
        // Both location permissions are granted beforehand, so the location button goes straight
        // to the weather without asking.
        shadowOf(context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lastKnownLocation(40.1, -3.9);

        View page = openWeatherPage();
        page.findViewById(R.id.fab_location_weather).performClick();
        View weather = shownWeather();
        assertEquals("Madrid, ES", text(weather, R.id.tv_city_vis_weather));
        saveShownWeather(weather);
        // A saved location stores 1 under key_lat_long and the coordinates as floats, so 40.1 is
        // compared with a small tolerance.
        assertEquals(1, preferences.getInt("key_lat_long", 0));
        assertEquals(40.1f, preferences.getFloat("key_latitude", 0), 0.0001f);

        page = openWeatherPage();
        page.findViewById(R.id.card_view_saved_weather).performClick();
        assertEquals("Madrid, ES", text(shownWeather(), R.id.tv_city_vis_weather));
    }

    @Test
    public void locationShowsWeatherOnceTheUserGrantsThePermission() throws Exception {
        lastKnownLocation(40.1, -3.9);
        openWeatherPage().findViewById(R.id.fab_location_weather).performClick();
        // Without the permission, the tap starts DexterActivity; it is built from that intent so
        // that its request can be answered.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        shadowOf(context()).grantPermissions(asked);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every asked permission
        // counts as granted.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                asked, new int[asked.length]);
        assertEquals("Madrid, ES", text(shownWeather(), R.id.tv_city_vis_weather));
    }

    @Test
    public void typedNameRetriesWithoutCountryAndUnknownNameKeepsSpinner() throws Exception {
        View page = openWeatherPage();
        EditText search = page.findViewById(R.id.et_search_city_weather);
        search.setText("Paris,ZZ");
        // The search action submits the typed name directly, without going through the city list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View weather = shownWeather();
        // "Paris,ZZ" is unknown, so the dialog asked again for "Paris"
        assertEquals("Paris, FR", text(weather, R.id.tv_city_vis_weather));
        saveShownWeather(weather);
        // A typed name is saved with id -1 and the name left after the retry, "Paris", not
        // "Paris,ZZ".
        assertEquals(-1, preferences.getInt("key_id_city", 0));
        assertEquals("Paris", preferences.getString("key_name_city_weather", null));

        // A name with a space reaches the service whole.
        search.setText("Buenos Aires");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        weather = shownWeather();
        assertEquals("Buenos Aires, AR", text(weather, R.id.tv_city_vis_weather));
        saveShownWeather(weather);

        // Clearing the log makes the count below see only the Atlantis request.
        ShadowLog.clear();
        search.setText("Atlantis");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> weatherDialog() != null && weatherDialog().getView() != null));
        // A condition that never holds makes waitFor spend its full wait, which gives any repeated
        // request time to be logged; the result is ignored.
        waitFor(() -> false);
        // A name without a country part is asked once, not again and again.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .filter(log -> log.msg.contains("ClientError")).count());
        View unknown = weatherDialog().getView();
        assertNotNull(unknown);
        // With no weather found, the progress bar stays visible and the weather layout stays
        // hidden.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.progress_bar_vis_weather).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.layout_vis_weather).getVisibility());
    }

    @Test
    public void fahrenheitScaleAsksImperialUnits() throws Exception {
        // commit writes synchronously, so the scale is stored before the activity reads it.
        preferences.edit().putString("pref_temperature_scale", str(R.string.fahrenheit)).commit();
        View page = openWeatherPage();
        ((EditText) page.findViewById(R.id.et_search_city_weather)).setText("London");
        RecyclerView cities = laidOut(page.findViewById(R.id.recycler_view_city_weather));
        cities.getChildAt(0).findViewById(R.id.card_view_city_weather).performClick();
        View weather = shownWeather();
        // These values differ from the metric run of the same city, which shows that the request
        // asked for imperial units.
        assertEquals("50°", text(weather, R.id.tv_degrees_vis_weather));
        assertEquals("46°/53°", text(weather, R.id.tv_max_min_degrees_vis_weather));
        assertEquals("10.36 mph", text(weather, R.id.tv_wind_vis_weather));
    }
}
