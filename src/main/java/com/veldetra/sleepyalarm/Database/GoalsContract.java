/*
 * Holds the table and column names of the goals table. SleepyAlarmDbHelper builds that table from
 * them.
 */
package com.veldetra.sleepyalarm.Database;

import android.provider.BaseColumns;

public class GoalsContract {
    private GoalsContract(){}

    /**
     * The goal columns match the alarm ones except for two extras: daysGoal (INTEGER) and
     * startDate (TEXT). Goals have no activeAlarm column. The key column is idGoal, not the _ID
     * name that BaseColumns adds.
     */
    public static  class GoalsEntry implements BaseColumns {
        //TABLE
        public static final String TABLE_NAME = "goals";
        //COLUMS
        public static final String COLUMN_NAME_ID_GOAL = "idGoal";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_HOUR = "hour";
        public static final String COLUMN_NAME_REPEATS = "repeats";
        public static final String COLUMN_NAME_METHOD_OFF = "methodOff";
        public static final String COLUMN_NAME_IMPORTANCE = "importance";
        public static final String COLUMN_NAME_DAYS_GOAL = "daysGoal";
        public static final String COLUMN_NAME_START_DATE = "startDate";
        public static final String COLUMN_NAME_MUSIC = "music";
        public static final String COLUMN_NAME_NUM_VOLUME = "numVolume";
        public static final String COLUMN_NAME_VIBRATION = "vibration";
        public static final String COLUMN_NAME_VOLUME_INCREASE = "volumeIncrease";
    }
}
