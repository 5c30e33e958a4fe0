/*
 * Stops the alarm when the phone is shaken long enough, using the accelerometer. onCreateView sets
 * up the progress bar and sensor, restarts the alarm music service with the arguments and sets the
 * progress step from the importance value. The listener is registered in onResume and removed in
 * onPause. Each accelerometer event goes through onSensorChanged to detectShake, which raises or
 * lowers numProgress. At 100 it stops the service, cancels the notification and finishes the
 * activity. isMyServiceRunning is also called by the text input fragment.
 */
package com.veldetra.sleepyalarm.Activity.FragmentMethods;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.R;

public class FragmentMethodVibration extends Fragment implements SensorEventListener {
    private static final String TAG = "FragmentMethodShake";
    private View mViewMain;
    /* Accelerometer Sensor */
    Sensor mSensor;
    /* Sensor Manager */
    SensorManager sensorManager;

    /* SPEED WHEN THE MOBILE MOVES*/
    private static final  int SHAKE_SPEED = 600;

    /* Use variable for progress in this fragment */
    private int numProgress;
    /**
     * Points added or removed per sample: 5 when importance is 0 and 10 otherwise, so a full bar
     * takes 20 or 10 shaking samples in a row.
     */
    private int progressStep;

    /* Progress bar */
    IconRoundCornerProgressBar progressBar;

    /* Data for detect movement */
    private long lastUpdate = 0;
    /**
     * Previous axis values, starting at 0, compared with each new sample in detectShake.
     */
    private float last_x;
    private float last_y;
    private float last_z;
    private float speedLast = 0;

    /* File Music Data */
    private Bundle mBundleReceived;
    private int importance;
    private int idNotification;
    /* intent to stop sound */
    Intent intent;

    public FragmentMethodVibration(){
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_method_vibration, container, false);
        numProgress = 0;
        /* Set progress to be filled */
        progressStep = 5;

        /* set progress bar */

        progressBar = mViewMain.findViewById(R.id.progress_bar_vibration);
        /* set progress at the start*/
        progressBar.setProgress(numProgress);
        /* Obtain instance for sensor manager */
        sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        /* set sensor for detect movement of mobile */
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // With no arguments the service is not started, the notification id stays 0 and the step
        // keeps its default of 5.
        mBundleReceived = getArguments();
        /* get data to know if shows a message played music
         * check if service is running to continue playing music*/

        if (mBundleReceived != null){
            intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
            intent.putExtras(mBundleReceived);
            if (isMyServiceRunning(MyServiceAlarmMusic.class, getActivity())){
                getActivity().stopService(intent);
                getActivity().startService(intent);
            }else {
                getActivity().startService(intent);
            }
            idNotification = mBundleReceived.getInt("idAlarm");
            importance = mBundleReceived.getInt("importance");
            if (importance == 0){
                progressStep = 5;
            }else {
                progressStep = 10;
            }
        }
        return mViewMain;
    }

    @Override public void onSensorChanged(SensorEvent event){
        // Unreliable readings are dropped before any progress is counted.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
            return;

        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
            // Detect the values
            Log.d("Main","onSensorChanged: x: " + Float.toString(event.values[0]));
            Log.d("Main","onSensorChanged: y: " + Float.toString(event.values[1]));
            Log.d("Main","onSensorChanged: z: " + Float.toString(event.values[2]) + "\n");
            detectShake(event);
        }
    }


    /**
     * Samples closer than 100 ms to the previous one are ignored. The speed is the change of the
     * summed axes divided by the elapsed milliseconds, times 10000. E.g. a change of 15 over 200
     * ms gives 750, above SHAKE_SPEED, so progress rises, while 12 over 200 ms gives exactly 600
     * and progress falls. On the first sample lastUpdate is 0, so the elapsed time is the whole
     * clock value and the speed is near zero.
     */
    public void detectShake(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastUpdate) > 100){
                long diffTime=(currentTime-lastUpdate);
                lastUpdate = currentTime;

                float speed=Math.abs(x+y+z - last_x -last_y- last_z) / diffTime * 10000;
                if (speed > SHAKE_SPEED ){
                    numProgress+=progressStep;
                    Log.d(TAG, "detectShake: Movimiendo");

                }else {
                    Log.d(TAG, "detectShake: No moviemiento");
                    numProgress-=progressStep;
                    // Progress never drops below zero, so it stays a multiple of the step.
                    if (numProgress < 0){
                        numProgress = 0;
                    }
                }
                Log.d(TAG, "detectShake: " + speed);

                progressBar.setProgress(numProgress);

                /* action when shaking equals to 100% */
                if (numProgress == 100){

                    /* stop media player alarm sound */
                    intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
                    getActivity().stopService(intent);
                    /* hide the notification */
                    NotificationManagerCompat.from(getActivity()).cancel(idNotification);
                    /* close fragment and activity */
                    getActivity().finish();
                    Log.d(TAG, "detectShake: Finish");

                }

                speedLast = speed;

                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }


    /**
     * Scans the running services reported by ActivityManager and matches on the fully qualified
     * class name; returns false when the manager is unavailable.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null){
            for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)){
                if (serviceClass.getName().equals(service.service.getClassName())){
                    return true;
                }
            }
        }
        return false;
    }


    @Override public void onResume(){
        super.onResume();
        // Registering here and unregistering in onPause means shakes count only while the fragment
        // is resumed.
        sensorManager.registerListener(this,mSensor,SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override public void onPause(){
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy){
    }


}
