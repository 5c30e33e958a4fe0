package com.veldetra.sleepyalarm.Alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.veldetra.sleepyalarm.Activity.MethodsActivity;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.R;

/**
 * Started by MyAlarmReceiver with the extras of the alarm or goal that rings this minute. Posts the
 * alarm notification with id = idAlarm (the turn-off fragments cancel that id) and opens
 * MethodsActivity with the same extras. When the lookup found nothing (idAlarm 0) nothing is shown.
 */
public class MyIntentServiceAlarm extends Service {

    private static final String TAG = "MyIntentServiceAlarm";
    private static final String CHANNEL_ID = "sleepy_alarm_channel";
    /** Foreground id when nothing was found; no alarm or goal row gets this id. */
    private static final int ID_NOTHING_FOUND = Integer.MAX_VALUE;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent != null ? intent.getExtras() : null;
        int idAlarm = bundle != null ? bundle.getInt("idAlarm") : 0;
        Log.d(TAG, "onStartCommand: idAlarm->" + idAlarm);

        Notification notification = buildNotification(bundle != null ? bundle : new Bundle(), idAlarm);

        // A service started with startForegroundService (Android 8+) must call startForeground
        // promptly. The notification is then detached, so it stays until a turn-off method
        // cancels it; with idAlarm 0 it is removed again, so nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(idAlarm != 0 ? idAlarm : ID_NOTHING_FOUND, notification);
            ServiceCompat.stopForeground(this, idAlarm != 0
                    ? ServiceCompat.STOP_FOREGROUND_DETACH : ServiceCompat.STOP_FOREGROUND_REMOVE);
        }

        if (idAlarm != 0) {
            NotificationManagerCompat.from(this).notify(idAlarm, notification);

            Intent intentMethods = new Intent(this, MethodsActivity.class);
            intentMethods.putExtras(bundle);
            intentMethods.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentMethods);
        }

        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Full-screen and content intent both open MethodsActivity with the alarm's extras. The
     * request code is idAlarm, so two alarms do not share one PendingIntent.
     */
    private Notification buildNotification(Bundle bundle, int idAlarm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.ring_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.ring_channel_description));
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        Intent intentMethods = new Intent(this, MethodsActivity.class);
        intentMethods.putExtras(bundle);
        intentMethods.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flagsPending = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flagsPending |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, idAlarm, intentMethods, flagsPending);

        // An empty name shows the quick alarm label, as MethodsActivity does.
        String name = bundle.getString("name");
        if (name == null || name.isEmpty()) {
            name = getString(R.string.quick_alarm);
        }
        String hour = bundle.getString("hour");
        String text = getString(R.string.ring_notification_text);
        if (hour != null && hour.contains(":")) {
            text = new ClassFormatTime(hour).format() + " - " + text;
        }

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(name)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .build();
    }
}
