package com.veldetra.sleepyalarm.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;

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
            int idAlarm = c.getInt(c.getColumnIndexOrThrow("idAlarm"));

            ContentValues cv = new ContentValues();
            cv.put("idAlarm", idAlarm);
            cv.put("hour", c.getString(c.getColumnIndexOrThrow("hour")));
            cv.put("name", c.getString(c.getColumnIndexOrThrow("name")));
            cv.put("repeats", c.getString(c.getColumnIndexOrThrow("repeats")));
            cv.put("methodOff", c.getString(c.getColumnIndexOrThrow("methodOff")));
            cv.put("importance", c.getInt(c.getColumnIndexOrThrow("importance")));
            cv.put("music", c.getString(c.getColumnIndexOrThrow("music")));
            cv.put("numVolume", c.getInt(c.getColumnIndexOrThrow("numVolume")));
            cv.put("vibration", c.getInt(c.getColumnIndexOrThrow("vibration")));
            cv.put("volumeIncrease", c.getInt(c.getColumnIndexOrThrow("volumeIncrease")));
            cv.put("activeAlarm", c.getInt(c.getColumnIndexOrThrow("activeAlarm")));

            MyAlarmManager myAlarmManager = new MyAlarmManager(context, idAlarm, cv);
            myAlarmManager.setSleepyAlarmCompact();
            Log.d(TAG, "setAgainAlarms: idAlarm->" + idAlarm);
        }
        c.close();
    }

    /**
     * Schedules each goal's weekday alarms and its finish alarm from its row. Like MyAlarmReceiver,
     * it passes the stored daysGoal, which setSleepyAlarmGoalCompact counts from today.
     */
    private void setAgainGoals(Context context, SQLiteDatabase db) {
        Cursor c = db.query("goals", new String[] {"idGoal", "name", "hour", "repeats",
                        "methodOff", "importance", "daysGoal", "music",
                        "numVolume", "vibration", "volumeIncrease"},
                null, null, null, null, null);

        while (c.moveToNext()) {
            int idGoal = c.getInt(c.getColumnIndexOrThrow("idGoal"));
            int daysGoal = c.getInt(c.getColumnIndexOrThrow("daysGoal"));

            ContentValues cv = new ContentValues();
            cv.put("name", c.getString(c.getColumnIndexOrThrow("name")));
            cv.put("hour", c.getString(c.getColumnIndexOrThrow("hour")));
            cv.put("repeats", c.getString(c.getColumnIndexOrThrow("repeats")));
            cv.put("methodOff", c.getString(c.getColumnIndexOrThrow("methodOff")));
            cv.put("importance", c.getInt(c.getColumnIndexOrThrow("importance")));
            cv.put("daysGoal", daysGoal);
            cv.put("music", c.getString(c.getColumnIndexOrThrow("music")));
            cv.put("numVolume", c.getInt(c.getColumnIndexOrThrow("numVolume")));
            cv.put("vibration", c.getInt(c.getColumnIndexOrThrow("vibration")));
            cv.put("volumeIncrease", c.getInt(c.getColumnIndexOrThrow("volumeIncrease")));

            MyAlarmManager myAlarmManager = new MyAlarmManager(context, idGoal, daysGoal, cv);
            myAlarmManager.setSleepyAlarmGoalCompact();
            Log.d(TAG, "setAgainGoals: idGoal->" + idGoal);
        }
        c.close();
    }
}
