/*
 * Tests of HolidaysPreferencesActivity against a local stub HTTP server that startStubServer
 * points the countries and holidays preference URLs at. searchCountry turns the holidays switch
 * on, types a name and waits for the country list. pickFirstCountry then opens the first country's
 * holidays. Saving writes list_holidays_sleepy_alarm.csv in the files directory and shows the list
 * read back from it. Answers come from network threads, so the helpers poll with waitFor before
 * they look at views.
 */
package com.veldetra.sleepyalarm;

import static com.veldetra.sleepyalarm.ServerSupport.startStubServer;
import static com.veldetra.sleepyalarm.ServerSupport.waitFor;
import static com.veldetra.sleepyalarm.TestSupport.idle;
import static com.veldetra.sleepyalarm.TestSupport.laidOut;
import static com.veldetra.sleepyalarm.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldetra.sleepyalarm.Preferences.HolidaysPreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Holidays of the user's country from the countries and holidays services (StubServer),
 * saved to a file and shown again from it.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidaysJobTest {

    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private HttpServer server;
    private HolidaysPreferencesActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startStubServer("pref_countries_base_url", "pref_holidays_base_url");
        activity = Robolectric.buildActivity(HolidaysPreferencesActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The save button once the list's first layout and any fade have run. */
    private View saveButton() {
        // Advances the main looper by two seconds of virtual time so that layout and any fade of
        // the button finish before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity.findViewById(R.id.extended_fab_save_list_holidays);
    }

    /** Switches holidays on and types a country name; returns the country list once answered. */
    private RecyclerView searchCountry(String name) throws InterruptedException {
        Switch switchHolidays = activity.findViewById(R.id.sw_activate_holidays);
        // The switch is clicked only when it is off, so a second search in the same test does not
        // turn holidays off.
        if (!switchHolidays.isChecked()) {
            switchHolidays.performClick();
            idle();
        }
        ((EditText) activity.findViewById(R.id.text_input_search_country_holidays)).setText(name);
        // The progress bar goes to GONE once the countries answer is handled, which marks the end
        // of the wait.
        waitFor(() -> activity.findViewById(R.id.progress_bar_holidays_list_country).getVisibility() == View.GONE);
        return laidOut(activity.findViewById(R.id.recycler_view_holidays_list_country));
    }

    /** Picks the first country of the list and waits for its holiday list. */
    private RecyclerView pickFirstCountry(RecyclerView countries) throws InterruptedException {
        countries.getChildAt(0).findViewById(R.id.card_view_country_holiday).performClick();
        idle();
        waitFor(() -> activity.findViewById(R.id.recycler_view_list_holidays).getVisibility() == View.VISIBLE);
        return laidOut(activity.findViewById(R.id.recycler_view_list_holidays));
    }

    @Test
    public void findCountryAndSeeItsHolidays() throws Exception {
        RecyclerView countries = searchCountry("united");
        // "united" matches three countries, and the third row is the United States of America.
        assertEquals(3, countries.getAdapter().getItemCount());
        assertEquals("United States of America", text(countries.getChildAt(2), R.id.itv_name_country_card_holidays));

        countries = searchCountry("spa");
        assertEquals(1, countries.getAdapter().getItemCount());
        assertEquals("Spain", text(countries.getChildAt(0), R.id.itv_name_country_card_holidays));

        RecyclerView holidays = pickFirstCountry(countries);
        // Spain has nine holidays; the fifth row is Hispanic Day on 12 Oct.
        assertEquals(9, holidays.getAdapter().getItemCount());
        View hispanicDay = holidays.getChildAt(4);
        assertEquals("Hispanic Day", text(hispanicDay, R.id.tv_title_holiday_card_view_holidays));
        assertEquals("12", text(hispanicDay, R.id.tv_number_day_holiday_card_view_holidays));
        assertEquals("Oct", text(hispanicDay, R.id.tv_month_holiday_card_view_holiday));
        assertEquals(View.VISIBLE, saveButton().getVisibility());
    }

    @Test
    public void nameMatchingNoCountryShowsNoResultText() throws Exception {
        RecyclerView countries = searchCountry("atlantis");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_not_result_holidays_country).getVisibility());
        // A name with no matches hides the list and shows the no-result text instead.
        assertEquals(View.GONE, countries.getVisibility());
    }

    @Test
    public void typingNameAfterNameUsesOneQueueAndShowsTheLastName() throws Exception {
        // The countries service answers "united" late, after the next name was typed.
        Method countries = Class.forName("StubServer").getDeclaredMethod("countries", HttpExchange.class);
        countries.setAccessible(true);
        server.removeContext("/rest/v2/name/");
        // Each request is answered on its own thread, and a path ending in "united" waits 500 ms.
        // The "united" answer therefore arrives after the later "spa" search.
        server.createContext("/rest/v2/name/", exchange -> new Thread(() -> {
            try {
                Thread.sleep(exchange.getRequestURI().getPath().endsWith("united") ? 500 : 0);
                countries.invoke(null, exchange);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start());
        searchCountry("spa");
        // Counts Volley's NetworkDispatcher threads before the next searches; an unchanged count
        // afterwards shows that no new request queue was started.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        ((EditText) activity.findViewById(R.id.text_input_search_country_holidays)).setText("united");
        RecyclerView list = searchCountry("spa");
        // 800 ms is longer than the 500 ms delay, so the late "united" answer has come back before
        // the checks.
        Thread.sleep(800);
        idle();
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
        // The list still holds only Spain, so the late answer for the earlier name did not replace
        // it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Spain", text(list.getChildAt(0), R.id.itv_name_country_card_holidays));
    }

    @Test
    public void countryWithoutHolidaysKeepsSpinnerAndOffersNoSave() throws Exception {
        RecyclerView countries = searchCountry("andorra");
        countries.getChildAt(0).findViewById(R.id.card_view_country_holiday).performClick();
        idle();
        // A condition that never holds makes the wait run its full length, which gives the
        // holidays answer every chance to arrive before the spinner is checked.
        waitFor(() -> false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_list_holidays).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view_list_holidays).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.extended_fab_save_list_holidays).getVisibility());
    }

    @Test
    public void saveReplacesTheFileAndShowsTheListReadBack() throws Exception {
        File file = new File(activity.getFilesDir(), "list_holidays_sleepy_alarm.csv");
        // Two old lines are written first; ten lines after saving, not twelve, show that the file
        // is replaced and not appended to.
        Files.write(file.toPath(), "Old;Stale holiday;2;2\nOld;Stale holiday;3;3\n".getBytes(StandardCharsets.UTF_8));

        RecyclerView holidays = pickFirstCountry(searchCountry("peru"));
        assertEquals(10, holidays.getAdapter().getItemCount());
        saveButton().performClick();
        idle();

        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(10, lines.size());
        // Each line holds title, description, month and day separated by ";"; here 7 and 28 give
        // the day "28" shown on the fourth card.
        assertEquals("Independence Day;Independence Day marks Peru's independence from Spain in 1821.;7;28",
                lines.get(3));
        laidOut(holidays);
        assertEquals(10, holidays.getAdapter().getItemCount());
        assertEquals("28", text(holidays.getChildAt(3), R.id.tv_number_day_holiday_card_view_holidays));
        // A semicolon in a description is read back as text, not as a field separator.
        assertEquals("The second day of the Fiestas Patrias; a national holiday in Peru.",
                text(holidays.getChildAt(4), R.id.tv_description_holiday_card_view_holidays));
        // The save button is hidden once the list is saved and shown from the file.
        assertEquals(View.GONE, activity.findViewById(R.id.extended_fab_save_list_holidays).getVisibility());
    }
}
