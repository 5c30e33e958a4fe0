/*
 * Opens MethodsActivity for a ringing alarm and turns the alarm off by each method: maths,
 * shaking, a moving button, a pattern lock, retyped text and the random choice. open registers an
 * accelerometer before the activity is set up so the shake fragment finds a sensor, then stores
 * the alarm id the two assertion helpers use. A method counts as done when the activity is
 * finishing, MyServiceAlarmMusic has been stopped and the notification under that id is gone.
 * Before that point, all three are checked to be unchanged.
 */
package com.veldetra.sleepyalarm.Alarms;

import static com.veldetra.sleepyalarm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.andrognito.patternlockview.PatternLockView;
import com.google.android.material.textfield.TextInputLayout;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodCalculationMath;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodMoveButton;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodPatternLock;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodTextInput;
import com.veldetra.sleepyalarm.Activity.FragmentMethods.FragmentMethodVibration;
import com.veldetra.sleepyalarm.Activity.MethodsActivity;
import com.veldetra.sleepyalarm.Activity.Services.MyServiceAlarmMusic;
import com.veldetra.sleepyalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.List;

/** A ringing alarm is turned off with each method. */
@RunWith(RobolectricTestRunner.class)
public class TurnOffMethodsTest {

    /**
     * Taken from the intent; the notification is posted under this id, and assertTurnedOff and
     * assertStillRinging check for it.
     */
    private int idAlarm;
    /**
     * Shadow of the activity's sensor manager, kept so accelerometer events can be sent to the
     * shake fragment's listener.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        prepareDevice();
    }

    /** The ringing alarm's screen, with its sound started and its notification shown. */
    private MethodsActivity open(Intent methods) {
        ActivityController<MethodsActivity> controller = Robolectric.buildActivity(MethodsActivity.class, methods);
        // The phone's accelerometer, which the shake method listens to.
        sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before setup() runs the activity's lifecycle, so the sensor already exists when
        // the fragment looks for it.
        sensors.addSensor(accelerometer);
        MethodsActivity activity = controller.setup().get();
        idle();
        idAlarm = methods.getIntExtra("idAlarm", 0);
        assertNotNull(notifications().getNotification(idAlarm));
        // Consumes the music service start, so later started- and stopped-service queries see only
        // events that come after open.
        assertEquals(MyServiceAlarmMusic.class.getName(),
                shadowOf(context()).getNextStartedService().getComponent().getClassName());
        return activity;
    }

    private Fragment method(MethodsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_methods);
    }

    /** The sound is stopped, the notification cleared and the screen closed. */
    private void assertTurnedOff(MethodsActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(MyServiceAlarmMusic.class.getName(),
                shadowOf(context()).getNextStoppedService().getComponent().getClassName());
        assertNull(notifications().getNotification(idAlarm));
    }

    private void assertStillRinging(MethodsActivity activity) {
        assertFalse(activity.isFinishing());
        // No stop is recorded yet; getNextStoppedService returns null while its queue is empty.
        assertNull(shadowOf(context()).getNextStoppedService());
        assertNotNull(notifications().getNotification(idAlarm));
    }

    @Test
    public void mathsWrongAnswerStaysRightAnswerTurnsOff() {
        MethodsActivity activity = open(ring(0, 1));
        View view = method(activity).getView();
        // The sum reads as "a op b" with spaces, so "7 + 5" splits into [7, +, 5].
        String[] sum = text(view, R.id.tv_calculation_math).split(" ");
        int a = Integer.parseInt(sum[0]), b = Integer.parseInt(sum[2]);
        // Any operator other than + or − is taken as ×; for example "7 - 5" gives 2.
        int result = sum[1].equals("+") ? a + b : sum[1].equals("-") ? a - b : a * b;

        int[] buttons = {R.id.btn_option_one_math, R.id.btn_option_two_math, R.id.btn_option_three_math,
                R.id.btn_option_four_math, R.id.btn_option_five_math};
        Button right = null, wrong = null;
        for (int id : buttons) {
            Button button = view.findViewById(id);
            // right is the button whose number equals the answer, and wrong ends as the last
            // button that does not.
            if (Integer.parseInt(button.getText().toString()) == result) right = button;
            else wrong = button;
        }
        // A wrong answer must leave the alarm ringing.
        wrong.performClick();
        assertStillRinging(activity);

        right.performClick();
        assertTurnedOff(activity);
    }

    @Test
    public void shakingFillsTheBarAndTurnsOff() throws Exception {
        MethodsActivity activity = open(ring(1, 1));
        assertTrue(method(activity) instanceof FragmentMethodVibration);

        // Lying still, then shaken: each sample more than 100 ms after the last.
        float[] still = {0f, 0f, 9.8f}, shaken = {0f, 0f, 29.8f};
        // Up to 30 samples, stopping early once the activity finishes; alternating readings give a
        // 20 m/s² swing on z.
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(i % 2 == 0 ? still : shaken)
                    .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
            // After five samples the alarm is still ringing.
            if (i == 4) assertStillRinging(activity);
            Thread.sleep(120);
        }
        assertTurnedOff(activity);
    }

    @Test
    public void movingButtonCountsDownToZero() {
        MethodsActivity activity = open(ring(2, 1));
        View view = method(activity).getView();
        int taps = Integer.parseInt(text(view, R.id.tv_number_tap_button));
        // The starting count lies between 10 and 15.
        assertTrue(taps >= 10 && taps <= 15);

        // taps − 1 clicks leave the count at 1; for example 12 taps take 11 clicks to show "1".
        for (int i = 1; i < taps; i++) view.findViewById(R.id.btn_moving).performClick();
        assertEquals("1", text(view, R.id.tv_number_tap_button));
        assertStillRinging(activity);

        // The last click brings the count to zero and turns the alarm off.
        view.findViewById(R.id.btn_moving).performClick();
        assertTurnedOff(activity);
    }

    /** A finger goes down on the first dot, moves through the others and is lifted. */
    private static void draw(PatternLockView view, List<int[]> dots) {
        // Dots form an n × n grid of square cells, centred in the view when the view is not
        // square.
        int n = view.getDotCount();
        float cellW = view.getWidth() / (float) n, cellH = view.getHeight() / (float) n;
        // Cells fit the shorter side: a 600 × 800 view with 3 dots gets 200 px cells and a 100 px
        // top margin.
        float cell = Math.min(cellW, cellH);
        float left = (view.getWidth() - cell * n) / 2f, top = (view.getHeight() - cell * n) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.size(); i++) {
            // Each entry is [row, column], and the touch falls at the cell centre; [0, 1] with 200
            // px cells and no margin is (300, 100).
            float x = left + cell * (dots.get(i)[1] + 0.5f), y = top + cell * (dots.get(i)[0] + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events 20 ms apart with one down time form a single gesture; the first dot is
            // ACTION_DOWN and the rest are ACTION_MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
            if (i == dots.size() - 1) {
                // An ACTION_UP 10 ms after the last move ends the pattern on the last dot.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void patternThroughEveryDotCountsDownShortPatternDoesNot() {
        MethodsActivity activity = open(ring(3, 1));
        View view = method(activity).getView();
        assertTrue(method(activity) instanceof FragmentMethodPatternLock);
        PatternLockView pattern = view.findViewById(R.id.pattern_lock_view);
        // The view must be laid out, because draw() derives its touch points from the view's size.
        assertTrue(pattern.getWidth() > 0);
        // Five full patterns are needed.
        assertEquals("5", text(view, R.id.tv_num_times));

        // Two dots are not a full pattern, so the count stays at 5.
        draw(pattern, Arrays.asList(new int[]{0, 0}, new int[]{0, 1}));
        assertEquals("5", text(view, R.id.tv_num_times));
        assertStillRinging(activity);

        for (int times = 4; times >= 0; times--) {
            int n = pattern.getDotCount();
            List<int[]> all = new java.util.ArrayList<>();
            for (int r = 0; r < n; r++) {
                // A snake through every dot, with even rows left to right and odd rows right to
                // left, so each step goes to a neighbouring dot; with n = 3:
                // (0,0)(0,1)(0,2)(1,2)(1,1)(1,0)(2,0)(2,1)(2,2).
                for (int c = 0; c < n; c++) all.add(new int[]{r, r % 2 == 0 ? c : n - 1 - c});
            }
            draw(pattern, all);
            // Each full pattern lowers the count by one, from 4 down to 0.
            assertEquals(String.valueOf(times), text(view, R.id.tv_num_times));
            if (times > 0) assertStillRinging(activity);
        }
        assertTurnedOff(activity);
    }

    @Test
    public void retypedTextTurnsOffDifferentTextShowsError() {
        MethodsActivity activity = open(ring(4, 1));
        View view = method(activity).getView();
        String shown = text(view, R.id.tv_random_text);
        EditText input = view.findViewById(R.id.ti_method_random_text);
        TextInputLayout layout = view.findViewById(R.id.text_in_layout_method_random);

        // One extra character makes the typed text differ from the shown text.
        input.setText(shown + "x");
        view.findViewById(R.id.btn_turn_off_alarm_method_random_text).performClick();
        assertEquals(context().getString(R.string.error_write_equal_word), String.valueOf(layout.getError()));
        assertStillRinging(activity);

        // No button is pressed here: setting matching text alone must turn the alarm off.
        input.setText(shown);
        assertTurnedOff(activity);
    }

    @Test
    public void randomMethodPlacesOneOfTheFive() {
        MethodsActivity activity = open(ring(5, 1));
        Fragment placed = method(activity);
        // Method 5 places one of the five fragments; the test checks only that the placed one is
        // among them.
        assertTrue(placed instanceof FragmentMethodCalculationMath || placed instanceof FragmentMethodVibration
                || placed instanceof FragmentMethodMoveButton || placed instanceof FragmentMethodPatternLock
                || placed instanceof FragmentMethodTextInput);
    }
}
