/*
 * Holds the table and column names of the alarms table in one place. SleepyAlarmDbHelper builds
 * its CREATE TABLE statement from them and AlarmsFragment queries with them, so both sides see the
 * same schema.
 */
package com.veldetra.sleepyalarm.Database;

import android.provider.BaseColumns;

public class AlarmsContract {
    private AlarmsContract(){}

    /**
     * BaseColumns adds the _ID and _COUNT names, but the table's key column is idAlarm, not _ID.
     */
    public static class AlarmsEntry implements BaseColumns {
        //TABLE
        public static final String TABLE_NAME = "alarms";
        //COLUMS
        public static final String COLUMN_NAME_ID_ALARM = "idAlarm";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_HOUR = "hour";
        public static final String COLUMN_NAME_REPEATS = "repeats";
        public static final String COLUMN_NAME_METHOD_OFF = "methodOff";
        public static final String COLUMN_NAME_IMPORTANCE = "importance";
        public static final String COLUMN_NAME_MUSIC = "music";
        public static final String COLUMN_NAME_NUM_VOLUME = "numVolume";
        public static final String COLUMN_NAME_VIBRATION = "vibration";
        public static final String COLUMN_NAME_VOLUME_INCREASE = "volumeIncrease";
        public static final String COLUMN_NAME_ACTIVE_ALARM = "activeAlarm";
    }
}
