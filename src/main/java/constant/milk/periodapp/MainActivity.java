/*
 * Shows a month calendar of period, fertile-window, ovulation, pregnancy, memo, yac and sticker
 * marks, and lets the user edit each day through one shared popup. refreshCalendar reads the shown
 * month's records from CalendarDao and the cycle settings from PreferenceStore into fields. It
 * then clears and numbers the 42 day cells and starts CalendarLoadTask. That task's background
 * step turns each day into a Settings of flags through fillDayInfo and computeDayType, and its
 * onPostExecute paints them. The loading flag blocks taps while a load runs, and refreshPending
 * holds back a second refresh until the load ends. Edits go through small transaction helpers and
 * end with another refresh.
 */
package constant.milk.periodapp;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import constant.milk.periodapp.alarm.AlarmScheduler;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.dao.RecordUpdater;
import constant.milk.periodapp.dialog.CountDialog;
import constant.milk.periodapp.dialog.MonthDialog;
import constant.milk.periodapp.dialog.SexDialog;
import constant.milk.periodapp.dialog.StickerDialog;
import constant.milk.periodapp.dialog.UpdateDialog;
import constant.milk.periodapp.dialog.YesNoDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.info.InfoTabActivity;
import constant.milk.periodapp.memo.MemoListActivity;
import constant.milk.periodapp.model.Alarm;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.model.Memo;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.model.PeriodDate;
import constant.milk.periodapp.model.SexDate;
import constant.milk.periodapp.model.Settings;
import constant.milk.periodapp.model.Sticker;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.HolidayTable;
import constant.milk.periodapp.pref.IconResolver;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.SwipeGestureListener;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.schedule.ScheduleActivity;
import constant.milk.periodapp.setting.SettingActivity;
import constant.milk.periodapp.yac.YacActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The shown month and the tapped day are both held in currentDate, so every popup handler acts on
 * the day that onClick last wrote there. Each edit helper returns true only when its transaction
 * succeeded and also closed. The handlers show a toast and redraw on true.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Time of the last back press that only showed the exit toast. A second press within 2000 ms
	 * of it closes the activity.
	 */
	private long lastBackPressMillis = 0;

	private Calendar currentDate;
	private SwipeGestureListener swipeListener;
	/**
	 * True from onPreExecute to onPostExecute of CalendarLoadTask. While it is set, onClick
	 * ignores every tap and refreshCalendar defers instead of replacing the fields the load is
	 * reading.
	 */
	private boolean loading;
	/**
	 * Set by a refreshCalendar call made during a load. onPostExecute clears it and runs that
	 * refresh instead of painting its own stale result.
	 */
	private boolean refreshPending;

	/**
	 * Amount records of the shown month, searched linearly by findAmountRecord while the cells are
	 * drawn.
	 */
	private ArrayList<PeriodDate> amountRecords;
	/**
	 * Every stored start in ascending order, loaded only while the D-day label is on and null
	 * otherwise. findNextPeriodDate takes the first entry after a given day.
	 */
	private ArrayList<PeriodAmount> upcomingDates;
	/**
	 * Latest start for the shown month, or a pregnancy end date when that is later. Every
	 * prediction in computeDayType counts whole cycles from it, and null turns all period, fertile
	 * and ovulation marks off.
	 */
	private PeriodAmount startDate;
	/**
	 * A start found within the 19 days before the tapped day. onClick sets it only when the tapped
	 * day has no start of its own, and the end menu uses it to set the term.
	 */
	private PeriodAmount selectedDate;
	private long earliestStartMillis;
	private long latestStartMillis;

	/**
	 * Days from one start to the next. Set by refreshCalendar before each load, either fixed from
	 * settings or averaged from the records.
	 */
	private int cycleLength;
	/**
	 * Days a period lasts; the predicted-period search in computeDayType looks back this many
	 * days.
	 */
	private int periodLength;

	private TextView prevMonthButton;
	private View alarmButton;
	private View yearButton;
	private View settingButton;
	private View infoButton;
	private View memoButton;
	private View yacButton;
	private TextView monthTitleView;
	private TextView nextMonthButton;

	private View calendarContainer;
	private ViewGroup week1Container;
	private ViewGroup week2Container;
	private ViewGroup week3Container;
	private ViewGroup week4Container;
	private ViewGroup week5Container;
	private ViewGroup week6Container;
	/**
	 * All 42 cells, six rows of seven in row order with Sunday first. The cell for day d is at
	 * index (first weekday of the month - 1) + d - 1.
	 */
	private ArrayList<CalendarDayView> dayCells;
	private RadioButton holidayModeButton;
	private RadioButton imageModeButton;
	private View holidayModeView;
	private View imageModeView;

	/**
	 * A single popup reused for every tapped day. onClick shows or hides its items and then shows
	 * it under the cell. createPopupMenu rebuilds it after a settings change so its tint follows
	 * the new color.
	 */
	private PopupWindow actionPopup;

	private PreferenceStore settings;
	private CalendarDao repository;
	private HolidayTable holidayProvider;
	private ArrayList<PeriodAmount> periodDates;
	private ArrayList<BabyDate> babyDates;
	private ArrayList<SexDate> sexRecords;
	private ArrayList<Memo> memos;
	private ArrayList<Alarm> yacRecords;
	private ArrayList<Sticker> stickerRecords;
	/**
	 * One Settings per day of the shown month, written by CalendarLoadTask's background step.
	 * onClick reads entry day-1 to tell whether the tapped day is a pregnancy day.
	 */
	private ArrayList<Settings> dayInfos;
	private View startMenuView;
	private View endMenuView;
	private View termMenuView;
	private View deleteMenuView;
	private View sexDayMenuView;
	private View memoMenuView;
	private View yacMenuView;
	private View stickerMenuView;
	/**
	 * Kept in a field so that its own yes-listener can dismiss it.
	 */
	private YesNoDialog2 deleteConfirmDialog;
	/**
	 * Kept in a field so that each of its two button listeners can dismiss it.
	 */
	private YesNoDialog ratingDialog;
	private TextView todayTextView;
	private TextView sundayLabel;
	private TextView saturdayLabel;

	/**
	 * Returns null when the day has no amount record.
	 */
private PeriodDate findAmountRecord(int year, int month, int day) {
		for (int index = 0; index < amountRecords.size(); index++) {
			PeriodDate record = amountRecords.get(index);
			if (record.getYear() == year && record.getMonth() == month && record.getDay() == day) {
				return record;
			}
		}
		return null;
	}

	/**
	 * This relies on upcomingDates being ascending, so the first start whose midnight lies after
	 * currentMillis is the nearest later one. It returns null when the list is empty or null, for
	 * example while the D-day label is off.
	 */
	private PeriodAmount findNextPeriodDate(long currentMillis) {
		if (upcomingDates == null || upcomingDates.size() == 0) {
			return null;
		}
		for (int index = 0; index < upcomingDates.size(); index++) {
			PeriodAmount period = upcomingDates.get(index);
			Calendar calendar = Calendar.getInstance();
			calendar.set(period.getYear(), period.getMonth(), period.getDay(), 0, 0, 0);
			if (calendar.getTimeInMillis() > currentMillis) {
				return period;
			}
		}
		return null;
	}

	/**
	 * Builds a 1 dp wide, full-height line in the line color. addDayCells puts one between each
	 * pair of day cells.
	 */
	private ImageView createSeparator() {
		ImageView separator = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiHelper.dpToPx(context, 1.0f), LinearLayout.LayoutParams.MATCH_PARENT);
		separator.setLayoutParams(layoutParams);
		separator.setBackgroundColor(Color.parseColor(settings.getColorLine()));
		return separator;
	}

	/**
	 * Returns the first match or null.
	 */
private Memo findMemo(int year, int month, int day) {
		for (int index = 0; index < memos.size(); index++) {
			Memo memo = memos.get(index);
			if (memo.getYear() == year && memo.getMonth() == month && memo.getDay() == day) {
				return memo;
			}
		}
		return null;
	}

	/**
	 * Turns the codes from computeDayType into the flags that onPostExecute reads, from mode 0
	 * the period flags.
	 */
	private void fillDayInfo(Calendar dayCalendar, Settings dayInfo) {
		int year = dayCalendar.get(Calendar.YEAR);
		int month = dayCalendar.get(Calendar.MONTH);
		int date = dayCalendar.get(Calendar.DATE);
		int dayType = computeDayType(year, month, date, 0);
		// Codes 1, 2, 6 and 8 are a predicted middle, first, last and single day. Codes 3, 4, 5
		// and 7 are the same four for a recorded period, which is why recordedPeriod is set on
		// those.
		switch (dayType) {
			case 1:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(false);
				dayInfo.setRecordedPeriod(false);
				dayInfo.setPeriodEnd(false);
				break;
			case 2:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(true);
				dayInfo.setRecordedPeriod(false);
				dayInfo.setPeriodEnd(false);
				break;
			case 3:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(false);
				dayInfo.setRecordedPeriod(true);
				dayInfo.setPeriodEnd(false);
				break;
			case 4:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(true);
				dayInfo.setRecordedPeriod(true);
				dayInfo.setPeriodEnd(false);
				break;
			case 5:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(false);
				dayInfo.setRecordedPeriod(true);
				dayInfo.setPeriodEnd(true);
				break;
			case 6:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(false);
				dayInfo.setRecordedPeriod(false);
				dayInfo.setPeriodEnd(true);
				break;
			case 7:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(true);
				dayInfo.setRecordedPeriod(true);
				dayInfo.setPeriodEnd(true);
				break;
			case 8:
				dayInfo.setPeriod(true);
				dayInfo.setPeriodStart(true);
				dayInfo.setRecordedPeriod(false);
				dayInfo.setPeriodEnd(true);
				break;
			default:
				dayInfo.setPeriod(false);
				dayInfo.setPeriodStart(false);
				dayInfo.setRecordedPeriod(false);
				dayInfo.setPeriodEnd(false);
				break;
		}
		// The 1-based day within the period (mode 3); onPostExecute shows it as the day label.
		dayInfo.setPeriodDay(computeDayType(year, month, date, 3));
		// From mode 1 the fertile window; codes 3, 4 and 5 are the recorded-start window.
		switch (computeDayType(year, month, date, 1)) {
			// Codes 2 and 6 are the first and last day of a predicted window and 1 is its middle.
			// Codes 4 and 5 are the first and last day of a recorded window.
			case 1:
				dayInfo.setFertile(true);
				dayInfo.setFertileStart(false);
				dayInfo.setRecordedFertile(false);
				dayInfo.setFertileEnd(false);
				break;
			case 2:
				dayInfo.setFertile(true);
				dayInfo.setFertileStart(true);
				dayInfo.setRecordedFertile(false);
				dayInfo.setFertileEnd(false);
				break;
			case 3:
				dayInfo.setFertile(true);
				dayInfo.setFertileStart(false);
				dayInfo.setRecordedFertile(true);
				dayInfo.setFertileEnd(false);
				break;
			case 4:
				dayInfo.setFertile(true);
				dayInfo.setFertileStart(true);
				dayInfo.setRecordedFertile(true);
				dayInfo.setFertileEnd(false);
				break;
			case 5:
				dayInfo.setFertile(true);
				dayInfo.setFertileStart(false);
				dayInfo.setRecordedFertile(true);
				dayInfo.setFertileEnd(true);
				break;
			case 6:
				dayInfo.setFertile(true);
				dayInfo.setFertileStart(false);
				dayInfo.setRecordedFertile(false);
				dayInfo.setFertileEnd(true);
				break;
			default:
				dayInfo.setFertile(false);
				dayInfo.setFertileStart(false);
				dayInfo.setRecordedFertile(false);
				break;
		}
		// From mode 2: ovulation is set for both recorded and predicted starts 14 days ahead,
		// recordedOvulation only for the recorded one.
		int ovulationType = computeDayType(year, month, date, 2);
		dayInfo.setOvulation(ovulationType == 1 || ovulationType == 2);
		dayInfo.setRecordedOvulation(ovulationType == 2);
		// D-day label. Nothing is written when no period is stored (earliestStartMillis -1) or when the
		// day comes before the earliest stored start.
		if (settings.getMainDDayFlag() > 0) {
			// Returning here also skips the R-day block below, so neither label is set.
			if (earliestStartMillis == -1) {
				return;
			}
			Calendar today = Calendar.getInstance();
			today.set(year, month, date, 0, 0, 0);
			if (earliestStartMillis > today.getTimeInMillis()) {
				return;
			}
			Calendar nextPeriodCalendar = Calendar.getInstance();
			PeriodAmount nextPeriod = findNextPeriodDate(today.getTimeInMillis());
			int nextYear;
			int nextMonth;
			// nextPeriod is null when no stored start lies after this day. The latest start,
			// startDate, is then used and moved forward below.
			if (nextPeriod == null) {
				nextPeriod = startDate;
				nextYear = startDate.getYear();
				nextMonth = startDate.getMonth();
			} else {
				nextYear = nextPeriod.getYear();
				nextMonth = nextPeriod.getMonth();
			}
			nextPeriodCalendar.set(nextYear, nextMonth, nextPeriod.getDay(), 12, 0, 0);
			BigDecimal todayMillis = new BigDecimal(today.getTimeInMillis());
			BigDecimal nextPeriodMillis = new BigDecimal(nextPeriodCalendar.getTimeInMillis());
			BigDecimal diff = nextPeriodMillis.subtract(todayMillis);
			// A start in the past moves to the first cycle boundary after this day. Offset whole
			// cycles have already passed, so offset+1 cycles are added. With 28 days and a start
			// 36.5 days back, offset is 1, 56 days are added and the start lands 19.5 days ahead.
			if (diff.compareTo(BigDecimal.ZERO) < 0) {
				BigDecimal offset = new BigDecimal(Math.abs(diff.longValue())).divide(
						new BigDecimal(cycleLength).multiply(new BigDecimal(86400000)),
						0,
						BigDecimal.ROUND_DOWN
				);
				nextPeriodCalendar.add(
						Calendar.DATE,
						offset.compareTo(BigDecimal.ZERO) == 0
								? cycleLength
								: new BigDecimal(cycleLength).multiply(offset.add(BigDecimal.ONE)).intValue()
				);
				BigDecimal nextPeriodMillis2 = new BigDecimal(nextPeriodCalendar.getTimeInMillis());
				diff = nextPeriodMillis2.subtract(todayMillis);
			}
			BigDecimal dayMillis = new BigDecimal(86400000);
			BigDecimal result = diff.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : diff.divide(dayMillis, 0, BigDecimal.ROUND_DOWN);
			dayInfo.setDDayLabel("D-" + result.intValue());
		}
		// R-day label counts days since the latest start. It runs after the D-day block and
		// overwrites its label when both flags are on.
if (settings.getMainRDayFlag() > 0) {
			if (latestStartMillis == -1) {
				return;
			}
			Calendar today = Calendar.getInstance();
			today.set(year, month, date, 12, 59, 59);
			if (latestStartMillis >= today.getTimeInMillis()) {
				return;
			}
			BigDecimal todayMillis = new BigDecimal(today.getTimeInMillis());
			BigDecimal diff = todayMillis.subtract(new BigDecimal(latestStartMillis));
			BigDecimal dayMillis = new BigDecimal(86400000);
			BigDecimal result = diff.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : diff.divide(dayMillis, 0, BigDecimal.ROUND_UP);
			dayInfo.setDDayLabel("+" + result.intValue());
		}
	}

	/**
	 * Returns 1 when a stored start falls on the day and 0 otherwise. computeDayType uses it to
	 * find recorded starts near a date.
	 */
	private int hasPeriodDate(int year, int month, int day) {
		for (int index = 0; index < periodDates.size(); index++) {
			PeriodAmount period = periodDates.get(index);
			if (period.getYear() == year && period.getMonth() == month && period.getDay() == day) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Returns 1 only when the day is startDate, the base of every prediction. It returns 0
	 * otherwise, and also when there is no start.
	 */
	private int isStartDate(int year, int month, int day) {
		if (startDate == null) {
			return 0;
		}
		return startDate.getYear() == year && startDate.getMonth() == month && startDate.getDay() == day ? 1 : 0;
	}

	/**
	 * Called only after hasPeriodDate has found a start on the day, so the loop returns that
	 * start.
	 */
	private PeriodAmount findPeriodDate(int year, int month, int day) {
		PeriodAmount matchedPeriod = null;
		for (int index = 0; index < periodDates.size(); index++) {
			matchedPeriod = periodDates.get(index);
			if (matchedPeriod.getYear() == year && matchedPeriod.getMonth() == month && matchedPeriod.getDay() == day) {
				return matchedPeriod;
			}
		}
		return matchedPeriod;
	}

	// Classifies a date against recorded or predicted period starts:
	// mode 0 gives the period cell shape, 3 the day within the period,
	// 1 the window 12 to 17 days before a start, 2 the day 14 days before a start.
	private int computeDayType(int year, int month, int date, int paletteType) {
		// Without a base start nothing is classified, and recorded starts are not looked at
		// either.
		if (startDate == null) {
			return 0;
		}
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(startDate.getYear(), startDate.getMonth(), startDate.getDay(), 0, 0, 0);
		BigDecimal startMillis = new BigDecimal(startCalendar.getTimeInMillis());
		if (paletteType == 0 || paletteType == 3) {
			// Looks back up to 19 days for the nearest recorded start. Take a start on the 3rd
			// with term 5: the 3rd gives 4, the 4th to 6th give 3, the 7th gives 5, and the 8th
			// gives 0 without trying a prediction.
			for (int dayOffset = 0; dayOffset < 20; dayOffset++) {
				Calendar targetCalendar = Calendar.getInstance();
				targetCalendar.set(year, month, date, 0, 0, 0);
				targetCalendar.add(Calendar.DATE, -dayOffset);
				if (hasPeriodDate(
						targetCalendar.get(Calendar.YEAR),
						targetCalendar.get(Calendar.MONTH),
						targetCalendar.get(Calendar.DATE)
				) > 0) {
					PeriodAmount periodDate = findPeriodDate(
							targetCalendar.get(Calendar.YEAR),
							targetCalendar.get(Calendar.MONTH),
							targetCalendar.get(Calendar.DATE)
					);
					// getTerm() on the matched record is its length in days. Mode 0 codes for
					// recorded periods: 7 single-day, 4 first day, 5 last day, 3 middle. Mode 3
					// returns the 1-based day number instead.
					if (dayOffset == 0 && periodDate.getTerm() == dayOffset + 1) {
						return paletteType == 0 ? 7 : dayOffset + 1;
					}
					if (dayOffset == 0) {
						return paletteType == 0 ? 4 : dayOffset + 1;
					}
					if (periodDate.getTerm() == dayOffset + 1) {
						return paletteType == 0 ? 5 : dayOffset + 1;
					}
					if (periodDate.getTerm() < dayOffset + 1) {
						return 0;
					}
					return paletteType == 0 ? 3 : dayOffset + 1;
				}
			}
			// Next, looks back up to periodLength-1 days for a predicted start. The target is
			// taken at noon and the base start at midnight, so a gap of x.5 days floors to x even
			// when a daylight-saving hour is lost or gained. A predicted start lies one or more
			// whole cycles after startDate. With a start on Jan 1 and a 28-day cycle, Jan 29 has
			// dayCount 28, one cycle with remainder 0.
			for (int dayOffset = 0; dayOffset < periodLength; dayOffset++) {
				Calendar targetCalendar = Calendar.getInstance();
				targetCalendar.set(year, month, date, 12, 0, 0);
				targetCalendar.add(Calendar.DATE, -dayOffset);
				BigDecimal diff = new BigDecimal(targetCalendar.getTimeInMillis()).subtract(startMillis);
				BigDecimal dayCount = diff.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN);
				BigDecimal cycleCount = dayCount.divide(new BigDecimal(cycleLength), 0, BigDecimal.ROUND_DOWN);
				BigDecimal remainder = dayCount.remainder(new BigDecimal(cycleLength));
				if (cycleCount.compareTo(BigDecimal.ZERO) == 1 && remainder.compareTo(BigDecimal.ONE) == -1) {
					// Stepping back dayCount days must land on startDate itself; only then is the
					// day treated as a predicted start.
					Calendar overlapCalendar = Calendar.getInstance();
					overlapCalendar.set(
							targetCalendar.get(Calendar.YEAR),
							targetCalendar.get(Calendar.MONTH),
							targetCalendar.get(Calendar.DATE)
					);
					overlapCalendar.add(Calendar.DATE, -dayCount.intValue());
					if (isStartDate(
							overlapCalendar.get(Calendar.YEAR),
							overlapCalendar.get(Calendar.MONTH),
							overlapCalendar.get(Calendar.DATE)
					) > 0) {
						// With periodLength 5 and a predicted start on Jan 29, Jan 29 gives 2, Jan
						// 30 to Feb 1 give 1, and Feb 2 gives 6.
						if (dayOffset == 0 && periodLength == dayOffset + 1) {
							return paletteType == 0 ? 8 : dayOffset + 1;
						}
						if (dayOffset == 0) {
							return paletteType == 0 ? 2 : dayOffset + 1;
						}
						if (periodLength == dayOffset + 1) {
							return paletteType == 0 ? 6 : dayOffset + 1;
						}
						return paletteType == 0 ? 1 : dayOffset + 1;
					}
				}
			}
		} else if (paletteType == 1) {
			// Looks 17 days ahead, then one day less each step down to 12, for a recorded start.
			// The window is therefore the six days from 17 to 12 days before that start. With a
			// start on Mar 20, Mar 3 gives 4, Mar 8 gives 5 and the days between give 3.
			for (int dayOffset = 0; dayOffset < 6; dayOffset++) {
				Calendar targetCalendar = Calendar.getInstance();
				targetCalendar.set(year, month, date, 0, 0, 0);
				targetCalendar.add(Calendar.DATE, 17);
				targetCalendar.add(Calendar.DATE, -dayOffset);
				if (hasPeriodDate(
						targetCalendar.get(Calendar.YEAR),
						targetCalendar.get(Calendar.MONTH),
						targetCalendar.get(Calendar.DATE)
				) > 0) {
					// While the ovulation mark is on (getOnOffBeran() returns 0), offset 3 is the
					// day 14 days before the start. That day is left out of the window and gets
					// the ovulation mark instead.
					if (settings.getOnOffBeran() == 0 && dayOffset == 3) {
						return 0;
					}
					if (dayOffset == 0) {
						return 4;
					}
					return 6 == dayOffset + 1 ? 5 : 3;
				}
			}
			// Uses the same six-day window, before a predicted start, with the same noon-based
			// whole-cycle test as mode 0.
			for (int dayOffset = 0; dayOffset < 6; dayOffset++) {
				Calendar targetCalendar = Calendar.getInstance();
				targetCalendar.set(year, month, date, 12, 0, 0);
				targetCalendar.add(Calendar.DATE, 17);
				targetCalendar.add(Calendar.DATE, -dayOffset);
				BigDecimal diff = new BigDecimal(targetCalendar.getTimeInMillis()).subtract(startMillis);
				BigDecimal dayCount = diff.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN);
				BigDecimal cycleCount = dayCount.divide(new BigDecimal(cycleLength), 0, BigDecimal.ROUND_DOWN);
				BigDecimal remainder = dayCount.remainder(new BigDecimal(cycleLength));
				if (cycleCount.compareTo(BigDecimal.ZERO) == 1 && remainder.compareTo(BigDecimal.ONE) == -1) {
					Calendar overlapCalendar = Calendar.getInstance();
					overlapCalendar.set(
							targetCalendar.get(Calendar.YEAR),
							targetCalendar.get(Calendar.MONTH),
							targetCalendar.get(Calendar.DATE)
					);
					overlapCalendar.add(Calendar.DATE, -dayCount.intValue());
					if (isStartDate(
							overlapCalendar.get(Calendar.YEAR),
							overlapCalendar.get(Calendar.MONTH),
							overlapCalendar.get(Calendar.DATE)
					) > 0) {
						if (settings.getOnOffBeran() == 0 && dayOffset == 3) {
							return 0;
						}
						if (dayOffset == 0) {
							return 2;
						}
						return 6 == dayOffset + 1 ? 6 : 1;
					}
				}
			}
		} else if (paletteType == 2) {
			// Ovulation is the day exactly 14 days before a start. It returns 2 when that start is
			// recorded and 1 when it is a predicted one.
			Calendar startPlusTwo = Calendar.getInstance();
			startPlusTwo.set(year, month, date, 0, 0, 0);
			startPlusTwo.add(Calendar.DATE, 14);
			if (hasPeriodDate(
					startPlusTwo.get(Calendar.YEAR),
					startPlusTwo.get(Calendar.MONTH),
					startPlusTwo.get(Calendar.DATE)
			) > 0) {
				return 2;
			}
			Calendar startPlusTwoNoon = Calendar.getInstance();
			startPlusTwoNoon.set(year, month, date, 12, 0, 0);
			startPlusTwoNoon.add(Calendar.DATE, 14);
			BigDecimal diff = new BigDecimal(startPlusTwoNoon.getTimeInMillis()).subtract(startMillis);
			BigDecimal dayCount = diff.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN);
			BigDecimal cycleCount = dayCount.divide(new BigDecimal(cycleLength), 0, BigDecimal.ROUND_DOWN);
			BigDecimal remainder = dayCount.remainder(new BigDecimal(cycleLength));
			if (cycleCount.compareTo(BigDecimal.ZERO) == 1 && remainder.compareTo(BigDecimal.ONE) == -1) {
				Calendar overlapCalendar = Calendar.getInstance();
				overlapCalendar.set(
						startPlusTwoNoon.get(Calendar.YEAR),
						startPlusTwoNoon.get(Calendar.MONTH),
						startPlusTwoNoon.get(Calendar.DATE)
				);
				overlapCalendar.add(Calendar.DATE, -dayCount.intValue());
				if (isStartDate(
						overlapCalendar.get(Calendar.YEAR),
						overlapCalendar.get(Calendar.MONTH),
						overlapCalendar.get(Calendar.DATE)
				) > 0) {
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the type stored with the day's record, which picks the icon in refreshCalendar: 0
	 * gives one icon and above 0 gives the other. It returns -1 when the day has no record.
	 */
	private int findSexCode(int year, int month, int day) {
		for (int index = 0; index < sexRecords.size(); index++) {
			SexDate sexRecord = sexRecords.get(index);
			if (sexRecord.getYear() == year && sexRecord.getMonth() == month && sexRecord.getDay() == day) {
				return sexRecord.getType();
			}
		}
		return -1;
	}

	/**
	 * Returns 1 when any yac record falls on the day and 0 otherwise; the yac icon is shown on 1.
	 */
	private int hasYacRecord(int year, int month, int day) {
		for (int index = 0; index < yacRecords.size(); index++) {
			Alarm yac = yacRecords.get(index);
			if (yac.getYear() == year && yac.getMonth() == month && yac.getDay() == day) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Stores a new amount record, writing the compact date string next to the split fields. If the
	 * RecordInserter constructor throws, insert stays null. The call in finally then throws as
	 * well, is caught, and false is returned; the other helpers below behave the same way.
	 */
	private boolean insertAmount(int year, int month, int day, int count) {
		RecordInserter insert = null;
		boolean result = false;
		try {
			insert = new RecordInserter(dbHelper);
			insert.beginTransaction();
			HashMap<String, String> values = new HashMap<>();
			values.put("year", "" + year);
			values.put("month", "" + month);
			values.put("day", "" + day);
			values.put("date", UiHelper.formatCompactDateParts(year, month, day));
			values.put("count", "" + count);
			insert.insertPeriodAmount(values);
			insert.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				insert.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Rewrites the amount record with this id, under the same transaction and result rules as
	 * insertAmount.
	 */
	private boolean updateAmount(int year, int month, int day, int id, int count) {
		RecordUpdater update = null;
		boolean result = false;
		try {
			update = new RecordUpdater(dbHelper);
			update.beginTransaction();
			HashMap<String, String> values = new HashMap<>();
			values.put("year", "" + year);
			values.put("month", "" + month);
			values.put("day", "" + day);
			values.put("date", UiHelper.formatCompactDateParts(year, month, day));
			values.put("count", "" + count);
			update.updatePeriodAmount(id, values);
			update.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				update.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Direction 0 plays in_left and is used when moving to a later month; 1 plays in_right for an
	 * earlier month.
	 */
	private void playMonthAnimation(int direction) {
		Animation animation = AnimationUtils.loadAnimation(this, direction == 0 ? R.anim.in_left : R.anim.in_right);
		calendarContainer.startAnimation(animation);
	}

	/**
	 * Must run on the UI thread. It reloads the fields that CalendarLoadTask reads and resets
	 * every cell. It then numbers the month's cells and draws amounts, today, holidays, icons or
	 * stickers. Last, it starts the load that adds period, fertile, ovulation and pregnancy marks.
	 */
	private void refreshCalendar() {
		Calendar monthCalendar;

		// A running CalendarLoadTask reads the fields set below from its own thread, so they are
		// not replaced under it: the refresh is made when that load ends (onPostExecute).
		if (loading) {
			refreshPending = true;
			return;
		}

		babyDates = repository.getBabyDatesOverlappingMonth(
				currentDate.get(Calendar.YEAR),
				currentDate.get(Calendar.MONTH)
		);
		cycleLength = settings.getSengriTerm();
		// Type 0 uses the fixed lengths from settings. Any other type averages the stored records,
		// and falls back to the set period length when there is no average.
		if (settings.getSengriType() == 0) {
			cycleLength = settings.getSengriTerm();
			periodLength = settings.getSengriDate();
		} else {
			cycleLength = UiHelper.averageCycleDays(context, repository);
			periodLength = repository.getAverageTerm();
			if (periodLength <= 0) {
				periodLength = settings.getSengriDate();
			}
		}

		// When pregnancy records exist, a pregnancy end date later than the latest start becomes
		// the base for predictions. The start object's date fields are overwritten in place.
		if (repository.getBabyDates().size() > 0) {
			startDate = repository.getLatestPeriodDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
			BabyDate babyDate = repository.getLatestBabyDate(
					currentDate.get(Calendar.YEAR),
					currentDate.get(Calendar.MONTH)
			);
			if (startDate == null && babyDate != null) {
				startDate = new PeriodAmount();
				startDate.setDate(babyDate.getEndDate());
				startDate.setYear(babyDate.getEndYear());
				startDate.setMonth(babyDate.getEndMonth());
				startDate.setDay(babyDate.getEndDay());
			} else if (startDate != null && babyDate != null && babyDate.getEndDate() > startDate.getDate()) {
				startDate.setDate(babyDate.getEndDate());
				startDate.setYear(babyDate.getEndYear());
				startDate.setMonth(babyDate.getEndMonth());
				startDate.setDay(babyDate.getEndDay());
			}
		} else {
			startDate = repository.getLatestPeriodDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
		}

		// earliestStartMillis is the earliest stored start at midnight, or -1 when the D-day label is off
		// or there is no data; fillDayInfo skips the label on -1.
		if (settings.getMainDDayFlag() > 0) {
			PeriodAmount firstDate = repository.getEarliestPeriodDate();
			if (firstDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(firstDate.getYear(), firstDate.getMonth(), firstDate.getDay(), 0, 0, 0);
				earliestStartMillis = calendar.getTimeInMillis();
			} else {
				earliestStartMillis = -1;
			}
		} else {
			earliestStartMillis = -1;
		}

		// latestStartMillis is the latest start at 01:00, or -1; see the R-day block in fillDayInfo for
		// why 01:00.
		if (settings.getMainRDayFlag() > 0 && startDate != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(startDate.getYear(), startDate.getMonth(), startDate.getDay(), 1, 0, 0);
			latestStartMillis = calendar.getTimeInMillis();
		} else {
			latestStartMillis = -1;
		}

		// These month lists feed the linear lookups used while drawing and during the load. They
		// must be replaced together with startDate before a load starts.
		periodDates = repository.getPeriodDatesAroundMonth(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
		memos = repository.getMemosInMonth(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
		sexRecords = repository.getSexDatesInMonth(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
		yacRecords = repository.getYacsInMonth(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH));
		amountRecords = repository.getPeriodAmountsInMonth(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 0);
		stickerRecords = repository.getStickersInMonth(currentDate);
		if (settings.getMainDDayFlag() > 0) {
			upcomingDates = repository.getPeriodDatesAscending();
		} else {
			upcomingDates = null;
		}

		applyTheme();

		// Every one of the 42 cells is cleared, including those outside the month. Their click
		// listener is removed so they cannot be tapped until the month walk below sets it again.
		for (int index = 0; index < dayCells.size(); index++) {
			CalendarDayView dayView = dayCells.get(index);
			dayView.setBackgroundResource(0);
			dayView.setOnClickListener(null);
			TextView dayText = dayView.getDayTv();
			dayText.setText("");
			int weekdayColor;
			// Column 0 is Sunday and column 6 is Saturday. With index+1 taken mod 7, a result of 1
			// marks column 0 and 0 marks column 6.
			if ((index + 1) % 7 == 0) {
				weekdayColor = ContextCompat.getColor(context, R.color.saturday);
			} else if ((index + 1) % 7 == 1) {
				weekdayColor = ContextCompat.getColor(context, R.color.sunday);
			} else {
				weekdayColor = ContextCompat.getColor(context, R.color.normalday);
			}
			dayText.setTextColor(weekdayColor);
			TextView holidayText = dayView.getHolidayTv();
			holidayText.setText("");
			ImageView sexView = dayView.getSexIv();
			sexView.setImageDrawable(null);
			sexView.setBackgroundColor(0);
			sexView.setVisibility(View.GONE);
			ImageView memoView = dayView.getMemoIv();
			memoView.setBackgroundColor(0);
			memoView.setVisibility(View.GONE);
			ImageView yacView = dayView.getYacIv();
			yacView.setBackgroundColor(0);
			yacView.setVisibility(View.GONE);
			TextView sengriText = dayView.getSengriTv();
			sengriText.setBackgroundColor(0);
			sengriText.setText("");
			TextView dotText1 = dayView.getBgTv1();
			dotText1.setBackgroundColor(0);
			dotText1.setVisibility(View.GONE);
			TextView dotText2 = dayView.getBgTv2();
			dotText2.setBackgroundColor(0);
			dotText2.setVisibility(View.GONE);
			dayView.getAmountTv1().setVisibility(View.GONE);
			dayView.getAmountTv2().setVisibility(View.GONE);
			dayView.getAmountTv3().setVisibility(View.GONE);
			dayView.getAmountTv4().setVisibility(View.GONE);
			dayView.getAmountTv5().setVisibility(View.GONE);
			dayView.getIv().setImageBitmap(null);
			dayView.getIv().setBackgroundColor(0);
			dayView.getIv().setVisibility(View.GONE);
		}

		monthCalendar = Calendar.getInstance();
		monthCalendar.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
		monthCalendar.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
		monthCalendar.set(Calendar.DATE, 1);
		monthTitleView.setText(UiHelper.formatDotPair(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1));
		// DAY_OF_WEEK is 1 for Sunday, so the 1st goes in column DAY_OF_WEEK-1. A 31-day month
		// starting on a Wednesday fills cells 3 to 33. The largest possible index, 6+30, stays
		// below 42.
		int firstDayOfWeek = monthCalendar.get(Calendar.DAY_OF_WEEK);
		int day = 1;
		for (int index = firstDayOfWeek - 1; index < monthCalendar.getActualMaximum(Calendar.DATE) + firstDayOfWeek - 1; index++) {
			CalendarDayView dayView = dayCells.get(index);
			// The day number stored in the tag tells onClick which day was tapped.
			dayView.setTag(Integer.valueOf(day));
			dayView.setOnClickListener(this);
			dayView.setBackgroundResource(R.drawable.selector_normal);
			PeriodDate amountRecord = findAmountRecord(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), day);
			if (amountRecord != null) {
				TextView amount1 = dayView.getAmountTv1();
				TextView amount2 = dayView.getAmountTv2();
				TextView amount3 = dayView.getAmountTv3();
				TextView amount4 = dayView.getAmountTv4();
				TextView amount5 = dayView.getAmountTv5();
				amount1.setBackgroundColor(Color.parseColor(settings.getColorSengri()));
				amount2.setBackgroundColor(Color.parseColor(settings.getColorSengri()));
				amount3.setBackgroundColor(Color.parseColor(settings.getColorSengri()));
				amount4.setBackgroundColor(Color.parseColor(settings.getColorSengri()));
				amount5.setBackgroundColor(Color.parseColor(settings.getColorSengri()));
				// getCount() on an amount record is its level, 1 to 5, and shows that many bars.
				// Any other value leaves all five hidden.
				if (amountRecord.getCount() == 1) {
					amount1.setVisibility(View.VISIBLE);
				} else if (amountRecord.getCount() == 2) {
					amount1.setVisibility(View.VISIBLE);
					amount2.setVisibility(View.VISIBLE);
				} else if (amountRecord.getCount() == 3) {
					amount1.setVisibility(View.VISIBLE);
					amount2.setVisibility(View.VISIBLE);
					amount3.setVisibility(View.VISIBLE);
				} else if (amountRecord.getCount() == 4) {
					amount1.setVisibility(View.VISIBLE);
					amount2.setVisibility(View.VISIBLE);
					amount3.setVisibility(View.VISIBLE);
					amount4.setVisibility(View.VISIBLE);
				} else if (amountRecord.getCount() == 5) {
					amount1.setVisibility(View.VISIBLE);
					amount2.setVisibility(View.VISIBLE);
					amount3.setVisibility(View.VISIBLE);
					amount4.setVisibility(View.VISIBLE);
					amount5.setVisibility(View.VISIBLE);
				}
			}
			TextView dayText = dayView.getDayTv();
			Calendar today = Calendar.getInstance();
			if (currentDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& currentDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& day == today.get(Calendar.DATE)) {
				GradientDrawable todayDrawable = new GradientDrawable();
				// The fill is the today color at alpha 44 hex: "#ffRRGGBB" becomes "#44RRGGBB",
				// and "#RRGGBB" gets "#44" put in front. The border keeps the full color.
				int textColor = Color.parseColor(
						settings.getColorToday().contains("#ff") && settings.getColorToday().length() == 9
								? settings.getColorToday().replace("#ff", "#44")
								: settings.getColorToday().replace("#", "#44")
				);
				todayDrawable.setColor(textColor);
				todayDrawable.setStroke(UiHelper.dpToPx(this, 2.0f), Color.parseColor(settings.getColorToday()));
				StateListDrawable stateDrawable = new StateListDrawable();
				stateDrawable.addState(
						new int[]{android.R.attr.state_pressed},
						ContextCompat.getDrawable(this, R.drawable.shape_nemo_push)
				);
				stateDrawable.addState(
						new int[]{android.R.attr.state_focused},
						ContextCompat.getDrawable(this, R.drawable.shape_nemo_push)
				);
				stateDrawable.addState(new int[0], todayDrawable);
				UiHelper.setBackgroundCompat(dayView, stateDrawable);
			}
			dayText.setText("" + day);
			// Holiday mode shows the holiday name, the icons and memo text. Image mode hides the
			// bottom row and shows the day's sticker instead.
			if (holidayModeButton.isChecked()) {
				dayView.getBottomV().setVisibility(View.VISIBLE);
				dayView.getHolidayTv().setVisibility(View.VISIBLE);
				dayView.getIv().setVisibility(View.GONE);
				String holidayName = holidayProvider.findHolidayName(
						currentDate.get(Calendar.YEAR),
						currentDate.get(Calendar.MONTH),
						day
				);
				if (holidayName != null) {
					TextView holidayText = dayView.getHolidayTv();
					holidayText.setText(holidayName);
					holidayText.setTextColor(ContextCompat.getColor(context, R.color.sunday));
					dayText.setTextColor(ContextCompat.getColor(context, R.color.sunday));
				}
				int sexCode = findSexCode(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), day);
				if (sexCode > -1) {
					ImageView sexView = dayView.getSexIv();
					sexView.setVisibility(View.VISIBLE);
					sexView.setImageDrawable(ContextCompat.getDrawable(
							this,
							sexCode > 0 ? R.drawable.ic_sex_no : R.drawable.ic_sex
					));
				}
				if (hasYacRecord(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), day) > 0) {
					dayView.getYacIv().setVisibility(View.VISIBLE);
				}
				Memo memo = findMemo(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), day);
				if (memo != null) {
					dayView.getMemoIv().setVisibility(View.VISIBLE);
					// With memo display on, the memo text replaces the holiday name in the same
					// view.
					if (settings.getMainMemoFlag() > 0) {
						TextView holidayText = dayView.getHolidayTv();
						holidayText.setText(memo.getMemo());
						holidayText.setTextColor(ContextCompat.getColor(context, R.color.normalday));
					}
				}
			} else {
				dayView.getBottomV().setVisibility(View.GONE);
				dayView.getHolidayTv().setVisibility(View.GONE);
				dayView.getIv().setVisibility(View.VISIBLE);
				int stickerCode = findStickerCode(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), day);
				IconResolver iconResolver = new IconResolver(context);
				if (stickerCode > -1) {
					dayView.getIv().setImageDrawable(iconResolver.getDrawable(stickerCode));
				}
			}
			day++;
		}

		// Argument 0 selects the month fill in doInBackground. The load also sets loading, which
		// blocks taps until the marks are painted.
		new CalendarLoadTask().execute(0);
	}

	/**
	 * Reads a fresh PreferenceStore so that colors changed in settings are picked up. It tints
	 * every image under the content root with the line color and colors the bottom bar.
	 */
	private void applyTheme() {
		PreferenceStore theme = new PreferenceStore(context);
		UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), theme.getColorLine());
		View mainBottomView = findViewById(R.id.mainBottomView);
		mainBottomView.setBackgroundColor(Color.parseColor(theme.getColorApp()));
		View todayView = findViewById(R.id.calendarTodayTextView);
		UiHelper.applyOutlinedPushBackground(this, todayView);
    }

	/**
	 * Deletes the amount record with this id, under the same transaction rules as insertAmount.
	 */
	private boolean deleteAmountById(int amountId) {
		RecordDeleter delete = null;
		boolean result = false;
		try {
			delete = new RecordDeleter(dbHelper);
			delete.beginTransaction();
			delete.deletePeriodAmount(amountId);
			delete.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				delete.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
    }

	/**
	 * Deletes the stored start with this id; the delete menu passes the first start found on the
	 * tapped day.
	 */
	private boolean deletePeriodById(int periodId) {
		RecordDeleter delete = null;
		boolean result = false;
		try {
			delete = new RecordDeleter(dbHelper);
			delete.beginTransaction();
			delete.deletePeriodDate(periodId);
			delete.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				delete.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * One day cell. It inflates cal_item into itself and takes an equal share of its row width
	 * (width 0, weight 1). The getters hand its parts to refreshCalendar, which resets and fills
	 * them, and to onPostExecute, which paints the marks.
	 */
	public class CalendarDayView extends LinearLayout {
		private TextView holidayTextView;
		private TextView dayTextView;
		private View bottomView;
		private TextView sengriTextView;
		private ImageView memoImageView;
		private ImageView sexImageView;
		private ImageView yacImageView;
		private TextView bgTextView1;
		private TextView bgTextView2;
		private TextView amountTextView1;
		private TextView amountTextView2;
		private TextView amountTextView3;
		private TextView amountTextView4;
		private TextView amountTextView5;
		private ImageView imageView;

		public CalendarDayView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cal_item, this, true);
			LayoutParams layoutParams = new LayoutParams(
					0, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1.0f;
			setLayoutParams(layoutParams);
			holidayTextView = (TextView) findViewById(R.id.calItemHolidayTextView);
			dayTextView = (TextView) findViewById(R.id.calItemDayTextView);
			bottomView = findViewById(R.id.calItemBottomView);
			sengriTextView = (TextView) findViewById(R.id.calItemSengriTextView);
			memoImageView = (ImageView) findViewById(R.id.calItemMemoImageView);
			sexImageView = (ImageView) findViewById(R.id.calItemSexImageView);
			yacImageView = (ImageView) findViewById(R.id.calItemYacImageView);
			bgTextView1 = (TextView) findViewById(R.id.calItemBgTextiew1);
			bgTextView2 = (TextView) findViewById(R.id.calItemBgTextiew2);
			amountTextView1 = (TextView) findViewById(R.id.calItemAmountTextView1);
			amountTextView2 = (TextView) findViewById(R.id.calItemAmountTextView2);
			amountTextView3 = (TextView) findViewById(R.id.calItemAmountTextView3);
			amountTextView4 = (TextView) findViewById(R.id.calItemAmountTextView4);
			amountTextView5 = (TextView) findViewById(R.id.calItemAmountTextView5);
			imageView = (ImageView) findViewById(R.id.calItemImageView);
		}

		public TextView getAmountTv1() {
			return amountTextView1;
		}

		public TextView getAmountTv2() {
			return amountTextView2;
		}

		public TextView getAmountTv3() {
			return amountTextView3;
		}

		public TextView getAmountTv4() {
			return amountTextView4;
		}

		public TextView getAmountTv5() {
			return amountTextView5;
		}

		public TextView getBgTv1() {
			return bgTextView1;
		}

		public TextView getBgTv2() {
			return bgTextView2;
		}

		public View getBottomV() {
			return bottomView;
		}

		public TextView getDayTv() {
			return dayTextView;
		}

		public TextView getHolidayTv() {
			return holidayTextView;
		}

		public ImageView getIv() {
			return imageView;
		}

		public ImageView getMemoIv() {
			return memoImageView;
		}

		public TextView getSengriTv() {
			return sengriTextView;
		}

		public ImageView getSexIv() {
			return sexImageView;
		}

		public ImageView getYacIv() {
			return yacImageView;
		}
	}

	/**
	 * Computes the month's day flags off the UI thread and paints them on it. doInBackground reads
	 * babyDates, startDate, periodDates, cycleLength, periodLength and settings as refreshCalendar
	 * left them, which is why refreshCalendar defers while loading is set.
	 */
	private class CalendarLoadTask extends AsyncTask<Integer, Integer, ArrayList<Settings>> {
		/**
		 * The first of the shown month, copied from currentDate in onPreExecute so that later
		 * month changes do not move this load.
		 */
		private Calendar monthCalendar;

		@Override
		protected ArrayList<Settings> doInBackground(Integer... args) {
			Settings cellInfo;
			// The list is also kept in dayInfos so that onClick can read it after the load.
			dayInfos = new ArrayList<>();
			Calendar dayCalendar = Calendar.getInstance();
			dayCalendar.set(monthCalendar.get(Calendar.YEAR), monthCalendar.get(Calendar.MONTH), 1);
			// Any other argument returns an empty list, and onPostExecute then paints nothing.
			if (args[0] == 0) {
				for (int date = 1; date < monthCalendar.getActualMaximum(Calendar.DATE) + 1; date++) {
					cellInfo = new Settings();
					// Pregnancy records are tried in order, and the first one that covers the day
					// sets a label and stops the loop. A record that does not cover the day fills
					// the period flags and moves on, so a day outside every pregnancy still gets
					// its flags from fillDayInfo.
					if (babyDates.size() > 0) {
						for (int index = 0; index < babyDates.size(); index++) {
							BabyDate babyDate = babyDates.get(index);
							Calendar startCalendar = Calendar.getInstance();
							startCalendar.set(
									babyDate.getStartYear(),
									babyDate.getStartMonth(),
									babyDate.getStartDay(),
									0,
									0,
									0
							);
							Calendar todayCalendar = Calendar.getInstance();
							todayCalendar.set(
									dayCalendar.get(Calendar.YEAR),
									dayCalendar.get(Calendar.MONTH),
									dayCalendar.get(Calendar.DATE),
									0,
									0,
									0
							);
							BigDecimal startMillis = new BigDecimal(startCalendar.getTimeInMillis());
							BigDecimal todayMillis = new BigDecimal(todayCalendar.getTimeInMillis());
							// Dates are compared as integers parsed from the compact date string,
							// both for equality and for lying strictly between start and end.
							int startDateCode = Integer.parseInt(
									UiHelper.formatCompactDateParts(
											babyDate.getStartYear(),
											babyDate.getStartMonth(),
											babyDate.getStartDay()
									)
							);
							int todayDateCode = Integer.parseInt(
									UiHelper.formatCompactDateParts(
											dayCalendar.get(Calendar.YEAR),
											dayCalendar.get(Calendar.MONTH),
											dayCalendar.get(Calendar.DATE)
									)
							);
							int endDateCode = Integer.parseInt(
									UiHelper.formatCompactDateParts(
											babyDate.getEndYear(),
											babyDate.getEndMonth(),
											babyDate.getEndDay()
									)
							);
							String label;
							// The start and end days get fixed labels; the days between get a week
							// label, or weeks-days.
							if (startDateCode == todayDateCode) {
								label = "\uc784\uc2e0\uc77c";
							} else if (endDateCode == todayDateCode) {
								label = "\ucd9c\uc0b0\uc77c";
							} else if (todayDateCode > startDateCode && todayDateCode < endDateCode) {
								BigDecimal dayMillis = new BigDecimal(86400000);
								// Rounded to whole days first, so an hour lost to a daylight-saving
								// change or leftover milliseconds do not cut a day.
								BigDecimal elapsedMillis = todayMillis.subtract(startMillis).divide(dayMillis, 0, BigDecimal.ROUND_HALF_UP).multiply(dayMillis);
								BigDecimal weekMillis = new BigDecimal(604800000);
								// Counts from the start day. 14 days give 2 weeks with no
								// remainder, so the week label is used; 16 days give "2-2".
								BigDecimal weeks = elapsedMillis.divide(weekMillis, 0, BigDecimal.ROUND_DOWN);
								BigDecimal weekRemainder = elapsedMillis.remainder(weekMillis);
								BigDecimal remainderDays;
								if (weekRemainder.compareTo(BigDecimal.ZERO) == 0) {
									remainderDays = BigDecimal.ZERO;
								} else {
									remainderDays = weekRemainder.divide(dayMillis, 0, BigDecimal.ROUND_DOWN);
								}
								if (remainderDays.intValue() == 0) {
									label = weeks.intValue() + "\uc8fc";
								} else {
									label = weeks.intValue() + "-" + remainderDays.intValue();
								}
							} else {
								cellInfo.setPregnant(false);
								fillDayInfo(dayCalendar, cellInfo);
								continue;
							}
							cellInfo.setPregnancyLabel(label);
							cellInfo.setPregnant(true);
							break;
						}
					} else {
						cellInfo.setPregnant(false);
						fillDayInfo(dayCalendar, cellInfo);
					}
					dayInfos.add(cellInfo);
					dayCalendar.add(Calendar.DATE, 1);
				}
			}
			return dayInfos;
		}

		@Override
		protected void onPostExecute(ArrayList<Settings> cellInfos) {
			super.onPostExecute(cellInfos);
			ArrayList<Settings> cellInfoList = cellInfos;
			// Cleared before the pending check so that the refresh run below can start its own
			// load.
			loading = false;
			// A refresh asked for while this load ran has made its result stale: that refresh
			// runs now and its own load paints the cells.
			if (refreshPending) {
				refreshPending = false;
				refreshCalendar();
				return;
			}
			if (cellInfoList.size() > 0) {
				// Colors and display switches are read from a fresh PreferenceStore on each paint.
				PreferenceStore preference = new PreferenceStore(MainActivity.this);
				Calendar calendar = Calendar.getInstance();
				calendar.set(monthCalendar.get(Calendar.YEAR), monthCalendar.get(Calendar.MONTH), 1);
				int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				int day = 1;
				// Uses the same cell walk as refreshCalendar: the 1st is in column DAY_OF_WEEK-1,
				// and list entry day-1 belongs to each day.
				for (int index = firstDayOfWeek - 1; index < calendar.getActualMaximum(Calendar.DATE) + firstDayOfWeek - 1; index++) {
					Settings dayInfo = cellInfoList.get(day - 1);
					CalendarDayView dayView = dayCells.get(index);
					// Pregnancy days show only their label; no period, fertile or ovulation mark
					// is drawn on them.
					if (dayInfo.isPregnant()) {
						TextView labelText = dayView.getSengriTv();
						labelText.setTextColor(Color.parseColor("#A5A5A5"));
						labelText.setText(dayInfo.getPregnancyLabel());
					} else {
						TextView labelText = dayView.getSengriTv();
						TextView dotText1 = dayView.getBgTv1();
						TextView dotText2 = dayView.getBgTv2();
						// The D-day or R-day label is drawn first and may be replaced by the
						// period, fertile or ovulation text below.
						if (preference.getMainDDayFlag() > 0 || preference.getMainRDayFlag() > 0) {
							labelText.setTextColor(Color.parseColor("#A5A5A5"));
							labelText.setText(dayInfo.getDDayLabel());
						}
						int lightPeriodColor;
						int periodColor;
						String predictedPeriodColor;
						// Predicted periods use the second period color at alpha 88 hex, with the
						// same prefix rule as the today fill in refreshCalendar.
						if (preference.getColorSengri2().contains("#ff") && preference.getColorSengri2().length() == 9) {
							predictedPeriodColor = preference.getColorSengri2().replace("#ff", "#88");
						} else {
							predictedPeriodColor = preference.getColorSengri2().replace("#", "#88");
						}
						// paletteType records the period shape for the overlays below. 1 to 4 are
						// a recorded single, first, last and middle day, 5 to 8 are the same for
						// predicted days, and -1 means none.
						int paletteType = -1;
						// A value of 0 turns the period marks on; the fertile and ovulation
						// switches below work the same way.
						if (preference.getOnOffSengri() == 0) {
							if (dayInfo.isPeriod()) {
								dotText1.setVisibility(View.VISIBLE);
								int periodDay = dayInfo.getPeriodDay();
								// Recorded periods use getColorSengri(), predicted ones the faded
								// predictedPeriodColor. Single, first and last days get the round, left-half
								// and right-half shapes.
								if (dayInfo.isRecordedPeriod()) {
									if (dayInfo.isPeriodStart() && dayInfo.isPeriodEnd()) {
										paletteType = 1;
										labelText.setText(preference.getSengriText(1));
										labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
										GradientDrawable sengriDrawable = (GradientDrawable) ContextCompat.getDrawable(
												MainActivity.this,
												R.drawable.shape_tawon
										);
										sengriDrawable.setColor(Color.parseColor(preference.getColorSengri()));
										UiHelper.setBackgroundCompat(dotText1, sengriDrawable);
									} else if (dayInfo.isPeriodStart()) {
										paletteType = 2;
										labelText.setText(preference.getSengriText(1));
										labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
										GradientDrawable sengriDrawable = (GradientDrawable) ContextCompat.getDrawable(
												MainActivity.this,
												R.drawable.shape_left_banwon
										);
										sengriDrawable.setColor(Color.parseColor(preference.getColorSengri()));
										UiHelper.setBackgroundCompat(dotText1, sengriDrawable);
									} else if (dayInfo.isPeriodEnd()) {
										paletteType = 3;
										// With getSengriCount() at 0, days after the first show
										// their day number from getPeriodDay(); otherwise the
										// label is not changed.
										if (preference.getSengriCount() == 0) {
											labelText.setText(periodDay + "\uc77c");
											labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
										}
										GradientDrawable sengriDrawable = (GradientDrawable) ContextCompat.getDrawable(
												MainActivity.this,
												R.drawable.shape_right_banwon
										);
										sengriDrawable.setColor(Color.parseColor(preference.getColorSengri()));
										UiHelper.setBackgroundCompat(dotText1, sengriDrawable);
									} else {
										paletteType = 4;
										if (preference.getSengriCount() == 0) {
											labelText.setText(periodDay + "\uc77c");
											labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
										}
										dotText1.setBackgroundColor(Color.parseColor(preference.getColorSengri()));
									}
								} else if (dayInfo.isPeriodStart() && dayInfo.isPeriodEnd()) {
									paletteType = 5;
									labelText.setText(preference.getSengriText(2));
									labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
									GradientDrawable sengriDrawable = (GradientDrawable) ContextCompat.getDrawable(
											MainActivity.this,
											R.drawable.shape_tawon
									);
									sengriDrawable.setColor(Color.parseColor(predictedPeriodColor));
									UiHelper.setBackgroundCompat(dotText1, sengriDrawable);
								} else if (dayInfo.isPeriodStart()) {
									paletteType = 6;
									labelText.setText(preference.getSengriText(2));
									labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
									GradientDrawable sengriDrawable = (GradientDrawable) ContextCompat.getDrawable(
											MainActivity.this,
											R.drawable.shape_left_banwon
									);
									sengriDrawable.setColor(Color.parseColor(predictedPeriodColor));
									UiHelper.setBackgroundCompat(dotText1, sengriDrawable);
								} else if (dayInfo.isPeriodEnd()) {
									paletteType = 7;
									if (preference.getSengriCount() == 0) {
										labelText.setText(periodDay + "\uc77c");
										labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
									}
									GradientDrawable sengriDrawable = (GradientDrawable) ContextCompat.getDrawable(
											MainActivity.this,
											R.drawable.shape_right_banwon
									);
									sengriDrawable.setColor(Color.parseColor(predictedPeriodColor));
									UiHelper.setBackgroundCompat(dotText1, sengriDrawable);
								} else {
									paletteType = 8;
									if (preference.getSengriCount() == 0) {
										labelText.setText(periodDay + "\uc77c");
										labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorSengri())));
									}
									dotText1.setBackgroundColor(Color.parseColor(predictedPeriodColor));
								}
							}
						}
						if (preference.getOnOffGaim() == 0) {
							if (dayInfo.isFertile()) {
								dotText2.setVisibility(View.VISIBLE);
								String fertileColor;
								String fertileText;
								// A recorded window uses the full Gaim color and text 1;
								// a predicted one uses a faded getColorGaim2() and text 2.
								if (dayInfo.isRecordedFertile()) {
									fertileColor = preference.getColorGaim();
									fertileText = preference.getGaimText(1);
								} else {
									if (preference.getColorGaim2().indexOf("#ff") != -1 && preference.getColorGaim2().length() == 9) {
										fertileColor = preference.getColorGaim2().replace("#ff", "#88");
									} else {
										fertileColor = preference.getColorGaim2().replace("#", "#88");
									}
									fertileText = preference.getGaimText(2);
								}
								// Off the window's first day, its last day takes the
								// right half of the cell: quarter shapes when the period shape was
								// rounded, plain halves when it was square.
								if (!dayInfo.isFertileStart()) {
									if (dayInfo.isFertileEnd()) {
										GradientDrawable shape;
										if (paletteType == 1 || paletteType == 3 || paletteType == 5 || paletteType == 7) {
											shape = (GradientDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_top_right_banwon);
											shape.setColor(paletteType == 1 || paletteType == 3 ? Color.parseColor(preference.getColorSengri()) : Color.parseColor(predictedPeriodColor));
											UiHelper.setBackgroundCompat(dotText1, shape);
											shape = (GradientDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_bottom_right_banwon);
											shape.setColor(Color.parseColor(fertileColor));
											UiHelper.setBackgroundCompat(dotText2, shape);
										} else if (paletteType == 2 || paletteType == 4 || paletteType == 6 || paletteType == 8) {
											periodColor = paletteType == 2 || paletteType == 4 ? Color.parseColor(preference.getColorSengri()) : Color.parseColor(predictedPeriodColor);
											dotText1.setBackgroundColor(periodColor);
											dotText2.setBackgroundColor(Color.parseColor(fertileColor));
										} else {
											shape = (GradientDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_right_banwon);
											shape.setColor(Color.parseColor(fertileColor));
											UiHelper.setBackgroundCompat(dotText2, shape);
										}
									} else {
										if (paletteType > 0 && paletteType < 5) {
											periodColor = Color.parseColor(preference.getColorSengri());
											dotText1.setBackgroundColor(periodColor);
										} else if (paletteType > 4 && paletteType < 9) {
											periodColor = Color.parseColor(predictedPeriodColor);
											dotText1.setBackgroundColor(periodColor);
										}
										dotText2.setBackgroundColor(Color.parseColor(fertileColor));
									}
								} else {
									// On the window's first day the window text is shown and
									// the window takes the left side, split the same way against the
									// period shape.
									labelText.setText(fertileText);
									labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorGaim())));
									if (paletteType == 1 || paletteType == 2 || paletteType == 5 || paletteType == 6) {
										GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_top_left_banwon);
										shape.setColor(paletteType == 1 || paletteType == 2 ? Color.parseColor(preference.getColorSengri()) : Color.parseColor(predictedPeriodColor));
										UiHelper.setBackgroundCompat(dotText1, shape);
										shape = (GradientDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_bottom_left_banwon);
										shape.setColor(Color.parseColor(fertileColor));
										UiHelper.setBackgroundCompat(dotText2, shape);
									} else if (paletteType == 3 || paletteType == 4 || paletteType == 7 || paletteType == 8) {
										periodColor = paletteType == 3 || paletteType == 4 ? Color.parseColor(preference.getColorSengri()) : Color.parseColor(predictedPeriodColor);
										dotText1.setBackgroundColor(periodColor);
										dotText2.setBackgroundColor(Color.parseColor(fertileColor));
									} else {
										GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_left_banwon);
										shape.setColor(Color.parseColor(fertileColor));
										UiHelper.setBackgroundCompat(dotText2, shape);
									}
								}
								// A first or single period day keeps the period text even when the
								// window text was set above.
								if (paletteType == 1) {
									labelText.setText(preference.getSengriText(1));
								} else if (paletteType == 2) {
									labelText.setText(preference.getSengriText(1));
								} else if (paletteType == 5) {
									labelText.setText(preference.getSengriText(2));
								} else if (paletteType == 6) {
									labelText.setText(preference.getSengriText(2));
								}
							}
						}
						// The ovulation mark takes dotText2 on its own. The period part, if any,
						// is repainted as a plain block in its color, which replaces any rounded
						// shape.
						if (preference.getOnOffBeran() == 0) {
							if (dayInfo.isOvulation()) {
								dotText2.setVisibility(View.VISIBLE);
								String ovulationColor;
								if (paletteType > 0 && paletteType < 5) {
									lightPeriodColor = Color.parseColor(preference.getColorSengri());
									dotText1.setBackgroundColor(lightPeriodColor);
								} else if (paletteType > 4 && paletteType < 9) {
									lightPeriodColor = Color.parseColor(predictedPeriodColor);
									dotText1.setBackgroundColor(lightPeriodColor);
								}
								String fadedColor;
								if (dayInfo.isRecordedOvulation()) {
									labelText.setText(preference.getBeranText(1));
									labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorBeran())));
									ovulationColor = preference.getColorBeran();
								} else {
									labelText.setText(preference.getBeranText(2));
									String colorBase = preference.getColorBeran2();
									if (colorBase.indexOf("#ff") != -1 && colorBase.length() == 9) {
										fadedColor = colorBase.replace("#ff", "#88");
									} else {
										fadedColor = colorBase.replace("#", "#88");
									}
									ovulationColor = fadedColor;
									labelText.setTextColor(Color.parseColor(UiHelper.pickTextColor(preference.getColorBeran())));
								}
								dotText2.setBackgroundColor(Color.parseColor(ovulationColor));
								// As with the window, a first or single period day keeps the
								// period text.
								if (paletteType == 1) {
									labelText.setText(preference.getSengriText(1));
								} else if (paletteType == 2) {
									labelText.setText(preference.getSengriText(1));
								} else if (paletteType == 5) {
									labelText.setText(preference.getSengriText(2));
								} else if (paletteType == 6) {
									labelText.setText(preference.getSengriText(2));
								}
							}
						}
					}
					day++;
				}
			}
		}

		/**
		 * Runs on the UI thread before doInBackground, so loading is set and the month is fixed
		 * before any background read.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			monthCalendar = Calendar.getInstance();
			monthCalendar.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
			monthCalendar.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
			monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Removes the sex-date records on the given day. The sex menu calls it when the day already
	 * has at least one.
	 */
	private boolean deleteLoveRecord(int year, int month, int day) {
		RecordDeleter delete = null;
		boolean result = false;
		try {
			delete = new RecordDeleter(dbHelper);
			delete.beginTransaction();
			delete.deleteSexDate(year, month, day);
			delete.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				delete.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
    }

	/**
	 * Stores a sex-date record of this type for the day held in currentDate.
	 */
	private boolean saveDayType(int type) {
      RecordInserter insert = null;
      boolean result = false;
      try {
         insert = new RecordInserter(dbHelper);
         insert.beginTransaction();
         HashMap<String, String> values = new HashMap<String, String>();
         values.put("type", "" + type);
         values.put("year", "" + currentDate.get(Calendar.YEAR));
         values.put("month", "" + currentDate.get(Calendar.MONTH));
         values.put("day", "" + currentDate.get(Calendar.DATE));
         insert.insertSexDate(values);
         insert.setTransactionSuccessful();
         result = true;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            insert.endTransaction();
         } catch (Exception e2) {
            e2.printStackTrace();
            result = false;
         }
      }
     return result;
	}

	/**
	 * Keeps at most one sticker per day. Any sticker on the day in currentDate is deleted, and the
	 * new one is then inserted unless sticker is -1, which only deletes. Both steps run in one
	 * transaction on dbHelper.
	 */
	private boolean saveSticker(int sticker) {
		boolean result = false;
		try {
			dbHelper.beginTransaction();
			String whereClause = "year = ? AND month = ? AND day = ?";
			ArrayList<Sticker> stickers = repository.getStickersOn(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
			if (stickers.size() > 0) {
				dbHelper.deleteRows("STICKER", whereClause, new String[]{"" + currentDate.get(Calendar.YEAR), "" + currentDate.get(Calendar.MONTH), "" + currentDate.get(Calendar.DATE)});
			}
			if (sticker > -1) {
				ContentValues values = new ContentValues();
				Calendar calendar = Calendar.getInstance();
				calendar.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
				values.put("year", calendar.get(Calendar.YEAR));
				values.put("month", calendar.get(Calendar.MONTH));
				values.put("day", calendar.get(Calendar.DATE));
				values.put("date", UiHelper.formatRawDate(calendar));
				values.put("sticker", sticker);
				dbHelper.insertOrThrow("STICKER", values);
			}
			dbHelper.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dbHelper.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * A count above 0 also sets the term. The -1 used by the move path changes only the date and
	 * keeps the term.
	 */
	private boolean updatePeriod(int year, int month, int day, int periodId, int count) {
		RecordUpdater update = null;
		boolean result = false;
		try {
			update = new RecordUpdater(dbHelper);
			update.beginTransaction();
			HashMap<String, String> values = new HashMap<>();
			if (count > 0) {
				values.put("term", "" + count);
			}
			values.put("year", "" + year);
			values.put("month", "" + month);
			values.put("day", "" + day);
			values.put("date", UiHelper.formatCompactDateParts(year, month, day));
			update.updatePeriodDate(periodId, values);
			update.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				update.endTransaction();
			} catch (Exception e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Mode 0 selects holiday mode and 1 selects image mode. The choice is saved to settings and
	 * the caller redraws; any other value is only saved.
	 */
	private void setCalendarMode(int mode) {
		if (mode == 0) {
			holidayModeButton.setChecked(true);
			imageModeButton.setChecked(false);
		} else if (mode == 1) {
			holidayModeButton.setChecked(false);
			imageModeButton.setChecked(true);
		}
		settings.setMainMode(mode);
	}

	/**
	 * Builds the day popup and wires every item. Each handler acts on the day in currentDate that
	 * onClick set. It is rebuilt after settings change so its tint follows the new top color, and
	 * each build replaces the menu item fields.
	 */
	private void createPopupMenu() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_window_period, null);
        actionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopup.setOutsideTouchable(true);
        actionPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_nemo_white));

		ViewGroup popupRoot = (ViewGroup) popupView.findViewById(R.id.popupVg);
        UiHelper.tintImages(popupRoot, settings.getColorTop());

		startMenuView = popupView.findViewById(R.id.popupStartView);
		endMenuView = popupView.findViewById(R.id.popupEndView);
		termMenuView = popupView.findViewById(R.id.popupTermView);
		deleteMenuView = popupView.findViewById(R.id.popupDeleteView);
		sexDayMenuView = popupView.findViewById(R.id.popupSexDayView);
		memoMenuView = popupView.findViewById(R.id.popupMemoView);
		yacMenuView = popupView.findViewById(R.id.popupYacView);
		View amountView = popupView.findViewById(R.id.popupAmountView);
		stickerMenuView = popupView.findViewById(R.id.popupStickerView);

		startMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
                // With moving enabled, a stored start within 7 days either side of the tapped day
                // is moved to it. The search runs upward from day -7 and the first hit is used.
                // When there is no such start, a new one is saved.
                if (settings.isMoveFlag()) {
                	Calendar calendar = Calendar.getInstance();
                	calendar.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
                	calendar.add(Calendar.DATE, -7);
                	final ArrayList<PeriodAmount> targetAmounts = new ArrayList<PeriodAmount>();
                	for (int index = 0; index < 15; index++) {
                		targetAmounts.clear();
                		targetAmounts.addAll(repository.getPeriodDatesOn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
                		if (targetAmounts.size() > 0) {
                			break;
                		}
                		calendar.add(Calendar.DATE, 1);
                	}
                	if (targetAmounts.size() > 0) {
                		// Passing -1 keeps the moved start's term.
                		if (updatePeriod(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), targetAmounts.get(0).getId(), -1)) {
                			refreshCalendar();
                			UiHelper.showToast(context, getString(R.string.sengriMoveOk));
                		} else {
                			UiHelper.showToast(context, getString(R.string.sengriMoveNo));
                		}
                	} else {
                		if (saveStartDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE))) {
                            refreshCalendar();
                            UiHelper.showToast(context, getString(R.string.sengriSaveOk));
                        }else {
                            UiHelper.showToast(context, getString(R.string.sengriSaveNo));
                        }
                	}
                } else {
                    if (saveStartDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE))) {
                        refreshCalendar();
                        UiHelper.showToast(context, getString(R.string.sengriSaveOk));
                    }else {
                        UiHelper.showToast(context, getString(R.string.sengriSaveNo));
                    }
                }
            }
        });

		endMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				actionPopup.dismiss();
                // selectedDate is the earlier start found by onClick. The term becomes the days
                // from it to the tapped day, counted inclusively: a start on the 3rd and a tap on
                // the 7th match at index 4 and give term 5.
                if (selectedDate != null) {
                	int year = selectedDate.getYear();
                	int month = selectedDate.getMonth();
                	int day = selectedDate.getDay();
                	boolean foundMatch = false;
                    for (int index = 0; index < 20; index++) {
                    	Calendar calendar = Calendar.getInstance();
                    	calendar.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
                    	calendar.add(Calendar.DATE, -index);
                    	int checkYear = calendar.get(Calendar.YEAR);
                    	int checkMonth = calendar.get(Calendar.MONTH);
                    	int checkDay = calendar.get(Calendar.DATE);
                    	if (year == checkYear && month == checkMonth && day == checkDay) {
                    		if (updatePeriod(year, month, day, selectedDate.getId(), index + 1)) {
                                refreshCalendar();
                                UiHelper.showToast(context, getString(R.string.sengriUpdateOk));
                            } else {
                                UiHelper.showToast(context, getString(R.string.sengriUpdateNo));
                            }
                    		foundMatch = true;
                    		break;
                    	}
                    }
                    if (!foundMatch) {
                    	UiHelper.showToast(context, getString(R.string.sengri20DateError));
                    }
                } else {
                    UiHelper.showToast(context, getString(R.string.sengri20DateError));
                }
            }
        });

		termMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	actionPopup.dismiss();
            	// onClick shows this item only on a day that is itself a start; the empty-list
            	// branch covers data changed since then.
            	ArrayList<PeriodAmount> periodAmounts = repository.getPeriodDatesOn(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
            	if (periodAmounts.size() > 0) {
            		final PeriodAmount targetAmount = periodAmounts.get(0);
            		// The dialog opens on the current term, getTerm() of the start.
new CountDialog(context, getString(R.string.sengriDate), new CountDialog.CountListener() {
                        @Override
                        public void onCountSelected(int value) {
                            if (updatePeriod(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), targetAmount.getId(), value)) {
                                refreshCalendar();
                                UiHelper.showToast(context, getString(R.string.sengriUpdateOk));
                            } else {
                                UiHelper.showToast(context, getString(R.string.sengriUpdateNo));
                            }
                        }
                    }, targetAmount.getTerm()).show();
            	} else {
            		UiHelper.showToast(context, getString(R.string.noDataUpdateError));
            	}
            }
        });

		deleteMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
                deleteConfirmDialog = new YesNoDialog2(context, getString(R.string.notice), getString(R.string.sengriDeleteQuestion), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The starts on the day are read again at confirm time, and the first one
                    	// is deleted.
                    	ArrayList<PeriodAmount> periodDates = repository.getPeriodDatesOn(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
                    	if (periodDates.size() > 0) {
                        	if (deletePeriodById(periodDates.get(0).getId())) {
                                UiHelper.showToast(context, getString(R.string.sengriDeleteOk));
                                refreshCalendar();
                            } else {
								UiHelper.showToast(context, getString(R.string.deleteNo));
                            }
                        } else {
                        	UiHelper.showToast(context, getString(R.string.noDataDeleteError));
                        }
                        deleteConfirmDialog.dismiss();
                    }
                });
                deleteConfirmDialog.show();
            }
        });

		amountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
                final PeriodDate targetDate = findAmountRecord(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                // Amount level lives in getCount(); 3 is the starting value when the day has no
                // amount yet.
                int currentAmount = targetDate != null ? targetDate.getCount() : 3;
                new CountDialog(context, "생리양", new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int value) {
                    	// Choosing 0 on a day that has an amount deletes it; otherwise the amount
                    	// is updated, or inserted when the day has none.
                    	if(targetDate != null && value == 0){
                    		if (deleteAmountById(targetDate.getId())) {
                                refreshCalendar();
                                UiHelper.showToast(context, "생리양 삭제에 성공하였습니다.");
                            } else {
								UiHelper.showToast(context, "삭제 실패! 개발자에게 문의해주세요.");
                            }
                    		
                    	}else if(targetDate != null){
                            if (updateAmount(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), targetDate.getId(), value)) {
                                refreshCalendar();
                                UiHelper.showToast(context, "생리양 수정에 성공하였습니다.");
                            } else {
                                UiHelper.showToast(context, "수정 실패! 개발자에게 문의해주세요.");
                            }
                        } else {
                            if (insertAmount(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE), value)) {
                                refreshCalendar();
                                UiHelper.showToast(context, "생리양 입력에 성공하였습니다.");
                            } else {
                                UiHelper.showToast(context, "입력 실패! 개발자에게 문의해주세요.");
                            }
                        }
                    }
                }, currentAmount).show();
            }
        });

		sexDayMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
                // Works as a toggle: a day with records is cleared without asking, and an empty
                // day opens SexDialog.
                int count = repository.countSexDatesOn(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
                if(count > 0){
                	if (deleteLoveRecord(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE))) {
                    	UiHelper.showToast(context, getString(R.string.loveDeleteOk));
                        refreshCalendar();
                    }
                }else{
                	new SexDialog(MainActivity.this, new SexDialog.SexListener() {
                        @Override
                        public void onSexSelected(int intValue) {
                        	// Types above 0 and type 0 get different toasts here and different
                        	// icons in refreshCalendar.
                        	if (saveDayType(intValue)) {
                        		if(intValue > 0){
                        			UiHelper.showToast(context, getString(R.string.loveNoSaveOk));
                        		}else{
                        			UiHelper.showToast(context, getString(R.string.loveSaveOk));
                        		}
                                refreshCalendar();
                            }
                        }
                    }).show();
                }

            }
        });

		memoMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
                Intent intent = new Intent(context, MemoListActivity.class);
                intent.putExtra("MEMO_YEAR", currentDate.get(Calendar.YEAR));
                intent.putExtra("MEMO_MONTH", currentDate.get(Calendar.MONTH));
                intent.putExtra("MEMO_DAY", currentDate.get(Calendar.DATE));
                // Request code 0 makes onActivityResult redraw when the memo list returns
                // RESULT_OK.
                intent.putExtra("MEMO_LIST_FLAG", 4);
                startActivityForResult(intent, 0);
            }
        });

		yacMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
                Intent intent = new Intent(context, YacActivity.class);
                intent.putExtra("YAC_LIST_FLAG", 1);
                intent.putExtra("YAC_YEAR", currentDate.get(Calendar.YEAR));
                intent.putExtra("YAC_MONTH", currentDate.get(Calendar.MONTH));
                intent.putExtra("YAC_DAY", currentDate.get(Calendar.DATE));
                startActivityForResult(intent, 0);
            }
        });

		stickerMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionPopup.dismiss();
                StickerDialog stickerDialog = new StickerDialog(context);
                stickerDialog.setStickerListener(new StickerDialog.OnStickerSelectedListener() {
                    @Override
                    public void onStickerSelected(int stickerRes) {
                        // A value of -1 clears the day's sticker in saveSticker, and the toast
                        // below changes to match.
                        if (saveSticker(stickerRes)) {
                            setResult(RESULT_OK);
                            refreshCalendar();
                            if (stickerRes == -1) {
                                UiHelper.showToast(context, "스티커 삭제에 성공하였습니다.");
                            } else {
                                UiHelper.showToast(context, "스티커 입력에 성공하였습니다.");
                            }
                        } else {
                            UiHelper.showToast(context, "스티커 입력에 실패하였습니다. 개발자에게 문의해주세요.");
                        }
                    }
                });
                stickerDialog.show();
            }
        });
	}

	/**
	 * Saves a new start on the given day with the default term from settings, which computeDayType
	 * then uses for the recorded period's length.
	 */
	private boolean saveStartDate(int year, int month, int day) {
        RecordInserter insert = null;
        boolean result = false;
        try {
            insert = new RecordInserter(dbHelper);
            insert.beginTransaction();
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("year", "" + year);
            values.put("month", "" + month);
            values.put("day", "" + day);
            values.put("term", "" + settings.getSengriDate());
            values.put("date", UiHelper.formatCompactDateParts(year, month, day));
            insert.insertPeriodDate(values);
            insert.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                insert.endTransaction();
            } catch (Exception e2) {
                e2.printStackTrace();
                result = false;
            }
        }
        return result;
    }

	/**
	 * Re-registers every stored alarm. getRepeat() == 0 marks a one-time alarm, and only those are
	 * checked against the current time.
	 */
	private void rescheduleAlarms() {
        // Uses its own CalendarDao and the schedule package's AlarmScheduler, not the alarm
        // package one that onActivityResult uses before calling this.
        CalendarDao repository = new CalendarDao(dbHelper);
        RecordDeleter deleter = new RecordDeleter(dbHelper);
        constant.milk.periodapp.schedule.AlarmScheduler alarmRegistrar = new constant.milk.periodapp.schedule.AlarmScheduler();
        ArrayList<Yac> yacs = repository.getAlarms();
        for (int index = 0; index < yacs.size(); index++) {
            Yac yac = yacs.get(index);
            if (yac.getRepeat() == 0) {
                long now = Calendar.getInstance().getTimeInMillis();
                Calendar yacCalendar = Calendar.getInstance();
                yacCalendar.set(yac.getYear(), yac.getMonth(), yac.getDay(), yac.getHour(), yac.getMinute(), 0);
                if (yacCalendar.getTimeInMillis() <= now) {
                    // One-time alarms already in the past are removed instead of rescheduled.
                    try {
                        deleter.deleteAlarm(yac.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    alarmRegistrar.scheduleAlarm(context, yac);
                }
            } else {
                alarmRegistrar.scheduleAlarm(context, yac);
            }
        }
    }

	/**
	 * Adds seven cells to a row with a separator between each pair, so the row's children
	 * alternate cell and line and end on a cell. dayCells keeps only the cells.
	 */
	private void addDayCells(ViewGroup weekRow) {
		for (int dayCell = 0; dayCell < 7; dayCell++) {
			CalendarDayView dayView = new CalendarDayView(context);
			dayCells.add(dayView);
			weekRow.addView(dayView);
			if (dayCell < 6) {
				weekRow.addView(createSeparator());
			}
		}
	}

	/**
	 * Needs bindViews and setupListeners to run first: the label and row views must be bound, and
	 * swipeListener must exist before it is attached to the cells. settings is set first because
	 * createPopupMenu tints with it.
	 */
	protected void setupFields() {

		settings = new PreferenceStore(context);
		repository = new CalendarDao(dbHelper);
		holidayProvider = new HolidayTable();
		sundayLabel.setTextColor(ContextCompat.getColor(context, R.color.sunday));
		saturdayLabel.setTextColor(ContextCompat.getColor(context, R.color.saturday));
		currentDate = Calendar.getInstance();
		createPopupMenu();
		dayCells = new ArrayList<>();
		addDayCells(week1Container);
		addDayCells(week2Container);
		addDayCells(week3Container);
		addDayCells(week4Container);
		addDayCells(week5Container);
		addDayCells(week6Container);
		// A swipe on any cell changes the shown month.
		for (int index = 0; index < dayCells.size(); index++) {
			dayCells.get(index).setOnTouchListener(swipeListener);
		}
		// Restores the saved mode before the first draw, which depends on it.
		setCalendarMode(settings.getMainMode());
		refreshCalendar();
	}

	protected void setupListeners() {
		prevMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		monthTitleView.setOnClickListener(this);
		todayTextView.setOnClickListener(this);
		yearButton.setOnClickListener(this);
		memoButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		alarmButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		yacButton.setOnClickListener(this);
		holidayModeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCalendarMode(0);
				refreshCalendar();
			}
		});
		imageModeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCalendarMode(1);
				refreshCalendar();
			}
		});

		// A left swipe shows the next month and a right swipe the previous one. setupFields
		// attaches this listener to every cell.
		swipeListener = new SwipeGestureListener(context, false) {
			@Override
			public void onSwipeLeft(View v) {
				currentDate.add(Calendar.MONTH, 1);
				playMonthAnimation(0);
				refreshCalendar();
			}
			
			@Override
			public void onSwipeRight(View v) {
				currentDate.add(Calendar.MONTH, -1);
				playMonthAnimation(1);
				refreshCalendar();
			}
		};
	}

	protected void bindViews() {
		prevMonthButton = (TextView) findViewById(R.id.calendar_picker_pre);
		nextMonthButton = (TextView) findViewById(R.id.calendar_picker_next);
		monthTitleView = (TextView) findViewById(R.id.calendar_picker_today);
		todayTextView = (TextView) findViewById(R.id.calendarTodayTextView);
		sundayLabel = (TextView) findViewById(R.id.calendarSunday);
		saturdayLabel = (TextView) findViewById(R.id.calendarSaturday);
		calendarContainer = findViewById(R.id.calendarAllView);
		yearButton = findViewById(R.id.mainYearView);
		memoButton = findViewById(R.id.mainMemoView);
		infoButton = findViewById(R.id.mainInfoView);
		alarmButton = findViewById(R.id.mainAlarmView);
		settingButton = findViewById(R.id.mainSettingView);
		yacButton = findViewById(R.id.mainYacView);
		week1Container = (ViewGroup) findViewById(R.id.calendar1View);
		week2Container = (ViewGroup) findViewById(R.id.calendar2View);
		week3Container = (ViewGroup) findViewById(R.id.calendar3View);
		week4Container = (ViewGroup) findViewById(R.id.calendar4View);
		week5Container = (ViewGroup) findViewById(R.id.calendar5View);
		week6Container = (ViewGroup) findViewById(R.id.calendar6View);
		holidayModeView = findViewById(R.id.calendarModeRadioView1);
		imageModeView = findViewById(R.id.calendarModeRadioView2);
		holidayModeButton = (RadioButton) findViewById(R.id.calendarModeRadioButton1);
		imageModeButton = (RadioButton) findViewById(R.id.calendarModeRadioButton2);
	}

	/**
	 * Order matters here: views first, then listeners, then fields and the first draw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		loading = false;
		bindViews();
		setupListeners();
		setupFields();
		// Update code 0 means a new install and is set to 3 without a dialog. Codes 1 or 2 show
		// the update dialog, and only confirming it sets 3.
		if (settings.getUpdateCode() == 0) {
			settings.setUpdateCode(3);
		} else if (settings.getUpdateCode() < 3) {
			new UpdateDialog(this, getString(R.string.updateTitle), UiHelper.fromHtml(getString(R.string.updateMessage)).toString(), new UpdateDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					settings.setUpdateCode(3);
				}
			}).show();
		}
	}

	/**
	 * Request 0 comes from the memo, info and yac screens, 1 from settings and 2 from the year
	 * view. Any result other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 0:
				refreshCalendar();
				return;
			case 1:
				if (data == null) {
					return;
				}
				// RESET 0 rebuilds the popup and redraws with the new settings. 1 restarts from
				// FirstActivity and closes this screen. 2 follows a database restore.
				int resetCode = data.getIntExtra("RESET", 0);
				if (resetCode == 0) {
					createPopupMenu();
					refreshCalendar();
					return;
				} else if (resetCode == 1) {
					Intent intent = new Intent(this, FirstActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					return;
				} else if (resetCode == 2) {
					// The restored file is opened afresh, its alarms are rescheduled and the view
					// returns to this month, so nothing from the old data stays on screen.
					constant.milk.periodapp.dao.PeriodDatabase.getInstance(context).closeDatabase();
					AlarmScheduler alarmScheduler = new AlarmScheduler();
					alarmScheduler.scheduleNext(context);
					rescheduleAlarms();
					currentDate = Calendar.getInstance();
					createPopupMenu();
					refreshCalendar();
					return;
				} else {
					return;
				}
			case 2:
				if (data == null) {
					return;
				}
				// The year view returns the month to show; a missing extra leaves the calendar as
				// it is.
				int year = data.getIntExtra("YEAR", -1);
				int month = data.getIntExtra("MONTH", -1);
				if (year == -1 || month == -1) {
					return;
				}
				currentDate.set(year, month, 1);
				refreshCalendar();
				return;
			default:
				return;
		}
	}

	/**
	 * An open popup is closed first. The rating dialog shows when not yet rated and the count is
	 * exactly 1; either button sets the count to 2, so the test fails from then on. Otherwise two
	 * presses within 2000 ms close the screen. The first such exit moves the count from 0 to 1, so
	 * the dialog appears on a later back press.
	 */
	@Override
	public void onBackPressed() {
		if(actionPopup.isShowing()){
			actionPopup.dismiss();
		}else{
			if (!settings.isStarFive() && settings.getStarFiveCount() <= 1 && settings.getStarFiveCount() >= 1) {
				ratingDialog = new YesNoDialog(context, "감사합니다.", "별점 5점의 리뷰는 개발자에게 많은 힘이 되며, 업데이트에 많은 도움이 됩니다.",
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						settings.setStarFiveCount(2);
						ratingDialog.dismiss();
						finish();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						settings.setStarFiveCount(2);
						ratingDialog.dismiss();
						// Opens the app's store page by package name. A device with no handler for
						// the URI throws ActivityNotFoundException.
						Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No store app on the device: the calendar stays open.
							e.printStackTrace();
						}
					}
				});
				ratingDialog.setNoText("종료");
				ratingDialog.setYesText("별점주기");
				ratingDialog.show();
			} else {
				if (System.currentTimeMillis() - lastBackPressMillis < 2000) {
					if (settings.getStarFiveCount() == 0) {
						settings.setStarFiveCount(1);
					}
					finish();
				} else {
					lastBackPressMillis = System.currentTimeMillis();
					UiHelper.showToast(context, "뒤로 버튼을 한번 더 누르면 종료됩니다.");
				}
			}
		}
	}

	/**
	 * Taps are ignored while a load runs, so dayInfos is complete for the shown month whenever a
	 * day is tapped. Buttons open other screens or change the month; any other view reaching here
	 * is a day cell.
	 */
	@Override
	public void onClick(View view) {
		if (loading) {
			return;
		}
		if (view.getId() == R.id.mainMemoView) {
			Intent intent = new Intent(context, MemoListActivity.class);
			intent.putExtra("MEMO_YEAR", currentDate.get(Calendar.YEAR));
			intent.putExtra("MEMO_MONTH", currentDate.get(Calendar.MONTH));
			intent.putExtra("MEMO_DAY", currentDate.get(Calendar.DATE));
			intent.putExtra("MEMO_LIST_FLAG", 3);
			startActivityForResult(intent, 0);
			return;
		} else if (view.getId() == R.id.mainInfoView) {
			Intent intent2 = new Intent(context, InfoTabActivity.class);
			intent2.putExtra("INFO_YEAR", currentDate.get(Calendar.YEAR));
			startActivityForResult(intent2, 0);
			return;
		} else if (view.getId() == R.id.mainSettingView) {
			startActivityForResult(new Intent(context, SettingActivity.class), 1);
			return;
		} else if (view.getId() == R.id.mainAlarmView) {
			startActivity(new Intent(context, ScheduleActivity.class));
			return;
		} else if (view.getId() == R.id.mainYearView) {
			Intent intent3 = new Intent(context, YearActivity.class);
			intent3.putExtra("YEAR", currentDate.get(Calendar.YEAR));
			startActivityForResult(intent3, 2);
			return;
		} else if (view.getId() == R.id.mainYacView) {
			Intent intent4 = new Intent(context, YacActivity.class);
			intent4.putExtra("YAC_LIST_FLAG", 0);
			intent4.putExtra("YAC_YEAR", currentDate.get(Calendar.YEAR));
			intent4.putExtra("YAC_MONTH", currentDate.get(Calendar.MONTH));
			intent4.putExtra("YAC_DAY", currentDate.get(Calendar.DATE));
			startActivityForResult(intent4, 0);
			return;
		} else if (view.getId() == R.id.calendar_picker_pre) {
			currentDate.add(Calendar.MONTH, -1);
			playMonthAnimation(1);
			refreshCalendar();
			return;
		} else if (view.getId() == R.id.calendar_picker_next) {
			currentDate.add(Calendar.MONTH, 1);
			playMonthAnimation(0);
			refreshCalendar();
			return;
		} else if (view.getId() == R.id.calendarTodayTextView) {
			// The slide direction follows whether today's month is after (0) or before (1) the
			// shown one. The year-month codes are compared as integers.
			Calendar today = Calendar.getInstance();
			if (Integer.parseInt(UiHelper.formatYearMonth(
					currentDate.get(Calendar.YEAR),
					currentDate.get(Calendar.MONTH))) < Integer.parseInt(
							UiHelper.formatYearMonth(
									today.get(Calendar.YEAR),
									today.get(Calendar.MONTH)))) {
				playMonthAnimation(0);
			} else if (Integer.parseInt(UiHelper.formatYearMonth(
					currentDate.get(Calendar.YEAR),
					currentDate.get(Calendar.MONTH))) > Integer.parseInt(
							UiHelper.formatYearMonth(
									today.get(Calendar.YEAR),
									today.get(Calendar.MONTH)))) {
				playMonthAnimation(1);
			}
			// Resets both the month and the day to today.
			currentDate = Calendar.getInstance();
			refreshCalendar();
			return;
		} else if (view.getId() == R.id.calendar_picker_today) {
			new MonthDialog(context, new MonthDialog.DateListener() {
				@Override
				public void onDateSelected(int year, int month) {
					currentDate.set(year, month, 1);
					refreshCalendar();
                }
            }, currentDate.get(Calendar.YEAR)).show();
            return;
        } else {
        	// Only in-month cells have a click listener, so the tag here is the day number set in
        	// refreshCalendar.
        	if(view.getTag() != null && (Integer) view.getTag() > 0){
        		// Stores the tapped day in currentDate, which every popup handler reads.
        		currentDate.set(Calendar.DATE, (Integer)view.getTag());
        		// Looks up starts on the tapped day and in the 19 days before it, the same reach
        		// as the end menu's search.
        		ArrayList<PeriodAmount> periodAmounts = repository.getPeriodDatesOn(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
        		Calendar calendar = Calendar.getInstance();
        		calendar.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
        		calendar.add(Calendar.DATE, -19);
        		ArrayList<PeriodAmount> regionPeriodAmounts = repository.getPeriodDatesBetween(
        				calendar.get(Calendar.YEAR),
        				calendar.get(Calendar.MONTH),
        				calendar.get(Calendar.DATE),
        				currentDate.get(Calendar.YEAR),
        				currentDate.get(Calendar.MONTH),
        				currentDate.get(Calendar.DATE)
        		);
        		selectedDate = null;
        		// Pregnancy days hide all period items. A start day offers term and delete. Any
        		// other day offers a new start, plus end when an earlier start lies within reach.
        		if (dayInfos.get(currentDate.get(Calendar.DATE) - 1).isPregnant()) {
            		startMenuView.setVisibility(View.GONE);
            		endMenuView.setVisibility(View.GONE);
            		termMenuView.setVisibility(View.GONE);
            		deleteMenuView.setVisibility(View.GONE);
            	} else {
            		if (periodAmounts.size() > 0) {
                		startMenuView.setVisibility(View.GONE);
                		endMenuView.setVisibility(View.GONE);
                		termMenuView.setVisibility(View.VISIBLE);
                		deleteMenuView.setVisibility(View.VISIBLE);
                	} else {
                		if (regionPeriodAmounts.size() > 0) {
                    		selectedDate = regionPeriodAmounts.get(0);
                    		startMenuView.setVisibility(View.VISIBLE);
                    		endMenuView.setVisibility(View.VISIBLE);
                    	}else {
                    		startMenuView.setVisibility(View.VISIBLE);
                    		endMenuView.setVisibility(View.GONE);
                    	}
                		termMenuView.setVisibility(View.GONE);
                		deleteMenuView.setVisibility(View.GONE);
                	}
            	}
        		// Holiday mode offers the sex, memo and yac items; image mode offers only the
        		// sticker item.
        		if (holidayModeButton.isChecked()) {
        			sexDayMenuView.setVisibility(View.VISIBLE);
        			memoMenuView.setVisibility(View.VISIBLE);
        			yacMenuView.setVisibility(View.VISIBLE);
        			stickerMenuView.setVisibility(View.GONE);
        		} else {
        			sexDayMenuView.setVisibility(View.GONE);
        			memoMenuView.setVisibility(View.GONE);
        			yacMenuView.setVisibility(View.GONE);
        			stickerMenuView.setVisibility(View.VISIBLE);
        		}
        		actionPopup.showAsDropDown(view);
        	}
        }
    }

	/**
	 * Returns the sticker code on the day from the month's sticker list, or -1 when there is none;
	 * -1 leaves the cell's image empty.
	 */
	public int findStickerCode(int year, int month, int day) {
		for (int index = 0; index < stickerRecords.size(); index++) {
			Sticker sticker = stickerRecords.get(index);
			if (sticker.getYear() == year && sticker.getMonth() == month && sticker.getDay() == day) {
				return sticker.getSticker();
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
    }
}
