/*
 * Broadcast receiver that runs when an alarm fires. It takes the "SERVICE_ID" extra as a record
 * id, loads that alarm and posts a notification showing its name that opens IntroActivity. A
 * record with no repetition is deleted after firing. In the finally block a repeating record is
 * passed to AlarmScheduler.setAlarmAfterDays, so the next run is scheduled even if building the
 * notification throws.
 */
package constant.milk.periodapp.schedule;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import constant.milk.periodapp.IntroActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.model.Yac;

public class ScheduleReceiver extends BroadcastReceiver {

    /**
     * Set during onReceive and read again in the finally block, which cannot see locals declared
     * inside the try.
     */
    private Context context;
    private int serviceId;
    private Yac schedule;

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        try {
            context = receiverContext;
            serviceId = intent.getIntExtra("SERVICE_ID", -1);
            DatabaseManager dbHelper = new DatabaseManager(context);
            CalendarDao scheduleDao = new CalendarDao(dbHelper);
            // A missing extra gives -1, which does nothing; schedule then stays unset and the
            // finally block does not reschedule.
            if (serviceId > -1) {
                schedule = scheduleDao.getAlarm(serviceId);
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder = null;
                // From Android O a notification needs a channel, so one is created with a default
                // notification sound on every firing; creating a channel whose id already exists
                // is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID = context.getString(R.string.ddayChannelId);
                    String channelName = context.getString(R.string.appname);
                    final int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
                    channel.setDescription(context.getString(R.string.ddayDescription));
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build();
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                    builder = new NotificationCompat.Builder(context, context.getString(R.string.ddayChannelId));
                } else {
                    // Before Android O there are no channels, so the sound is set on the
                    // notification itself.
                    builder = new NotificationCompat.Builder(context);
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                builder.setSmallIcon(R.drawable.ic_period);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_period));
                builder.setTicker(context.getString(R.string.appname));
                builder.setContentTitle(context.getString(R.string.appname));
                builder.setContentText(schedule.getName());
                builder.setAutoCancel(true);
                Intent startIntent = new Intent(Intent.ACTION_MAIN);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startIntent.setComponent(new ComponentName(context, IntroActivity.class));
                // The alarm's id is the request code, so alarms keep separate PendingIntents.
                // FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
                builder.setContentIntent(PendingIntent.getActivity(context, schedule.getId(), startIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                // The alarm id is also the notification id, so a later firing of the same alarm
                // replaces its earlier notification instead of adding a second one.
                notificationManager.notify(serviceId, builder.build());

                // a non-repeating alarm is removed once it has fired
                if (schedule.getRepeat() == 0) {
                    RecordDeleter dbDelete = new RecordDeleter(dbHelper);
                    try {
                        // A failed delete is only logged, and the notification has already been
                        // posted.
                        dbDelete.deleteAlarm(serviceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the receiver never throws back to the system.
            e.printStackTrace();
        } finally {
            // a repeating alarm is scheduled again
            if (schedule != null && schedule.getRepeat() > 0) {
                AlarmScheduler alarmScheduler = new AlarmScheduler();
                // Uses the record loaded at the start; repeating records are never deleted above,
                // so it still exists.
                alarmScheduler.setAlarmAfterDays(context, schedule);
            }
        }
    }
}
