package com.veldetra.sleepyalarm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.R;

/**
 * Explains why the alarm screen needs to draw over other apps and opens the overlay permission
 * settings of this app. It closes itself on resume once the permission is granted.
 */
public class DrawOverOtherAppsConfigurationActivity extends AppCompatActivity implements View.OnClickListener
{

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(DrawOverOtherAppsConfigurationActivity.this);
        //set Theme
        if (preferences.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light)))
        {
            setTheme(R.style.AppMaterialThemeLight);
        }
        else
        {
            setTheme(R.style.AppMaterialThemeDark);
        }
        setContentView(R.layout.activity_draw_over_other_apps_configuration);
        //set buttons
        findViewById(R.id.fab_extended_go_to_settings_draw_over).setOnClickListener(this);
        findViewById(R.id.iv_close_draw_over).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case ( R.id.fab_extended_go_to_settings_draw_over ):
                // The overlay settings screen exists from API 23, the only case in which
                // InsertAlarmsFragment opens this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                }
                break;

            case ( R.id.iv_close_draw_over ):
                finish();
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the user comes back from the settings with the permission granted, this screen has
        // nothing left to ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this))
        {
            finish();
        }
    }
}
