/*
 * Schedules and cancels a single wake-up alarm that delivers the package-name action to
 * AlarmBroadcastReceiver, spacing reminders by the hour of day.
 */
package com.synolix.mythology.quiz.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmService {

    public Context context;
    public AlarmManager am;
    public PendingIntent mAlarmSender;

    public AlarmService(Context context){
        this.context = context;
    }

    public void startAlarm(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 1);

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction(context.getPackageName());
        // Request code 0 and the same intent give the same PendingIntent each time, so a new set
        // replaces the earlier alarm.
        mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int alarmHourFromNow;
        // The delay is picked from the hour one minute from now; for example 08:00 plus 34 hours
        // gives 18:00 the next day, 15:00 plus 24 gives 15:00, and 21:00 plus 14 gives 11:00.
        if(hour < 10){
            alarmHourFromNow = 34;
        }else if(hour < 20){
            alarmHourFromNow = 24;
        }else{
            alarmHourFromNow = 14;
        }
        // The delay is in milliseconds on the elapsed-time clock; the largest value, 34 hours, is
        // 122,400,000 and fits in an int.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (alarmHourFromNow*60*60*1000), mAlarmSender);
    }

    /**
     * Cancels the sender held by this instance and clears both fields, so startAlarm must run
     * again before another stop.
     */
    public void stopAlarm(){
        am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mAlarmSender);
        mAlarmSender = null;
        am = null;
    }

}
