package constant.milk.periodapp.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import constant.milk.periodapp.model.Yac;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Each alarm is keyed by item.getId() as the PendingIntent request code, so there is at most
 * one pending alarm per id.
 */
public class AlarmScheduler {
    /** 지난 시각이면 반복 간격과 지난 일수만큼 더한 후 예약 */
    private void setAlarmRollingForward(Context context, Yac item) {
        cancelAlarm(context, item);
        Calendar today = Calendar.getInstance();
        // Calendar.set takes year, month, day-of-month, hour, minute and second in that order.
        // Milliseconds keep whatever the current instant had.
        today.set(item.getYear(), item.getMonth(), item.getDay(), item.getHour(), item.getMinute(), 0);
        long scheduleTime = today.getTimeInMillis();
        if (scheduleTime < System.currentTimeMillis()) {
            long currentTime = System.currentTimeMillis();
            long diffMsec = currentTime - scheduleTime;
            // Whole days since the missed time, rounded down, so 2.5 days late gives 2. The
            // divisor 86,400,000 fits in an int.
            int diffDate = new BigDecimal(diffMsec).divide(new BigDecimal(1000*60*60*24), 0, BigDecimal.ROUND_DOWN).intValue();
            // Adding getRepeat() on top of the elapsed days lands past now when getRepeat() is at
            // least 1. For example, 2.5 days late with getRepeat() 1 adds 3 days, which is half a
            // day ahead.
            today.add(Calendar.DATE, item.getRepeat() + diffDate);
            scheduleTime = today.getTimeInMillis();
        }
        Intent intent = new Intent(context, ScheduleReceiver.class);
        // PendingIntent matching ignores extras, so cancelAlarm's plain intent still finds this
        // alarm.
        intent.putExtra("SERVICE_ID", item.getId());
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, item.getId(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On M and later this fires even in Doze. On KitKat and later set() is inexact, so
        // setExact is used. On older versions set() is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else { alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
    }

    /** 알람이 지났을 경우, 무시. 지나지 않았으면 예약 */
    private void setAlarmIfFuture(Context context, Yac item) {
        cancelAlarm(context, item);
        Calendar today = Calendar.getInstance();
        today.set(item.getYear(), item.getMonth(), item.getDay(), item.getHour(), item.getMinute(), 0);
        long scheduleTime = today.getTimeInMillis();
        // A time equal to now is still scheduled; only strictly past times are dropped.
        if (scheduleTime < System.currentTimeMillis()) { return; }
        Intent intent = new Intent(context, ScheduleReceiver.class);
        intent.putExtra("SERVICE_ID", item.getId());
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, item.getId(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else { alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
    }

    /** 설정된 날짜/시간 그대로 예약 */
    private void setAlarmAt(Context context, Yac item) {
        cancelAlarm(context, item);
        Calendar today = Calendar.getInstance();
        today.set(item.getYear(), item.getMonth(), item.getDay(), item.getHour(), item.getMinute(), 0);
        long scheduleTime = today.getTimeInMillis();
        Intent intent = new Intent(context, ScheduleReceiver.class);
        intent.putExtra("SERVICE_ID", item.getId());
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, item.getId(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A past time is not adjusted here; AlarmManager delivers it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else { alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
    }

    public void scheduleAlarm(Context context, Yac item) {
        // With getRepeat() 0 a past time is dropped. Otherwise the stored time is set as-is, even
        // when it has already passed.
        if (item.getRepeat() == 0) { setAlarmIfFuture(context, item); }
        else { setAlarmAt(context, item); }
    }

    public void rescheduleAlarm(Context context, Yac item) {
        // Unlike scheduleAlarm, a nonzero getRepeat() rolls a past time forward instead of firing it
        // immediately.
        if (item.getRepeat() == 0) { setAlarmIfFuture(context, item); }
        else { setAlarmRollingForward(context, item); }
    }

    /** 오늘 날짜에 반복 간격만큼 더한 날의 설정 시각으로 예약 */
    public void setAlarmAfterDays(Context context, Yac item) {
        cancelAlarm(context, item);
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Date fields come from now, hour and minute from the alarm.
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), item.getHour(), item.getMinute(), 0);
        // With getRepeat() 0 this can be earlier than now and then fires immediately.
        today.add(Calendar.DATE, item.getRepeat());
        long scheduleTime = today.getTimeInMillis();
        Intent intent = new Intent(context, ScheduleReceiver.class);
        intent.putExtra("SERVICE_ID", item.getId());
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, item.getId(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
        else { alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent); }
    }

    /** 예약된 알람이 있으면 취소 */
    public void cancelAlarm(Context context, Yac item) {
        Intent intent = new Intent(context, ScheduleReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then nothing is
        // cancelled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, item.getId(), intent, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            Intent intent2 = new Intent(context, ScheduleReceiver.class);
            PendingIntent alarmIntent2 = PendingIntent.getBroadcast(context, item.getId(), intent2, 0);
            AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager2.cancel(alarmIntent2);
        }
    }
}
