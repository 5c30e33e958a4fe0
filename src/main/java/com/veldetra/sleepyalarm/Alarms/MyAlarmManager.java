/*
 * Turns one alarm or goal record, given as a Bundle or as ContentValues, into AlarmManager alarms
 * that broadcast to MyAlarmReceiver, and can cancel them again. The Bundle and ContentValues
 * constructors parse the "H:M" hour and the '-'-joined repeat text into hourAlarm, minuteAlarm and
 * an eight-slot flag list, and fix the extras Bundle that every scheduled intent carries. A
 * scheduling method then walks the flags. For each chosen weekday it gets the next time from
 * getRepeatCalendar and a request code from getIdForPendingIntent, and hands both to a
 * single-alarm or weekly helper. The Compact variants give each weekday one exact alarm, the
 * others a weekly setRepeating alarm. cancelAlarm rebuilds the same eight request codes and
 * cancels them.
 */
package com.veldetra.sleepyalarm.Alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;

import com.veldetra.sleepyalarm.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MyAlarmManager {

    private static final String TAG = "MyAlarmManager";

    /**
     * Set by the (Context, int) constructor, by each scheduling method, or by setAlarmManager;
     * cancelAlarm does nothing while it is null.
     */
    private AlarmManager alarmManager;

    private Context context;
    /**
     * Base of the alarm request codes; when it is 0, getIdForPendingIntent uses idGoal instead.
     */
    int idAlarm;
    /**
     * Base of the goal request codes, and the raw request code used by setAlarmTest.
     */
    int idGoal;
    /**
     * Days from today to the goal's finish alarm; 0 means no finish alarm is scheduled.
     */
    int daysGoal;
    /**
     * Every getBroadcast result in this class is stored here, so it holds the PendingIntent from
     * the latest schedule or cancel call.
     */
    private PendingIntent pendingIntent;
    /**
     * Extras for every scheduled intent. The Bundle constructors keep the caller's Bundle itself,
     * so the goal methods' put of key_finish_goal lands in the caller's Bundle too.
     */
    Bundle bundleAlarm;
    ContentValues contentValues;
    /**
     * Taken from the part before ':' of the hour text, so "7:05" gives 7 here and 5 in
     * minuteAlarm.
     */
    int hourAlarm;
    int minuteAlarm;
    /**
     * Eight flags from setArrayDaysRepeats: index 0 means no repeat and indices 1 to 7 mean Monday
     * to Sunday, which differs from Calendar's numbering (Calendar.MONDAY is 2, SUNDAY is 1).
     */
    private ArrayList<Boolean> arrayDaysRepeats;
    /**
     * Raw '-'-joined repeat text that setRepeatsDays parses into arrayDaysRepeats.
     */
    String repeatsDays;



    /**
     * Leaves context and arrayDaysRepeats null, so every scheduling method would fail on this
     * instance until they are set; cancelAlarm does nothing, as alarmManager is null.
     */
    public MyAlarmManager(){

    }

    /**
     * Sets alarmManager at once but no bundle, hour or day flags, so this instance suits
     * cancelAlarm; the setSleepyAlarm methods would throw on the null arrayDaysRepeats.
     */
    public MyAlarmManager(Context context, int idAlarm){
        this.context = context;
        this.idAlarm = idAlarm;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    }

    /**
     * Reads "hour" as "H:M" and "repeats" from the bundle; text without a colon throws
     * ArrayIndexOutOfBoundsException, non-digits throw NumberFormatException, and a missing key
     * gives null and a NullPointerException.
     */
    public MyAlarmManager(Context context, int idAlarm, Bundle bundle){
        this.context = context;
        this.idAlarm = idAlarm;

        this.bundleAlarm = bundle;

        this.hourAlarm = Integer.parseInt(bundle.getString("hour").split(":")[0]);
        this.minuteAlarm = Integer.parseInt(bundle.getString("hour").split(":")[1]);
        this.repeatsDays = bundle.getString("repeats");

        // The list must hold its eight slots before setRepeatsDays runs, as List.set on an empty
        // list throws IndexOutOfBoundsException; the other constructors keep the same order.
        setArrayDaysRepeats(new ArrayList<Boolean>());
        setRepeatsDays(repeatsDays);
    }

    /**
     * Parses like the Bundle constructor, but the extras Bundle is new and is filled from the
     * row's columns by transformValuesToBundle.
     */
    public MyAlarmManager(Context context, int idAlarm, ContentValues contentValues){
        this.context = context;
        this.idAlarm = idAlarm;
        this.contentValues = contentValues;

        this.bundleAlarm = new Bundle();
        this.hourAlarm = Integer.parseInt(contentValues.getAsString("hour").split(":")[0]);
        this.minuteAlarm = Integer.parseInt(contentValues.getAsString("hour").split(":")[1]);
        this.repeatsDays = contentValues.getAsString("repeats");

        setArrayDaysRepeats(new ArrayList<Boolean>());
        setRepeatsDays(repeatsDays);

        // Runs last because it writes into the Bundle created above and reads idAlarm, which must
        // already be set.
        transformValuesToBundle(contentValues);
    }

    /**
     * Leaves idAlarm at 0, so all request codes come from the goal family (idGoal*20+10..17).
     */
    public MyAlarmManager(Context context, int idGoal, int daysGoal, Bundle bundleGoal){
        this.context = context;
        this.idGoal = idGoal;
        this.daysGoal = daysGoal;

        this.bundleAlarm = bundleGoal;

        this.hourAlarm = Integer.parseInt(bundleAlarm.getString("hour").split(":")[0]);
        this.minuteAlarm = Integer.parseInt(bundleAlarm.getString("hour").split(":")[1]);
        this.repeatsDays = bundleAlarm.getString("repeats");

        setArrayDaysRepeats(new ArrayList<Boolean>());
        setRepeatsDays(repeatsDays);
    }

    /**
     * Goal form of the ContentValues constructor; idAlarm stays 0 here as well, so all request
     * codes come from idGoal.
     */
    public MyAlarmManager(Context context, int idGoal, int daysGoal, ContentValues contentValues){
        this.context = context;
        this.idGoal = idGoal;
        this.daysGoal = daysGoal;
        this.contentValues = contentValues;

        this.bundleAlarm = new Bundle();
        this.hourAlarm = Integer.parseInt(contentValues.getAsString("hour").split(":")[0]);
        this.minuteAlarm = Integer.parseInt(contentValues.getAsString("hour").split(":")[1]);
        this.repeatsDays = contentValues.getAsString("repeats");

        setArrayDaysRepeats(new ArrayList<Boolean>());
        setRepeatsDays(repeatsDays);

        transformValuesFromGoalToBundle(contentValues);
    }
    /**
     * Schedules one broadcast 60 000 ms after now on the elapsed-realtime clock, which counts from
     * boot and, as a non-wakeup type, does not wake a sleeping device. The request code is idGoal
     * as it stands, outside the idGoal*20 scheme, and FLAG_CANCEL_CURRENT drops any earlier
     * PendingIntent with that code before making a new one.
     */
    public void setAlarmTest(){
        try{
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(this.context, MyAlarmReceiver.class);
            intent.putExtras(bundleAlarm);

            this.pendingIntent = PendingIntent.getBroadcast(this.context, this.idGoal,intent,PendingIntent.FLAG_CANCEL_CURRENT);
            // setExactAndAllowWhileIdle exists from API 23 and may fire while the device idles;
            // older releases fall back to setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                        (SystemClock.elapsedRealtime() + 60000),pendingIntent);
                Log.d(TAG, "setAlarmAllowWhileIdle: ");
            } else this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                            (SystemClock.elapsedRealtime() + 60000),pendingIntent);
        }catch (ClassCastException e){

        }
    }
    /**
     * Schedules the alarm once at its next hour:minute when slot 0 is set, otherwise one exact
     * alarm per chosen weekday at that day's next occurrence, which fires once and does not recur.
     * If the repeat text named neither the none text nor any weekday, every flag is false and
     * nothing is scheduled.
     */
    public void setSleepyAlarmCompact() {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendarActually = Calendar.getInstance();
        calendarActually.setTimeInMillis(System.currentTimeMillis());
        calendarActually.set(Calendar.SECOND, 00);
        calendarActually.set(Calendar.MILLISECOND, 00);
        Intent intent = new Intent(this.context, MyAlarmReceiver.class);

        // One intent, and so one set of extras, serves every weekday; only the request code tells
        // the weekday alarms apart.
        intent.putExtras(bundleAlarm);

        if(arrayDaysRepeats.get(0)){
            Calendar calendarAlarmToday = Calendar.getInstance();
            calendarActually.setTimeInMillis(System.currentTimeMillis());
            calendarAlarmToday.set(Calendar.HOUR_OF_DAY, this.hourAlarm);
            calendarAlarmToday.set(Calendar.MINUTE, this.minuteAlarm);
            calendarAlarmToday.set(Calendar.SECOND,00);
            calendarActually.set(Calendar.MILLISECOND,00);

            // Position 0 is the one-shot slot, code idAlarm*20.
            int idForPendingIntent = getIdForPendingIntent(idAlarm,0,0);
            Log.d(TAG, "setSleepyAlarm: " + calendarAlarmToday.getTime().toString());
            // An alarm time at or before the current minute moves to tomorrow: at 08:15, an alarm
            // for 07:30 or 08:15 is set for tomorrow, while one for 08:16 is set for today. Only
            // hour and minute are compared, so seconds left on either calendar don't change the
            // day.
            if ((calendarAlarmToday.get(Calendar.HOUR_OF_DAY) < calendarActually.get(Calendar.HOUR_OF_DAY)) ||
                    ((calendarAlarmToday.get(Calendar.HOUR_OF_DAY) == calendarActually.get(Calendar.HOUR_OF_DAY)) &&
                            (calendarAlarmToday.get(Calendar.MINUTE) <= calendarActually.get(Calendar.MINUTE)))) {

                calendarAlarmToday.add(Calendar.DATE,1);

                Log.d(TAG, "setSleepyAlarm: ChangeAlarm->"+calendarAlarmToday.getTime().toString());
            }
            // With flag 0, an existing PendingIntent for the same code and an equivalent intent is
            // returned as it is, extras included, instead of a new one.
            pendingIntent = PendingIntent.getBroadcast(this.context,idForPendingIntent,intent,0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // The same broadcast PendingIntent is passed both as the show intent and as the
                // operation of the alarm clock.
                AlarmManagerCompat.setAlarmClock(this.alarmManager,
                        calendarAlarmToday.getTimeInMillis(),
                        pendingIntent,
                        pendingIntent);
                Log.d(TAG, "setSleepyAlarm: alarm clock");
            }
            else
                this.alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        calendarAlarmToday.getTimeInMillis(),pendingIntent);
            //nested if to activate a repeating alarm
        }else{

            // Each chosen day gets its own position 1 to 7 and its own next occurrence; with
            // idAlarm 3, Monday and Friday get codes 61 and 65.
            if(arrayDaysRepeats.get(1)){
                setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.MONDAY),
                        getIdForPendingIntent(idAlarm,0,1),intent);
            }
            if(arrayDaysRepeats.get(2)){
                setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.TUESDAY),
                        getIdForPendingIntent(idAlarm,0,2),intent);
            }
            if(arrayDaysRepeats.get(3)){
                setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.WEDNESDAY),
                        getIdForPendingIntent(idAlarm,0,3),intent);
            }
            if(arrayDaysRepeats.get(4)){
                setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.THURSDAY),
                        getIdForPendingIntent(idAlarm,0,4),intent);
            }
            if(arrayDaysRepeats.get(5)){
                setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.FRIDAY),
                        getIdForPendingIntent(idAlarm,0,5),intent);
            }
            if(arrayDaysRepeats.get(6)){
                setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SATURDAY),
                        getIdForPendingIntent(idAlarm,0,6),intent);
            }
            if(arrayDaysRepeats.get(7)){
                setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SUNDAY),
                        getIdForPendingIntent(idAlarm,0,7),intent);
            }
        }


    }

    /**
     * Goal form of setSleepyAlarmCompact. Slot 0 is not checked, so only weekday flags schedule
     * day alarms, and when daysGoal is not 0 a separate finish alarm carrying key_finish_goal = 1
     * is added. idAlarm is passed as 0, so all codes come from the idGoal family.
     */
    public void setSleepyAlarmGoalCompact() {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendarActually = Calendar.getInstance();
        calendarActually.setTimeInMillis(System.currentTimeMillis());
        calendarActually.set(Calendar.SECOND, 00);
        calendarActually.set(Calendar.MILLISECOND, 00);
        Intent intent = new Intent(this.context, MyAlarmReceiver.class);

        intent.putExtras(this.bundleAlarm);

        Log.d(TAG, "setSleepyAlarm: calendarActually->" + calendarActually.getTime().toString());


        if(this.daysGoal != 0){

            Calendar calendarGoal = Calendar.getInstance();
            calendarGoal.setTimeInMillis(System.currentTimeMillis());
            calendarGoal.set(Calendar.HOUR_OF_DAY,this.hourAlarm);
            // The finish alarm is one minute before the alarm time; the default lenient Calendar
            // turns minute -1 into 59 of the hour before, so 07:00 becomes 06:59.
            calendarGoal.set(Calendar.MINUTE,this.minuteAlarm-1);
            calendarGoal.set(Calendar.SECOND,00);
            calendarGoal.set(Calendar.MILLISECOND,00);

            // Counted from today whatever the current time: at Monday 10:00, with alarm 07:00 and
            // daysGoal 3, the finish alarm is Thursday 06:59.
            calendarGoal.add(Calendar.DAY_OF_MONTH,this.daysGoal);

            Log.d(TAG, "setSleepyAlarmGoal: DaysGoal->"+this.daysGoal);
            Log.d(TAG, "setSleepyAlarmGoal: CalendarFinishGoal->"+calendarGoal.getTime().toString());

            // Position 0 gives request code idGoal*20+10, which is separate from the weekday codes
            // idGoal*20+11..17.
            int idForPendingIntent = getIdForPendingIntent(0,idGoal,0);

            // A separate intent for the finish alarm; intent was filled at the top of the method,
            // before key_finish_goal becomes 1 below.
            Intent intentGoal = new Intent(this.context, MyAlarmReceiver.class);

            // The flag stays 1 in bundleAlarm afterwards, so a later scheduling call on this
            // instance carries 1 in every intent it builds.
            this.bundleAlarm.putInt("key_finish_goal",1);
            intentGoal.putExtras(this.bundleAlarm);

            this.pendingIntent = PendingIntent.getBroadcast(this.context,idForPendingIntent,intentGoal,0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlarmManagerCompat.setAlarmClock(this.alarmManager, calendarGoal.getTimeInMillis(),
                        pendingIntent, pendingIntent);
            } else {
                this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarGoal.getTimeInMillis(), pendingIntent);
            }
        }

        //nested if to activate a repeating alarm
        if(arrayDaysRepeats.get(1)){
            // Weekday alarms are scheduled whether or not a finish alarm was, each at its next
            // occurrence from getRepeatCalendar.
            setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.MONDAY),
                    getIdForPendingIntent(0,idGoal,1),intent);
        }
        if(arrayDaysRepeats.get(2)){
            setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.TUESDAY),
                    getIdForPendingIntent(0,idGoal,2),intent);
        }
        if(arrayDaysRepeats.get(3)){
            setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.WEDNESDAY),
                    getIdForPendingIntent(0,idGoal,3),intent);
        }
        if(arrayDaysRepeats.get(4)){
            setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.THURSDAY),
                    getIdForPendingIntent(0,idGoal,4),intent);
        }
        if(arrayDaysRepeats.get(5)){
            setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.FRIDAY),
                    getIdForPendingIntent(0,idGoal,5),intent);
        }
        if(arrayDaysRepeats.get(6)){
            setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SATURDAY),
                    getIdForPendingIntent(0,idGoal,6),intent);
        }
        if(arrayDaysRepeats.get(7)){
            setAlarmRepeatCompact(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SUNDAY),
                    getIdForPendingIntent(0,idGoal,7),intent);
        }
    }

    /**
     * Same plan as setSleepyAlarmGoalCompact, but the finish alarm uses setExactAndAllowWhileIdle
     * instead of an alarm clock, and each chosen weekday gets a weekly repeating alarm through
     * setAlarmRepeat.
     */
    public void setSleepyAlarmGoal() {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendarActually = Calendar.getInstance();
        calendarActually.setTimeInMillis(System.currentTimeMillis());
        calendarActually.set(Calendar.SECOND, 00);
        calendarActually.set(Calendar.MILLISECOND, 00);
        Intent intent = new Intent(this.context, MyAlarmReceiver.class);

        intent.putExtras(this.bundleAlarm);

        Log.d(TAG, "setSleepyAlarm: calendarActually->" + calendarActually.getTime().toString());


        // With daysGoal 0, neither the finish alarm nor the change to key_finish_goal happens.
        if(this.daysGoal != 0){

            Calendar calendarGoal = Calendar.getInstance();
            calendarGoal.setTimeInMillis(System.currentTimeMillis());
            calendarGoal.set(Calendar.HOUR_OF_DAY,this.hourAlarm);
            calendarGoal.set(Calendar.MINUTE,this.minuteAlarm-1);
            calendarGoal.set(Calendar.SECOND,00);
            calendarGoal.set(Calendar.MILLISECOND,00);

            calendarGoal.add(Calendar.DAY_OF_MONTH,this.daysGoal);

            Log.d(TAG, "setSleepyAlarmGoal: DaysGoal->"+this.daysGoal);
            Log.d(TAG, "setSleepyAlarmGoal: CalendarFinishGoal->"+calendarGoal.getTime().toString());

            int idForPendingIntent = getIdForPendingIntent(0,idGoal,0);

            Intent intentGoal = new Intent(this.context, MyAlarmReceiver.class);

            this.bundleAlarm.putInt("key_finish_goal",1);
            intentGoal.putExtras(this.bundleAlarm);

            this.pendingIntent = PendingIntent.getBroadcast(this.context,idForPendingIntent,intentGoal,0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Exact and allowed while idle, but set without the alarm-clock form that
                // setSleepyAlarmGoalCompact uses.
                this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarGoal.getTimeInMillis(), pendingIntent);
            } else {
                this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarGoal.getTimeInMillis(), pendingIntent);
            }
        }

        //nested if to activate a repeating alarm
        if(arrayDaysRepeats.get(1)){
            setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.MONDAY),
                    getIdForPendingIntent(0,idGoal,1),intent);
        }
        if(arrayDaysRepeats.get(2)){
            setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.TUESDAY),
                    getIdForPendingIntent(0,idGoal,2),intent);
        }
        if(arrayDaysRepeats.get(3)){
            setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.WEDNESDAY),
                    getIdForPendingIntent(0,idGoal,3),intent);
        }
        if(arrayDaysRepeats.get(4)){
            setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.THURSDAY),
                    getIdForPendingIntent(0,idGoal,4),intent);
        }
        if(arrayDaysRepeats.get(5)){
            setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.FRIDAY),
                    getIdForPendingIntent(0,idGoal,5),intent);
        }
        if(arrayDaysRepeats.get(6)){
            setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SATURDAY),
                    getIdForPendingIntent(0,idGoal,6),intent);
        }
        if(arrayDaysRepeats.get(7)){
            setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SUNDAY),
                    getIdForPendingIntent(0,idGoal,7),intent);
        }
    }

    /**
     * The one-shot case matches setSleepyAlarmCompact step for step, while each chosen weekday
     * gets a weekly repeating alarm instead of a single one.
     */
    public void setSleepyAlarm() {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendarActually = Calendar.getInstance();
        calendarActually.setTimeInMillis(System.currentTimeMillis());
        calendarActually.set(Calendar.SECOND, 00);
        calendarActually.set(Calendar.MILLISECOND, 00);
        Intent intent = new Intent(this.context, MyAlarmReceiver.class);

        intent.putExtras(bundleAlarm);

        Log.d(TAG, "setSleepyAlarm: calendarActually->" + calendarActually.getTime().toString());

        if(arrayDaysRepeats.get(0)){
            Calendar calendarAlarmToday = Calendar.getInstance();
            calendarActually.setTimeInMillis(System.currentTimeMillis());
            calendarAlarmToday.set(Calendar.HOUR_OF_DAY, this.hourAlarm);
            calendarAlarmToday.set(Calendar.MINUTE, this.minuteAlarm);
            calendarAlarmToday.set(Calendar.SECOND,00);
            calendarActually.set(Calendar.MILLISECOND,00);

            int idForPendingIntent = getIdForPendingIntent(idAlarm,0,0);
            Log.d(TAG, "setSleepyAlarm: " + calendarAlarmToday.getTime().toString());
            if ((calendarAlarmToday.get(Calendar.HOUR_OF_DAY) < calendarActually.get(Calendar.HOUR_OF_DAY)) ||
                    ((calendarAlarmToday.get(Calendar.HOUR_OF_DAY) == calendarActually.get(Calendar.HOUR_OF_DAY)) &&
                    (calendarAlarmToday.get(Calendar.MINUTE) <= calendarActually.get(Calendar.MINUTE)))) {

                calendarAlarmToday.add(Calendar.DATE,1);

                Log.d(TAG, "setSleepyAlarm: ChangeAlarm->"+calendarAlarmToday.getTime().toString());
            }
            pendingIntent = PendingIntent.getBroadcast(this.context,idForPendingIntent,intent,0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                AlarmManagerCompat.setAlarmClock(this.alarmManager,
                        calendarAlarmToday.getTimeInMillis(),
                        pendingIntent,
                        pendingIntent);
                Log.d(TAG, "setSleepyAlarm: alarm clock");
            }
            else
                this.alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        calendarAlarmToday.getTimeInMillis(),pendingIntent);
            //nested if to activate a repeating alarm
        }else{

            // Reached only when slot 0 is false; setRepeatsDays never sets slot 0 together with a
            // weekday on a fresh list.
            if(arrayDaysRepeats.get(1)){
                setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.MONDAY),
                        getIdForPendingIntent(idAlarm,0,1),intent);
            }
            if(arrayDaysRepeats.get(2)){
                setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm, Calendar.TUESDAY),
                        getIdForPendingIntent(idAlarm,0,2),intent);
            }
            if(arrayDaysRepeats.get(3)){
                setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.WEDNESDAY),
                        getIdForPendingIntent(idAlarm,0,3),intent);
            }
            if(arrayDaysRepeats.get(4)){
                setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.THURSDAY),
                        getIdForPendingIntent(idAlarm,0,4),intent);
            }
            if(arrayDaysRepeats.get(5)){
                setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.FRIDAY),
                        getIdForPendingIntent(idAlarm,0,5),intent);
            }
            if(arrayDaysRepeats.get(6)){
                setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SATURDAY),
                        getIdForPendingIntent(idAlarm,0,6),intent);
            }
            if(arrayDaysRepeats.get(7)){
                setAlarmRepeat(getRepeatCalendar(calendarActually,this.hourAlarm,this.minuteAlarm,Calendar.SUNDAY),
                        getIdForPendingIntent(idAlarm,0,7),intent);
            }
        }
    }
    /**
     * Schedules one exact alarm at the calendar's time under the given code; it fires once, and
     * its PendingIntent also becomes this.pendingIntent.
     */
    private void setAlarmRepeatCompact(Calendar calendar, int idForPendingIntent, Intent intent){
        this.pendingIntent = PendingIntent.getBroadcast(this.context,idForPendingIntent,intent,0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            AlarmManagerCompat.setAlarmClock(this.alarmManager,
                        calendar.getTimeInMillis(),
                        pendingIntent,
                        pendingIntent);
        else this.alarmManager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
    }

    /**
     * Repeats every INTERVAL_DAY*7, which is 604 800 000 ms, from the first time; since API 19
     * setRepeating is delivered inexactly, so the system may shift it.
     */
    private void setAlarmRepeat(Calendar calendarRepeat, int idForPendingIntent, Intent intent){
        this.pendingIntent = PendingIntent.getBroadcast(this.context,idForPendingIntent,intent,0);
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendarRepeat.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY*7,pendingIntent);
    }

    /**
     * Cancels by the ids passed in, not by the instance fields. A nonzero idAlarm clears codes
     * idAlarm*20 to idAlarm*20+7 and ignores idGoal; otherwise a nonzero idGoal clears the goal
     * codes, and two zeros do nothing. All eight codes of the chosen family are cancelled, whether
     * or not each was scheduled.
     */
    public void cancelAlarm(int idAlarm, int idGoal){
        // After the no-arg, Bundle or ContentValues constructors, this stays null until a
        // scheduling method or setAlarmManager sets it, and then nothing is cancelled.
        if(this.alarmManager != null){
            // The intent has no extras; PendingIntent matching ignores extras, so this plain
            // intent to MyAlarmReceiver with the same code matches the one that was scheduled.
            Intent intent = new Intent(this.context, MyAlarmReceiver.class);

            if(idAlarm != 0){
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,0), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,1), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,2), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,3), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,4), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,5), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,6), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(idAlarm,0,7), intent);

            }else if(idGoal != 0){
                // The finish alarm, idGoal*20+10, and the weekday codes idGoal*20+11..17.
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,0), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,1), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,2), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,3), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,4), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,5), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,6), intent);
                cancelAlarmPendingIntent(getIdForPendingIntent(0,idGoal,7), intent);
            }
        }
    }
    /**
     * getBroadcast with flag 0 returns the matching PendingIntent, or makes one if none exists,
     * and AlarmManager.cancel removes any alarm set with it.
     */
    private void cancelAlarmPendingIntent(int idPendingIntent,Intent intent){
        this.pendingIntent = PendingIntent.getBroadcast(this.context,idPendingIntent, intent,0);
        this.alarmManager.cancel(this.pendingIntent);
        Log.d(TAG, "cancelAlarmPendingIntent: cancelAlarm->id->"+idPendingIntent);
    }
    /**
     * Copies the goal row into bundleAlarm under the same keys. The "idAlarm" extra is idGoal*91,
     * so idGoal 2 gives 182, and not the instance idAlarm, which is 0. getAsInteger returns null
     * for a missing or unconvertible key, and putInt's unboxing then throws NullPointerException.
     */
    private void transformValuesFromGoalToBundle(ContentValues alarmValues){
        this.bundleAlarm.putInt("idGoal",this.idGoal);
        this.bundleAlarm.putInt("idAlarm",this.idGoal*91);
        this.bundleAlarm.putString("name",alarmValues.getAsString("name"));
        this.bundleAlarm.putString("hour",alarmValues.getAsString("hour"));
        this.bundleAlarm.putString("repeats",alarmValues.getAsString("repeats"));
        // Taken from the row, apart from the daysGoal argument that decides whether a finish alarm
        // is set.
        this.bundleAlarm.putInt("daysGoal",alarmValues.getAsInteger("daysGoal"));
        this.bundleAlarm.putString("methodOff",alarmValues.getAsString("methodOff"));
        this.bundleAlarm.putString("music",alarmValues.getAsString("music"));
        this.bundleAlarm.putInt("importance",alarmValues.getAsInteger("importance"));
        this.bundleAlarm.putInt("numVolume",alarmValues.getAsInteger("numVolume"));
        this.bundleAlarm.putInt("vibration",alarmValues.getAsInteger("vibration"));
        this.bundleAlarm.putInt("volumeIncrease",alarmValues.getAsInteger("volumeIncrease"));
        // Starts the flag at 0; the goal methods raise it to 1 only when they build the finish
        // alarm, and the goal Bundle constructor sets no such default.
        this.bundleAlarm.putInt("key_finish_goal",0);
    }
    /**
     * Alarm counterpart of the goal copy: the "idAlarm" extra is the instance idAlarm, and it adds
     * "activeAlarm" but neither "daysGoal" nor "key_finish_goal".
     */
    private void transformValuesToBundle(ContentValues alarmValues){
        this.bundleAlarm.putInt("idAlarm",this.idAlarm);
        this.bundleAlarm.putString("name",alarmValues.getAsString("name"));
        this.bundleAlarm.putString("hour",alarmValues.getAsString("hour"));
        this.bundleAlarm.putString("repeats",alarmValues.getAsString("repeats"));
        this.bundleAlarm.putString("methodOff",alarmValues.getAsString("methodOff"));
        this.bundleAlarm.putString("music",alarmValues.getAsString("music"));
        this.bundleAlarm.putInt("importance",alarmValues.getAsInteger("importance"));
        this.bundleAlarm.putInt("numVolume",alarmValues.getAsInteger("numVolume"));
        this.bundleAlarm.putInt("vibration",alarmValues.getAsInteger("vibration"));
        this.bundleAlarm.putInt("volumeIncrease",alarmValues.getAsInteger("volumeIncrease"));
        this.bundleAlarm.putInt("activeAlarm",alarmValues.getAsInteger("activeAlarm"));
    }
    /**
     * Fills the flags from the repeat text. A text naming the monday and friday strings joined by
     * '-' sets slots 1 and 5; unknown parts are skipped, a day named twice sets the same slot
     * again, and a null text throws NullPointerException.
     */
    private void setRepeatsDays(String daysRepeats){

        // Uses contains, not equals, so the none text anywhere in the string wins over any day
        // names in it and sets only slot 0.
        if(!daysRepeats.contains(context.getResources().getString(R.string.none))){
            for(String textRepeat : daysRepeats.split("-")) {
                if(textRepeat.equals(context.getResources().getString(R.string.monday))){
                    //el dia lunes ocupa la posicion 2 en el arraylist
                    arrayDaysRepeats.set(1,true);
                }else if(textRepeat.equals(context.getResources().getString(R.string.tuesday))){
                    //el dia martes ocupa la posicion 3 en el arraylist
                    arrayDaysRepeats.set(2,true);
                }else if(textRepeat.equals(context.getResources().getString(R.string.wednesday))){
                    //el dia miércoles ocupa la posicion 4 en el arraylist
                    arrayDaysRepeats.set(3,true);
                }else if(textRepeat.equals(context.getResources().getString(R.string.thursday))){
                    //el dia jueves ocupa la posicion 5 en el arraylist
                    arrayDaysRepeats.set(4,true);
                }else if(textRepeat.equals(context.getResources().getString(R.string.friday))){
                    //el dia viernes ocupa la posicion 6 en el arraylist
                    arrayDaysRepeats.set(5,true);
                }else if(textRepeat.equals(context.getResources().getString(R.string.saturday))){
                    //el dia sabado ocupa la posicion 7 en el arraylist
                    arrayDaysRepeats.set(6,true);
                }else if(textRepeat.equals(context.getResources().getString(R.string.sunday))){
                    //el dia domingo ocupa la posicion 8 en el arraylist
                    arrayDaysRepeats.set(7,true);
                }
            }
        } else arrayDaysRepeats.set(0,true);
    }


    //get and set
    public int getHourAlarm() {
        return hourAlarm;
    }

    /**
     * Changing hour or minute here does not touch the "hour" extra in bundleAlarm, so the
     * scheduled time and the extras can then differ.
     */
    public void setHourAlarm(int hourAlarm) {
        this.hourAlarm = hourAlarm;
    }

    public int getMinuteAlarm() {
        return minuteAlarm;
    }

    public void setMinuteAlarm(int minuteAlarm) {
        this.minuteAlarm = minuteAlarm;
    }

    /**
     * Returns the live list, so changes made by the caller alter what the scheduling methods read.
     */
    public ArrayList<Boolean> getArrayDaysRepeats() {
        return arrayDaysRepeats;
    }

    /**
     * Keeps the given list and adds eight false slots at indices 0 to 7; it expects an empty list,
     * since these inserts would push any existing entries past index 7.
     */
    public void setArrayDaysRepeats(ArrayList<Boolean> arrayDaysRepeats) {
        this.arrayDaysRepeats = arrayDaysRepeats;
        this.arrayDaysRepeats.add(0,false);
        this.arrayDaysRepeats.add(1,false);
        this.arrayDaysRepeats.add(2,false);
        this.arrayDaysRepeats.add(3,false);
        this.arrayDaysRepeats.add(4,false);
        this.arrayDaysRepeats.add(5,false);
        this.arrayDaysRepeats.add(6,false);
        this.arrayDaysRepeats.add(7,false);
    }

    public int getIdAlarm() {
        return idAlarm;
    }

    public void setIdAlarm(int idAlarm) {
        this.idAlarm = idAlarm;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AlarmManager getAlarmManager() {
        return alarmManager;
    }

    /**
     * Lets cancelAlarm work on an instance built without the (Context, int) constructor.
     */
    public void setAlarmManager(AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
    /**
     * idAlarm takes precedence when both ids are nonzero; the goal callers pass 0 for it.
     */
    private int getIdForPendingIntent(int idAlarm, int idGoal, int position){
        if(idAlarm != 0){
            // Alarm codes are idAlarm*20 plus the position, for example idAlarm 3 gives 60..67.
            // Goal codes take the ten above, idGoal*20+10..17, so no two alarms, goals or
            // positions share a code.
            return idAlarm*20 + position;
        }else if(idGoal != 0){
            // idGoal 2 gives 50 for the finish alarm and 51 to 57 for Monday to Sunday; with both
            // ids 0, every position maps to 0.
            return idGoal*20 + 10 + position;
        }else return 0;

    }
    /**
     * Returns the next time this weekday reaches hourAlarm:minuteAlarm after calendarInstant: it
     * places the time on that weekday of the current Sunday-to-Saturday week and moves it seven
     * days on when that moment has already passed.
     */
    private Calendar getRepeatCalendar(Calendar calendarInstant, int hourAlarm, int minuteAlarm, int dayOfWeek){
        Calendar calendarAlarm = Calendar.getInstance();
        calendarAlarm.setTimeInMillis(System.currentTimeMillis());
        calendarAlarm.set(Calendar.HOUR_OF_DAY,hourAlarm);
        calendarAlarm.set(Calendar.MINUTE, minuteAlarm);
        // The shifts below assume a week from Sunday to Saturday, whatever the locale's first day.
        calendarAlarm.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarAlarm.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendarAlarm.set(Calendar.SECOND,00);
        calendarAlarm.set(Calendar.MILLISECOND,00);
        // Only the weekday, hour and minute of calendarInstant are read; calendarAlarm itself
        // starts from a fresh clock reading.
        int dayWeekActually = calendarInstant.get(Calendar.DAY_OF_WEEK);

        Log.d(TAG, "getRepeatCalendar: dayWeekActually->"+dayWeekActually);


        // On today's weekday, an alarm at or before the current minute goes to next week: on
        // Monday at 08:15, a Monday 08:15 alarm is set seven days on, while a Monday 09:00 alarm
        // is set for today.
        if(dayWeekActually == dayOfWeek){
            if((calendarAlarm.get(Calendar.HOUR_OF_DAY) < calendarInstant.get(Calendar.HOUR_OF_DAY)) ||
                    ((calendarAlarm.get(Calendar.HOUR_OF_DAY) == calendarInstant.get(Calendar.HOUR_OF_DAY)) &&
                            (calendarAlarm.get(Calendar.MINUTE) <= calendarInstant.get(Calendar.MINUTE)))){

                calendarAlarm.add(Calendar.DATE,7);

            }
        }else if(dayWeekActually > dayOfWeek){
            // The weekday has already passed this week. On Wednesday (4), a Monday (2) alarm first
            // lands two days back and moves to next Monday, while Friday (6) stays this week; a
            // Sunday (1) alarm always moves on unless today is Sunday.
            calendarAlarm.add(Calendar.DATE,7);

        }
        Log.d(TAG, "getRepeatCalendar: "+calendarAlarm.getTime().toString());

        return calendarAlarm;
    }
}
