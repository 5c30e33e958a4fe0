/*
 * Tests of app start and the main screen under Robolectric. splashThen runs SplashActivity past
 * its delay and returns the intent it started; the first_start_app preference decides whether that
 * intent opens the intro or MainActivity. first_request_auto_start decides whether MainActivity
 * opens AutoStartConfigurationActivity. The other tests check that the bottom navigation and the
 * pager follow each other, and that the settings page stores its choices, recreates the activity
 * on a theme change and opens the holidays screen. setUp creates PicassoProvider before any
 * activity is built.
 */
package com.veldetra.sleepyalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;
import com.veldetra.sleepyalarm.Activity.ActivityIntroSleepyAlarm;
import com.veldetra.sleepyalarm.Activity.AutoStartConfigurationActivity;
import com.veldetra.sleepyalarm.Activity.SplashActivity;
import com.veldetra.sleepyalarm.Fragments.AlarmsFragment;
import com.veldetra.sleepyalarm.Fragments.GoalsFragment;
import com.veldetra.sleepyalarm.Fragments.WeatherFragment;
import com.veldetra.sleepyalarm.Preferences.HolidaysPreferencesActivity;
import com.veldetra.sleepyalarm.Preferences.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** First start and later starts, the main screen and the settings page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Starts SplashActivity, lets its delay pass and returns the activity it started. */
    private static Intent splashThen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of virtual time lets the splash delay run, after which the splash must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * A depth-first search for the first Button, in child order, whose text equals the given text.
     * It returns null when none matches, so a missing button fails at the caller's click.
     */
    private static View findByText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartShowsIntroUntilDoneThenMainScreen() {
        Intent intro = splashThen();
        assertEquals(ActivityIntroSleepyAlarm.class.getName(), intro.getComponent().getClassName());

        Activity introActivity = Robolectric.buildActivity(ActivityIntroSleepyAlarm.class, intro).setup().get();
        View root = introActivity.getWindow().getDecorView();
        for (int slide = 0; slide < 3; slide++) {
            findByText(root, "Next").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        findByText(root, "Done").performClick();
        // Done stores first_start_app as 1 and Celsius as the temperature scale.
        assertEquals(1, preferences.getInt("first_start_app", 0));
        assertEquals("Celsius", preferences.getString("pref_temperature_scale", ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(introActivity).getNextStartedActivity().getComponent().getClassName());

        // A second start, now that first_start_app is 1, goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), splashThen().getComponent().getClassName());
    }

    @Test
    public void bottomNavigationAndPagesStayInStep() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Not answered yet: the auto-start question is opened.
        assertEquals(AutoStartConfigurationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation_view);
        int[] items = {R.id.navigation_alarms, R.id.navigation_goals, R.id.navigation_weather, R.id.navigation_settings};
        Class<?>[] pages = {AlarmsFragment.class, GoalsFragment.class, WeatherFragment.class, SettingsFragment.class};
        // Visits the items from last to first, so the alarms item is clicked after the pager has
        // moved away from it. Each step checks the page index, the fragment class and that the
        // page is resumed and shown.
        for (int i = items.length - 1; i >= 0; i--) {
            activity.findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
            assertEquals(pages[i], page.getClass());
            assertTrue(page.isResumed() && page.getView().isShown());
        }
        pager.setCurrentItem(1);
        // The other direction: moving the pager itself selects the matching navigation item.
        assertEquals(R.id.navigation_goals, navigation.getSelectedItemId());

        // Answered: the main screen no longer opens it.
        preferences.edit().putInt("first_request_auto_start", 1).commit();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With first_request_auto_start set to 1, no activity is started.
        assertEquals(null, shadowOf(later).getNextStartedActivity());
    }

    /** Clicks a list setting and the entry at index in its dialog, as a user does. */
    private static void choose(SettingsFragment settings, String key, int index) {
        settings.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list preference's dialog is shown as a DialogFragment under this fixed tag in the
        // preference fragment's manager.
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        shadowOf(((AlertDialog) dialog.getDialog()).getListView()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isLightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        // The isLightTheme attribute resolves to a nonzero value for a light theme and to 0 for a
        // dark one.
        return value.data != 0;
    }

    @Test
    public void settingsStoreThemeAndScaleAndOpenHolidays() {
        // Marks the auto-start question as answered so that it is not opened over the settings
        // test.
        preferences.edit().putInt("first_request_auto_start", 1).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(isLightTheme(activity));
        activity.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":3");

        // Index 1 of the scale list stores the fahrenheit string.
        choose(settings, "pref_temperature_scale", 1);
        assertEquals(activity.getString(R.string.fahrenheit), preferences.getString("pref_temperature_scale", ""));

        choose(settings, "theme_mode", 1);
        assertEquals("Dark", preferences.getString("theme_mode", ""));
        // Idling lets the theme change recreate the activity; the controller then returns a new
        // instance with a dark theme.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.get();
        assertTrue(recreated != activity);
        assertFalse(isLightTheme(recreated));
        ViewPager pager = recreated.findViewById(R.id.view_pager);
        // The recreated activity stays on the settings page, index 3.
        assertEquals(3, pager.getCurrentItem());

        SettingsFragment recreatedSettings = (SettingsFragment) recreated.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":3");
        Preference holidays = recreatedSettings.findPreference("pref_holidays");
        // The holidays preference opens HolidaysPreferencesActivity.
        holidays.performClick();
        assertEquals(HolidaysPreferencesActivity.class.getName(),
                shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
    }
}
