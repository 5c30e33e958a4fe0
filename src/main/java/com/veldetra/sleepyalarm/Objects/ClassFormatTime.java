/*
 * Turns an hour and minute into a short clock string. format() reads either the "hour:minute" text
 * in time or the separate hour and minute ints, places them on today's Calendar with seconds set
 * to zero, and formats the result in the UK short time style.
 */
package com.veldetra.sleepyalarm.Objects;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ClassFormatTime {

    String time;
    int hour,minute;
    public ClassFormatTime() {
    }

    public ClassFormatTime(String time) {
        this.time = time;
    }

    public ClassFormatTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public String format(){
        Calendar calendar = Calendar.getInstance();
        // A non-null time string wins over the int fields, so "7:5" gives hour 7 and minute 5.
        // Text without a colon, or with non-digits, throws an exception.
        if (time != null){
            int hour = Integer.parseInt(this.time.split(":")[0]);
            int minute = Integer.parseInt(this.time.split(":")[1]);
            calendar.set(Calendar.HOUR_OF_DAY,hour);
            calendar.set(Calendar.MINUTE,minute);
            calendar.set(Calendar.SECOND,0);
        }else {
            calendar.set(Calendar.HOUR_OF_DAY,this.hour);
            calendar.set(Calendar.MINUTE,this.minute);
            calendar.set(Calendar.SECOND,0);
        }
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.UK).format(calendar.getTime());
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
