/*
 * Handles alarm broadcasts: it reads idAlarm, key_finish_goal and idGoal from the extras, settles
 * the goal's own schedule, then decides from the SQLite alarms and goals tables what is due at the
 * current hour and minute and starts MyIntentServiceAlarm with that row's data. The ids read in
 * onReceive are kept in fields because getBundleForCurrentMinute reads them to prefer the
 * broadcast's own alarm or goal, so they must be set before it runs. For a plain alarm (idGoal 0)
 * the service starts only if the row is active; afterwards a one-time alarm is cancelled and
 * marked inactive, while a repeating one is scheduled again. Each query method opens and closes
 * its own database connection.
 */
package com.veldetra.sleepyalarm.Alarms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

public class MyAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "MyAlarmReceiver";
    Bundle bundle;
    /**
     * Set from the broadcast in onReceive and read later by getBundleForCurrentMinute.
     * Bundle.getInt gives 0 for a missing key, so a broadcast without idGoal is handled as a plain
     * alarm.
     */
    int idAlarm, finishGoal, idGoal;

    @Override
    public void onReceive(Context context, Intent intent) {

        // getExtras returns null when the intent carries no extras, and then onReceive does
        // nothing.
        bundle = intent.getExtras();
        Log.d(TAG, "onReceive: startReceiver");

        if (bundle != null) {
            Log.d(TAG, "onReceive: " + bundle.toString());

            idAlarm = bundle.getInt("idAlarm");
            finishGoal = bundle.getInt("key_finish_goal");
            idGoal = bundle.getInt("idGoal");

            // Finish signal for a goal: its alarms are cancelled through MyAlarmManager. Control
            // still goes on to the lookup and service start below, which, with a non-zero idGoal,
            // takes the goal branch.
            if (finishGoal == 1) {

                MyAlarmManager alarmManager = new MyAlarmManager(context, idGoal);
                alarmManager.cancelAlarm(0, idGoal);

            } else if (idGoal != 0) {

                // Reloads the goal from the database so its weekday alarms are rescheduled with its
                // current settings. daysGoal 0 leaves the finish alarm where it was set, instead of
                // moving it daysGoal days past every ring.
                Bundle bundleGoalUpdate = getBundleGoalUpdate(context, idGoal);
                Log.d(TAG, "onReceive: bundleGoal->" + bundleGoalUpdate.toString());

                Log.d(TAG, "onReceive: idGoal->" + idGoal);
                MyAlarmManager alarmManager = new MyAlarmManager(context, idGoal, 0, bundleGoalUpdate);
                alarmManager.setSleepyAlarmGoalCompact();
            }

            // What rings is chosen by the current hour and minute in the database (of several
            // alarms at that minute, the broadcast's own). The idAlarm read from the broadcast is
            // replaced here.
            Bundle bundleFromDatabase = getBundleForCurrentMinute(context);
            idAlarm = bundleFromDatabase.getInt("idAlarm");

            Log.d(TAG, "onReceive: " + idAlarm);
            Log.d(TAG, "onReceive: bundleDatabase-> " + bundleFromDatabase.toString());

            Intent myIntentService = new Intent(context, MyIntentServiceAlarm.class);
            myIntentService.putExtras(bundleFromDatabase);
            myIntentService.putExtra("idAlarm", idAlarm);

            if (idGoal == 0) {
                // On Android 8 and later, startService throws IllegalStateException when the app
                // may not start a background service. The catch then retries with
                // startForegroundService, which exists only from API 26, hence the version check;
                // on older versions the catch only logs.
                try {
                    // A disabled alarm still reaches the rescheduling below; only the service
                    // start is skipped.
                    if (isAlarmActive(context, idAlarm)) {
                        context.startService(myIntentService);
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "onReceive: " + e.getMessage(), e);

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (isAlarmActive(context, idAlarm)) {
                                context.startForegroundService(myIntentService);
                            }
                        }
                    } catch (Exception e1) {
                        Log.e(TAG, "onReceive: ", e1);
                        // Failures of the retry are logged and sent to Crashlytics, not rethrown,
                        // so onReceive still goes on to reschedule.
                        FirebaseCrashlytics.getInstance().recordException(e1);
                    }
                }

                // Nothing found this minute (idAlarm 0, empty hour): nothing to store or schedule.
                if (idAlarm != 0) {
                MyAlarmManager myAlarmManager = new MyAlarmManager(context, idAlarm, bundleFromDatabase);

                // Repeats text containing the app's localized none string marks a one-time alarm:
                // its scheduling is cancelled and its row set inactive. Any other repeats value is
                // scheduled again through setSleepyAlarmCompact.
                if (bundleFromDatabase.getString("repeats").contains(context.getResources().getString(R.string.none))) {
                    myAlarmManager.cancelAlarm(idAlarm, 0);
                    updateStateAlarm(context, bundleFromDatabase);
                } else {
                    myAlarmManager.setSleepyAlarmCompact();
                }
                }
            } else {

                // Goal branch: the service starts without an active check, with the same
                // foreground retry as above.
                try {
                    context.startService(myIntentService);
                } catch (IllegalStateException e) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(myIntentService);
                        }
                    } catch (Exception e1) {
                        FirebaseCrashlytics.getInstance().recordException(e1);
                    }
                }

            }

            Log.d(TAG, "onReceive: Build Notification");

        }

    }

    /**
     * Picks the loader by id: a positive idGoal reads the goals table, and anything else reads the
     * alarm row for idAlarm.
     */
    private Bundle getBundleUpdate(Context context, int idAlarm, int idGoal) {

        if (idGoal > 0) {
            return getBundleGoalUpdate(context, idGoal);
        } else {
            return getBundleAlarmUpdate(context, idAlarm);
        }

    }

    /**
     * Builds the bundle for one goal row. If no row matches, the strings stay empty and the
     * numbers 0; if several match, the last row read wins.
     */
    private Bundle getBundleGoalUpdate(Context context, int idGoal) {

        Log.d(TAG, "getBundleGoalUpdate: into");
        Bundle bundleToReturn = new Bundle();


        SleepyAlarmDbHelper dbHelper = new SleepyAlarmDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "idGoal",
                "name",
                "hour",
                "repeats",
                "methodOff",
                "importance",
                "music",
                "numVolume",
                "vibration",
                "volumeIncrease",
                "daysGoal"
        };
        String selection = "idGoal = ?";
        String[] selectionArgs = {String.valueOf(idGoal)};

        // Every column read below is in this projection; getColumnIndexOrThrow throws if a name is
        // missing from the cursor.
        Cursor cursor = db.query(
                "goals",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        String nameGoal = "";
        String hourGoal = "";
        String repeatsGoal = "";
        String methodOffGoal = "";
        String musicGoal = "";
        int daysGoal = 0;
        int importance = 0;
        int numVolumeGoal = 0;
        int vibrationGoal = 0;
        int volumeIncreaseGoal = 0;

        while (cursor.moveToNext()) {

            nameGoal = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            hourGoal = cursor.getString(cursor.getColumnIndexOrThrow("hour"));
            repeatsGoal = cursor.getString(cursor.getColumnIndexOrThrow("repeats"));
            methodOffGoal = cursor.getString(cursor.getColumnIndexOrThrow("methodOff"));
            musicGoal = cursor.getString(cursor.getColumnIndexOrThrow("music"));
            importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
            numVolumeGoal = cursor.getInt(cursor.getColumnIndexOrThrow("numVolume"));
            vibrationGoal = cursor.getInt(cursor.getColumnIndexOrThrow("vibration"));
            volumeIncreaseGoal = cursor.getInt(cursor.getColumnIndexOrThrow("volumeIncrease"));
            daysGoal = cursor.getInt(cursor.getColumnIndexOrThrow("daysGoal"));

        }

        bundleToReturn.putInt("idGoal", idGoal);
        // The alarm id is the goal id times 91: idGoal 3 gives idAlarm 273, and idGoal 0 gives 0,
        // which the idAlarm != 0 check in onReceive treats as nothing found.
        bundleToReturn.putInt("idAlarm", idGoal * 91);
        bundleToReturn.putString("name", nameGoal);
        bundleToReturn.putString("hour", hourGoal);
        bundleToReturn.putString("repeats", repeatsGoal);
        bundleToReturn.putInt("daysGoal", daysGoal);
        bundleToReturn.putString("methodOff", methodOffGoal);
        bundleToReturn.putString("music", musicGoal);
        bundleToReturn.putInt("importance", importance);
        bundleToReturn.putInt("numVolume", numVolumeGoal);
        bundleToReturn.putInt("vibration", vibrationGoal);
        bundleToReturn.putInt("volumeIncrease", volumeIncreaseGoal);
        // Always 0 here, so a bundle built from the database never carries the finish flag.
        bundleToReturn.putInt("key_finish_goal", 0);

        cursor.close();
        db.close();
        dbHelper.close();
        return bundleToReturn;

    }

    /**
     * Same pattern for the alarms table, also returning activeAlarm: empty strings and zeros when
     * no row matches, the last row when several do.
     */
    private Bundle getBundleAlarmUpdate(Context context, int idAlarm) {

        Log.d(TAG, "getBundleAlarmUpdate: into");
        Bundle bundleToReturn = new Bundle();


        SleepyAlarmDbHelper dbHelper = new SleepyAlarmDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "idAlarm",
                "name",
                "hour",
                "repeats",
                "methodOff",
                "importance",
                "music",
                "numVolume",
                "vibration",
                "volumeIncrease",
                "activeAlarm"
        };

        // LIKE without % or _ wildcards compares the whole text, so id 12 matches the row holding
        // 12 but not one holding 112.
        String selection = "idAlarm LIKE ?";
        String[] selectionArgs = {String.valueOf(idAlarm)};

        Cursor cursor = db.query(
                "alarms",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        String nameAlarm = "";
        String hourAlarm = "";
        String repeatsAlarm = "";
        String methodOffAlarm = "";
        String musicAlarm = "";
        int importance = 0;
        int numVolumeAlarm = 0;
        int vibrationAlarm = 0;
        int volumeIncreaseAlarm = 0;
        int activeAlarm = 0;

        while (cursor.moveToNext()) {

            nameAlarm = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            hourAlarm = cursor.getString(cursor.getColumnIndexOrThrow("hour"));
            repeatsAlarm = cursor.getString(cursor.getColumnIndexOrThrow("repeats"));
            methodOffAlarm = cursor.getString(cursor.getColumnIndexOrThrow("methodOff"));
            musicAlarm = cursor.getString(cursor.getColumnIndexOrThrow("music"));
            Log.d(TAG, "getBundleAlarmUpdate: Method" + methodOffAlarm);
            importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
            numVolumeAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("numVolume"));
            vibrationAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("vibration"));
            volumeIncreaseAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("volumeIncrease"));
            activeAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("activeAlarm"));

        }

        // The id put back is the one asked for, even when no row was found.
        bundleToReturn.putInt("idAlarm", idAlarm);
        bundleToReturn.putString("name", nameAlarm);
        bundleToReturn.putString("hour", hourAlarm);
        bundleToReturn.putString("repeats", repeatsAlarm);
        bundleToReturn.putString("methodOff", methodOffAlarm);
        bundleToReturn.putString("music", musicAlarm);
        bundleToReturn.putInt("importance", importance);
        bundleToReturn.putInt("numVolume", numVolumeAlarm);
        bundleToReturn.putInt("vibration", vibrationAlarm);
        bundleToReturn.putInt("volumeIncrease", volumeIncreaseAlarm);
        bundleToReturn.putInt("activeAlarm", activeAlarm);

        cursor.close();
        db.close();
        dbHelper.close();
        return bundleToReturn;

    }

    /**
     * Picks what should ring now: an alarm whose hour equals the current time, or else a goal.
     */
    private Bundle getBundleForCurrentMinute(Context context) {

        // Marks in Crashlytics reports that this lookup ran.
        FirebaseCrashlytics.getInstance().setCustomKey("getRandomBundle", true);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String[] columnAlarm = new String[]{"idAlarm", "hour"};
        // Hour and minute are joined without zero padding: 7:05 becomes 7:5, so only rows whose
        // stored hour text has that same form match.
        String[] hourItem = new String[]{hour + ":" + minute};
        int idGoal = 0, idAlarm = 0;
        SleepyAlarmDbHelper dbHelper = new SleepyAlarmDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("alarms", columnAlarm, "hour LIKE ?", hourItem, null, null, null);
        // If several alarms share this minute, the broadcast's own alarm is the one used.
        while (cursor.moveToNext()) {
            idAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("idAlarm"));
            Log.d(TAG, "getBundleForCurrentMinute: " + idAlarm);
            // When no row matches the broadcast's id, the loop ends on the last row, so that alarm
            // is used.
            if (idAlarm == this.idAlarm) break;
        }

        // An id of 0 is taken as no alarm row found, and only then are goals checked. The
        // connection is closed before getBundleAlarmUpdate, which opens its own.
        if (idAlarm != 0) {
            cursor.close();
            db.close();
            dbHelper.close();
            return getBundleAlarmUpdate(context, idAlarm);
        }

        // No alarm at this minute: fall back to a goal scheduled for the same time
        cursor.close();
        columnAlarm = new String[]{"idGoal", "hour"};
        String selectionClause = "hour LIKE ?";
        hourItem = new String[]{hour + ":" + minute};

        cursor = db.query(
                "goals",
                columnAlarm,
                selectionClause,
                hourItem,
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            idGoal = cursor.getInt(cursor.getColumnIndexOrThrow("idGoal"));
            // Same choice as for alarms: the broadcast's idGoal if present, else the last row.
            // With no row, idGoal stays 0 and the returned bundle has empty fields and idAlarm 0.
            if (idGoal == this.idGoal) break;
        }

        cursor.close();
        db.close();
        dbHelper.close();
        return getBundleGoalUpdate(context, idGoal);
    }

    /**
     * Starts at 1, so an id with no row counts as active; with several rows the last one decides.
     */
    private boolean isAlarmActive(Context context, int idAlarm) {
        int activeAlarm = 1;
        SleepyAlarmDbHelper dbHelper = new SleepyAlarmDbHelper(context);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "idAlarm",
                "activeAlarm"
        };
        String selection = "idAlarm LIKE ?";
        String[] selectionArgs = {String.valueOf(idAlarm)};

        Cursor cursor = db.query(
                "alarms",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            activeAlarm = cursor.getInt(cursor.getColumnIndexOrThrow("activeAlarm"));
        }
        dbHelper.close();
        db.close();
        cursor.close();

        return activeAlarm == 1;
    }

    /**
     * Sets activeAlarm to 0 for the alarm named by the bundle's idAlarm; with a null context
     * nothing is written. count is the number of rows changed and is only logged.
     */
    private void updateStateAlarm(Context context, Bundle bundle) {

        if (context != null) {
            SleepyAlarmDbHelper dbHelper = new SleepyAlarmDbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues newAlarm = new ContentValues();
            newAlarm.put("activeAlarm", 0);

            String selection = "idAlarm LIKE ?";
            String[] selectionArguments = {String.valueOf(bundle.getInt("idAlarm"))};

            int count = db.update(
                    "alarms",
                    newAlarm,
                    selection,
                    selectionArguments
            );

            if (count > 0) {
                Log.d(TAG, "updateStateAlarm: Alarm with id-> " + selectionArguments[0]);
            }

            db.close();
            dbHelper.close();
        }
    }

}
