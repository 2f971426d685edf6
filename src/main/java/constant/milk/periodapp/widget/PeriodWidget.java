/*
 * Drives a 2x1 home-screen widget that shows a day count or week count from the period and
 * pregnancy tables. onUpdate and the custom PERIOD_RENEWAL broadcast both run upgradeDatabase
 * first and then build RemoteViews through buildViews, which fills the texts from getStatusText
 * and getDDayText, colors them from preferences and draws a tinted background bitmap. The click
 * intent built there sends PERIOD_RENEWAL back to onReceive, where a second tap within a second
 * opens IntroActivity instead of refreshing. The static lastRenewalClickTime carries the tap time
 * between broadcasts, and getDDayText must fill periodDates before findNextDate reads it.
 */
package constant.milk.periodapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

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

public class PeriodWidget extends AppWidgetProvider {

	/**
	 * Filled in getDDayText just before findNextDate reads it; no other method sets it.
	 */
	private ArrayList<PeriodAmount> periodDates;
	/**
	 * Static because the provider object is created anew for each broadcast, so an instance field
	 * would lose the previous tap; it lives only in memory for the process.
	 */
	public static long lastRenewalClickTime;
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action != null) {
			// Must match the action string set on the click intent in buildViews.
			if (action.equals("constant.milk.periodapp.widget.PERIOD_RENEWAL")) {
				upgradeDatabase(context);
				long currentTime = System.currentTimeMillis();
				// Negative when the clock moved back, which counts as a single tap. Example: last
				// refresh at t, tap at t+800 opens the app; tap at t+1500 refreshes and records
				// t+1500.
				long timeDiff = currentTime - lastRenewalClickTime;
				
				// a second tap within one second launches the app instead of refreshing
				if ((0 <= timeDiff) && (1000 >= timeDiff)) {
					Intent launchIntent = new Intent("android.intent.action.MAIN");
					launchIntent.addCategory("android.intent.category.LAUNCHER");
					launchIntent.setComponent(new ComponentName(context, IntroActivity.class));
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					try {
						pendingIntent.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				} else {
					// Only a refresh records the time, so opening the app leaves the earlier tap
					// time in place.
					lastRenewalClickTime = currentTime;
					AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
					ComponentName widgetComponentName = new ComponentName(context, PeriodWidget.class);
					RemoteViews views = buildViews(context);
					// Updates every instance of this widget through the component name, unlike
					// onUpdate, which updates by id.
					widgetManager.updateAppWidget(widgetComponentName, views);
					UiHelper.showToast(context, "위젯 갱신! 더블 클릭 하시면 더데이가 실행됩니다. ^^");
				}
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		upgradeDatabase(context);
		// Each id gets its own freshly built views, so the database is queried again for every
		// widget.
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = buildViews(context);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Levels 1 to 5 map to alpha prefixes cc, 99, 66, 33 and 00; any other value keeps ff.
	 */
	private Bitmap createBackground(Context context) {
		PreferenceStore prefs = new PreferenceStore(context);
		
		String color = prefs.getWidgetColor();
		String alpha;
		
		if (prefs.getWidgetTumung() == 1) {
			alpha = "#cc";
		} else if (prefs.getWidgetTumung() == 2) {
			alpha = "#99";
		} else if (prefs.getWidgetTumung() == 3) {
			alpha = "#66";
		} else if (prefs.getWidgetTumung() == 4) {
			alpha = "#33";
		} else if (prefs.getWidgetTumung() == 5) {
			alpha = "#00";
		} else {
			alpha = "#ff";
		}
		
		// Turns the stored color into #AARRGGBB. With level 2, "#ff336699" becomes "#99336699",
		// and "#336699" becomes "#99336699" too ("#ff9800" becomes "#99ff9800").
		if (color.indexOf("#ff") != -1 && color.length() == 9) {
			color = color.replace("#ff", alpha);
		} else {
			color = color.replace("#", alpha);
		}
		
		// The empty state set is added last because a StateListDrawable picks the first set that
		// matches, and an empty set matches every state.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
		drawable.addState(new int[] { android.R.attr.state_focused }, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
		
		GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_tawon_app);
		gradientDrawable.setColor(Color.parseColor(color));
		drawable.addState(new int[] {}, gradientDrawable);
		
		// The size is fixed at 146 by 72 dp; no state is set on the drawable, so the tinted
		// default shape is what gets drawn.
		Bitmap bitmap = Bitmap.createBitmap(UiHelper.dpToPx(context, 146.0F), UiHelper.dpToPx(context, 72.0F), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		
		return bitmap;
	}
	
	private RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2x1);
		views.setTextViewText(R.id.widgetSengriTitle1TextView, getStatusText(context, 1));
		views.setTextViewText(R.id.widgetSengriTitle2TextView, getStatusText(context, 2));
		views.setTextViewText(R.id.widgetSengriSaveDateTextView, getDDayText(context));
		
		PreferenceStore prefs = new PreferenceStore(context);
		
		// All five text views share the one text color from preferences.
		views.setTextColor(R.id.widgetSengriTheTextView, Color.parseColor(prefs.getWidgetTextColor()));
		views.setTextColor(R.id.widgetSengriDayTextView, Color.parseColor(prefs.getWidgetTextColor()));
		views.setTextColor(R.id.widgetSengriTitle1TextView, Color.parseColor(prefs.getWidgetTextColor()));
		views.setTextColor(R.id.widgetSengriTitle2TextView, Color.parseColor(prefs.getWidgetTextColor()));
		views.setTextColor(R.id.widgetSengriSaveDateTextView, Color.parseColor(prefs.getWidgetTextColor()));
		
		views.setImageViewBitmap(R.id.widgetImageView, createBackground(context));
		
		Intent collectIntent = new Intent("constant.milk.periodapp.widget.PERIOD_RENEWAL");
		collectIntent.setClass(context, getClass());
		// The request code comes from the current time cut to int, and FLAG_CANCEL_CURRENT cancels
		// any matching earlier intent before this one is created.
		PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), collectIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetRenewalView, pendingIntentTemplate);
		
		return views;
	}

	private void upgradeDatabase(Context context) {
		PreferenceStore prefs = new PreferenceStore(context);
		// Stored versions below 12 cause one DatabaseManager to be constructed and closed, then 12
		// is saved so later calls skip this.
		if (12 > prefs.getDbVer()) {
			DatabaseManager dbManager = new DatabaseManager(context);
			dbManager.close();
			prefs.setDbVer(12);
		}
	}
	
	/**
	 * Has two cases: if today lies in a pregnancy record, it gives a label or an elapsed
	 * weeks-and-days value; otherwise it counts the days to the next period.
	 */
	private String getDDayText(Context context) {
		DatabaseManager dbManager = new DatabaseManager(context);
		CalendarDao dao = new CalendarDao(dbManager);
		Calendar today = Calendar.getInstance();
		ArrayList<BabyDate> babyDates = dao.getBabyDatesOn(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		
		if (babyDates.size() > 0) {
			BabyDate babyDate = babyDates.get(0);
			Calendar toDate = Calendar.getInstance();
			toDate.set(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay(), 0, 0, 0);
			Calendar todayCal = Calendar.getInstance();
			todayCal.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			
			BigDecimal fromMilliSecondBd = new BigDecimal(toDate.getTimeInMillis());
			BigDecimal toMilliSecondBd = new BigDecimal(todayCal.getTimeInMillis());
			// The dates are compared as integers parsed from UiHelper.formatCompactDateParts; the
			// start date is checked before the end date, so a record starting and ending today
			// gives the first label.
			int day = Integer.parseInt(UiHelper.formatCompactDateParts(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay()));
			int baseToDay = Integer.parseInt(UiHelper.formatCompactDateParts(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
			int endDay = Integer.parseInt(UiHelper.formatCompactDateParts(babyDate.getEndYear(), babyDate.getEndMonth(), babyDate.getEndDay()));
			
			if (day == baseToDay) {
				return "임신일";
			}
			if (endDay == baseToDay) {
				return "출산일";
			}
			
			BigDecimal dayBetweenBd = BigDecimal.ZERO;
			BigDecimal day1BigDecimal = new BigDecimal(86400000L); // 24 * 60 * 60 * 1000
			BigDecimal day7BigDecimal = new BigDecimal(604800000L); // 7 * 24 * 60 * 60 * 1000
			// Counts whole weeks and leftover days between two midnights. A gap of 17 days gives
			// "2-3", and exactly 14 gives "2주".
			// Rounded to whole days first, so an hour lost to a daylight-saving change or leftover
			// milliseconds do not cut a day.
			BigDecimal elapsedMillis = toMilliSecondBd.subtract(fromMilliSecondBd).divide(day1BigDecimal, 0, BigDecimal.ROUND_HALF_UP).multiply(day1BigDecimal);
			BigDecimal weekBd = elapsedMillis.divide(day7BigDecimal, 0, BigDecimal.ROUND_DOWN);
			BigDecimal daysBd = elapsedMillis.remainder(day7BigDecimal);
			if (daysBd.compareTo(dayBetweenBd) != 0) {
				dayBetweenBd = daysBd.divide(day1BigDecimal, 0, BigDecimal.ROUND_DOWN);
			}
			if (dayBetweenBd.intValue() != 0) {
				return weekBd.intValue() + "-" + dayBetweenBd.intValue();
			} else {
				return weekBd.intValue() + "주";
			}
		} else {
			PeriodAmount latestPeriodDate;
			// A BabyDate whose end date is later than the latest period row replaces it, with its end
			// date standing in as the last period.
			if (dao.getBabyDates().size() > 0) {
				// Both lookups take the current year and month.
				latestPeriodDate = dao.getLatestPeriodDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
				BabyDate latestBabyDate = dao.getLatestBabyDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
				if ((latestPeriodDate == null) && (latestBabyDate != null)) {
					latestPeriodDate = new PeriodAmount();
					latestPeriodDate.setDate(latestBabyDate.getEndDate());
					latestPeriodDate.setYear(latestBabyDate.getEndYear());
					latestPeriodDate.setMonth(latestBabyDate.getEndMonth());
					latestPeriodDate.setDay(latestBabyDate.getEndDay());
				} else if ((latestPeriodDate != null) && (latestBabyDate != null) && (latestBabyDate.getEndDate() > latestPeriodDate.getDate())) {
					latestPeriodDate.setDate(latestBabyDate.getEndDate());
					latestPeriodDate.setYear(latestBabyDate.getEndYear());
					latestPeriodDate.setMonth(latestBabyDate.getEndMonth());
					latestPeriodDate.setDay(latestBabyDate.getEndDay());
				}
			} else {
				latestPeriodDate = dao.getLatestPeriodDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
			}
			// With no row found, or a row whose id is 0, the widget shows the placeholder.
			if ((latestPeriodDate == null) || (latestPeriodDate.getId() == 0)) {
				return "--일";
			}
			
			PreferenceStore prefs = new PreferenceStore(context);
			
			int duration;
			
			// Type 0 uses the fixed cycle length from preferences; any other type uses the average
			// computed by UiHelper.averageCycleDays.
			if (prefs.getSengriType() == 0) {
				duration = prefs.getSengriTerm();
			} else {
				duration = UiHelper.averageCycleDays(context, dao);
			}
			
			Calendar today2 = Calendar.getInstance();
			Calendar todayCal = Calendar.getInstance();
			todayCal.set(today2.get(Calendar.YEAR), today2.get(Calendar.MONTH), today2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			Calendar toDate = Calendar.getInstance();
			
			// Loaded here so that findNextDate, called next, sees today's data.
			periodDates = dao.getPeriodDatesAscending();
			
			PeriodAmount nextPeriodDate = findNextDate(todayCal.getTimeInMillis());
			int startYear;
			int startMonth;
			int startDay;
			
			// With no recorded period after today, counting starts from the latest period.
			if (nextPeriodDate == null) {
				startYear = latestPeriodDate.getYear();
				startMonth = latestPeriodDate.getMonth();
				startDay = latestPeriodDate.getDay();
			} else {
				startYear = nextPeriodDate.getYear();
				startMonth = nextPeriodDate.getMonth();
				startDay = nextPeriodDate.getDay();
			}
			// The target is set to noon while today is set to midnight, so the gap carries an
			// extra half day that the truncating division drops: a period three days ahead gives
			// 3.5 days and shows 3일, and a daylight-saving hour cannot cut a day.
			toDate.set(startYear, startMonth, startDay, 12, 0, 0);
			BigDecimal dayBetweenBd = BigDecimal.ZERO;
			BigDecimal fromMilliSecondBd = new BigDecimal(todayCal.getTimeInMillis());
			BigDecimal toMilliSecondBd = new BigDecimal(toDate.getTimeInMillis());
			BigDecimal diffMillis = toMilliSecondBd.subtract(fromMilliSecondBd);
			// A target already past is moved forward by whole cycles; both branches add duration
			// times (count + 1) days. Example with a 28-day cycle and a base 40 days back at noon:
			// the gap is 39.5 days, count is 1, the offset is 56, the target becomes 16 days ahead
			// and the result is 16일. The duration must be positive, since a zero divisor makes
			// divide throw ArithmeticException.
			if (diffMillis.compareTo(BigDecimal.ZERO) < 0) {
				BigDecimal pastMillis = new BigDecimal(Math.abs(diffMillis.longValue()));
				BigDecimal countBd = pastMillis.divide(new BigDecimal(duration).multiply(new BigDecimal(86400000L)), 0, BigDecimal.ROUND_DOWN);
				BigDecimal offset;
				
				if (countBd.compareTo(BigDecimal.ZERO) != 0) {
					offset = new BigDecimal(duration);
					offset = offset.multiply(countBd.add(BigDecimal.ONE));
				} else {
					offset = new BigDecimal(duration);
				}
				
				toDate.add(Calendar.DAY_OF_MONTH, offset.intValue());
				toMilliSecondBd = new BigDecimal(toDate.getTimeInMillis());
				diffMillis = toMilliSecondBd.subtract(fromMilliSecondBd);
			}
			BigDecimal day1BigDecimal = new BigDecimal(86400000L); // 24 * 60 * 60 * 1000
			BigDecimal dayGapBd = BigDecimal.ZERO;
			// A zero gap is left as zero; otherwise whole days are kept by rounding down.
			if (diffMillis.compareTo(dayGapBd) != 0) {
				dayGapBd = diffMillis.divide(day1BigDecimal, 0, BigDecimal.ROUND_DOWN);
			}
			return dayGapBd.intValue() + "일";
		}
	}

	/**
	 * Needs periodDates sorted ascending, as filled from getPeriodDatesAscending. Returns the first
	 * entry after todayTime, or null when the list is null, empty or has no later entry.
	 */
	private PeriodAmount findNextDate(long todayTime) {
		if ((periodDates != null) && (periodDates.size() != 0)) {
			for (int i = 0; i < periodDates.size(); i++) {
				PeriodAmount periodDate = periodDates.get(i);
				Calendar toDate = Calendar.getInstance();
				// Each entry becomes its date at 00:00:00 and is compared with a strict
				// greater-than, so the first later entry wins only because the list is ascending.
				toDate.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay(), 0, 0, 0);
				long periodTime = toDate.getTimeInMillis();
				if (periodTime > todayTime) {
					return periodDate;
				}
			}
		}
		return null;
	}

	/**
	 * Key 1 selects the upper line and any other key the lower line. Inside a pregnancy record,
	 * all three date cases return the same pair; outside one, the countdown pair is returned.
	 */
	private String getStatusText(Context context, int key) {
		DatabaseManager dbManager = new DatabaseManager(context);
		CalendarDao dao = new CalendarDao(dbManager);
		Calendar today = Calendar.getInstance();
		ArrayList<BabyDate> babyDates = dao.getBabyDatesOn(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		
		if (babyDates.size() > 0) {
			BabyDate babyDate = babyDates.get(0);
			int day = Integer.parseInt(UiHelper.formatCompactDateParts(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay()));
			int baseToDay = Integer.parseInt(UiHelper.formatCompactDateParts(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
			int endDay = Integer.parseInt(UiHelper.formatCompactDateParts(babyDate.getEndYear(), babyDate.getEndMonth(), babyDate.getEndDay()));
			
			if (day == baseToDay) {
				if (key == 1) {
					return "오늘은";
				} else {
					return "입니다";
				}
			} else if (endDay == baseToDay) {
				if (key == 1) {
					return "오늘은";
				} else {
					return "입니다";
				}
			} else {
				if (key == 1) {
					return "오늘은";
				} else {
					return "입니다";
				}
			}
		} else {
			if (key == 1) {
				return "그 날까지";
			} else {
				return "남음";
			}
		}
	}

}
