/*
 * Dismisses an alarm after the user draws a number of patterns that each cover every dot of a
 * PatternLockView grid. onCreateView sets the required count (5 by default, 8–10 at importance 0),
 * passes the arguments to MyServiceAlarmMusic and registers itself as the view's listener. Each
 * finished pattern reaches onComplete, which checks coverage, marks the pattern correct or wrong
 * and lowers the count. At zero or below it stops the service, cancels the notification and
 * finishes the activity, and crossFadeOut then resets the grid for the next attempt.
 */
package com.veldetra.sleepyalarm.Activity.FragmentMethods;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.R;

import java.util.List;

public class FragmentMethodPatternLock extends Fragment implements PatternLockViewListener {
    private static final String TAG = "FragmentMethodPattern";

    private PatternLockView mPatternLockView;
    private TextView mTextViewNumberTimes;

    private Bundle bundle;

    private View mViewMain;
    private int idNotification, importance;
    private int shortAnimationDuration;
    private int numTimes;
    private Intent intent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_method_pattern_lock, container, false);

        mTextViewNumberTimes = mViewMain.findViewById(R.id.tv_num_times);
        mPatternLockView = mViewMain.findViewById(R.id.pattern_lock_view);
        numTimes = 5;

        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        bundle = getArguments();

        if (bundle != null) {
            idNotification = bundle.getInt("idAlarm");
            importance = bundle.getInt("importance");

            // Only importance 0 raises the count; any other value keeps 5 attempts.
            if (importance == 0){
                numTimes = getRandomValue(8, 10);
            }

            mTextViewNumberTimes.setText(String.valueOf(numTimes));

            intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
            intent.putExtras(bundle);

            if (FragmentMethodVibration.isMyServiceRunning(MyServiceAlarmMusic.class, getActivity())){
                getActivity().stopService(intent);
                getActivity().startService(intent);
            }else{
                getActivity().startService(intent);
            }
        }

        mPatternLockView.addPatternLockListener(this);

        return mViewMain;
    }

    /**
     * Importance 0 keeps a 3 × 3 grid, and other values pick 2 × 2 or 3 × 3 at random each round.
     * It runs only from crossFadeOut, so the first grid keeps the size set in the layout.
     */
    private void setImportancePattern(int importance){
        if (importance == 0){
            if (getRandomValue(1,2) == 1 ){
                mPatternLockView.setDotCount(3);
            }else{
                mPatternLockView.setDotCount(3);
            }
            mPatternLockView.setDotCount(3);
        }else{
            if (getRandomValue(1,2) == 1 ){
                mPatternLockView.setDotCount(2);
            }else{
                mPatternLockView.setDotCount(3);
            }
        }
    }

    private int getRandomValue(int value, int value2){
        return (int) (value + (Math.random() * (value2 - value + 1)));
    }

    /**
     * Clears the drawn pattern, hides the view, applies the next grid size and fades back in over
     * the system short animation time, so each attempt starts from an empty grid.
     */
    private void crossFadeOut() {
        mPatternLockView.clearPattern();

        mPatternLockView.setAlpha(0f);
        mPatternLockView.setVisibility(View.INVISIBLE);

        setImportancePattern(importance);

        mPatternLockView.animate()
                .alpha(1f)
                .setDuration(shortAnimationDuration)
                .setListener(null);

        mPatternLockView.setVisibility(View.VISIBLE);
    }

    private void cancelAlarmFunctions(){
        intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
        getActivity().stopService(intent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getActivity());
        notificationManager.cancel(idNotification);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {

    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        int patternSize = mPatternLockView.getDotCount();

        // The dot count squared is the number of dots in the grid, and the pattern string is
        // compared with it, one character per connected dot; a 3 × 3 grid needs a length of 9 and
        // a 2 × 2 grid a length of 4.
        String patternString = PatternLockUtils.patternToString(mPatternLockView,pattern);
        Log.d(TAG, "onComplete: "+ patternString);
        Log.d(TAG, "onComplete: NumDots->"+patternSize);

        // The pattern counts only when every dot of the grid has been used
        if (patternSize * patternSize == patternString.length()){
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            numTimes = numTimes - 1;
            mTextViewNumberTimes.setText(String.valueOf(numTimes));
            if (numTimes <= 0){
                cancelAlarmFunctions();
                getActivity().finish();
                Log.d(TAG, "onComplete: finish");
            }

        }else{
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        }
        // Runs after every attempt, right or wrong, so the grid is cleared and possibly resized.
        crossFadeOut();
    }

    @Override
    public void onCleared() {

    }
}
