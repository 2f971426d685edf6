/*
 * Runs when the daily alarm fires and decides which reminders to post today. onReceive loads
 * records through CalendarDao and takes cycle and period lengths from PreferenceStore or from
 * stored averages. It picks baseRecord, the date that all predictions count from. Unless today
 * lies inside a stored baby-date range, it checks reminder kinds 0, 1, 2 and 4 and posts a
 * notification for each configured day offset that matches. The helpers read fields that only
 * onReceive fills. Whatever happens, the finally block books the alarm for the next day.
 */
package constant.milk.periodapp.alarm;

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
import android.net.Uri;
import android.os.Build;

import constant.milk.periodapp.IntroActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class AutoReceiver extends BroadcastReceiver {
	private Context context;
	private CalendarDao periodRepo;
	private DatabaseManager dbHelper;
	/**
	 * Period records around the current month. hasRecordOn and findRecord search it linearly by
	 * year, month and day.
	 */
	private ArrayList<PeriodAmount> days;
	private PeriodAmount baseRecord;
	/**
	 * Days from one predicted start to the next; calcReminderType uses it as divisor and modulus.
	 */
	private int cycleLength;
	/**
	 * Period length in days, from preferences or from the stored average.
	 */
	private int periodDays;

	/**
	 * Returns 1 when days holds a record on that date, else 0; callers test for > 0. The month is
	 * compared as passed, and callers take it from Calendar.MONTH.
	 */
	private int hasRecordOn(int year, int month, int day) {
		for(int i=0; i<days.size(); i++) {
			PeriodAmount tmp = days.get(i);
			if (tmp.getYear() == year && tmp.getMonth() == month && tmp.getDay() == day) {
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * baseRecord is the base every prediction counts from; null means there is nothing to predict
	 * from, so 0.
	 */
	private int isBaseRecordDay(int year, int month, int day) {
		if (this.baseRecord == null) {
			return 0;
		}
		if (this.baseRecord.getYear() == year && this.baseRecord.getMonth() == month && this.baseRecord.getDay() == day) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Returns the first record on that date. Callers only reach it after hasRecordOn found one.
	 * Otherwise ret would end on the last element, or stay null when days is empty.
	 */
	private PeriodAmount findRecord(int year, int month, int day) {
		PeriodAmount ret = null;
		for(int i=0; i<days.size(); i++) {
			ret = days.get(i);
			if (ret.getYear() == year && ret.getMonth() == month && ret.getDay() == day) {
				break;
			}
		}
		return ret;
	}
	

	/**
	 * Classifies one date. Types 0 and 3 ask about a period, 1 about the six days 12 to 17 days
	 * before a period start, 2 about 14 days before one, 4 about 12 days before one. Recorded
	 * periods are tried first, then cycles predicted from baseRecord. Returns 0 outside the
	 * range; type 3 returns the 1-based day within the period instead of a code.
	 */
	private int calcReminderType(int year, int month, int day, int reminderType) {
		int ret = 0;
		PreferenceStore pref = new PreferenceStore(this.context);
		
		if (this.baseRecord == null) {
			return 0;
		}
		
		Calendar todayCal = Calendar.getInstance();
		// Midnight of baseRecord's date. Candidates are set to noon below, so each difference is a
		// whole number of days plus about half a day.
		todayCal.set(this.baseRecord.getYear(), this.baseRecord.getMonth(), this.baseRecord.getDay(), 0, 0, 0);
		
		// Milliseconds go into BigDecimal so that the day and cycle arithmetic below can round
		// down explicitly.
		BigDecimal todayDate = new BigDecimal(todayCal.getTimeInMillis());
		
		if ( reminderType == 0 || reminderType == 3) {
			// Looks back up to 20 days, nearest day first, so the closest record at or before the
			// date decides. i is how far back that record lies, and its getTerm value acts as its
			// length: the date is inside while i+1 <= term.
			for( int i=0; i<20; i++) {
				Calendar cal2 = Calendar.getInstance();
				cal2.set(year, month, day, 0, 0, 0);
				cal2.add(Calendar.DATE,-i);
				if (this.hasRecordOn(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE)) > 0) {
					PeriodAmount d = this.findRecord(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE));
					// Type 0 codes from a record: 7 when the date is both first and last day (term
					// 1), 4 first day, 5 last day, 3 a middle day, 0 once the period ended.
					// Example: record on the 10th, term 5, date the 12th gives i=2, a middle day,
					// so 3.
					if ( i==0 && d.getTerm() == i+1) {
						if( reminderType == 0 ) {
							ret = 7;
						}
						else {
							ret = i+1;
						}
						return ret;
					}
					else if (i==0) {
						if( reminderType == 0 ) {
							ret = 4;
						}
						else {
							ret = i+1;
						}
						return ret;
					}
					else if (d.getTerm() == i+1) {
						if( reminderType == 0 ) {
							ret = 5;
						}
						else {
							ret = i+1;
						}
						return ret;
					}
					else if (d.getTerm() < i+1) {
						return 0;
					}
					else {
						if( reminderType == 0 ) {
							ret = 3;
						}
						else {
							ret = i+1;
						}
						return ret;
					}
				}
			}
			
			// No record in reach: each of the periodDays days ending at this date is tested
			// against cycles counted from baseRecord.
			for (int i=0; i<this.periodDays; i++) {
				Calendar cal2 = Calendar.getInstance();
				// Noon keeps a one-hour daylight-saving shift from changing the floored day count.
				cal2.set(year, month, day, 12, 0, 0);
				cal2.add(Calendar.DATE, -i);
			
				// Example: baseRecord on 1 March, cycleLength 28, candidate noon on 29 March. That
				// is 28.5 days, floored to 28, so the quotient is 1 and the remainder 0, and
				// stepping back 28 days lands on 1 March.
				BigDecimal ovdays = new BigDecimal(cal2.getTimeInMillis()).subtract(todayDate).divide( new BigDecimal(1000*60*60*24), 0, BigDecimal.ROUND_DOWN);
				// A cycleLength of 0 throws ArithmeticException here, which the catch in onReceive
				// absorbs.
				String divideovdays = ovdays.divide(new BigDecimal(this.cycleLength), 0, BigDecimal.ROUND_DOWN).toString();
				String remainovdays = ovdays.remainder(new BigDecimal(this.cycleLength)).toString();
				// The quotient must be positive, so dates within baseRecord's own first cycle
				// never count as predicted. A remainder below 1 means a whole number of cycles.
				if( new BigDecimal(divideovdays).compareTo(BigDecimal.ZERO) > 0 && new BigDecimal(remainovdays).compareTo(BigDecimal.ONE) < 0) {
					Calendar ovdateCal = Calendar.getInstance();
					ovdateCal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE));
					// Stepping back ovdays days from the candidate must land on baseRecord's date
					// for the prediction to count.
					ovdateCal.add(Calendar.DATE, -1 * ovdays.intValue());
			
					int thisday = this.isBaseRecordDay(ovdateCal.get(Calendar.YEAR), ovdateCal.get(Calendar.MONTH), ovdateCal.get(Calendar.DATE));
			
					if( thisday > 0 ) {
						// Predicted codes for type 0: 8 single-day period, 2 first day, 6 last
						// day, 1 middle day. Type 3 gets i+1. The loop stops at the first hit, the
						// latest predicted start within periodDays.
						if( i==0 && this.periodDays == i+1) {
							if( reminderType == 0 ) {
								ret = 8;
							}
							else {
								ret = i+1;
							}
							break;
						}
						else if( i==0 ) {
							if( reminderType == 0 ) {
								ret = 2;
							}
							else {
								ret = i+1;
							}
							break;
						}
						else if( this.periodDays == i+1 ) {
						    if( reminderType == 0 ) {
						    	ret = 6;
						    }
						    else {
						    	ret = i+1;
						    }
						    break;
						}
			    		else {
			    			if( reminderType == 0 ) {
			    				ret = 1;
			    			}
			    			else {
			    				ret = i+1;
			    			}
							break;
			    		}
					}
				}
			}
		}
		else if ( reminderType == 1 ) {
			// Checks the six dates from 17 down to 12 days ahead, starting at i=0, 17 days ahead.
			// A record there gives 4 at 17 days, 5 at 12 days and 3 between. If getOnOffBeran is
			// 0, a hit at i=3 (14 days ahead) gives 0. Example: date 1 May with a record on 18 May
			// gives 4.
			for (int i=0; i<6; i++) {
				Calendar cal2 = Calendar.getInstance();
				cal2.set(year, month, day, 0, 0, 0);
				cal2.add(Calendar.DATE, 17);
				cal2.add(Calendar.DATE, -i);

				if( this.hasRecordOn( cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE)) > 0) {
					if( pref.getOnOffBeran() == 0 && i==3) {
						return 0;
					}
					if( i==0)
						return 4;
					else if( 6 == i+1)
						return 5;
					else
						return 3;
				}
			}
			
			for (int i=0; i<6; i++) {
				Calendar cal2 = Calendar.getInstance();
				cal2.set(year, month, day, 12, 0, 0);
				// Noon again, as in the period prediction. Predicted hits return 2, 6 or 1,
				// mirroring the recorded 4, 5 and 3.
				cal2.add(Calendar.DATE, 17);
				cal2.add(Calendar.DATE, -i);
							
				BigDecimal ovdays = new BigDecimal(cal2.getTimeInMillis()).subtract(todayDate).divide( new BigDecimal(1000*60*60*24), 0, BigDecimal.ROUND_DOWN);
			
				String nextdatediv = ovdays.divide(new BigDecimal(this.cycleLength), 0, BigDecimal.ROUND_DOWN).toString();
				String nextdaterem = ovdays.remainder(new BigDecimal(this.cycleLength)).toString();
			
				if( new BigDecimal(nextdatediv).compareTo(BigDecimal.ZERO) > 0 && new BigDecimal(nextdaterem).compareTo(BigDecimal.ONE) < 0) {
					Calendar ovdateCal = Calendar.getInstance();
					ovdateCal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE));
					ovdateCal.add(Calendar.DATE, -1 * ovdays.intValue());
			
					if( this.isBaseRecordDay(ovdateCal.get(Calendar.YEAR), ovdateCal.get(Calendar.MONTH), ovdateCal.get(Calendar.DATE)) > 0) {
						if( pref.getOnOffBeran() == 0 && i==3 ) {
							return 0;
						}
						if( i==0 ) 
							return 2;
						else if(  6 == i+1)
							return 6;
						else
							return 1;
					}
				}
			}
		}
		else if ( reminderType == 2) {
			// Looks exactly 14 days ahead: 2 when a record exists there, 1 when that date is a
			// predicted start.
			Calendar cal2 = Calendar.getInstance();
			cal2.set(year, month, day, 0, 0, 0);
			cal2.add(Calendar.DATE, 14);
		
			if( this.hasRecordOn( cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE)) > 0) {
				return 2;
			}
			else {
				cal2 = Calendar.getInstance();
				cal2.set(year, month, day, 12, 0, 0);
				cal2.add(Calendar.DATE, 14);
				
				BigDecimal ovdays = new BigDecimal(cal2.getTimeInMillis()).subtract(todayDate).divide( new BigDecimal(1000*60*60*24), 0, BigDecimal.ROUND_DOWN);
			
				String nextdatediv = ovdays.divide(new BigDecimal(this.cycleLength), 0, BigDecimal.ROUND_DOWN).toString();
				String nextdaterem = ovdays.remainder(new BigDecimal(this.cycleLength)).toString();
			
				if( new BigDecimal(nextdatediv).compareTo(BigDecimal.ZERO) > 0 && new BigDecimal(nextdaterem).compareTo(BigDecimal.ONE) < 0) {
					Calendar ovdateCal = Calendar.getInstance();
					ovdateCal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE));
					ovdateCal.add(Calendar.DATE, -1 * ovdays.intValue());
			
					if( this.isBaseRecordDay(ovdateCal.get(Calendar.YEAR), ovdateCal.get(Calendar.MONTH), ovdateCal.get(Calendar.DATE)) > 0) {
						return 1;
					}
				}
			}
		}
		else if ( reminderType == 4) {
			// Looks exactly 12 days ahead: 3 for a record, 1 for a predicted start.
			Calendar cal2 = Calendar.getInstance();
			cal2.set(year, month, day, 0, 0, 0);
			cal2.add(Calendar.DATE, 12);
		
			if( this.hasRecordOn( cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE)) > 0) {
				return 3;
			}
			else {		
				cal2 = Calendar.getInstance();
				cal2.set(year, month, day, 12, 0, 0);
				cal2.add(Calendar.DATE, 12);
			
				// Kept to three decimals, so ovdays is about N.5 for a date N days out. The
				// remainder test below 1 and intValue's truncation still give the whole-day
				// result.
				BigDecimal ovdays = new BigDecimal(cal2.getTimeInMillis()).subtract(todayDate).divide( new BigDecimal(1000*60*60*24), 3, BigDecimal.ROUND_DOWN);
			
				String nextdatediv = ovdays.divide(new BigDecimal(this.cycleLength), 0, BigDecimal.ROUND_DOWN).toString();
				String nextdaterem = ovdays.remainder(new BigDecimal(this.cycleLength)).toString();

				if( new BigDecimal(nextdatediv).compareTo(BigDecimal.ZERO) > 0 && new BigDecimal(nextdaterem).compareTo(BigDecimal.ONE) < 0) {
					Calendar ovdateCal = Calendar.getInstance();
					ovdateCal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE));
					ovdateCal.add(Calendar.DATE, -1 *ovdays.intValue());

					if( this.isBaseRecordDay(ovdateCal.get(Calendar.YEAR), ovdateCal.get(Calendar.MONTH), ovdateCal.get(Calendar.DATE)) > 0) {
						return 1;
					}
				}
			}
		}
		return ret;
	}
	
	
	
	/**
	 * Types 0 to 2 read their offset list from getAlarmArray(type+1) and classify the date each
	 * offset ahead. Type 4 checks only today, and only when getAlarmGaimEnd is nonzero. Each match
	 * posts one notification. The text is built in when getMessageOnOff is 0; otherwise the user's
	 * stored message is used.
	 */
	private void notifyForType(int type) {
		PreferenceStore pref = new PreferenceStore(this.context);

		if (type != 4) {
			String dday = "";
			if (type == 0) {
				dday = pref.getAlarmArray(1);
			} 
			else if (type == 1) {
				dday = pref.getAlarmArray(2);
			} 
			else if (type == 2) {
				dday = pref.getAlarmArray(3);
			}
			
			// day offsets are stored separated by 'a'; 0 ends the list, -1 means the day itself
			String ddayList[] = dday.split("a");
			for( String operItem : ddayList ) {
				// An empty or non-numeric entry makes parseInt throw. The catch in onReceive then
				// ends all remaining reminders for this run.
				int oper = Integer.parseInt(operItem);
				
				String bodyMsg = "";

				if (oper == 0) {
					return;
				}
	
				// Example: the list 3a-1a0 checks the date three days ahead, then today, then
				// stops.
				Calendar cal = Calendar.getInstance();
				if (oper != -1) {
					cal.add(Calendar.DATE, oper);
				}
			
				int reminderType = this.calcReminderType(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), type);
			
				if( type == 0 ) {
					// Only codes 2 and 4, the first day of a predicted or recorded period, notify.
					if( reminderType == 2 || reminderType == 4) {
						if( pref.getMessageOnOff() == 0 ) {
							if( oper == -1 ) {
								bodyMsg = "\uc0dd\ub9ac\uc77c \uc785\ub2c8\ub2e4.";
							}
							else {
								bodyMsg = "\uc0dd\ub9ac\uc77c " + oper + "\uc77c\uc804 \uc785\ub2c8\ub2e4.";
							}
						}
						else {
							bodyMsg = pref.getSengriMessage();
						}
						
						this.showNotification(bodyMsg);
					}
				}
				else if (type == 1) {
					// Codes 2 and 4 mean the date is 17 days before a predicted or recorded start.
					if( reminderType == 2 || reminderType == 4 ) {
						if( pref.getMessageOnOff() == 0 ) {
							if( oper == -1 ) {
								bodyMsg = "\uac00\uc784\uc77c \uc785\ub2c8\ub2e4.";
							}
							else {
								bodyMsg = "\uac00\uc784\uc77c " + oper + "\uc77c\uc804 \uc785\ub2c8\ub2e4.";
							}
						}
						else {
							bodyMsg = pref.getGaimMessage();
						}
						
						this.showNotification(bodyMsg);
					}
				}
				else if (type == 2) {
					// Codes 1 and 2 mean the date is 14 days before a predicted or recorded start.
					if( reminderType == 1 || reminderType == 2) {
						if( pref.getMessageOnOff() == 0 ) {
							if( oper == -1 ) {
								bodyMsg = "\ubc30\ub780\uc77c \uc785\ub2c8\ub2e4.";
							}
							else {
								bodyMsg = "\ubc30\ub780\uc77c " + oper + "\uc77c\uc804 \uc785\ub2c8\ub2e4.";
							}
						}
						else {
							bodyMsg = pref.getBeranMessage();
						}

						this.showNotification(bodyMsg);
					}
				}
			}
		}
		else {
			if( pref.getAlarmGaimEnd() == 0) return;

			Calendar cal = Calendar.getInstance();

			int reminderType = this.calcReminderType(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), type);
			
			// Codes 1 and 3 mean today is 12 days before a predicted or recorded start.
			if( reminderType == 1 || reminderType == 3 ) {
				String bodyMsg = "";

				if( pref.getMessageOnOff() == 0) {
					bodyMsg = "\uac00\uc784\uc885\ub8cc\uc77c \uc785\ub2c8\ub2e4.";
				}
				else {
					bodyMsg = pref.getGaimEndMessage();
				}
				
				this.showNotification(bodyMsg);
			}
		}
		
	}

	/**
	 * Posts one notification with the app name as title and ticker and the given text as content.
	 * Tapping it launches IntroActivity.
	 */
	private void showNotification(String ticker) {
		PreferenceStore pref = new PreferenceStore(this.context);

		String contentTitle = this.context.getString(R.string.appname);
		String contentText = ticker;

		NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		androidx.core.app.NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// Android keeps a channel's sound from its first creation, so silent reminders go out
			// on a channel id of their own and the sound setting takes effect every time it changes.
			String channelId = this.context.getString(pref.getAlarmSound() == 0 ? R.string.ddayChannelId : R.string.ddaySilentChannelId);
			NotificationChannel channel = new NotificationChannel(channelId, this.context.getString(R.string.appname), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(this.context.getString(R.string.ddayDescription));

			if( pref.getAlarmSound() == 0) {
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build();

				channel.setSound(alarmSound, audioAttributes);
			}
			else {
				channel.setSound(null, null);
			}

			if( notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}

			builder = new androidx.core.app.NotificationCompat.Builder(this.context, channelId);
		} 
		else {
			builder = new androidx.core.app.NotificationCompat.Builder(this.context);

			if( pref.getAlarmSound() == 0) {
				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				builder.setSound(alarmSound);
			}
		}
		builder.setSmallIcon(R.drawable.ic_period);
		builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_period));
		builder.setTicker(contentTitle);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setAutoCancel(true);
			
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setComponent(new ComponentName(this.context, IntroActivity.class));
		
		// The current time, cast to int, is both the request code and the notification id. Each
		// reminder therefore gets its own PendingIntent and its own notification instead of
		// replacing the last one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		builder.setContentIntent(pendingIntent);
		
		notificationManager.notify((int) System.currentTimeMillis(), builder.build());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			this.context = context;
			dbHelper = new DatabaseManager(context);
			periodRepo = new CalendarDao(dbHelper);

			PreferenceStore pref = new PreferenceStore(this.context);

			Calendar today = Calendar.getInstance();
			
			// Only ranges that overlap the current month are checked for pregnancy below.
			// getBabyDates later reads all ranges, only to test whether any exist.
			ArrayList<BabyDate> babys = this.periodRepo.getBabyDatesOverlappingMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
			
			cycleLength = pref.getSengriTerm();
			// Type 0 uses the stored cycle and period lengths. Otherwise both are averages from
			// stored records, with getSengriDate as fallback when the average period length is 0
			// or less.
			if (pref.getSengriType() == 0) {	
				cycleLength = pref.getSengriTerm();
				periodDays = pref.getSengriDate();
			}
			else {
				cycleLength = UiHelper.averageCycleDays(context, periodRepo);
				periodDays = periodRepo.getAverageTerm();
				if ( periodDays <= 0 ) {
					periodDays = pref.getSengriDate();
				}
			}
			
			// 초기 시작이거나 기록을 모두 삭제했거나...
			if( this.periodRepo.getBabyDates().size() > 0 ) {
				// baseRecord becomes the later of the last period and the last baby end date;
				// cycle counting restarts from there.
				this.baseRecord = this.periodRepo.getLatestPeriodDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
				BabyDate baby = this.periodRepo.getLatestBabyDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
				
				// With no period record but a baby end date, that date alone becomes baseRecord.
				// If neither exists, baseRecord stays null, every calcReminderType call returns 0,
				// and no reminder is posted.
				if (this.baseRecord == null && baby != null) {
					this.baseRecord = new PeriodAmount();
					this.baseRecord.setDate(baby.getEndDate());
					this.baseRecord.setYear(baby.getEndYear());
					this.baseRecord.setMonth(baby.getEndMonth());
					this.baseRecord.setDay(baby.getEndDay());
				}
				else if ( this.baseRecord != null && baby != null ) {
					if (baby.getEndDate() > this.baseRecord.getDate()) {
						this.baseRecord.setDate(baby.getEndDate());
						this.baseRecord.setYear(baby.getEndYear());
						this.baseRecord.setMonth(baby.getEndMonth());
						this.baseRecord.setDay(baby.getEndDay());
					}
				}
			}
			else {
				this.baseRecord = this.periodRepo.getLatestPeriodDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
			}
			
			// Must be loaded before the notifyForType calls, since hasRecordOn and findRecord read
			// it.
			days = this.periodRepo.getPeriodDatesAroundMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
		

			// Today becomes an int through formatCompactDateParts and is compared inclusively with
			// each range's start and end date.
			int todayDate = Integer.parseInt(UiHelper.formatCompactDateParts(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)));
			
			boolean pregnant = false;
			
			for (int i = 0; i < babys.size(); i++) {
				BabyDate baby = babys.get(i);
				
				// 임신기간이 아니면 알림을 보여준다.
				if( todayDate >= baby.getStartDate() && todayDate <= baby.getEndDate()) {
					pregnant = true;
					break;
				}
			}
			
			// The four kinds run in this order. An exception in one skips the later ones, because
			// the catch is outside.
			if( false == pregnant) {

				this.notifyForType(0);

				this.notifyForType(1);

				this.notifyForType(2);

				this.notifyForType(4);
				
			}
		}
		catch(Exception e) {
			// Errors are only printed, so the finally block always runs.
			e.printStackTrace();
		} finally {
			AlarmScheduler alarmUtil = new AlarmScheduler();
			// Runs even after an exception, so the daily chain continues. It uses
			// rescheduleTomorrow because this run happens at today's alarm time, and scheduleNext
			// could book the same minute again.
			alarmUtil.rescheduleTomorrow(this.context);
		}
	}
}
