/*
 * Presents a random arithmetic puzzle that must be solved to dismiss a ringing alarm. onCreateView
 * reads the alarm id and importance from the fragment arguments and calls
 * setMathematicalCalculation and getTypeOperation, which write the question text and store the
 * answer in resultOperation. setResultInButton then spreads that answer and four decoys across
 * five buttons, and the same arguments are passed to MyServiceAlarmMusic to start the alarm sound.
 * onClick compares a tapped button's number with resultOperation: a match stops the service,
 * cancels the notification and closes the activity, and a miss turns that button the error colour.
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

import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.button.MaterialButton;

public class FragmentMethodCalculationMath extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentMethodCalcuMath";
    private View mViewMain;
    private TextView mTextViewCalculationMath;
    private MaterialButton mButtonOptionOne, mButtonOptionTwo, mButtonOptionThree, mButtonOptionFour, mButtonOptionFive;
    /**
     * resultOperation holds the expected answer, set once in onCreateView and read on every button
     * tap; it stays 0 when the fragment has no arguments. idNotification is the "idAlarm"
     * argument, reused as the notification id to cancel.
     */
    private int resultOperation, numberUp, numberDown, importance,idNotification;
    private Intent intent;
    private Bundle mBundle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_method_calculation_math, container, false);

        mTextViewCalculationMath = mViewMain.findViewById(R.id.tv_calculation_math);
        mButtonOptionOne = mViewMain.findViewById(R.id.btn_option_one_math);
        mButtonOptionTwo = mViewMain.findViewById(R.id.btn_option_two_math);
        mButtonOptionThree = mViewMain.findViewById(R.id.btn_option_three_math);
        mButtonOptionFour = mViewMain.findViewById(R.id.btn_option_four_math);
        mButtonOptionFive = mViewMain.findViewById(R.id.btn_option_five_math);

        mBundle = this.getArguments();

        // Without arguments no puzzle is generated and no sound service is started, so the buttons
        // keep their layout text.
        if (mBundle != null) {
            idNotification = mBundle.getInt("idAlarm");
            importance = mBundle.getInt("importance");
            // setMathematicalCalculation must run before setResultInButton because it is what
            // assigns resultOperation.
            setMathematicalCalculation(importance);
            setResultInButton(resultOperation);

            intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
            intent.putExtras(mBundle);

            // A running service is stopped and started again so that it receives this alarm's
            // extras; otherwise it is simply started.
            if (FragmentMethodVibration.isMyServiceRunning(MyServiceAlarmMusic.class, getActivity())){
                getActivity().stopService(intent);
                getActivity().startService(intent);
            }else{
                getActivity().startService(intent);
            }
        }

        mButtonOptionOne.setOnClickListener(this);
        mButtonOptionTwo.setOnClickListener(this);
        mButtonOptionThree.setOnClickListener(this);
        mButtonOptionFour.setOnClickListener(this);
        mButtonOptionFive.setOnClickListener(this);

        return mViewMain;
    }

    /**
     * Importance 0 draws both operands from 50–150 and any other value draws them from 10–50; the
     * operator and the result come from getTypeOperation.
     */
    private void setMathematicalCalculation(int importance){
        if (importance == 0){
            numberUp = getRandomValue(50,150);
            numberDown = getRandomValue(50,150);
        }else{
            numberUp = getRandomValue(10,50);
            numberDown = getRandomValue(10,50);
        }

        resultOperation = getTypeOperation(numberUp,numberDown);
        Log.d(TAG, "setMathematicalCalculation: "+numberUp+"--"+numberDown);
    }

    private int getTypeOperation(int numUp, int numDown){
        // getRandomValue(1,3) gives 1, 2 or 3 with equal chance.
        int type = getRandomValue(1,3); // add, subtraction, multiplication

        int mResult = 0;

        Log.d(TAG, "getTypeOperation: "+type);

        switch (type){
            case 1:
                mTextViewCalculationMath.setText(buildOperationInText(numUp,numDown,"+"));
                mResult = numUp + numDown;
                break;
            case 2:
                mTextViewCalculationMath.setText(buildOperationInText(numUp,numDown,"-"));
                // Subtraction can go negative, e.g. 20 - 45 gives -25, which the buttons show and
                // onClick parses as is.
                mResult = numUp - numDown;
                break;
            case 3:
                // Multiplication is used only when both operands are at most 10. Given the ranges
                // in setMathematicalCalculation, that happens only when both are exactly 10 at
                // non-zero importance, giving 100. Any other pair falls back to addition, e.g. 23
                // and 41 show "23 + 41" with result 64.
                if (numDown <= 10 && numUp <= 10){
                    mTextViewCalculationMath.setText(buildOperationInText(numUp,numDown,"X"));
                    mResult = numUp * numDown;
                }else{
                    mTextViewCalculationMath.setText(buildOperationInText(numUp,numDown,"+"));
                    mResult = numUp + numDown;
                }
                break;
            default:
                mResult = numUp + numDown;
                break;
        }

        return mResult;
    }

    /**
     * Produces text such as "12 + 30", with one space on each side of the operator symbol.
     */
    private String buildOperationInText(int numUp, int numDown, String operation){
        return numUp + " " + operation + " "+ numDown;
    }

    /**
     * correctButton (1–5) picks which button holds the exact result. The rest get decoys: result
     * + correctButton, result + 1–10, or a random 1–100. E.g. result 80 with correctButton 3 puts
     * 80 on button three, 83 on button two and 81–90 on button four.
     */
    private void setResultInButton(int result){
        int correctButton = getRandomValue(1,5);

        switch (correctButton){
            case 1:
                mButtonOptionOne.setText(String.valueOf(result));
                mButtonOptionTwo.setText(String.valueOf(correctButton+result));
                mButtonOptionThree.setText(String.valueOf(getRandomValue(1, 100)));
                mButtonOptionFour.setText(String.valueOf(result + getRandomValue(1,10)));
                mButtonOptionFive.setText(String.valueOf(getRandomValue(1, 100)));
                break;
            case 2:
                mButtonOptionOne.setText(String.valueOf(correctButton+result));
                mButtonOptionTwo.setText(String.valueOf(result));
                mButtonOptionThree.setText(String.valueOf(getRandomValue(1, 100)));
                mButtonOptionFour.setText(String.valueOf(result + getRandomValue(1,10)));
                mButtonOptionFive.setText(String.valueOf(getRandomValue(1, 100)));
                break;
            case 3:
                mButtonOptionOne.setText(String.valueOf(getRandomValue(1, 100)));
                mButtonOptionTwo.setText(String.valueOf(correctButton+result));
                mButtonOptionThree.setText(String.valueOf(result));
                mButtonOptionFour.setText(String.valueOf(result + getRandomValue(1,10)));
                mButtonOptionFive.setText(String.valueOf(getRandomValue(1, 100)));
                break;
            case 4:
                mButtonOptionOne.setText(String.valueOf(result + getRandomValue(1,10)));
                mButtonOptionTwo.setText(String.valueOf(getRandomValue(1, 100)));
                mButtonOptionThree.setText(String.valueOf(getRandomValue(1, 100)));
                mButtonOptionFour.setText(String.valueOf(result));
                // In this branch the result + correctButton decoy goes on button five, e.g. result
                // 80 gives 84 there.
                mButtonOptionFive.setText(String.valueOf(result + correctButton));
                break;
            case 5:
                mButtonOptionOne.setText(String.valueOf(getRandomValue(1, 100)));
                mButtonOptionTwo.setText(String.valueOf(getRandomValue(1, 100)));
                mButtonOptionThree.setText(String.valueOf(correctButton+result));
                mButtonOptionFour.setText(String.valueOf(result + getRandomValue(1,10)));
                mButtonOptionFive.setText(String.valueOf(result));
                break;
            default:
                Log.d(TAG, "setResultInButton: not is in range");
        }
    }

    /**
     * Math.random() is in [0,1); scaling it by val2 - val + 1, adding val and truncating gives an
     * integer from val to val2 inclusive, e.g. 1 and 3 yields 1, 2 or 3.
     */
    private int getRandomValue(int val, int val2){
        return (int) (val + (Math.random() * (val2 - val + 1)));
    }

    /**
     * A fresh Intent naming only the component is enough, because stopService matches the service
     * by component and not by extras. The alarm's notification is then removed using the id read
     * from the arguments.
     */
    private void cancelAlarmFunctions(){
        intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
        getActivity().stopService(intent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getActivity());
        notificationManager.cancel(idNotification);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_option_one_math:
                // The button text is parsed back to an int, so it must hold only an optional minus
                // sign and digits, as setResultInButton writes it. A correct answer ends the alarm
                // and closes the hosting activity.
                if (Integer.parseInt(mButtonOptionOne.getText().toString()) == resultOperation){
                    cancelAlarmFunctions();
                    getActivity().finish();
                }else {
                    // A wrong button only changes colour; it stays clickable and the puzzle is not
                    // regenerated.
                    mButtonOptionOne.setBackgroundColor(getResources().getColor(R.color.colorOnError));
                }
                break;
            case R.id.btn_option_two_math:
                if (Integer.parseInt(mButtonOptionTwo.getText().toString()) == resultOperation){
                    cancelAlarmFunctions();
                    getActivity().finish();
                }else {
                    mButtonOptionTwo.setBackgroundColor(getResources().getColor(R.color.colorOnError));
                }
                break;
            case R.id.btn_option_three_math:
                if (Integer.parseInt(mButtonOptionThree.getText().toString()) == resultOperation){
                    cancelAlarmFunctions();
                    getActivity().finish();
                }else {
                    mButtonOptionThree.setBackgroundColor(getResources().getColor(R.color.colorOnError));
                }
                break;
            case R.id.btn_option_four_math:
                if (Integer.parseInt(mButtonOptionFour.getText().toString()) == resultOperation){
                    cancelAlarmFunctions();
                    getActivity().finish();
                }else {
                    mButtonOptionFour.setBackgroundColor(getResources().getColor(R.color.colorOnError));
                }
                break;
            case R.id.btn_option_five_math:
                if (Integer.parseInt(mButtonOptionFive.getText().toString()) == resultOperation){
                    cancelAlarmFunctions();
                    getActivity().finish();
                }else {
                    mButtonOptionFive.setBackgroundColor(getResources().getColor(R.color.colorOnError));
                }
                break;
        }
    }
}
