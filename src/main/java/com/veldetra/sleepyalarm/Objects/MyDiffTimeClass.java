/*
 * Works out how long remains until an alarm given by hour and minute, and returns it as a
 * localized sentence built from string resources, or shows that sentence as a short Toast. getTime
 * compares the current clock time with the alarm time of day. It picks a branch by whether the
 * alarm hour is equal to, earlier than or later than the current hour, and treats an earlier alarm
 * time as falling on the next day.
 */
package com.veldetra.sleepyalarm.Objects;

import android.content.Context;
import android.widget.Toast;

import com.veldetra.sleepyalarm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDiffTimeClass {

    int hourAlarm,minuteAlarm;

    public MyDiffTimeClass(int hourAlarm, int minuteAlarm) {
        this.hourAlarm = hourAlarm;
        this.minuteAlarm = minuteAlarm;
    }

    public String getTime(Context context) throws ParseException {
        int hourAlarm = this.hourAlarm, minuteAlarm = this.minuteAlarm,hour,minute = 0;
        StringBuilder stringBuilder = new StringBuilder();
        String data1,data;
        Calendar inicio = Calendar.getInstance();

        int hourInicio = inicio.get(Calendar.HOUR_OF_DAY);
        int minutosInicio = inicio.get(Calendar.MINUTE);

        Calendar fim = Calendar.getInstance();

        // Both strings use today's date, so the parsed difference covers only the hours and
        // minutes between the two times of day.
        data = inicio.get(Calendar.YEAR) + "/" + inicio.get(Calendar.MONTH) + "/" + inicio.get(Calendar.DAY_OF_MONTH) + " " + hourInicio + ":" + minutosInicio + ":" + "00";
        data1 = fim.get(Calendar.YEAR) + "/" + fim.get(Calendar.MONTH) + "/" + fim.get(Calendar.DAY_OF_MONTH) + " " + hourAlarm + ":" + minuteAlarm + ":" + "00";
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        Date d1 = format.parse(data);
        Date d2 = format.parse(data1);
        long diff = d2.getTime() - d1.getTime();
        // An equal hour and minute returns the "soon" message without building a count.
        if (hourInicio == hourAlarm && minutosInicio == minuteAlarm) {
            return context.getResources().getString(R.string.will_sound_soon);
        }else if (hourInicio == hourAlarm && minutosInicio != minuteAlarm) {
            hour = 0;
            minute = minuteAlarm - minutosInicio;
            // An alarm minute at or before now, within the same hour, means nearly a full day: now
            // 10:30 and alarm 10:15 give -15, which becomes 45 minutes and 23 hours.
            if (minute <= 0) {
                minute = minute + 60;
                hour = 23;
            }
        } else if (hourInicio > hourAlarm) {

            // Wraps past midnight. Now 22:40 and alarm 07:10 give 7-22+23 = 8 hours, then the
            // minute branch gives 10-40+60 = 30, for 8 h 30 min. With equal minutes, 22:10 to
            // 07:10 adds one hour, for 9 h.
            hour = hourAlarm - hourInicio + 23;
			if (minutosInicio == minuteAlarm) {
				hour = hour + 1;
			} else if (minutosInicio > minuteAlarm) {

				minute = minuteAlarm - minutosInicio + 60;

			}else if (minuteAlarm > minutosInicio) {
				minute = minuteAlarm - minutosInicio;
				if (minute == 1) {
					hour = hour + 1;
					minute = 1;
				} else {
					hour =  hour +1;
					minute = minuteAlarm - minutosInicio;
				}
			}
        } else if (hourAlarm > hourInicio) {
            // The alarm is later today, so the millisecond difference splits directly: now 10:50
            // and alarm 12:20 give 90 minutes, which is 1 hour 30 minutes.
            minute = (int) ((diff / (1000 * 60)) % 60);
            hour = (int) ((diff / (1000 * 60 * 60)));
        } else {
            hour = 0;
            minute = 0;
        }

        // Zero hours shows only minutes, zero minutes shows only hours, and otherwise both are
        // shown with the joining text between them.
        if (hour == 0) {
            stringBuilder.append(context.getResources().getString(R.string.will_sound_one));
            stringBuilder.append(" ");
            stringBuilder.append(minute);
            stringBuilder.append(" ");
            stringBuilder.append(context.getResources().getString(R.string.will_sound_three));
        } else if (minute == 0) {
            stringBuilder.append(context.getResources().getString(R.string.will_sound_one));
            stringBuilder.append(" ");
            stringBuilder.append(hour);
            stringBuilder.append(" ");
            stringBuilder.append(context.getResources().getString(R.string.will_sound_only_hour));
        } else {
            stringBuilder.append(context.getResources().getString(R.string.will_sound_one));
            stringBuilder.append(" ");
            stringBuilder.append(hour);
            stringBuilder.append(" ");
            stringBuilder.append(context.getResources().getString(R.string.will_sound_two));
            stringBuilder.append(" ");
            stringBuilder.append(minute);
            stringBuilder.append(" ");
            stringBuilder.append(context.getResources().getString(R.string.will_sound_three));
        }

        return stringBuilder.toString();
    }

    /**
     * A ParseException from getTime passes straight through to the caller.
     */
    public  void showToastTimeUntilAlarm(Context context) throws ParseException {

        Toast.makeText(context, getTime(context), Toast.LENGTH_SHORT).show();
    }
}
