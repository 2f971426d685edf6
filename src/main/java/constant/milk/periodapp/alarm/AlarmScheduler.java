/*
 * Keeps one exact wake-up alarm that broadcasts to AutoReceiver once a day, at the hour and minute
 * stored in PreferenceStore. Every method builds its PendingIntent with request code 0 and the
 * same explicit intent, so all of them refer to one registration. Both scheduling methods cancel
 * that registration before setting a new one. scheduleNext picks today's time, or tomorrow's if
 * that time has passed. rescheduleTomorrow always picks tomorrow.
 */
package constant.milk.periodapp.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import constant.milk.periodapp.pref.PreferenceStore;

import java.util.Calendar;

public class AlarmScheduler {
    /**
     * FLAG_NO_CREATE only looks up an existing matching PendingIntent. A null result means none is
     * registered, so a new alarm is set. An existing alarm is left as it is.
     */
    public void scheduleIfAbsent(Context context) {
        Intent checkIntent = new Intent(context, AutoReceiver.class);
        PendingIntent check = PendingIntent.getBroadcast(context, 0, checkIntent, PendingIntent.FLAG_NO_CREATE);
        if (check == null) {
            scheduleNext(context);
        }
    }

    public void scheduleNext(Context context) {
        cancelAlarm(context);

        PreferenceStore pref = new PreferenceStore(context);

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE);

        Calendar calendar = Calendar.getInstance();
        // Seconds are set to zero, but milliseconds stay as getInstance returned them, so the
        // trigger falls somewhere within the first second of the chosen minute.
        calendar.set(year, month, day, pref.getAlarmHour(), pref.getAlarmMinute(), 0);

        long firstTime = calendar.getTimeInMillis();
        // today's alarm time has already passed, so fire tomorrow
        if (firstTime < System.currentTimeMillis()) {
            // Example: with 09:30 stored and the clock at 10:00, the time is behind now and moves
            // to 09:30 tomorrow; at 08:00 it stays at 09:30 today.
            calendar.add(Calendar.DATE, 1);
            firstTime = calendar.getTimeInMillis();
        }

        Intent alramIntent = new Intent(context, AutoReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alramIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        setExactCompat(am, AlarmManager.RTC_WAKEUP, firstTime, sender);
    }

    public void rescheduleTomorrow(Context context) {
        cancelAlarm(context);

        PreferenceStore pref = new PreferenceStore(context);

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, pref.getAlarmHour(), pref.getAlarmMinute(), 0);

        // The day is added without checking the clock. A run just before the alarm minute
        // therefore still books the next day instead of firing again today.
        calendar.add(Calendar.DATE, 1);

        long firstTime = calendar.getTimeInMillis();

        Intent alramIntent = new Intent(context, AutoReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alramIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        setExactCompat(am, AlarmManager.RTC_WAKEUP, firstTime, sender);
    }

    public void cancelAlarm(Context context) {
        Intent alramIntent = new Intent(context, AutoReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alramIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // The PendingIntent is cancelled as well as the alarm, so afterwards the FLAG_NO_CREATE
        // lookup in scheduleIfAbsent returns null and it schedules again.
        sender.cancel();
    }

    /**
     * Uses the most exact call the platform level offers: setExactAndAllowWhileIdle from API 23
     * (also fires in Doze), setExact on 19 to 22, and plain set below 19.
     */
    private void setExactCompat(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(type, triggerAtMillis, operation);
        }
        else {
            am.set(type, triggerAtMillis, operation);
        }
    }
}
