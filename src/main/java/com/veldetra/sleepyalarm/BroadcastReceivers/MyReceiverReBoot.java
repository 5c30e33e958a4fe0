package com.veldetra.sleepyalarm.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;

import java.util.Calendar;

/**
 * AlarmManager forgets every alarm when the device restarts. On BOOT_COMPLETED this receiver
 * schedules every active alarm row and every goal row again from the database. InsertAlarmsFragment
 * enables it once the first alarm is saved.
 */
public class MyReceiverReBoot extends BroadcastReceiver {

    private static final String TAG = "MyReceiverReBoot";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SleepyAlarmDbHelper dbHelper = new SleepyAlarmDbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            setAgainAlarms(context, db);
            setAgainGoals(context, db);

            db.close();
            dbHelper.close();
        }
    }

    /**
     * Schedules each active alarm from its row, as MyAlarmAdapter does when its switch is turned
     * on.
     */
    private void setAgainAlarms(Context context, SQLiteDatabase db) {
        Cursor c = db.query("alarms", new String[] {"idAlarm", "name", "hour", "repeats",
                        "methodOff", "importance", "music",
                        "numVolume", "vibration", "volumeIncrease", "activeAlarm"},
                "activeAlarm = ?", new String[] {"1"}, null, null, null);

        while (c.moveToNext()) {
            // The row's values, read as text; MyAlarmManager reads the numbers back with getAsInteger.
            ContentValues cv = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, cv);
            int idAlarm = cv.getAsInteger("idAlarm");

            MyAlarmManager myAlarmManager = new MyAlarmManager(context, idAlarm, cv);
            myAlarmManager.setSleepyAlarmCompact();
            Log.d(TAG, "setAgainAlarms: idAlarm->" + idAlarm);
        }
        c.close();
    }

    /**
     * Schedules each goal's weekday alarms and its finish alarm from its row. The finish alarm is
     * due daysGoal days after startDate, and setSleepyAlarmGoalCompact counts from today, so it is
     * given the days left. A goal with no day left has finished (or finishes today, a minute before
     * its alarm), and nothing is scheduled for it.
     */
    private void setAgainGoals(Context context, SQLiteDatabase db) {
        Cursor c = db.query("goals", new String[] {"idGoal", "name", "hour", "repeats",
                        "methodOff", "importance", "daysGoal", "startDate", "music",
                        "numVolume", "vibration", "volumeIncrease"},
                null, null, null, null, null);

        while (c.moveToNext()) {
            int idGoal = c.getInt(c.getColumnIndexOrThrow("idGoal"));
            int daysGoal = c.getInt(c.getColumnIndexOrThrow("daysGoal"));
            int daysLeft = daysGoal - getDaysSinceStart(c.getString(c.getColumnIndexOrThrow("startDate")));
            if (daysLeft <= 0) continue;

            ContentValues cv = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, cv);

            MyAlarmManager myAlarmManager = new MyAlarmManager(context, idGoal, daysLeft, cv);
            myAlarmManager.setSleepyAlarmGoalCompact();
            Log.d(TAG, "setAgainGoals: idGoal->" + idGoal);
        }
        c.close();
    }

    /** Whole days from startDate ("d/m/yyyy", month from 1, as InsertGoalActivity stores it) to now. */
    private int getDaysSinceStart(String startDate) {
        String[] date = startDate.split("/");
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
        // Rounded, so a day made shorter or longer by a clock change still counts as one.
        return Math.round((System.currentTimeMillis() - calendarStart.getTimeInMillis()) / (1000f * 60 * 60 * 24));
    }
}
