/*
 * Hosts the alarm dismissal screen. It wakes the device, shows over the lock screen, displays the
 * current time, the date and the alarm name from the launching intent's extras, and loads the
 * challenge fragment chosen by the "methodOff" extra. The same extras bundle becomes that
 * fragment's arguments, so the fragments read the alarm data from it. selectionMethod maps the
 * extra to one of five fragments by its position in the R.array.array_method_shutdown_alarm
 * resource; the sixth entry picks one of the five at random. The floating button reruns that
 * selection.
 */
package com.veldetra.sleepyalarm.Activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodCalculationMath;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodMoveButton;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodPatternLock;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodTextInput;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodVibration;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.util.Calendar;

public class MethodsActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final String TAG = "MethodsActivity";
    /**
     * Holds the launching intent's extras. It stays null when the intent carries none, in which
     * case no fragment is loaded; onClick reads it again.
     */
    private Bundle mBundleReceived;
    String hourActually;
    String dateActually;
    /**
     * Read from the "idAlarm" extra; getInt yields 0 when the key is absent.
     */
    int idNotification;
    private TextView mTextViewHourAlarm;
    private TextView mTextViewDateAlarm;
    private TextView mTextViewNameAlarm;
    private ImageView mImageViewIconMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //show over the lock screen and turn the screen on
        Window window = getWindow();
        if ( window != null )
        {
            // These window flags cover older releases; onResume additionally uses the Activity
            // methods available from API 27.
            window.addFlags
                    (
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    );
            // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the fragment area stays
            // above it while typing.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setContentView(R.layout.activity_methods);
        mTextViewHourAlarm = findViewById(R.id.tv_hour_actually_methods);
        mTextViewDateAlarm = findViewById(R.id.tv_day_actually_methods);
        mTextViewNameAlarm = findViewById(R.id.tv_name_alarm_methods);
        mImageViewIconMethod = findViewById(R.id.iv_icon_method);
        Intent intent = getIntent();
        if ( (intent != null) )
        {
            mBundleReceived = intent.getExtras();
            if ( mBundleReceived != null )
            {
                //get alarm Name
                String alarmName;
                // Bundle.getString returns null for a missing key, and calling isEmpty on null
                // throws NullPointerException. The catch reports that to Crashlytics and falls
                // back to the quick-alarm label, the same label used for an empty name.
                try
                {
                    alarmName = mBundleReceived.getString("name");
                    if (alarmName.isEmpty())
                    {
                        alarmName = getResources().getString(R.string.quick_alarm);
                    }
                }
                catch ( NullPointerException npe )
                {
                    FirebaseCrashlytics.getInstance().recordException(npe);
                    alarmName = getResources().getString(R.string.quick_alarm);
                }
                //set alarm name in mTextViewNameAlarm
                mTextViewNameAlarm.setText(alarmName);
                //get id notification
                idNotification = mBundleReceived.getInt("idAlarm");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Hour and minute are joined without zero padding, so 7:05 gives "7:5". The raw
                // string is then handed to ClassFormatTime for display formatting.
                hourActually    =   calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
                // MEDIUM uses the device locale's medium-length date style.
                dateActually    =   DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
                ClassFormatTime classFormatTime = new ClassFormatTime(hourActually);
                String hourActuallyAdjusted = classFormatTime.format();

                mTextViewHourAlarm.setText(hourActuallyAdjusted);
                mTextViewDateAlarm.setText(dateActually);
                // The method name must equal one of the array's entries exactly; a value that
                // matches none leaves the fragment container empty.
                selectionMethod(mBundleReceived.getString("methodOff"));
            }
        }
        findViewById(R.id.fab_turn_off_alarm_methods).setOnClickListener(this);
    }

    /** This method select method to turn off alarm */
    private void selectionMethod( String methodSelected )
    {
        // The array order defines the mapping: indices 0 to 4 are the five challenges and 5 is the
        // random option, so reordering the resource changes which fragment each stored value
        // opens.
        String[] listMethods = getResources().getStringArray(R.array.array_method_shutdown_alarm);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (methodSelected.equals(listMethods[0]))
        {
            FragmentMethodCalculationMath fragmentMethodCalculationMath = new FragmentMethodCalculationMath();
            // Each challenge fragment receives the whole extras bundle as its arguments.
            fragmentMethodCalculationMath.setArguments(mBundleReceived);
            fragmentTransaction.replace(R.id.frame_layout_fragment_methods, fragmentMethodCalculationMath);
        }
        else if (methodSelected.equals(listMethods[1]))
        {
            FragmentMethodVibration fragmentMethodVibration = new FragmentMethodVibration();
            fragmentMethodVibration.setArguments(mBundleReceived);
            fragmentTransaction.replace(R.id.frame_layout_fragment_methods, fragmentMethodVibration);
        }
        else if (methodSelected.equals(listMethods[2]))
        {
            FragmentMethodMoveButton fragmentMethodMoveButton = new FragmentMethodMoveButton();
            fragmentMethodMoveButton.setArguments(mBundleReceived);
            fragmentTransaction.replace(R.id.frame_layout_fragment_methods, fragmentMethodMoveButton);
        }
        else if (methodSelected.equals(listMethods[3]))
        {
            FragmentMethodPatternLock fragmentMethodPatternLock = new FragmentMethodPatternLock();
            fragmentMethodPatternLock.setArguments(mBundleReceived);
            fragmentTransaction.replace(R.id.frame_layout_fragment_methods, fragmentMethodPatternLock);
        }
        else if (methodSelected.equals(listMethods[4]))
        {
            FragmentMethodTextInput fragmentMethodTextInput = new FragmentMethodTextInput();
            fragmentMethodTextInput.setArguments(mBundleReceived);
            fragmentTransaction.replace(R.id.frame_layout_fragment_methods, fragmentMethodTextInput);
        }
        //Random method
        else if (methodSelected.equals(listMethods[5]))
        {
            // Math.random() lies in [0,1), so the result is 1 to 5. For example, 0.73 gives
            // 0.73*5+1 = 4.65, which is cast to 4 and selects the pattern lock.
            int randomValue = getRandomValue(1, 5);
            /*random value from 1 to 5:
              1 = calculation math
              2 = vibration
              3 = move button
              4 = pattern lock
              5 = input text*/
            switch ( randomValue )
            {
                case 1:
                    // The recursive call with a concrete entry builds and commits its own
                    // transaction containing that fragment.
                    selectionMethod(listMethods[0]);
                    break;
                case 2:
                    selectionMethod(listMethods[1]);
                    break;
                case 3:
                    selectionMethod(listMethods[2]);
                    break;
                case 4:
                    selectionMethod(listMethods[3]);
                    break;
                case 5:
                    selectionMethod(listMethods[4]);
                    break;
                default:
                    selectionMethod(listMethods[5]);
                    break;
            }
        }
        // Keeping these replacements off the back stack means Back does not restore an earlier
        // challenge.
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();
    }

    /** This method select a number randomly */
    private int getRandomValue(int min, int max)
    {
        // Scales Math.random() to the inclusive range min..max: for 1 and 5 it multiplies by 5,
        // adds 1, and the int cast truncates the fraction.
        return (int) ( Math.random() * ( max - min + 1) + min );
    }

    /** This method request permission in Screen Over Other Apps */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionOnScreenBackground()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Opens the system overlay-permission page for this package. Request code 2533 is the
            // value onActivityResult checks to recognize the result.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 2533);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 2533))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // A denial is only logged; nothing else happens.
                if (!Settings.canDrawOverlays(this)) {
                    Log.d(TAG, "onActivityResult: permission denied");
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch ( view.getId() )
        {
            case ( R.id.fab_turn_off_alarm_methods ):
                // Each tap reloads the challenge from the stored extra, replacing the current
                // fragment with a new instance. With the random option it may pick a different
                // challenge.
                selectionMethod(mBundleReceived.getString("methodOff"));
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // From API 27 the lock-screen behavior is set through these Activity methods.
        // requestDismissKeyguard asks the system to dismiss the keyguard, which may prompt the
        // user when the lock is secure.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1)
        {
            setTurnScreenOn(true);
            setShowWhenLocked(true);

            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            if (km != null) {
                km.requestDismissKeyguard(this, null);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The hardware volume keys then adjust the system stream while this screen is shown.
            setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }
    }
}
