/*
 * Handles the boot-completed broadcast. It first re-registers the daily check through this
 * package's AlarmScheduler. It then reads every stored alarm from CalendarDao and cancels and
 * re-registers each one through the schedule package's AlarmScheduler. A null intent or any other
 * action does nothing.
 */
package constant.milk.periodapp.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.model.Yac;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// This runs before any database access, so the daily check is restored even if reading
			// the stored alarms throws.
			new AlarmScheduler().scheduleNext(context);

			DatabaseManager dbHelper = new DatabaseManager(context);
			CalendarDao periodRepo = new CalendarDao(dbHelper);

			constant.milk.periodapp.schedule.AlarmScheduler alarmUtil = new constant.milk.periodapp.schedule.AlarmScheduler();

			ArrayList<Yac> alarms = periodRepo.getAlarms();

			// alarms are lost on reboot, so register every stored one again
			for ( int i=0; i<alarms.size(); i++) {
				Yac alarm = alarms.get(i);

				alarmUtil.cancelAlarm(context, alarm);

				alarmUtil.rescheduleAlarm(context, alarm);
			}
		}
	}
}
