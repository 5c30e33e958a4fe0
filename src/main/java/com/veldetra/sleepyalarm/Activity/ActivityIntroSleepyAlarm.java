/*
 * Runs the first-launch introduction. On first start it stores a default theme and temperature
 * scale, then shows four slides. When the user taps Done it records that the intro was seen and
 * opens MainActivity. The "first_start_app" flag links it to SplashActivity, which routes here
 * only while the flag is still 0. In this class the flag is written only in onDonePressed, so
 * leaving before Done shows the intro again on the next launch.
 */
package com.veldetra.sleepyalarm.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.veldetra.sleepyalarm.MainActivity;
import com.veldetra.sleepyalarm.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntro2Fragment;

public class ActivityIntroSleepyAlarm extends AppIntro2
{

    /**
     * Both fields are created in onCreate and reused by onDonePressed, so onDonePressed depends on
     * onCreate having run first.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityIntroSleepyAlarm.this);
        preferencesEditor = sharedPreferences.edit();
        // 0 is the default when the key was never written, meaning no intro has been completed
        // yet; only then are the theme and temperature defaults seeded.
        if (sharedPreferences.getInt("first_start_app", 0) == 0)
        {
            preferencesEditor.putString("theme_mode", getResources().getString(R.string.light));
            preferencesEditor.putString("pref_temperature_scale", "Celsius");
            preferencesEditor.apply();
        }
        else
        {
            // A nonzero flag means the intro was already completed, so the activity closes itself.
            finish();
        }
        //Instantiate AppIntro2Fragment
        //Each parameter controls 1 step of Intro App, for example:
        //parameter 1 = Title
        //parameter 2 = Description
        //parameter 3 = Image
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.one_title_intro_app), getResources().getString(R.string.one_message_intro_app), R.drawable.img_persona_dormida, getResources().getColor(R.color.colorFirstStepIntroApp), getResources().getColor(R.color.colorOnSecondaryLight), getResources().getColor(R.color.colorOnSecondaryLight)));
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.two_title_intro_app), getResources().getString(R.string.two_message_intro_app), R.drawable.img_dormir_alarma, getResources().getColor(R.color.colorSecondStepIntroApp), getResources().getColor(R.color.colorOnSecondaryLight), getResources().getColor(R.color.colorOnSecondaryLight)));
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.three_title_intro_app), getResources().getString(R.string.three_message_intro_app), R.drawable.ic_img_persona_corre_meta, getResources().getColor(R.color.colorThirdStepIntroApp), getResources().getColor(R.color.colorOnSecondaryLight), getResources().getColor(R.color.colorOnSecondaryLight)));
        addSlide(AppIntro2Fragment.newInstance(getResources().getString(R.string.four_title_intro_app), getResources().getString(R.string.four_message_intro_app), R.drawable.img_trofeo_final, getResources().getColor(R.color.colorFourStepIntroApp), getResources().getColor(R.color.colorOnSecondaryLight), getResources().getColor(R.color.colorOnSecondaryLight)));
        showPagerIndicator(false);
        // With the skip button hidden, Done is the only button that leaves the slides and records
        // the flag.
        showSkipButton(false);
        showDoneButton(true);
    }

    @Override
    public void onSkipPressed( Fragment currentFragment )
    {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed( Fragment currentFragment )
    {
        super.onDonePressed(currentFragment);
        // Setting the flag to 1 makes SplashActivity open MainActivity directly on later launches,
        // and makes onCreate here finish at once.
        preferencesEditor.putInt("first_start_app", 1);
        preferencesEditor.apply();
        startActivity(new Intent(ActivityIntroSleepyAlarm.this, MainActivity.class));
        // Finishing keeps the intro off the back stack, so Back from MainActivity does not return
        // to it.
        finish();
    }
}
