/*
 * Creates and opens the SleepyAlarm.db SQLite file, which holds two tables: alarms and goals. The
 * column names come from AlarmsContract and GoalsContract. SQLiteOpenHelper calls onCreate when
 * the file does not exist yet. It calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION; onUpgrade drops both tables and rebuilds them empty.
 */
package com.veldetra.sleepyalarm.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SleepyAlarmDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that already have the
     * file, and that deletes every stored alarm and goal.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "SleepyAlarm.db";


    public SleepyAlarmDbHelper(Context context) {
        // The null argument selects the default cursor factory. The file is not opened here; it
        // opens on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in the same onCreate, so neither table exists without the other.
        db.execSQL(SQL_CREATE_ALARMS_ENTRY);
        db.execSQL(SQL_CREATE_GOALS_ENTRY);
    }

    /**
     * The hour, repeats and methodOff columns are stored as TEXT, and importance, volume,
     * vibration and the flag columns as INTEGER. AUTOINCREMENT means SQLite does not reuse the id
     * of a deleted row for a new one.
     */
    private static final String SQL_CREATE_ALARMS_ENTRY =
            "CREATE TABLE " + AlarmsContract.AlarmsEntry.TABLE_NAME + " (" +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_ID_ALARM + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_NAME + " " + "TEXT, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_HOUR + " " + "TEXT, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_REPEATS + " " + "TEXT, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_METHOD_OFF + " " + "TEXT, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_IMPORTANCE + " " + "INTEGER, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_MUSIC + " " + "TEXT, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_NUM_VOLUME + " " + "INTEGER, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_VIBRATION + " " + "INTEGER, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_VOLUME_INCREASE + " " + "INTEGER, " +
                    AlarmsContract.AlarmsEntry.COLUMN_NAME_ACTIVE_ALARM + " " + "INTEGER)";

    private static final String SQL_CREATE_GOALS_ENTRY =
            "CREATE TABLE " + GoalsContract.GoalsEntry.TABLE_NAME + " (" +
                    GoalsContract.GoalsEntry.COLUMN_NAME_ID_GOAL + " " + "INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_NAME + " " + "TEXT, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_HOUR + " " + "TEXT, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_REPEATS + " " + "TEXT, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_METHOD_OFF + " " + "TEXT, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_IMPORTANCE + " " + "INTEGER, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_DAYS_GOAL + " INTEGER, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_START_DATE + " TEXT, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_MUSIC + " " + "TEXT, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_NUM_VOLUME + " " + "INTEGER, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_VIBRATION + " " + "INTEGER, " +
                    GoalsContract.GoalsEntry.COLUMN_NAME_VOLUME_INCREASE + " " + "INTEGER)";

    /**
     * IF EXISTS keeps the drop from failing when a table is absent, so an upgrade can still run
     * over a partly created file.
     */
    private static final String SQL_DELETE_ALARMS_ENTRY =
            "DROP TABLE IF EXISTS " + AlarmsContract.AlarmsEntry.TABLE_NAME;

    private static final String SQL_DELETE_GOALS_ENTRY =
            "DROP TABLE IF EXISTS " + GoalsContract.GoalsEntry.TABLE_NAME;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade policy is to discard the data and start over
        db.execSQL(SQL_DELETE_ALARMS_ENTRY);
        db.execSQL(SQL_DELETE_GOALS_ENTRY);
        // The tables are dropped before they are rebuilt; if onCreate ran first, CREATE TABLE
        // would fail because the tables still exist.
        onCreate(db);
    }
}
