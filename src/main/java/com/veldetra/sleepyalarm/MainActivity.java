package com.veldetra.sleepyalarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veldetra.sleepyalarm.Activity.AutoStartConfigurationActivity;
import com.veldetra.sleepyalarm.Adapters.FragmentAdapter;
import com.veldetra.sleepyalarm.Fragments.AlarmsFragment;
import com.veldetra.sleepyalarm.Fragments.GoalsFragment;
import com.veldetra.sleepyalarm.Fragments.WeatherFragment;
import com.veldetra.sleepyalarm.Preferences.SettingsFragment;

/**
 * Main screen: Alarms (0), Goals (1), Weather (2) and Settings (3) in one ViewPager, driven by the
 * bottom navigation. The fragments look up R.id.view_pager and R.id.bottom_navigation_view in this
 * activity.
 */
public class MainActivity extends AppCompatActivity implements AlarmsFragment.OnFragmentInteractionListener,
        GoalsFragment.OnFragmentInteractionListener
{

    SharedPreferences preferences;
    private ViewPager mViewPager;
    private BottomNavigationView mBottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        //Set AppMaterialTheme variable
        if (preferences.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light)))
        {
            setTheme(R.style.AppMaterialThemeLight);
        }
        else
        {
            setTheme(R.style.AppMaterialThemeDark);
        }
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.view_pager);
        mBottomNavigationView = findViewById(R.id.bottom_navigation_view);

        // On the support FragmentManager, so the dialogs' target fragments share one manager.
        // After a re-creation the pager finds the restored fragments by their tags.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        fragmentAdapter.add(new AlarmsFragment(), getResources().getString(R.string.main_title_alarms));
        fragmentAdapter.add(new GoalsFragment(), getResources().getString(R.string.main_title_goals));
        fragmentAdapter.add(new WeatherFragment(), getResources().getString(R.string.main_title_weather));
        fragmentAdapter.add(new SettingsFragment(), getResources().getString(R.string.main_title_settings));
        mViewPager.setAdapter(fragmentAdapter);

        // A tapped item shows its page.
        mBottomNavigationView.setOnItemSelectedListener(item ->
        {
            switch (item.getItemId())
            {
                case R.id.navigation_alarms:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.navigation_goals:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.navigation_weather:
                    mViewPager.setCurrentItem(2);
                    break;
                case R.id.navigation_settings:
                    mViewPager.setCurrentItem(3);
                    break;
            }
            return true;
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The menu items are in page order: a swipe checks the item of the new page without
                // calling the listener above.
                mBottomNavigationView.getMenu().getItem(position).setChecked(true);
            }
        });

        // Asked until the user answers; AutoStartConfigurationActivity stores the answer and then
        // closes itself.
        if (preferences.getInt("first_request_auto_start", 0) == 0)
        {
            startActivity(new Intent(MainActivity.this, AutoStartConfigurationActivity.class));
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {
        // The pages report nothing this screen acts on.
    }
}
