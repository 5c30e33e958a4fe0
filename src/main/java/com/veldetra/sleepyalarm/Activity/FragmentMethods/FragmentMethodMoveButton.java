/*
 * Makes the user tap a button that jumps to a random spot after every tap, until a countdown
 * reaches zero and dismisses the alarm. onCreateView picks the tap count from the "importance"
 * argument, shows it, and passes the arguments to MyServiceAlarmMusic to start the sound. It also
 * registers a one-time layout listener that records the container's size. Each tap in onClick uses
 * that size to place the button and decrements the count; at zero it stops the service, cancels
 * the notification and finishes the activity.
 */
package com.veldetra.sleepyalarm.Activity.FragmentMethods;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.button.MaterialButton;

import java.util.Random;

public class FragmentMethodMoveButton extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentMethMoveButton";

    //Object
    private MaterialButton mButtonMoving;
    private TextView mTextViewNumberTaps;

    private Intent intent;
    private Bundle bundle;
    private RelativeLayout mRelativeLayout;

    //Variables
    private View mViewMain;
    /**
     * numTapOnButton counts down the remaining taps. widthLayout and heightLayout stay 0 until the
     * container's first layout pass.
     */
    private int numTapOnButton,numTapOnButtonMax,idNotification,importance,widthLayout,heightLayout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_method_move_button, container, false);

        mTextViewNumberTaps = mViewMain.findViewById(R.id.tv_number_tap_button);
        mButtonMoving = mViewMain.findViewById(R.id.btn_moving);
        mRelativeLayout = mViewMain.findViewById(R.id.rl_contain_moving_button);
        numTapOnButtonMax = 0;

        setSizeLayout();

        bundle = this.getArguments();

        if (bundle != null) {
            idNotification = bundle.getInt("idAlarm");
            importance = bundle.getInt("importance");
            // Importance 0 means 15–25 taps and any other value means 10–15; numTapOnButton is
            // seeded from that result just below.
            setImportanceAlarm(importance);

            numTapOnButton = numTapOnButtonMax;

            intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
            intent.putExtras(bundle);

            // A running service is stopped and started again so that it receives this alarm's
            // extras.
            if (FragmentMethodVibration.isMyServiceRunning(MyServiceAlarmMusic.class, getActivity())){
                getActivity().stopService(intent);
                getActivity().startService(intent);
            }else{
                getActivity().startService(intent);
            }
        }

        mButtonMoving.setOnClickListener(this);

        return mViewMain;
    }

    private void setSizeLayout(){
        ViewTreeObserver viewTreeObserver = mRelativeLayout.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the size is captured once and
                // later size changes are not picked up.
                mRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                widthLayout = mRelativeLayout.getMeasuredWidth();
                heightLayout = mRelativeLayout.getMeasuredHeight();

                Log.d(TAG, "onGlobalLayout: "+ widthLayout +"-height->"+heightLayout);
            }
        });
    }

    private void setImportanceAlarm(int importance){
        if (importance == 0){
            numTapOnButtonMax = getRandomValue(15,25);
        }else{
            numTapOnButtonMax = getRandomValue(10,15);
        }

        mTextViewNumberTaps.setText(String.valueOf(numTapOnButtonMax));
    }

    private int getRandomValue(int value1, int value2){
        return (int) (value1 + (Math.random() * (value2 - value1 + 1)));
    }

    /**
     * Unlike the math and pattern fragments, this method finishes the activity itself.
     */
    private void cancelAlarmFunctions(){
        intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
        getActivity().stopService(intent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getActivity());
        notificationManager.cancel(idNotification);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_moving ==  v.getId()){
            int width = mButtonMoving.getMeasuredWidth();
            int height = mButtonMoving.getMeasuredHeight();
            float dx = 0, dy = 0;

            Random r = new Random();
            // The new left and top edges are drawn from 0 up to the container size minus the
            // button size, which keeps the button inside the container. For example, a 1080 px
            // wide container and a 300 px button give dx in [0, 780).
            dx = r.nextFloat() * (widthLayout - width);
            dy = r.nextFloat() * (heightLayout - height);

            Log.d(TAG, "onClick: dx->"+dx+"-dy->"+dy);

            mButtonMoving.animate()
                    .x(dx)
                    .y(dy)
                    .setDuration(200)
                    .start();

            // The counter drops on every tap, and the alarm is cancelled when it reaches exactly
            // 0.
            numTapOnButton = numTapOnButton - 1;
            mTextViewNumberTaps.setText(String.valueOf(numTapOnButton));

            if (numTapOnButton == 0){
                cancelAlarmFunctions();
            }
        }
    }

    /**
     * Shifts the button by random translation offsets of 0–500 px on each axis, using two separate
     * 500 ms animators; onClick positions the button with animate().x()/y() instead.
     */
    private void movingButtonDeprecated(){
        //This method, is deprecated.
        double val = Math.random() * 500;
        float moveY = (float) val;
        Log.d(TAG, "onClick: moveY"+moveY);

        ObjectAnimator mObjectAnimatorY = ObjectAnimator.ofFloat(mButtonMoving,
                "translationY", moveY);

        mObjectAnimatorY.setDuration(500);
        mObjectAnimatorY.start();
        val = Math.random() * 500;
        float moveX = (float) val;
        Log.d(TAG, "onClick: moveX"+moveX);

        ObjectAnimator mObjectAnimatorX = ObjectAnimator.ofFloat(mButtonMoving,
                "translationX", moveX);

        mObjectAnimatorX.setDuration(500);
        mObjectAnimatorX.start();
    }

}
