/*
 * Checks with Robolectric's shadow alarm and notification services how the app's notification
 * alarms chain and stop. Firing a scheduled alarm should post a notification and schedule the next
 * one, until four have been shown. A boot broadcast should reschedule only while the count kept in
 * the "notify" preferences is under three. Each test idles the main looper by hand so that queued
 * broadcasts reach their receivers before it asserts on the shadows and preferences.
 */
package com.synolix.mythology.quiz.helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.synolix.mythology.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {
    Context app = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Fires the alarm due soonest, then idles the main looper so the broadcast it sends has been
     * handled before the caller asserts.
     */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedAlarmNotifiesAndSchedulesNextUpToFourNotifications() {
        new AlarmService(app).startAlarm();
        // Each of the first three firings must leave exactly one pending alarm, the one for the
        // next notification, so a duplicate or missing reschedule fails here.
        for (int n = 1; n <= 3; n++) {
            fireNextAlarm();
            assertEquals(1, alarms.getScheduledAlarms().size());
        }
        fireNextAlarm();
        assertEquals("the fourth notification schedules no further one", 0, alarms.getScheduledAlarms().size());
        assertEquals(4, app.getSharedPreferences("notify", Context.MODE_PRIVATE).getInt("numberOfNotif", 0));
        // The last notification is read back by the id 1250 and must carry the app's notification
        // text.
        assertEquals(app.getString(R.string.notificationText),
                shadowOf(shadowOf(notifications).getNotification(1250)).getContentText());
    }

    @Test
    public void bootReschedulesWhileFewerThanThreeNotifications() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Removes the alarm the first boot scheduled, so the count after the second boot reflects
        // only that boot.
        alarms.getNextScheduledAlarm();
        // commit writes at once, so the receiver reads a count of three and must not schedule
        // anything.
        app.getSharedPreferences("notify", Context.MODE_PRIVATE).edit().putInt("numberOfNotif", 3).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
