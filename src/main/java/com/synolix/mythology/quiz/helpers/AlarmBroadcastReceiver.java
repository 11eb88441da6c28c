/*
 * Handles two broadcasts. After device boot it re-arms the reminder alarm. On the app's own
 * action, the package name set by AlarmService, it posts a notification that opens MainActivity
 * and arms the next alarm. The count numberOfNotif in the "notify" preferences limits how many
 * reminders get scheduled.
 */
package com.synolix.mythology.quiz.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.synolix.mythology.quiz.MainActivity;
import com.synolix.mythology.quiz.R;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private SharedPreferences.Editor editor;
    private static SharedPreferences sharedpreferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        sharedpreferences = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        int numberOfNotif=sharedpreferences.getInt("numberOfNotif",0);

        // After boot, alarms are re-armed only while fewer than three notifications have been
        // shown; the stop before start clears this instance's fields first.
        if(intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
            if(numberOfNotif < 3){
                AlarmService alarm = new AlarmService(context);
                alarm.stopAlarm();
                alarm.startAlarm();
            }
        }

        if(intent.getAction().equalsIgnoreCase(context.getPackageName())){
            NotificationCompat.Builder builder;
            Intent resultIntent=new Intent(context, MainActivity.class);
            // The activity opens in a new task with the old task cleared, which a receiver needs
            // since it has no activity to start from.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent resultPendingIntent=PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNM=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder=new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.notificationText))
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
            ;
            builder.setContentIntent(resultPendingIntent);
            // A fixed id is used, so each new reminder replaces the previous one instead of
            // stacking.
            mNM.notify(1250, builder.build());

            //start new alarm for next notification
                AlarmService alarm = new AlarmService(context);
                // The local count is the stored value plus one, so a new alarm is armed when the
                // stored value was 0, 1 or 2; for example stored 2 gives 3 and re-arms, stored 3
                // gives 4 and stops.
                numberOfNotif++;
                if(numberOfNotif < 4){
                    alarm.stopAlarm();
                    alarm.startAlarm();
                }
            // The stored count is read again and raised by one; commit writes it before onReceive
            // returns.
            int pomToSave=sharedpreferences.getInt("numberOfNotif", 0);
            pomToSave++;
            editor.putInt("numberOfNotif", pomToSave);
            editor.commit();

        }
    }

}
