/*
 * Shows a random string of styled characters and stops the alarm once the user types it exactly.
 * onCreateView reads the alarm id and importance from the arguments and builds the string through
 * setRandomText and generateRandomString. Those keep the plain text in textRandom and show a
 * coloured copy; onCreateView then starts the alarm music service with the same bundle. Both the
 * text watcher and the button compare the trimmed input with textRandom. On a match,
 * cancelAlarmFunctions stops the service and clears the notification before the host activity is
 * finished.
 */
package com.veldetra.sleepyalarm.Activity.FragmentMethods;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Random;

public class FragmentMethodTextInput extends Fragment implements  View.OnClickListener {
    private static final String TAG = "FragmentMethTextRandom";

    private View mViewMain;
    /* Random Text View */
    private TextView mTextViewRandomText;
    /* Random Text Input */
    private TextInputEditText mTextInputRandomText;
    /* Text Layout Input */
    private TextInputLayout mTextInputLayout;
    /* Random text save */
    private String textRandom;
    /* Begin Bundle Music Data */
    private Bundle bundle;
    /**
     * Read from the arguments; 0, which is also what Bundle.getInt gives for a missing key,
     * selects the longer 8 to 10 character string, and any other value selects 5 to 8.
     */
    private int importance;
    /**
     * Alarm id, used as the notification id to cancel once the text matches.
     */
    private int idNotification;
    /* End Bundle Music Data */
    /* intent to stop sound */
    private Intent intent;

    public FragmentMethodTextInput(){}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* change soft input mode to be able to see the edit text
        * in fragment */
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_method_text_input, container, false);

        mTextViewRandomText = mViewMain.findViewById(R.id.tv_random_text);
        mTextInputRandomText = mViewMain.findViewById(R.id.ti_method_random_text);
        mTextInputLayout = mViewMain.findViewById(R.id.text_in_layout_method_random);
        // Without arguments no string is generated and textRandom stays null, so no comparison can
        // ever match and the error shows on every edit and click.
        bundle = getArguments();

        /* get of text view and input random text */
        if (bundle != null){
            idNotification = bundle.getInt("idAlarm");
            importance = bundle.getInt("importance");
            /* build a random text with color configuration */
            setRandomText(importance);
            intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
            intent.putExtras(bundle);
            // Stops any running instance first so the service is started again with this
            // fragment's bundle as its extras.
            if (FragmentMethodVibration.isMyServiceRunning(MyServiceAlarmMusic.class, getActivity())){
                getActivity().stopService(intent);
                getActivity().startService(intent);
            }else {
                getActivity().startService(intent);
            }
        }

        mViewMain.findViewById(R.id.btn_turn_off_alarm_method_random_text).setOnClickListener(this);

        mTextInputRandomText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /* event that occurs when the text entered in the random text is compared */
                String textCompare = mTextInputRandomText.getText().toString().trim();

                // Checked after every edit, so the alarm ends as soon as the typed text matches;
                // the comparison is case-sensitive and only leading and trailing spaces are
                // trimmed.
                if (textCompare.equals(textRandom)){
                    /* comparison functions*/
                    cancelAlarmFunctions();
                    // The service is stopped and the notification cancelled before the activity is
                    // finished.
                    getActivity().finish();
                    mTextInputLayout.setErrorEnabled(false);
                    Log.d(TAG, "afterTextChanged: equals");
                }else {
                    mTextInputLayout.setErrorEnabled(true);
                    mTextInputLayout.setError(getResources().getString(R.string.error_write_equal_word));
                }
            }
        });

        return mViewMain;
    }

    /**
     * Picks the length by importance; e.g. importance 0 gives 8, 9 or 10 characters, since
     * getRandomValue includes both bounds.
     */
    private void setRandomText(int importance){
        if (importance == 0){
            /* this generate a random int between 8 and 10 */
            int randomValue = getRandomValue(8, 10);
            /* generating a random value */
            generateRandomString(randomValue);
        }else {
            /* this generate a random int between 5 and 8 */
            int randomValue = getRandomValue(5, 8);
            /* generating a random value */
            generateRandomString(randomValue);
        }
    }

    /**
     * Builds two outputs in one pass: generatedText holds the plain characters kept in textRandom
     * for comparison. Each character also becomes its own SpannableString with a random colour, a
     * random style and, about half the time, an underline, so no style spreads to its neighbours.
     */
    private void generateRandomString(int sizeText) {
        /* allowed characters */
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstwxyz0123456789".toCharArray();

        /* initialize string buffer and random */
        StringBuffer generatedText = new StringBuffer();
        Random random = new Random();

        /* String to show in Text View*/
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        for (int i=0; i<sizeText;i++)
        {
            // Generating a random character and append it to string buffer
            char c  = chars[random.nextInt(chars.length)];

            String smallString = String.valueOf(c);

            SpannableString spannableString = new SpannableString(smallString);

            spannableString.setSpan(new ForegroundColorSpan(colorRandom()), 0, smallString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(typeStyleText()), 0, smallString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Value 1 or 2, so roughly one character in two is underlined.
            int underlineInt = getRandomValue(1,2);

            if (underlineInt == 1){
                spannableString.setSpan(new UnderlineSpan(), 0, smallString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spannableStringBuilder.append(spannableString);

            generatedText.append(c);
        }
        mTextViewRandomText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // textRandom is set only after the whole loop, so it always holds the same characters as
        // the text shown.
        textRandom = generatedText.toString();

        Log.d(TAG, "generateRandomString: " + generatedText.toString());
    }

    /**
     * Maps a value from 1 to 6 to one of six colours for a single character.
     */
    private int colorRandom(){
        switch (getRandomValue(1, 6)){
            case 1://GREEN
                return Color.GREEN;
            case 2://BLUE
                return Color.BLUE;
            case 3://RED
                return Color.RED;
            case 4://BLACK
                return Color.BLACK;
            case 5://VIOLE
                return Color.MAGENTA;
            case 6://yellow
                return Color.YELLOW;
            default:
                return Color.GRAY;
        }
    }

    /**
     * Style for one character: italic, bold or bold italic, one for each of the values 1 to 3.
     */
    private int typeStyleText(){
        switch (getRandomValue(1,3)){
            case 1:
                return Typeface.ITALIC;
            case 2:
                return Typeface.BOLD;
            case 3:
                return Typeface.BOLD_ITALIC;
            default:
                return Typeface.NORMAL;
        }
    }


    /**
     * Math.random() is below 1, so the scaled value runs from minX up to just under maxY + 1 and
     * the cast truncates it; e.g. minX 5 and maxY 8 give 5 plus a value in [0, 4), so 5, 6, 7 or
     * 8.
     */
    private int getRandomValue(int minX, int maxY){
        /* this generate a random int between minX and maxY */
        return (int) (Math.random() * (maxY-minX + 1) + minX);
    }


    /**
     * Shared by the text watcher and the button. stopService identifies the service by its
     * component, so a new intent without extras is enough; the notification is cancelled with the
     * id read from the arguments.
     */
    private void cancelAlarmFunctions() {
        /* stop media player alarm sound */
        intent = new Intent(getActivity(), MyServiceAlarmMusic.class);
        getActivity().stopService(intent);
        /* hide the notification */
        NotificationManagerCompat.from(getActivity()).cancel(idNotification);
    }

    @Override
    public void onClick(View v) {
        // Same comparison as the text watcher, for a user who presses the button instead; a
        // mismatch shows the same error message.
        if (v.getId() == R.id.btn_turn_off_alarm_method_random_text){

            /* event that occurs when the text entered in the random text is compared */
            String textCompare = mTextInputRandomText.getText().toString().trim();

            if (textCompare.equals(textRandom)){
                /* comparison functions*/
                mTextInputLayout.setErrorEnabled(false);
                cancelAlarmFunctions();
                getActivity().finish();
                Log.d(TAG, "afterTextChanged: equals");
            }else {
                mTextInputLayout.setErrorEnabled(true);
                mTextInputLayout.setError(getResources().getString(R.string.error_write_equal_word));
            }

        }
    }
}
