/*
 * Shows a full-screen themed splash for one second, then opens the intro on first use or
 * MainActivity otherwise, and closes itself. The choice is made when the delay ends, from the
 * "first_start_app" flag that ActivityIntroSleepyAlarm sets to 1 when its Done button is pressed.
 */
package com.veldetra.sleepyalarm.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.R;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity
{
    /**
     * Delay in milliseconds before leaving the splash screen.
     */
    private static final int SPLASH_SCREEN_TIME_OUT = 1000;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //get window and hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Get sharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        //Set AppMaterialTheme variable
        if (preferences.getString("theme_mode", getResources().getString(R.string.light)).equals(getResources().getString(R.string.light)))
        {
            setTheme(R.style.AppMaterialThemeLight);
        }
        else
        {
            setTheme(R.style.AppMaterialThemeDark);
        }
        setContentView(R.layout.activity_splash);
        //Open the next screen after the time out
        new Handler().postDelayed(() ->
        {
            Intent intent;
            //If is first use app open IntroSleepyAlarm else open MainActivity
            if (preferences.getInt("first_start_app", 0) == 0)
            {
                intent = new Intent(SplashActivity.this, ActivityIntroSleepyAlarm.class);
            }
            else
            {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
            //Start intent and close the splash screen
            startActivity(intent);
            // Finishing keeps the splash off the back stack.
            finish();
        }, SPLASH_SCREEN_TIME_OUT);
    }

}
