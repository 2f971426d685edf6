/*
 * Shows one calendar year as twelve small month grids and marks each day as a recorded or
 * predicted period, fertile or ovulation day, or as part of a pregnancy range. onCreate binds the
 * views, installs the listeners and then runs initData, which reads colours and toggle states from
 * PreferenceStore, binds 42 cells per month and calls refreshYear. refreshYear reloads the cycle
 * settings and period records, writes the day numbers, then starts YearLoadTask. That task builds
 * a Settings list per month off the UI thread through buildMonthDays and getDayMark, then colours
 * the cells back on the UI thread. Tapping a month closes the screen and returns that year and
 * month to the caller.
 */
package constant.milk.periodapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dialog.LoadingDialog;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.model.Settings;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.SwipeGestureListener;
import constant.milk.periodapp.pref.UiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Uses the context and dbHelper members inherited from BaseActivity, in initData, applyTitleColor,
 * refreshYear and setListeners. Most fields come in groups of twelve, one per month, where suffix
 * 1 is month index 0, and each group is handled line by line rather than in a loop.
 */
public class YearActivity extends BaseActivity {
    private TextView yearLabel;
    /**
     * Year navigation buttons. Their click handlers do nothing while the loading dialog is
     * showing.
     */
    private TextView prevYearButton;
    private TextView nextYearButton;
    /**
     * Toggles that switch the three kinds of marks on and off. updateToggleColors paints them from
     * the matching sengriOff, gaimOff and beranOff fields.
     */
    private TextView sengriToggle;
    private TextView gaimToggle;
    private TextView beranToggle;

    /**
     * Containers of the twelve month grids, with monthView1 holding month index 0. Each one sends
     * a click to finishWithMonth and carries the swipe listener.
     */
    private ViewGroup monthView1;
    private ViewGroup monthView2;
    private ViewGroup monthView3;
    private ViewGroup monthView4;
    private ViewGroup monthView5;
    private ViewGroup monthView6;
    private ViewGroup monthView7;
    private ViewGroup monthView8;
    private ViewGroup monthView9;
    private ViewGroup monthView10;
    private ViewGroup monthView11;
    private ViewGroup monthView12;

    /**
     * Day cells of each month grid, 42 per month once bindMonthCells has run, in the order they
     * were added. A day's index is the first day's weekday column plus the day number minus one,
     * which is how both fillMonthGrid and colorMonth read it.
     */
    private ArrayList<TextView> dayViews1;
    private ArrayList<TextView> dayViews2;
    private ArrayList<TextView> dayViews3;
    private ArrayList<TextView> dayViews4;
    private ArrayList<TextView> dayViews5;
    private ArrayList<TextView> dayViews6;
    private ArrayList<TextView> dayViews7;
    private ArrayList<TextView> dayViews8;
    private ArrayList<TextView> dayViews9;
    private ArrayList<TextView> dayViews10;
    private ArrayList<TextView> dayViews11;
    private ArrayList<TextView> dayViews12;

    /**
     * Database access created in initData. It is read both on the UI thread, in refreshYear, and
     * on the task's background thread, in buildMonthDays.
     */
    private CalendarDao periodDb;
    /**
     * Holds the displayed year. initData sets it to January 1, and navigation only adds or
     * subtracts whole years, so the month and day stay at January 1 and only Calendar.YEAR is ever
     * read.
     */
    private Calendar calendar;
    /**
     * Full colours are used for the toggles and for marks tied to recorded starts. The Light
     * variants, built in initData with a 0x88 alpha, are used for predicted marks.
     */
    private String sengriColor;
    private String sengriLightColor;
    private String gaimColor;
    private String gaimLightColor;
    private String beranColor;
    private String beranLightColor;
    /**
     * Days between predicted period starts. getDayMark divides by it, so it must be positive: a
     * zero value makes BigDecimal divide throw ArithmeticException.
     */
    private int cycleLength;
    /**
     * Length of a predicted period in days. getDayMark's type 0 prediction loop looks back this
     * many days from each day, so zero or a negative value yields no predicted period days.
     */
    private int periodLength;
    /**
     * A value of 0 means marks of that kind are computed and shown, and any other value hides
     * them. Values come from PreferenceStore and the toggle listeners flip them between 0 and 1.
     */
    private int sengriOff;
    private int gaimOff;
    private int beranOff;
    /**
     * Created in setListeners and attached to each month container and, through fillMonthGrid, to
     * each day cell. It must exist before the first refreshYear, or the cells would get a null
     * touch listener.
     */
    private SwipeGestureListener swipeListener;
    /**
     * Period records that refreshYear loads for the shown year. isRecordedDay and findRecord
     * search it linearly by year, zero-based month and day, and getDayMark calls them for every
     * checked day.
     */
    private ArrayList<PeriodAmount> periodRecords;
    /**
     * Reference start for all predictions. buildMonthDays rewrites it for each month before
     * marking that month's days, and getDayMark and isCurrentRecordDay read it. When it is null,
     * getDayMark marks nothing.
     */
    private PeriodAmount currentRecord;
    /**
     * Per-day results for each month, written by YearLoadTask's background step and read by its
     * post step. Element n - 1 describes day n.
     */
    private ArrayList<Settings> monthDays1;
    private ArrayList<Settings> monthDays2;
    private ArrayList<Settings> monthDays3;
    private ArrayList<Settings> monthDays4;
    private ArrayList<Settings> monthDays5;
    private ArrayList<Settings> monthDays6;
    private ArrayList<Settings> monthDays7;
    private ArrayList<Settings> monthDays8;
    private ArrayList<Settings> monthDays9;
    private ArrayList<Settings> monthDays10;
    private ArrayList<Settings> monthDays11;
    private ArrayList<Settings> monthDays12;
    /**
     * Non-null and showing while YearLoadTask runs, which the button listeners use to ignore taps.
     * onPostExecute and onDestroy dismiss it and set it back to null.
     */
    private LoadingDialog loadingDialog;

    /**
     * Returns RESULT_OK with the shown year in the YEAR extra and a zero-based month (0 is
     * January) in the MONTH extra, then closes the activity. The year comes from calendar, so it
     * is the year currently on screen.
     */
    private void finishWithMonth(int monthIndex) {
        Intent intent = new Intent();
        intent.putExtra("YEAR", this.calendar.get(Calendar.YEAR));
        intent.putExtra("MONTH", monthIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Paints one month's cells from the Settings that buildMonthDays built. It only sets colours
     * and never clears a background, so it must run after fillMonthGrid has reset the cells;
     * otherwise marks from the previous year would stay.
     */
    private void colorMonth(ArrayList<TextView> dayViews, ArrayList<Settings> monthData, int monthIndex) {
        Calendar monthCal = Calendar.getInstance();
        monthCal.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR));
        monthCal.set(Calendar.MONTH, monthIndex);
        monthCal.set(Calendar.DAY_OF_MONTH, 1);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so firstWeekday - 1 is the first
        // day's column, with Sunday as column 0. Example: a 31-day month starting on a Wednesday
        // (4) uses cells 3 through 33, and one starting on a Saturday (7) uses cells 6 through 36,
        // still inside the 42 cells.
        int firstWeekday = monthCal.get(Calendar.DAY_OF_WEEK);
        int dayNumber = 1;

        for (int i = firstWeekday - 1; i < monthCal.getActualMaximum(Calendar.DAY_OF_MONTH) + firstWeekday - 1; i++) {
            TextView dayView = dayViews.get(i);
            // monthData holds one entry per day, so day n reads index n - 1. The list must come
            // from buildMonthDays for the same year and month; a shorter list would throw
            // IndexOutOfBoundsException.
            Settings dayData = monthData.get(dayNumber - 1);

            // Pregnancy days get only grey text and keep the background that fillMonthGrid
            // cleared, so no cycle mark shows inside a pregnancy range.
            if (dayData.isPregnant()) {
                dayView.setTextColor(Color.parseColor("#A5A5A5"));
            } else {
                // Text is set back to black on every non-pregnancy day because a cell may have
                // been grey for a different year.
                dayView.setTextColor(Color.parseColor("#000000"));

                // The three checks overwrite one another's background in this order. A day that is
                // both fertile and an ovulation day shows the ovulation colour, and fertile shows
                // over period. Within each kind, a mark tied to a recorded start uses the full
                // colour and a predicted one uses the light colour.
                if (dayData.isPeriod()) {
                    dayView.setBackgroundColor(Color.parseColor(dayData.isRecordedPeriod() ? this.sengriColor : this.sengriLightColor));
                }

                if (dayData.isFertile()) {
                    dayView.setBackgroundColor(Color.parseColor(dayData.isRecordedFertile() ? this.gaimColor : this.gaimLightColor));
                }

                if (dayData.isOvulation()) {
                    dayView.setBackgroundColor(Color.parseColor(dayData.isRecordedOvulation() ? this.beranColor : this.beranLightColor));
                }
            }

            dayNumber++;
        }
    }

    /**
     * Appends the view in call order. That order becomes the cell index used by fillMonthGrid and
     * colorMonth, so each month's ids must be added one week row at a time, seven per row, with
     * the Sunday cell first.
     */
    private void addDayView(int resId, ArrayList<TextView> target) {
        target.add((TextView) findViewById(resId));
    }

    /**
     * Builds one Settings per day of the given month, in day order. It first sets currentRecord,
     * the reference start for predictions. Then, for each day, it either gives a pregnancy label
     * or asks getDayMark for the period, fertile and ovulation states. It runs on the task's
     * background thread, and its results rely on currentRecord staying unchanged until the day
     * loop ends.
     */
    private ArrayList<Settings> buildMonthDays(int year, int monthIndex) {
        // Used only for the per-day pregnancy check below. The branch that follows tests all
        // stored baby dates instead, to choose the reference record.
        ArrayList<BabyDate> babyDates = this.periodDb.getBabyDatesOverlappingMonth(year, monthIndex);
        // When any baby date exists, the reference is either this month's period record or the
        // baby date, whichever has the later date. With no period record the baby date is used
        // alone. With neither, currentRecord stays null and getDayMark marks nothing.
        if (this.periodDb.getBabyDates().size() > 0) {
            // Overwrites the record left by the previous month's call, so each month's predictions
            // are counted from that month's own reference.
            this.currentRecord = this.periodDb.getLatestPeriodDate(year, monthIndex);
            BabyDate babyDate = this.periodDb.getLatestBabyDate(year, monthIndex);
            boolean useBabyDate;
            if (this.currentRecord == null && babyDate != null) {
                this.currentRecord = new PeriodAmount();
                useBabyDate = true;
            } else {
                // On equal dates the period record is kept.
                useBabyDate = this.currentRecord != null && babyDate != null && babyDate.getEndDate() > this.currentRecord.getDate();
            }

            // the baby date's end day becomes the reference record for the predictions
            if (useBabyDate) {
                // Only the date fields are overwritten. Other fields keep what getLatestPeriodDate
                // returned, or the defaults of a new PeriodAmount.
                this.currentRecord.setDate(babyDate.getEndDate());
                // The year, month and day fields are what getDayMark rebuilds the reference from.
                // The date field is what the comparison above used.
                this.currentRecord.setYear(babyDate.getEndYear());
                this.currentRecord.setMonth(babyDate.getEndMonth());
                this.currentRecord.setDay(babyDate.getEndDay());
            }
        } else {
            // Without any baby date, the latest period record for this month is the reference. A
            // null result also suppresses recorded marks, because getDayMark checks currentRecord
            // before anything else.
            this.currentRecord = this.periodDb.getLatestPeriodDate(year, monthIndex);
        }

        ArrayList<Settings> monthData = new ArrayList<>();
        Calendar monthCal = Calendar.getInstance();
        monthCal.set(Calendar.YEAR, year);
        monthCal.set(Calendar.MONTH, monthIndex);
        monthCal.set(Calendar.DAY_OF_MONTH, 1);

        // Runs from day 1 through the month's last day, for example through 29 for a leap-year
        // February, so monthData gets exactly one entry per day.
        for (int day = 1; day < monthCal.getActualMaximum(Calendar.DAY_OF_MONTH) + 1; day++) {
            Settings settings = new Settings();
            // Days are checked against a pregnancy range only when a baby date overlaps this
            // month. Otherwise the final else branch marks cycle days for every day.
            if (babyDates.size() > 0) {
                // Only the first baby date in the overlap list is checked, so in this loop only
                // the first entry can produce pregnancy labels.
                BabyDate babyDate = babyDates.get(0);
                Calendar babyCal = Calendar.getInstance();
                // Both calendars are set to local midnight, so the difference between them is a
                // whole number of days, apart from daylight-saving shifts.
                babyCal.set(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay(), 0, 0, 0);

                Calendar dayCal = Calendar.getInstance();
                dayCal.set(year, monthIndex, day, 0, 0, 0);
                BigDecimal babyStartMillis = new BigDecimal(babyCal.getTimeInMillis());
                BigDecimal dayMillis = new BigDecimal(dayCal.getTimeInMillis());

                // The three dates are turned into integers through UiHelper.formatCompactDateParts
                // and compared as numbers. The comparisons below are only right if that format
                // orders numerically the same way the dates do.
                String startDate = UiHelper.formatCompactDateParts(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay());
                String selectedDate = UiHelper.formatCompactDateParts(year, monthIndex, day);
                String endDate = UiHelper.formatCompactDateParts(babyDate.getEndYear(), babyDate.getEndMonth(), babyDate.getEndDay());
                int startValue = Integer.parseInt(startDate);
                int selectedValue = Integer.parseInt(selectedDate);
                int endValue = Integer.parseInt(endDate);

                // The start day and the end day get their own labels and take precedence over the
                // in-between case. If the start and end are the same date, that day gets the start
                // label.
                if (startValue == selectedValue) {
                    settings.setPregnancyLabel("임신일");
                    settings.setPregnant(true);
                } else if (endValue == selectedValue) {
                    settings.setPregnancyLabel("출산일");
                    settings.setPregnant(true);
                } else if (selectedValue > startValue && selectedValue < endValue) {
                    BigDecimal dayOffsetMillis = BigDecimal.ZERO;
                    BigDecimal oneDayMillis = new BigDecimal(86400000L);
                    // Rounded to whole days first, so an hour lost to a daylight-saving change or
                    // leftover milliseconds do not cut a day.
                    BigDecimal diffMillis = dayMillis.subtract(babyStartMillis).divide(oneDayMillis, 0, BigDecimal.ROUND_HALF_UP).multiply(oneDayMillis);
                    BigDecimal oneWeekMillis = new BigDecimal(604800000L);

                    // ROUND_DOWN gives whole weeks, and the remainder keeps the leftover
                    // milliseconds, which below 7 days divide into 0 to 6 days.
                    BigDecimal weeks = diffMillis.divide(oneWeekMillis, 0, BigDecimal.ROUND_DOWN);
                    BigDecimal remainder = diffMillis.remainder(oneWeekMillis);
                    BigDecimal days = BigDecimal.ZERO;
                    // A zero remainder leaves days at zero, which selects the week-only label.
                    if (remainder.compareTo(days) != 0) {
                        days = remainder.divide(oneDayMillis, 0, BigDecimal.ROUND_DOWN);
                    }

                    int weekNumber = weeks.intValue();
                    int dayRemainder = days.intValue();
                    String label = dayRemainder == 0 ? weekNumber + "주" : weekNumber + "-" + dayRemainder;
                    settings.setPregnancyLabel(label);
                    settings.setPregnant(true);
                } else {
                    settings.setPregnant(false);

                    // getDayMark type 0 returns 1 for a predicted period day, 2 for a predicted
                    // first day, 3 for a recorded period day and 4 for a recorded first day. 0 or
                    // any other value clears all three period flags.
                    if (this.sengriOff == 0) {
                        int state = this.getDayMark(year, monthIndex, day, 0);
                        if (state == 1) {
                            settings.setPeriod(true);
                            settings.setPeriodStart(false);
                            settings.setRecordedPeriod(false);
                        } else if (state == 2) {
                            settings.setPeriod(true);
                            settings.setPeriodStart(true);
                            settings.setRecordedPeriod(false);
                        } else if (state == 3) {
                            settings.setPeriod(true);
                            settings.setPeriodStart(false);
                            settings.setRecordedPeriod(true);
                        } else if (state == 4) {
                            settings.setPeriod(true);
                            settings.setPeriodStart(true);
                            settings.setRecordedPeriod(true);
                        } else {
                            settings.setPeriod(false);
                            settings.setPeriodStart(false);
                            settings.setRecordedPeriod(false);
                        }
                    } else {
                        settings.setPeriod(false);
                        settings.setPeriodStart(false);
                        settings.setRecordedPeriod(false);
                    }

                    // Type 1 uses the same four codes for the fertile window. The start flag marks
                    // the earliest day of the window, which lies 17 days before a period start.
                    if (this.gaimOff == 0) {
                        int state = this.getDayMark(year, monthIndex, day, 1);
                        if (state == 1) {
                            settings.setFertile(true);
                            settings.setFertileStart(false);
                            settings.setRecordedFertile(false);
                        } else if (state == 2) {
                            settings.setFertile(true);
                            settings.setFertileStart(true);
                            settings.setRecordedFertile(false);
                        } else if (state == 3) {
                            settings.setFertile(true);
                            settings.setFertileStart(false);
                            settings.setRecordedFertile(true);
                        } else if (state == 4) {
                            settings.setFertile(true);
                            settings.setFertileStart(true);
                            settings.setRecordedFertile(true);
                        } else {
                            settings.setFertile(false);
                            settings.setFertileStart(false);
                            settings.setRecordedFertile(false);
                        }
                    } else {
                        settings.setFertile(false);
                        settings.setFertileStart(false);
                        settings.setRecordedFertile(false);
                    }

                    // Type 2 has only two codes: 1 for a predicted ovulation day and 2 for an
                    // ovulation day tied to a recorded start.
                    if (this.beranOff == 0) {
                        int state = this.getDayMark(year, monthIndex, day, 2);
                        if (state == 1) {
                            settings.setOvulation(true);
                            settings.setRecordedOvulation(false);
                        } else if (state == 2) {
                            settings.setOvulation(true);
                            settings.setRecordedOvulation(true);
                        } else {
                            settings.setOvulation(false);
                            settings.setRecordedOvulation(false);
                        }
                    } else {
                        settings.setOvulation(false);
                        settings.setRecordedOvulation(false);
                    }
                }
            } else {
                settings.setPregnant(false);

                if (this.sengriOff == 0) {
                    int state = this.getDayMark(year, monthIndex, day, 0);
                    if (state == 1) {
                        settings.setPeriod(true);
                        settings.setPeriodStart(false);
                        settings.setRecordedPeriod(false);
                    } else if (state == 2) {
                        settings.setPeriod(true);
                        settings.setPeriodStart(true);
                        settings.setRecordedPeriod(false);
                    } else if (state == 3) {
                        settings.setPeriod(true);
                        settings.setPeriodStart(false);
                        settings.setRecordedPeriod(true);
                    } else if (state == 4) {
                        settings.setPeriod(true);
                        settings.setPeriodStart(true);
                        settings.setRecordedPeriod(true);
                    } else {
                        settings.setPeriod(false);
                        settings.setPeriodStart(false);
                        settings.setRecordedPeriod(false);
                    }
                } else {
                    settings.setPeriod(false);
                    settings.setPeriodStart(false);
                    settings.setRecordedPeriod(false);
                }

                if (this.gaimOff == 0) {
                    int state = this.getDayMark(year, monthIndex, day, 1);
                    if (state == 1) {
                        settings.setFertile(true);
                        settings.setFertileStart(false);
                        settings.setRecordedFertile(false);
                    } else if (state == 2) {
                        settings.setFertile(true);
                        settings.setFertileStart(true);
                        settings.setRecordedFertile(false);
                    } else if (state == 3) {
                        settings.setFertile(true);
                        settings.setFertileStart(false);
                        settings.setRecordedFertile(true);
                    } else if (state == 4) {
                        settings.setFertile(true);
                        settings.setFertileStart(true);
                        settings.setRecordedFertile(true);
                    } else {
                        settings.setFertile(false);
                        settings.setFertileStart(false);
                        settings.setRecordedFertile(false);
                    }
                } else {
                    settings.setFertile(false);
                    settings.setFertileStart(false);
                    settings.setRecordedFertile(false);
                }

                if (this.beranOff == 0) {
                    int state = this.getDayMark(year, monthIndex, day, 2);
                    if (state == 1) {
                        settings.setOvulation(true);
                        settings.setRecordedOvulation(false);
                    } else if (state == 2) {
                        settings.setOvulation(true);
                        settings.setRecordedOvulation(true);
                    } else {
                        settings.setOvulation(false);
                        settings.setRecordedOvulation(false);
                    }
                } else {
                    settings.setOvulation(false);
                    settings.setRecordedOvulation(false);
                }
            }

            // Added in day order, so index day - 1 matches the lookup in colorMonth.
            monthData.add(settings);
        }

        return monthData;
    }

    /**
     * Returns 1 when periodRecords holds a record on the given date (zero-based month), otherwise
     * 0. Each call is a full linear pass, and getDayMark can make up to 20 such calls for a single
     * day.
     */
    private int isRecordedDay(int year, int month, int day) {
        for (int i = 0; i < this.periodRecords.size(); i++) {
            PeriodAmount record = this.periodRecords.get(i);
            if (record.getYear() == year && record.getMonth() == month && record.getDay() == day) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Returns 1 only when the date equals currentRecord's year, month and day. getDayMark uses it
     * to confirm that stepping back from a candidate day lands on the reference start.
     */
    private int isCurrentRecordDay(int year, int month, int day) {
        if (this.currentRecord == null) {
            return 0;
        }

        return this.currentRecord.getYear() == year && this.currentRecord.getMonth() == month && this.currentRecord.getDay() == day ? 1 : 0;
    }

    /**
     * getDayMark calls this only after isRecordedDay has matched the same date, so the loop
     * returns that match. With an empty list the result is null.
     */
    private PeriodAmount findRecord(int year, int month, int day) {
        PeriodAmount result = null;

        for (int i = 0; i < this.periodRecords.size(); i++) {
            result = this.periodRecords.get(i);
            if (result.getYear() == year && result.getMonth() == month && result.getDay() == day) {
                return result;
            }
        }

        return result;
    }

    // type 0: period, 1: fertile window, 2: ovulation day; 0 means the day gets no mark
    private int getDayMark(int year, int month, int day, int type) {
        // With no reference record, every type returns 0, including the marks tied to recorded
        // starts.
        if (this.currentRecord == null) {
            return 0;
        }

        // The reference start is taken at local midnight, while the candidates below use noon.
        // That puts each whole-day distance near n.5 days, so a one-hour daylight-saving shift
        // changes neither the integer part nor the remainder test.
        Calendar recordStartCal = Calendar.getInstance();
        recordStartCal.set(this.currentRecord.getYear(), this.currentRecord.getMonth(), this.currentRecord.getDay(), 0, 0, 0);
        BigDecimal recordStartMillis = new BigDecimal(recordStartCal.getTimeInMillis());

        if (type == 0) {
            // Recorded periods are checked first, looking back up to 19 days for the nearest
            // recorded start. Example: a record on the 3rd with term 5 gives the 3rd 4, the 7th 3
            // (i = 4, and 5 is not below 5) and the 8th 0 (i = 5, and 5 is below 6). The first
            // record found decides the result even when it returns 0, and then no prediction is
            // tried.
            for (int i = 0; i < 20; i++) {
                Calendar dayCal = Calendar.getInstance();
                dayCal.set(year, month, day, 0, 0, 0);
                dayCal.add(Calendar.DAY_OF_MONTH, -i);

                if (this.isRecordedDay(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH)) > 0) {
                    PeriodAmount record = this.findRecord(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH));
                    if (i == 0) {
                        return 4;
                    }

                    if (record.getTerm() < i + 1) {
                        return 0;
                    }

                    return 3;
                }
            }

            // Predicted periods: looks back periodLength days for a day that starts a later cycle
            // of the reference. Example: with the reference on January 1 and a cycle of 28,
            // January 29 at noon is 28.5 days away, giving quotient 1 and remainder 0.5, so it
            // matches at i = 0 and returns 2. With periodLength 5, February 2 finds it at i = 4
            // and returns 1.
            for (int i = 0; i < this.periodLength; i++) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day, 12, 0, 0);
                cal.add(Calendar.DAY_OF_MONTH, -i);

                BigDecimal targetMillis = new BigDecimal(cal.getTimeInMillis());
                BigDecimal diff = targetMillis.subtract(recordStartMillis);
                // Keeping three decimals preserves the half day that noon adds, which the
                // remainder test below relies on.
                BigDecimal diffDays = diff.divide(new BigDecimal(86400000L), 3, BigDecimal.ROUND_DOWN);
                BigDecimal quotient = diffDays.divide(new BigDecimal(this.cycleLength), 0, BigDecimal.ROUND_DOWN);
                BigDecimal remainder = diffDays.remainder(new BigDecimal(this.cycleLength));

                // quotient > 0 excludes the reference's own cycle and any day before the
                // reference. remainder < 1 keeps only the first day of each later cycle, for
                // example day 28.5 or 56.5 with a cycle of 28.
                if (quotient.compareTo(BigDecimal.ZERO) == 1 && remainder.compareTo(BigDecimal.ONE) == -1) {
                    Calendar targetCal = Calendar.getInstance();
                    targetCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    // Subtracting the integer part of diffDays steps back to the reference date.
                    // The mark is given only when isCurrentRecordDay confirms that this lands on
                    // currentRecord's stored day.
                    targetCal.add(Calendar.DAY_OF_MONTH, -diffDays.intValue());

                    if (this.isCurrentRecordDay(targetCal.get(Calendar.YEAR), targetCal.get(Calendar.MONTH), targetCal.get(Calendar.DAY_OF_MONTH)) > 0) {
                        if (i == 0) {
                            return 2;
                        }

                        return 1;
                    }
                }
            }
        } else if (type == 1) {
            // Fertile window from records: looks 12 to 17 days ahead for a recorded start,
            // farthest first. Example: a record on the 20th gives the 3rd 4 (i = 0), the 4th, 5th,
            // 7th and 8th 3, and the 6th 0, because 14 days ahead is left to the ovulation mark.
            // The first match found decides the result.
            for (int i = 0; i < 6; i++) {
                Calendar fertileCal = Calendar.getInstance();
                fertileCal.set(year, month, day, 0, 0, 0);
                fertileCal.add(Calendar.DAY_OF_MONTH, 17);
                fertileCal.add(Calendar.DAY_OF_MONTH, -i);

                if (this.isRecordedDay(fertileCal.get(Calendar.YEAR), fertileCal.get(Calendar.MONTH), fertileCal.get(Calendar.DAY_OF_MONTH)) > 0) {
                    if (i == 3) {
                        return 0;
                    }

                    if (i == 0) {
                        return 4;
                    }

                    return 3;
                }
            }

            // Predicted fertile window: the same 12 to 17 days ahead, tested against predicted
            // cycle starts using the arithmetic of the period branch. A predicted start exactly 14
            // days ahead again gives 0.
            for (int i = 0; i < 6; i++) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day, 12, 0, 0);
                cal.add(Calendar.DAY_OF_MONTH, 17);
                cal.add(Calendar.DAY_OF_MONTH, -i);
                BigDecimal targetMillis = new BigDecimal(cal.getTimeInMillis());
                BigDecimal diff = targetMillis.subtract(recordStartMillis);
                BigDecimal diffDays = diff.divide(new BigDecimal(86400000L), 3, BigDecimal.ROUND_DOWN);
                BigDecimal quotient = diffDays.divide(new BigDecimal(this.cycleLength), 0, BigDecimal.ROUND_DOWN);
                BigDecimal remainder = diffDays.remainder(new BigDecimal(this.cycleLength));

                if (quotient.compareTo(BigDecimal.ZERO) == 1 && remainder.compareTo(BigDecimal.ONE) == -1) {
                    Calendar targetCal = Calendar.getInstance();
                    targetCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    targetCal.add(Calendar.DAY_OF_MONTH, -diffDays.intValue());

                    if (this.isCurrentRecordDay(targetCal.get(Calendar.YEAR), targetCal.get(Calendar.MONTH), targetCal.get(Calendar.DAY_OF_MONTH)) > 0) {
                        // i == 3 means the start is 14 days ahead. That day belongs to the
                        // ovulation mark, so the fertile window skips it.
                        if (i == 3) {
                            return 0;
                        }

                        if (i == 0) {
                            return 2;
                        }

                        return 1;
                    }
                }
            }
        } else if (type == 2) {
            // Ovulation day from records: 2 when exactly 14 days later is a recorded start.
            // Example: a record on the 20th marks the 6th.
            Calendar recordCal = Calendar.getInstance();
            recordCal.set(year, month, day, 0, 0, 0);
            recordCal.add(Calendar.DAY_OF_MONTH, 14);

            if (this.isRecordedDay(recordCal.get(Calendar.YEAR), recordCal.get(Calendar.MONTH), recordCal.get(Calendar.DAY_OF_MONTH)) > 0) {
                return 2;
            }

            // Otherwise 1 when the day 14 days ahead is a predicted cycle start, taken at noon as
            // in the other branches.
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, 12, 0, 0);
            cal.add(Calendar.DAY_OF_MONTH, 14);

            BigDecimal targetMillis = new BigDecimal(cal.getTimeInMillis());
            BigDecimal diff = targetMillis.subtract(recordStartMillis);
            BigDecimal diffDays = diff.divide(new BigDecimal(86400000L), 3, BigDecimal.ROUND_DOWN);
            BigDecimal quotient = diffDays.divide(new BigDecimal(this.cycleLength), 0, BigDecimal.ROUND_DOWN);
            BigDecimal remainder = diffDays.remainder(new BigDecimal(this.cycleLength));

            if (quotient.compareTo(BigDecimal.ZERO) == 1 && remainder.compareTo(BigDecimal.ONE) == -1) {
                Calendar targetCal = Calendar.getInstance();
                targetCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                targetCal.add(Calendar.DAY_OF_MONTH, -diffDays.intValue());

                if (this.isCurrentRecordDay(targetCal.get(Calendar.YEAR), targetCal.get(Calendar.MONTH), targetCal.get(Calendar.DAY_OF_MONTH)) > 0) {
                    return 1;
                }
            }
        }

        // Also the result for any type other than 0, 1 or 2, and for days that match nothing.
        return 0;
    }

    /**
     * Resets all cells of a month and writes the day numbers in the positions that colorMonth
     * later colours. It runs on the UI thread before YearLoadTask starts, so the numbers appear
     * while the marks are still being computed.
     */
    private void fillMonthGrid(ArrayList<TextView> dayViews, int monthIndex) {
        for (int i = 0; i < dayViews.size(); i++) {
            TextView dayView = dayViews.get(i);
            // Day cells also get the swipe listener, so a swipe that starts on a cell reaches the
            // year navigation as well.
            dayView.setOnTouchListener(this.swipeListener);
            // This clearing is the only thing that removes the marks of the previously shown year,
            // because colorMonth never clears a background.
            dayView.setBackgroundColor(0);
            dayView.setText("");
        }

        Calendar monthCal = Calendar.getInstance();
        monthCal.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR));
        monthCal.set(Calendar.MONTH, monthIndex);
        monthCal.set(Calendar.DAY_OF_MONTH, 1);

        int firstWeekday = monthCal.get(Calendar.DAY_OF_WEEK);
        int dayNumber = 1;

        // Uses the same positions as colorMonth: from the first day's weekday column, one cell per
        // day, leaving the other cells blank.
        for (int i = firstWeekday - 1; i < monthCal.getActualMaximum(Calendar.DAY_OF_MONTH) + firstWeekday - 1; i++) {
            dayViews.get(i).setText("" + dayNumber);
            dayNumber++;
        }
    }

    /**
     * Reloads everything for the year held in calendar. It must run on the UI thread, since it
     * writes views and starts an AsyncTask. Calling it again while a task is running starts a
     * second task over the same fields.
     */
    private void refreshYear() {
        PreferenceStore prefs = new PreferenceStore(this);
        this.cycleLength = prefs.getSengriTerm();
        // Type 0 uses the fixed cycle and period lengths from the settings. Any other type uses
        // averages over the stored data and falls back to the fixed period length when the average
        // is zero or negative; the cycle average has no such fallback.
        if (prefs.getSengriType() == 0) {
            this.cycleLength = prefs.getSengriTerm();
            this.periodLength = prefs.getSengriDate();
        } else {
            this.cycleLength = UiHelper.averageCycleDays(this.context, this.periodDb);
            this.periodLength = this.periodDb.getAverageTerm();
            if (this.periodLength <= 0) {
                this.periodLength = prefs.getSengriDate();
            }
        }

        // Loaded here, on the UI thread, before the task starts, because the background builds
        // read this list through isRecordedDay and findRecord.
        this.periodRecords = this.periodDb.getPeriodDatesAroundYear(this.calendar.get(Calendar.YEAR));
        // The label and the day numbers change right away, while the colours follow when the task
        // finishes.
        this.yearLabel.setText("" + this.calendar.get(Calendar.YEAR));
        this.fillMonthGrid(this.dayViews1, 0);
        this.fillMonthGrid(this.dayViews2, 1);
        this.fillMonthGrid(this.dayViews3, 2);
        this.fillMonthGrid(this.dayViews4, 3);
        this.fillMonthGrid(this.dayViews5, 4);
        this.fillMonthGrid(this.dayViews6, 5);
        this.fillMonthGrid(this.dayViews7, 6);
        this.fillMonthGrid(this.dayViews8, 7);
        this.fillMonthGrid(this.dayViews9, 8);
        this.fillMonthGrid(this.dayViews10, 9);
        this.fillMonthGrid(this.dayViews11, 10);
        this.fillMonthGrid(this.dayViews12, 11);
        // Parameter 0 selects the only work the task does. Any other value would return without
        // building or colouring anything.
        new YearLoadTask().execute(new Integer[]{0});
    }

    /**
     * Shows each toggle filled with its kind's colour while its marks are on (Off field 0), and
     * transparent with black text while they are off. The text colour for the filled state comes
     * from UiHelper.pickTextColor for that background.
     */
    private void updateToggleColors() {
        if (this.sengriOff == 0) {
            this.sengriToggle.setBackgroundColor(Color.parseColor(this.sengriColor));
            this.sengriToggle.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.sengriColor)));
        } else {
            this.sengriToggle.setBackgroundColor(0);
            this.sengriToggle.setTextColor(Color.parseColor("#000000"));
        }

        if (this.gaimOff == 0) {
            this.gaimToggle.setBackgroundColor(Color.parseColor(this.gaimColor));
            this.gaimToggle.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.gaimColor)));
        } else {
            this.gaimToggle.setBackgroundColor(0);
            this.gaimToggle.setTextColor(Color.parseColor("#000000"));
        }

        if (this.beranOff == 0) {
            this.beranToggle.setBackgroundColor(Color.parseColor(this.beranColor));
            this.beranToggle.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.beranColor)));
        } else {
            this.beranToggle.setBackgroundColor(0);
            this.beranToggle.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Colours the title bar from the top colour setting. It is read once in initData and not
     * refreshed on a year change.
     */
    private void applyTitleColor() {
        PreferenceStore prefs = new PreferenceStore(this.context);
        findViewById(R.id.yearTitleView).setBackgroundColor(Color.parseColor(prefs.getColorTop()));
    }

    /**
     * Fills the twelve dayViews lists with 42 cells each, in call order. The lists must already
     * exist, and since each call only appends, running it a second time would leave cells beyond
     * index 41 that are never read.
     */
    private void bindMonthCells() {
        this.addDayView(R.id.month1_1TextView1, this.dayViews1);
        this.addDayView(R.id.month1_2TextView1, this.dayViews1);
        this.addDayView(R.id.month1_3TextView1, this.dayViews1);
        this.addDayView(R.id.month1_4TextView1, this.dayViews1);
        this.addDayView(R.id.month1_5TextView1, this.dayViews1);
        this.addDayView(R.id.month1_6TextView1, this.dayViews1);
        this.addDayView(R.id.month1_7TextView1, this.dayViews1);
        this.addDayView(R.id.month2_1TextView1, this.dayViews1);
        this.addDayView(R.id.month2_2TextView1, this.dayViews1);
        this.addDayView(R.id.month2_3TextView1, this.dayViews1);
        this.addDayView(R.id.month2_4TextView1, this.dayViews1);
        this.addDayView(R.id.month2_5TextView1, this.dayViews1);
        this.addDayView(R.id.month2_6TextView1, this.dayViews1);
        this.addDayView(R.id.month2_7TextView1, this.dayViews1);
        this.addDayView(R.id.month3_1TextView1, this.dayViews1);
        this.addDayView(R.id.month3_2TextView1, this.dayViews1);
        this.addDayView(R.id.month3_3TextView1, this.dayViews1);
        this.addDayView(R.id.month3_4TextView1, this.dayViews1);
        this.addDayView(R.id.month3_5TextView1, this.dayViews1);
        this.addDayView(R.id.month3_6TextView1, this.dayViews1);
        this.addDayView(R.id.month3_7TextView1, this.dayViews1);
        this.addDayView(R.id.month4_1TextView1, this.dayViews1);
        this.addDayView(R.id.month4_2TextView1, this.dayViews1);
        this.addDayView(R.id.month4_3TextView1, this.dayViews1);
        this.addDayView(R.id.month4_4TextView1, this.dayViews1);
        this.addDayView(R.id.month4_5TextView1, this.dayViews1);
        this.addDayView(R.id.month4_6TextView1, this.dayViews1);
        this.addDayView(R.id.month4_7TextView1, this.dayViews1);
        this.addDayView(R.id.month5_1TextView1, this.dayViews1);
        this.addDayView(R.id.month5_2TextView1, this.dayViews1);
        this.addDayView(R.id.month5_3TextView1, this.dayViews1);
        this.addDayView(R.id.month5_4TextView1, this.dayViews1);
        this.addDayView(R.id.month5_5TextView1, this.dayViews1);
        this.addDayView(R.id.month5_6TextView1, this.dayViews1);
        this.addDayView(R.id.month5_7TextView1, this.dayViews1);
        this.addDayView(R.id.month6_1TextView1, this.dayViews1);
        this.addDayView(R.id.month6_2TextView1, this.dayViews1);
        this.addDayView(R.id.month6_3TextView1, this.dayViews1);
        this.addDayView(R.id.month6_4TextView1, this.dayViews1);
        this.addDayView(R.id.month6_5TextView1, this.dayViews1);
        this.addDayView(R.id.month6_6TextView1, this.dayViews1);
        this.addDayView(R.id.month6_7TextView1, this.dayViews1);
        // Each of the following blocks binds the next month's list in the same 42-cell order as
        // the first. A missing or reordered id would move that month's days onto the wrong cells.
        this.addDayView(R.id.month1_1TextView2, this.dayViews2);
        this.addDayView(R.id.month1_2TextView2, this.dayViews2);
        this.addDayView(R.id.month1_3TextView2, this.dayViews2);
        this.addDayView(R.id.month1_4TextView2, this.dayViews2);
        this.addDayView(R.id.month1_5TextView2, this.dayViews2);
        this.addDayView(R.id.month1_6TextView2, this.dayViews2);
        this.addDayView(R.id.month1_7TextView2, this.dayViews2);
        this.addDayView(R.id.month2_1TextView2, this.dayViews2);
        this.addDayView(R.id.month2_2TextView2, this.dayViews2);
        this.addDayView(R.id.month2_3TextView2, this.dayViews2);
        this.addDayView(R.id.month2_4TextView2, this.dayViews2);
        this.addDayView(R.id.month2_5TextView2, this.dayViews2);
        this.addDayView(R.id.month2_6TextView2, this.dayViews2);
        this.addDayView(R.id.month2_7TextView2, this.dayViews2);
        this.addDayView(R.id.month3_1TextView2, this.dayViews2);
        this.addDayView(R.id.month3_2TextView2, this.dayViews2);
        this.addDayView(R.id.month3_3TextView2, this.dayViews2);
        this.addDayView(R.id.month3_4TextView2, this.dayViews2);
        this.addDayView(R.id.month3_5TextView2, this.dayViews2);
        this.addDayView(R.id.month3_6TextView2, this.dayViews2);
        this.addDayView(R.id.month3_7TextView2, this.dayViews2);
        this.addDayView(R.id.month4_1TextView2, this.dayViews2);
        this.addDayView(R.id.month4_2TextView2, this.dayViews2);
        this.addDayView(R.id.month4_3TextView2, this.dayViews2);
        this.addDayView(R.id.month4_4TextView2, this.dayViews2);
        this.addDayView(R.id.month4_5TextView2, this.dayViews2);
        this.addDayView(R.id.month4_6TextView2, this.dayViews2);
        this.addDayView(R.id.month4_7TextView2, this.dayViews2);
        this.addDayView(R.id.month5_1TextView2, this.dayViews2);
        this.addDayView(R.id.month5_2TextView2, this.dayViews2);
        this.addDayView(R.id.month5_3TextView2, this.dayViews2);
        this.addDayView(R.id.month5_4TextView2, this.dayViews2);
        this.addDayView(R.id.month5_5TextView2, this.dayViews2);
        this.addDayView(R.id.month5_6TextView2, this.dayViews2);
        this.addDayView(R.id.month5_7TextView2, this.dayViews2);
        this.addDayView(R.id.month6_1TextView2, this.dayViews2);
        this.addDayView(R.id.month6_2TextView2, this.dayViews2);
        this.addDayView(R.id.month6_3TextView2, this.dayViews2);
        this.addDayView(R.id.month6_4TextView2, this.dayViews2);
        this.addDayView(R.id.month6_5TextView2, this.dayViews2);
        this.addDayView(R.id.month6_6TextView2, this.dayViews2);
        this.addDayView(R.id.month6_7TextView2, this.dayViews2);
        this.addDayView(R.id.month1_1TextView3, this.dayViews3);
        this.addDayView(R.id.month1_2TextView3, this.dayViews3);
        this.addDayView(R.id.month1_3TextView3, this.dayViews3);
        this.addDayView(R.id.month1_4TextView3, this.dayViews3);
        this.addDayView(R.id.month1_5TextView3, this.dayViews3);
        this.addDayView(R.id.month1_6TextView3, this.dayViews3);
        this.addDayView(R.id.month1_7TextView3, this.dayViews3);
        this.addDayView(R.id.month2_1TextView3, this.dayViews3);
        this.addDayView(R.id.month2_2TextView3, this.dayViews3);
        this.addDayView(R.id.month2_3TextView3, this.dayViews3);
        this.addDayView(R.id.month2_4TextView3, this.dayViews3);
        this.addDayView(R.id.month2_5TextView3, this.dayViews3);
        this.addDayView(R.id.month2_6TextView3, this.dayViews3);
        this.addDayView(R.id.month2_7TextView3, this.dayViews3);
        this.addDayView(R.id.month3_1TextView3, this.dayViews3);
        this.addDayView(R.id.month3_2TextView3, this.dayViews3);
        this.addDayView(R.id.month3_3TextView3, this.dayViews3);
        this.addDayView(R.id.month3_4TextView3, this.dayViews3);
        this.addDayView(R.id.month3_5TextView3, this.dayViews3);
        this.addDayView(R.id.month3_6TextView3, this.dayViews3);
        this.addDayView(R.id.month3_7TextView3, this.dayViews3);
        this.addDayView(R.id.month4_1TextView3, this.dayViews3);
        this.addDayView(R.id.month4_2TextView3, this.dayViews3);
        this.addDayView(R.id.month4_3TextView3, this.dayViews3);
        this.addDayView(R.id.month4_4TextView3, this.dayViews3);
        this.addDayView(R.id.month4_5TextView3, this.dayViews3);
        this.addDayView(R.id.month4_6TextView3, this.dayViews3);
        this.addDayView(R.id.month4_7TextView3, this.dayViews3);
        this.addDayView(R.id.month5_1TextView3, this.dayViews3);
        this.addDayView(R.id.month5_2TextView3, this.dayViews3);
        this.addDayView(R.id.month5_3TextView3, this.dayViews3);
        this.addDayView(R.id.month5_4TextView3, this.dayViews3);
        this.addDayView(R.id.month5_5TextView3, this.dayViews3);
        this.addDayView(R.id.month5_6TextView3, this.dayViews3);
        this.addDayView(R.id.month5_7TextView3, this.dayViews3);
        this.addDayView(R.id.month6_1TextView3, this.dayViews3);
        this.addDayView(R.id.month6_2TextView3, this.dayViews3);
        this.addDayView(R.id.month6_3TextView3, this.dayViews3);
        this.addDayView(R.id.month6_4TextView3, this.dayViews3);
        this.addDayView(R.id.month6_5TextView3, this.dayViews3);
        this.addDayView(R.id.month6_6TextView3, this.dayViews3);
        this.addDayView(R.id.month6_7TextView3, this.dayViews3);
        this.addDayView(R.id.month1_1TextView4, this.dayViews4);
        this.addDayView(R.id.month1_2TextView4, this.dayViews4);
        this.addDayView(R.id.month1_3TextView4, this.dayViews4);
        this.addDayView(R.id.month1_4TextView4, this.dayViews4);
        this.addDayView(R.id.month1_5TextView4, this.dayViews4);
        this.addDayView(R.id.month1_6TextView4, this.dayViews4);
        this.addDayView(R.id.month1_7TextView4, this.dayViews4);
        this.addDayView(R.id.month2_1TextView4, this.dayViews4);
        this.addDayView(R.id.month2_2TextView4, this.dayViews4);
        this.addDayView(R.id.month2_3TextView4, this.dayViews4);
        this.addDayView(R.id.month2_4TextView4, this.dayViews4);
        this.addDayView(R.id.month2_5TextView4, this.dayViews4);
        this.addDayView(R.id.month2_6TextView4, this.dayViews4);
        this.addDayView(R.id.month2_7TextView4, this.dayViews4);
        this.addDayView(R.id.month3_1TextView4, this.dayViews4);
        this.addDayView(R.id.month3_2TextView4, this.dayViews4);
        this.addDayView(R.id.month3_3TextView4, this.dayViews4);
        this.addDayView(R.id.month3_4TextView4, this.dayViews4);
        this.addDayView(R.id.month3_5TextView4, this.dayViews4);
        this.addDayView(R.id.month3_6TextView4, this.dayViews4);
        this.addDayView(R.id.month3_7TextView4, this.dayViews4);
        this.addDayView(R.id.month4_1TextView4, this.dayViews4);
        this.addDayView(R.id.month4_2TextView4, this.dayViews4);
        this.addDayView(R.id.month4_3TextView4, this.dayViews4);
        this.addDayView(R.id.month4_4TextView4, this.dayViews4);
        this.addDayView(R.id.month4_5TextView4, this.dayViews4);
        this.addDayView(R.id.month4_6TextView4, this.dayViews4);
        this.addDayView(R.id.month4_7TextView4, this.dayViews4);
        this.addDayView(R.id.month5_1TextView4, this.dayViews4);
        this.addDayView(R.id.month5_2TextView4, this.dayViews4);
        this.addDayView(R.id.month5_3TextView4, this.dayViews4);
        this.addDayView(R.id.month5_4TextView4, this.dayViews4);
        this.addDayView(R.id.month5_5TextView4, this.dayViews4);
        this.addDayView(R.id.month5_6TextView4, this.dayViews4);
        this.addDayView(R.id.month5_7TextView4, this.dayViews4);
        this.addDayView(R.id.month6_1TextView4, this.dayViews4);
        this.addDayView(R.id.month6_2TextView4, this.dayViews4);
        this.addDayView(R.id.month6_3TextView4, this.dayViews4);
        this.addDayView(R.id.month6_4TextView4, this.dayViews4);
        this.addDayView(R.id.month6_5TextView4, this.dayViews4);
        this.addDayView(R.id.month6_6TextView4, this.dayViews4);
        this.addDayView(R.id.month6_7TextView4, this.dayViews4);
        this.addDayView(R.id.month1_1TextView5, this.dayViews5);
        this.addDayView(R.id.month1_2TextView5, this.dayViews5);
        this.addDayView(R.id.month1_3TextView5, this.dayViews5);
        this.addDayView(R.id.month1_4TextView5, this.dayViews5);
        this.addDayView(R.id.month1_5TextView5, this.dayViews5);
        this.addDayView(R.id.month1_6TextView5, this.dayViews5);
        this.addDayView(R.id.month1_7TextView5, this.dayViews5);
        this.addDayView(R.id.month2_1TextView5, this.dayViews5);
        this.addDayView(R.id.month2_2TextView5, this.dayViews5);
        this.addDayView(R.id.month2_3TextView5, this.dayViews5);
        this.addDayView(R.id.month2_4TextView5, this.dayViews5);
        this.addDayView(R.id.month2_5TextView5, this.dayViews5);
        this.addDayView(R.id.month2_6TextView5, this.dayViews5);
        this.addDayView(R.id.month2_7TextView5, this.dayViews5);
        this.addDayView(R.id.month3_1TextView5, this.dayViews5);
        this.addDayView(R.id.month3_2TextView5, this.dayViews5);
        this.addDayView(R.id.month3_3TextView5, this.dayViews5);
        this.addDayView(R.id.month3_4TextView5, this.dayViews5);
        this.addDayView(R.id.month3_5TextView5, this.dayViews5);
        this.addDayView(R.id.month3_6TextView5, this.dayViews5);
        this.addDayView(R.id.month3_7TextView5, this.dayViews5);
        this.addDayView(R.id.month4_1TextView5, this.dayViews5);
        this.addDayView(R.id.month4_2TextView5, this.dayViews5);
        this.addDayView(R.id.month4_3TextView5, this.dayViews5);
        this.addDayView(R.id.month4_4TextView5, this.dayViews5);
        this.addDayView(R.id.month4_5TextView5, this.dayViews5);
        this.addDayView(R.id.month4_6TextView5, this.dayViews5);
        this.addDayView(R.id.month4_7TextView5, this.dayViews5);
        this.addDayView(R.id.month5_1TextView5, this.dayViews5);
        this.addDayView(R.id.month5_2TextView5, this.dayViews5);
        this.addDayView(R.id.month5_3TextView5, this.dayViews5);
        this.addDayView(R.id.month5_4TextView5, this.dayViews5);
        this.addDayView(R.id.month5_5TextView5, this.dayViews5);
        this.addDayView(R.id.month5_6TextView5, this.dayViews5);
        this.addDayView(R.id.month5_7TextView5, this.dayViews5);
        this.addDayView(R.id.month6_1TextView5, this.dayViews5);
        this.addDayView(R.id.month6_2TextView5, this.dayViews5);
        this.addDayView(R.id.month6_3TextView5, this.dayViews5);
        this.addDayView(R.id.month6_4TextView5, this.dayViews5);
        this.addDayView(R.id.month6_5TextView5, this.dayViews5);
        this.addDayView(R.id.month6_6TextView5, this.dayViews5);
        this.addDayView(R.id.month6_7TextView5, this.dayViews5);
        this.addDayView(R.id.month1_1TextView6, this.dayViews6);
        this.addDayView(R.id.month1_2TextView6, this.dayViews6);
        this.addDayView(R.id.month1_3TextView6, this.dayViews6);
        this.addDayView(R.id.month1_4TextView6, this.dayViews6);
        this.addDayView(R.id.month1_5TextView6, this.dayViews6);
        this.addDayView(R.id.month1_6TextView6, this.dayViews6);
        this.addDayView(R.id.month1_7TextView6, this.dayViews6);
        this.addDayView(R.id.month2_1TextView6, this.dayViews6);
        this.addDayView(R.id.month2_2TextView6, this.dayViews6);
        this.addDayView(R.id.month2_3TextView6, this.dayViews6);
        this.addDayView(R.id.month2_4TextView6, this.dayViews6);
        this.addDayView(R.id.month2_5TextView6, this.dayViews6);
        this.addDayView(R.id.month2_6TextView6, this.dayViews6);
        this.addDayView(R.id.month2_7TextView6, this.dayViews6);
        this.addDayView(R.id.month3_1TextView6, this.dayViews6);
        this.addDayView(R.id.month3_2TextView6, this.dayViews6);
        this.addDayView(R.id.month3_3TextView6, this.dayViews6);
        this.addDayView(R.id.month3_4TextView6, this.dayViews6);
        this.addDayView(R.id.month3_5TextView6, this.dayViews6);
        this.addDayView(R.id.month3_6TextView6, this.dayViews6);
        this.addDayView(R.id.month3_7TextView6, this.dayViews6);
        this.addDayView(R.id.month4_1TextView6, this.dayViews6);
        this.addDayView(R.id.month4_2TextView6, this.dayViews6);
        this.addDayView(R.id.month4_3TextView6, this.dayViews6);
        this.addDayView(R.id.month4_4TextView6, this.dayViews6);
        this.addDayView(R.id.month4_5TextView6, this.dayViews6);
        this.addDayView(R.id.month4_6TextView6, this.dayViews6);
        this.addDayView(R.id.month4_7TextView6, this.dayViews6);
        this.addDayView(R.id.month5_1TextView6, this.dayViews6);
        this.addDayView(R.id.month5_2TextView6, this.dayViews6);
        this.addDayView(R.id.month5_3TextView6, this.dayViews6);
        this.addDayView(R.id.month5_4TextView6, this.dayViews6);
        this.addDayView(R.id.month5_5TextView6, this.dayViews6);
        this.addDayView(R.id.month5_6TextView6, this.dayViews6);
        this.addDayView(R.id.month5_7TextView6, this.dayViews6);
        this.addDayView(R.id.month6_1TextView6, this.dayViews6);
        this.addDayView(R.id.month6_2TextView6, this.dayViews6);
        this.addDayView(R.id.month6_3TextView6, this.dayViews6);
        this.addDayView(R.id.month6_4TextView6, this.dayViews6);
        this.addDayView(R.id.month6_5TextView6, this.dayViews6);
        this.addDayView(R.id.month6_6TextView6, this.dayViews6);
        this.addDayView(R.id.month6_7TextView6, this.dayViews6);
        this.addDayView(R.id.month1_1TextView7, this.dayViews7);
        this.addDayView(R.id.month1_2TextView7, this.dayViews7);
        this.addDayView(R.id.month1_3TextView7, this.dayViews7);
        this.addDayView(R.id.month1_4TextView7, this.dayViews7);
        this.addDayView(R.id.month1_5TextView7, this.dayViews7);
        this.addDayView(R.id.month1_6TextView7, this.dayViews7);
        this.addDayView(R.id.month1_7TextView7, this.dayViews7);
        this.addDayView(R.id.month2_1TextView7, this.dayViews7);
        this.addDayView(R.id.month2_2TextView7, this.dayViews7);
        this.addDayView(R.id.month2_3TextView7, this.dayViews7);
        this.addDayView(R.id.month2_4TextView7, this.dayViews7);
        this.addDayView(R.id.month2_5TextView7, this.dayViews7);
        this.addDayView(R.id.month2_6TextView7, this.dayViews7);
        this.addDayView(R.id.month2_7TextView7, this.dayViews7);
        this.addDayView(R.id.month3_1TextView7, this.dayViews7);
        this.addDayView(R.id.month3_2TextView7, this.dayViews7);
        this.addDayView(R.id.month3_3TextView7, this.dayViews7);
        this.addDayView(R.id.month3_4TextView7, this.dayViews7);
        this.addDayView(R.id.month3_5TextView7, this.dayViews7);
        this.addDayView(R.id.month3_6TextView7, this.dayViews7);
        this.addDayView(R.id.month3_7TextView7, this.dayViews7);
        this.addDayView(R.id.month4_1TextView7, this.dayViews7);
        this.addDayView(R.id.month4_2TextView7, this.dayViews7);
        this.addDayView(R.id.month4_3TextView7, this.dayViews7);
        this.addDayView(R.id.month4_4TextView7, this.dayViews7);
        this.addDayView(R.id.month4_5TextView7, this.dayViews7);
        this.addDayView(R.id.month4_6TextView7, this.dayViews7);
        this.addDayView(R.id.month4_7TextView7, this.dayViews7);
        this.addDayView(R.id.month5_1TextView7, this.dayViews7);
        this.addDayView(R.id.month5_2TextView7, this.dayViews7);
        this.addDayView(R.id.month5_3TextView7, this.dayViews7);
        this.addDayView(R.id.month5_4TextView7, this.dayViews7);
        this.addDayView(R.id.month5_5TextView7, this.dayViews7);
        this.addDayView(R.id.month5_6TextView7, this.dayViews7);
        this.addDayView(R.id.month5_7TextView7, this.dayViews7);
        this.addDayView(R.id.month6_1TextView7, this.dayViews7);
        this.addDayView(R.id.month6_2TextView7, this.dayViews7);
        this.addDayView(R.id.month6_3TextView7, this.dayViews7);
        this.addDayView(R.id.month6_4TextView7, this.dayViews7);
        this.addDayView(R.id.month6_5TextView7, this.dayViews7);
        this.addDayView(R.id.month6_6TextView7, this.dayViews7);
        this.addDayView(R.id.month6_7TextView7, this.dayViews7);
        this.addDayView(R.id.month1_1TextView8, this.dayViews8);
        this.addDayView(R.id.month1_2TextView8, this.dayViews8);
        this.addDayView(R.id.month1_3TextView8, this.dayViews8);
        this.addDayView(R.id.month1_4TextView8, this.dayViews8);
        this.addDayView(R.id.month1_5TextView8, this.dayViews8);
        this.addDayView(R.id.month1_6TextView8, this.dayViews8);
        this.addDayView(R.id.month1_7TextView8, this.dayViews8);
        this.addDayView(R.id.month2_1TextView8, this.dayViews8);
        this.addDayView(R.id.month2_2TextView8, this.dayViews8);
        this.addDayView(R.id.month2_3TextView8, this.dayViews8);
        this.addDayView(R.id.month2_4TextView8, this.dayViews8);
        this.addDayView(R.id.month2_5TextView8, this.dayViews8);
        this.addDayView(R.id.month2_6TextView8, this.dayViews8);
        this.addDayView(R.id.month2_7TextView8, this.dayViews8);
        this.addDayView(R.id.month3_1TextView8, this.dayViews8);
        this.addDayView(R.id.month3_2TextView8, this.dayViews8);
        this.addDayView(R.id.month3_3TextView8, this.dayViews8);
        this.addDayView(R.id.month3_4TextView8, this.dayViews8);
        this.addDayView(R.id.month3_5TextView8, this.dayViews8);
        this.addDayView(R.id.month3_6TextView8, this.dayViews8);
        this.addDayView(R.id.month3_7TextView8, this.dayViews8);
        this.addDayView(R.id.month4_1TextView8, this.dayViews8);
        this.addDayView(R.id.month4_2TextView8, this.dayViews8);
        this.addDayView(R.id.month4_3TextView8, this.dayViews8);
        this.addDayView(R.id.month4_4TextView8, this.dayViews8);
        this.addDayView(R.id.month4_5TextView8, this.dayViews8);
        this.addDayView(R.id.month4_6TextView8, this.dayViews8);
        this.addDayView(R.id.month4_7TextView8, this.dayViews8);
        this.addDayView(R.id.month5_1TextView8, this.dayViews8);
        this.addDayView(R.id.month5_2TextView8, this.dayViews8);
        this.addDayView(R.id.month5_3TextView8, this.dayViews8);
        this.addDayView(R.id.month5_4TextView8, this.dayViews8);
        this.addDayView(R.id.month5_5TextView8, this.dayViews8);
        this.addDayView(R.id.month5_6TextView8, this.dayViews8);
        this.addDayView(R.id.month5_7TextView8, this.dayViews8);
        this.addDayView(R.id.month6_1TextView8, this.dayViews8);
        this.addDayView(R.id.month6_2TextView8, this.dayViews8);
        this.addDayView(R.id.month6_3TextView8, this.dayViews8);
        this.addDayView(R.id.month6_4TextView8, this.dayViews8);
        this.addDayView(R.id.month6_5TextView8, this.dayViews8);
        this.addDayView(R.id.month6_6TextView8, this.dayViews8);
        this.addDayView(R.id.month6_7TextView8, this.dayViews8);
        this.addDayView(R.id.month1_1TextView9, this.dayViews9);
        this.addDayView(R.id.month1_2TextView9, this.dayViews9);
        this.addDayView(R.id.month1_3TextView9, this.dayViews9);
        this.addDayView(R.id.month1_4TextView9, this.dayViews9);
        this.addDayView(R.id.month1_5TextView9, this.dayViews9);
        this.addDayView(R.id.month1_6TextView9, this.dayViews9);
        this.addDayView(R.id.month1_7TextView9, this.dayViews9);
        this.addDayView(R.id.month2_1TextView9, this.dayViews9);
        this.addDayView(R.id.month2_2TextView9, this.dayViews9);
        this.addDayView(R.id.month2_3TextView9, this.dayViews9);
        this.addDayView(R.id.month2_4TextView9, this.dayViews9);
        this.addDayView(R.id.month2_5TextView9, this.dayViews9);
        this.addDayView(R.id.month2_6TextView9, this.dayViews9);
        this.addDayView(R.id.month2_7TextView9, this.dayViews9);
        this.addDayView(R.id.month3_1TextView9, this.dayViews9);
        this.addDayView(R.id.month3_2TextView9, this.dayViews9);
        this.addDayView(R.id.month3_3TextView9, this.dayViews9);
        this.addDayView(R.id.month3_4TextView9, this.dayViews9);
        this.addDayView(R.id.month3_5TextView9, this.dayViews9);
        this.addDayView(R.id.month3_6TextView9, this.dayViews9);
        this.addDayView(R.id.month3_7TextView9, this.dayViews9);
        this.addDayView(R.id.month4_1TextView9, this.dayViews9);
        this.addDayView(R.id.month4_2TextView9, this.dayViews9);
        this.addDayView(R.id.month4_3TextView9, this.dayViews9);
        this.addDayView(R.id.month4_4TextView9, this.dayViews9);
        this.addDayView(R.id.month4_5TextView9, this.dayViews9);
        this.addDayView(R.id.month4_6TextView9, this.dayViews9);
        this.addDayView(R.id.month4_7TextView9, this.dayViews9);
        this.addDayView(R.id.month5_1TextView9, this.dayViews9);
        this.addDayView(R.id.month5_2TextView9, this.dayViews9);
        this.addDayView(R.id.month5_3TextView9, this.dayViews9);
        this.addDayView(R.id.month5_4TextView9, this.dayViews9);
        this.addDayView(R.id.month5_5TextView9, this.dayViews9);
        this.addDayView(R.id.month5_6TextView9, this.dayViews9);
        this.addDayView(R.id.month5_7TextView9, this.dayViews9);
        this.addDayView(R.id.month6_1TextView9, this.dayViews9);
        this.addDayView(R.id.month6_2TextView9, this.dayViews9);
        this.addDayView(R.id.month6_3TextView9, this.dayViews9);
        this.addDayView(R.id.month6_4TextView9, this.dayViews9);
        this.addDayView(R.id.month6_5TextView9, this.dayViews9);
        this.addDayView(R.id.month6_6TextView9, this.dayViews9);
        this.addDayView(R.id.month6_7TextView9, this.dayViews9);
        this.addDayView(R.id.month1_1TextView10, this.dayViews10);
        this.addDayView(R.id.month1_2TextView10, this.dayViews10);
        this.addDayView(R.id.month1_3TextView10, this.dayViews10);
        this.addDayView(R.id.month1_4TextView10, this.dayViews10);
        this.addDayView(R.id.month1_5TextView10, this.dayViews10);
        this.addDayView(R.id.month1_6TextView10, this.dayViews10);
        this.addDayView(R.id.month1_7TextView10, this.dayViews10);
        this.addDayView(R.id.month2_1TextView10, this.dayViews10);
        this.addDayView(R.id.month2_2TextView10, this.dayViews10);
        this.addDayView(R.id.month2_3TextView10, this.dayViews10);
        this.addDayView(R.id.month2_4TextView10, this.dayViews10);
        this.addDayView(R.id.month2_5TextView10, this.dayViews10);
        this.addDayView(R.id.month2_6TextView10, this.dayViews10);
        this.addDayView(R.id.month2_7TextView10, this.dayViews10);
        this.addDayView(R.id.month3_1TextView10, this.dayViews10);
        this.addDayView(R.id.month3_2TextView10, this.dayViews10);
        this.addDayView(R.id.month3_3TextView10, this.dayViews10);
        this.addDayView(R.id.month3_4TextView10, this.dayViews10);
        this.addDayView(R.id.month3_5TextView10, this.dayViews10);
        this.addDayView(R.id.month3_6TextView10, this.dayViews10);
        this.addDayView(R.id.month3_7TextView10, this.dayViews10);
        this.addDayView(R.id.month4_1TextView10, this.dayViews10);
        this.addDayView(R.id.month4_2TextView10, this.dayViews10);
        this.addDayView(R.id.month4_3TextView10, this.dayViews10);
        this.addDayView(R.id.month4_4TextView10, this.dayViews10);
        this.addDayView(R.id.month4_5TextView10, this.dayViews10);
        this.addDayView(R.id.month4_6TextView10, this.dayViews10);
        this.addDayView(R.id.month4_7TextView10, this.dayViews10);
        this.addDayView(R.id.month5_1TextView10, this.dayViews10);
        this.addDayView(R.id.month5_2TextView10, this.dayViews10);
        this.addDayView(R.id.month5_3TextView10, this.dayViews10);
        this.addDayView(R.id.month5_4TextView10, this.dayViews10);
        this.addDayView(R.id.month5_5TextView10, this.dayViews10);
        this.addDayView(R.id.month5_6TextView10, this.dayViews10);
        this.addDayView(R.id.month5_7TextView10, this.dayViews10);
        this.addDayView(R.id.month6_1TextView10, this.dayViews10);
        this.addDayView(R.id.month6_2TextView10, this.dayViews10);
        this.addDayView(R.id.month6_3TextView10, this.dayViews10);
        this.addDayView(R.id.month6_4TextView10, this.dayViews10);
        this.addDayView(R.id.month6_5TextView10, this.dayViews10);
        this.addDayView(R.id.month6_6TextView10, this.dayViews10);
        this.addDayView(R.id.month6_7TextView10, this.dayViews10);
        this.addDayView(R.id.month1_1TextView11, this.dayViews11);
        this.addDayView(R.id.month1_2TextView11, this.dayViews11);
        this.addDayView(R.id.month1_3TextView11, this.dayViews11);
        this.addDayView(R.id.month1_4TextView11, this.dayViews11);
        this.addDayView(R.id.month1_5TextView11, this.dayViews11);
        this.addDayView(R.id.month1_6TextView11, this.dayViews11);
        this.addDayView(R.id.month1_7TextView11, this.dayViews11);
        this.addDayView(R.id.month2_1TextView11, this.dayViews11);
        this.addDayView(R.id.month2_2TextView11, this.dayViews11);
        this.addDayView(R.id.month2_3TextView11, this.dayViews11);
        this.addDayView(R.id.month2_4TextView11, this.dayViews11);
        this.addDayView(R.id.month2_5TextView11, this.dayViews11);
        this.addDayView(R.id.month2_6TextView11, this.dayViews11);
        this.addDayView(R.id.month2_7TextView11, this.dayViews11);
        this.addDayView(R.id.month3_1TextView11, this.dayViews11);
        this.addDayView(R.id.month3_2TextView11, this.dayViews11);
        this.addDayView(R.id.month3_3TextView11, this.dayViews11);
        this.addDayView(R.id.month3_4TextView11, this.dayViews11);
        this.addDayView(R.id.month3_5TextView11, this.dayViews11);
        this.addDayView(R.id.month3_6TextView11, this.dayViews11);
        this.addDayView(R.id.month3_7TextView11, this.dayViews11);
        this.addDayView(R.id.month4_1TextView11, this.dayViews11);
        this.addDayView(R.id.month4_2TextView11, this.dayViews11);
        this.addDayView(R.id.month4_3TextView11, this.dayViews11);
        this.addDayView(R.id.month4_4TextView11, this.dayViews11);
        this.addDayView(R.id.month4_5TextView11, this.dayViews11);
        this.addDayView(R.id.month4_6TextView11, this.dayViews11);
        this.addDayView(R.id.month4_7TextView11, this.dayViews11);
        this.addDayView(R.id.month5_1TextView11, this.dayViews11);
        this.addDayView(R.id.month5_2TextView11, this.dayViews11);
        this.addDayView(R.id.month5_3TextView11, this.dayViews11);
        this.addDayView(R.id.month5_4TextView11, this.dayViews11);
        this.addDayView(R.id.month5_5TextView11, this.dayViews11);
        this.addDayView(R.id.month5_6TextView11, this.dayViews11);
        this.addDayView(R.id.month5_7TextView11, this.dayViews11);
        this.addDayView(R.id.month6_1TextView11, this.dayViews11);
        this.addDayView(R.id.month6_2TextView11, this.dayViews11);
        this.addDayView(R.id.month6_3TextView11, this.dayViews11);
        this.addDayView(R.id.month6_4TextView11, this.dayViews11);
        this.addDayView(R.id.month6_5TextView11, this.dayViews11);
        this.addDayView(R.id.month6_6TextView11, this.dayViews11);
        this.addDayView(R.id.month6_7TextView11, this.dayViews11);
        // The last block fills dayViews12, which refreshYear and YearLoadTask treat as month index
        // 11.
        this.addDayView(R.id.month1_1TextView12, this.dayViews12);
        this.addDayView(R.id.month1_2TextView12, this.dayViews12);
        this.addDayView(R.id.month1_3TextView12, this.dayViews12);
        this.addDayView(R.id.month1_4TextView12, this.dayViews12);
        this.addDayView(R.id.month1_5TextView12, this.dayViews12);
        this.addDayView(R.id.month1_6TextView12, this.dayViews12);
        this.addDayView(R.id.month1_7TextView12, this.dayViews12);
        this.addDayView(R.id.month2_1TextView12, this.dayViews12);
        this.addDayView(R.id.month2_2TextView12, this.dayViews12);
        this.addDayView(R.id.month2_3TextView12, this.dayViews12);
        this.addDayView(R.id.month2_4TextView12, this.dayViews12);
        this.addDayView(R.id.month2_5TextView12, this.dayViews12);
        this.addDayView(R.id.month2_6TextView12, this.dayViews12);
        this.addDayView(R.id.month2_7TextView12, this.dayViews12);
        this.addDayView(R.id.month3_1TextView12, this.dayViews12);
        this.addDayView(R.id.month3_2TextView12, this.dayViews12);
        this.addDayView(R.id.month3_3TextView12, this.dayViews12);
        this.addDayView(R.id.month3_4TextView12, this.dayViews12);
        this.addDayView(R.id.month3_5TextView12, this.dayViews12);
        this.addDayView(R.id.month3_6TextView12, this.dayViews12);
        this.addDayView(R.id.month3_7TextView12, this.dayViews12);
        this.addDayView(R.id.month4_1TextView12, this.dayViews12);
        this.addDayView(R.id.month4_2TextView12, this.dayViews12);
        this.addDayView(R.id.month4_3TextView12, this.dayViews12);
        this.addDayView(R.id.month4_4TextView12, this.dayViews12);
        this.addDayView(R.id.month4_5TextView12, this.dayViews12);
        this.addDayView(R.id.month4_6TextView12, this.dayViews12);
        this.addDayView(R.id.month4_7TextView12, this.dayViews12);
        this.addDayView(R.id.month5_1TextView12, this.dayViews12);
        this.addDayView(R.id.month5_2TextView12, this.dayViews12);
        this.addDayView(R.id.month5_3TextView12, this.dayViews12);
        this.addDayView(R.id.month5_4TextView12, this.dayViews12);
        this.addDayView(R.id.month5_5TextView12, this.dayViews12);
        this.addDayView(R.id.month5_6TextView12, this.dayViews12);
        this.addDayView(R.id.month5_7TextView12, this.dayViews12);
        this.addDayView(R.id.month6_1TextView12, this.dayViews12);
        this.addDayView(R.id.month6_2TextView12, this.dayViews12);
        this.addDayView(R.id.month6_3TextView12, this.dayViews12);
        this.addDayView(R.id.month6_4TextView12, this.dayViews12);
        this.addDayView(R.id.month6_5TextView12, this.dayViews12);
        this.addDayView(R.id.month6_6TextView12, this.dayViews12);
        this.addDayView(R.id.month6_7TextView12, this.dayViews12);
    }

    /**
     * Installs the click handlers for navigation, the toggles and the month containers, and
     * creates swipeListener. It needs bindViews to have run first, because it dereferences the
     * bound views.
     */
    protected void setListeners() {
        this.prevYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the loading dialog is showing, so this button does not start a
                // second load while one is still running.
                if (YearActivity.this.loadingDialog != null && YearActivity.this.loadingDialog.isShowing()) {
                    return;
                }

                // Only the year moves; calendar stays on January 1.
                YearActivity.this.calendar.add(Calendar.YEAR, -1);
                YearActivity.this.refreshYear();
            }
        });
        this.nextYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (YearActivity.this.loadingDialog != null && YearActivity.this.loadingDialog.isShowing()) {
                    return;
                }

                YearActivity.this.calendar.add(Calendar.YEAR, 1);
                YearActivity.this.refreshYear();
            }
        });
        this.sengriToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (YearActivity.this.loadingDialog != null && YearActivity.this.loadingDialog.isShowing()) {
                    return;
                }

                // Reads the saved value rather than the field, flips it between 0 and 1, saves it,
                // and copies it into sengriOff so that buildMonthDays sees the new value.
                PreferenceStore prefs = new PreferenceStore(YearActivity.this);
                int value = prefs.getYearSengri() == 0 ? 1 : 0;
                prefs.setYearSengri(value);
                YearActivity.this.sengriOff = value;
                // The toggle's colours change at once, while the day marks change only after the
                // reload that follows has finished.
                YearActivity.this.updateToggleColors();
                YearActivity.this.refreshYear();
            }
        });
        this.gaimToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (YearActivity.this.loadingDialog != null && YearActivity.this.loadingDialog.isShowing()) {
                    return;
                }

                // Same flip and reload for the fertile toggle, stored in gaimOff.
                PreferenceStore prefs = new PreferenceStore(YearActivity.this);
                int value = prefs.getYearGaim() == 0 ? 1 : 0;
                prefs.setYearGaim(value);
                YearActivity.this.gaimOff = value;
                YearActivity.this.updateToggleColors();
                YearActivity.this.refreshYear();
            }
        });
        this.beranToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (YearActivity.this.loadingDialog != null && YearActivity.this.loadingDialog.isShowing()) {
                    return;
                }

                // Same flip and reload for the ovulation toggle, stored in beranOff.
                PreferenceStore prefs = new PreferenceStore(YearActivity.this);
                int value = prefs.getYearBeran() == 0 ? 1 : 0;
                prefs.setYearBeran(value);
                YearActivity.this.beranOff = value;
                YearActivity.this.updateToggleColors();
                YearActivity.this.refreshYear();
            }
        });
        // Each container reports a zero-based month, and the first container is month 0. These
        // handlers do not check the loading dialog, so a month can be chosen while marks are still
        // loading.
        this.monthView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(0);
            }
        });
        this.monthView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(1);
            }
        });
        this.monthView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(2);
            }
        });
        this.monthView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(3);
            }
        });
        this.monthView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(4);
            }
        });
        this.monthView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(5);
            }
        });
        this.monthView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(6);
            }
        });
        this.monthView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(7);
            }
        });
        this.monthView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(8);
            }
        });
        this.monthView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(9);
            }
        });
        this.monthView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(10);
            }
        });
        this.monthView12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YearActivity.this.finishWithMonth(11);
            }
        });
        // A right swipe shows the previous year and a left swipe the next one, each followed by a
        // full refreshYear.
        this.swipeListener = new SwipeGestureListener(this.context, false) {
            @Override
            public void onSwipeRight(View view) {
                YearActivity.this.calendar.add(Calendar.YEAR, -1);
                YearActivity.this.refreshYear();
            }

            @Override
            public void onSwipeLeft(View view) {
                YearActivity.this.calendar.add(Calendar.YEAR, 1);
                YearActivity.this.refreshYear();
            }
        };
        // The month containers carry the swipe listener alongside their click listeners, and the
        // setClickable calls below keep them clickable.
        this.monthView1.setOnTouchListener(this.swipeListener);
        this.monthView2.setOnTouchListener(this.swipeListener);
        this.monthView3.setOnTouchListener(this.swipeListener);
        this.monthView4.setOnTouchListener(this.swipeListener);
        this.monthView5.setOnTouchListener(this.swipeListener);
        this.monthView6.setOnTouchListener(this.swipeListener);
        this.monthView7.setOnTouchListener(this.swipeListener);
        this.monthView8.setOnTouchListener(this.swipeListener);
        this.monthView9.setOnTouchListener(this.swipeListener);
        this.monthView10.setOnTouchListener(this.swipeListener);
        this.monthView11.setOnTouchListener(this.swipeListener);
        this.monthView12.setOnTouchListener(this.swipeListener);
        this.monthView1.setClickable(true);
        this.monthView2.setClickable(true);
        this.monthView3.setClickable(true);
        this.monthView4.setClickable(true);
        this.monthView5.setClickable(true);
        this.monthView6.setClickable(true);
        this.monthView7.setClickable(true);
        this.monthView8.setClickable(true);
        this.monthView9.setClickable(true);
        this.monthView10.setClickable(true);
        this.monthView11.setClickable(true);
        this.monthView12.setClickable(true);
    }

    /**
     * Order matters here: views are bound before the listeners use them, and setListeners creates
     * swipeListener before initData's refreshYear attaches it to the cells.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.year_activity);
        this.bindViews();
        this.setListeners();
        this.initData();
    }

    /**
     * Dismisses a dialog left by a task that is still running, so the dialog does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Reads the colours and toggle states, sets the year from the caller, binds the cells, colours
     * the title and does the first refreshYear.
     */
    protected void initData() {
        // dbHelper is inherited from BaseActivity.
        this.periodDb = new CalendarDao(this.dbHelper);
        PreferenceStore prefs = new PreferenceStore(this);
        this.sengriColor = prefs.getColorSengri();
        this.gaimColor = prefs.getColorGaim();
        this.beranColor = prefs.getColorBeran();

        // lighter variants of the second colors, drawn with 0x88 alpha
        String color = prefs.getColorSengri2();
        // Examples: "#ff112233" becomes "#88112233", and "#112233" also becomes "#88112233". Only
        // a lowercase "#ff" prefix of an eight-digit value is recognised as an alpha to replace.
        this.sengriLightColor = color.indexOf("#ff") != -1 && color.length() == 9 ? color.replace("#ff", "#88") : color.replace("#", "#88");
        color = prefs.getColorGaim2();
        this.gaimLightColor = color.indexOf("#ff") != -1 && color.length() == 9 ? color.replace("#ff", "#88") : color.replace("#", "#88");
        color = prefs.getColorBeran2();
        this.beranLightColor = color.indexOf("#ff") != -1 && color.length() == 9 ? color.replace("#ff", "#88") : color.replace("#", "#88");

        // The Off flags must be read before updateToggleColors, which depends on them.
        this.sengriOff = prefs.getYearSengri();
        this.gaimOff = prefs.getYearGaim();
        this.beranOff = prefs.getYearBeran();
        this.updateToggleColors();
        this.calendar = Calendar.getInstance();
        // The caller may pass a YEAR extra, and the current year is the default.
        int year = this.getIntent().getIntExtra("YEAR", this.calendar.get(Calendar.YEAR));
        // January 1 of that year, with a zero-based month.
        this.calendar.set(year, 0, 1);
        // The lists must exist before bindMonthCells fills them, and before refreshYear passes
        // them to fillMonthGrid.
        this.dayViews1 = new ArrayList<>();
        this.dayViews2 = new ArrayList<>();
        this.dayViews3 = new ArrayList<>();
        this.dayViews4 = new ArrayList<>();
        this.dayViews5 = new ArrayList<>();
        this.dayViews6 = new ArrayList<>();
        this.dayViews7 = new ArrayList<>();
        this.dayViews8 = new ArrayList<>();
        this.dayViews9 = new ArrayList<>();
        this.dayViews10 = new ArrayList<>();
        this.dayViews11 = new ArrayList<>();
        this.dayViews12 = new ArrayList<>();
        this.bindMonthCells();
        this.applyTitleColor();
        // The first load, which shows the loading dialog while the month marks are built.
        this.refreshYear();
    }

    /**
     * The casts assume these layout ids are TextViews and ViewGroups; any other view type throws
     * ClassCastException here.
     */
    protected void bindViews() {
        this.prevYearButton = (TextView) this.findViewById(R.id.yearPre);
        this.nextYearButton = (TextView) this.findViewById(R.id.yearNext);
        this.yearLabel = (TextView) this.findViewById(R.id.yearTextView);
        this.sengriToggle = (TextView) this.findViewById(R.id.yearSengriTextView);
        this.gaimToggle = (TextView) this.findViewById(R.id.yearGaimTextView);
        this.beranToggle = (TextView) this.findViewById(R.id.yearBeranTextView);
        this.monthView1 = (ViewGroup) this.findViewById(R.id.year1View);
        this.monthView2 = (ViewGroup) this.findViewById(R.id.year2View);
        this.monthView3 = (ViewGroup) this.findViewById(R.id.year3View);
        this.monthView4 = (ViewGroup) this.findViewById(R.id.year4View);
        this.monthView5 = (ViewGroup) this.findViewById(R.id.year5View);
        this.monthView6 = (ViewGroup) this.findViewById(R.id.year6View);
        this.monthView7 = (ViewGroup) this.findViewById(R.id.year7View);
        this.monthView8 = (ViewGroup) this.findViewById(R.id.year8View);
        this.monthView9 = (ViewGroup) this.findViewById(R.id.year9View);
        this.monthView10 = (ViewGroup) this.findViewById(R.id.year10View);
        this.monthView11 = (ViewGroup) this.findViewById(R.id.year11View);
        this.monthView12 = (ViewGroup) this.findViewById(R.id.year12View);
    }

    /**
     * Loads one year in three steps: onPreExecute shows the dialog on the UI thread,
     * doInBackground builds the Settings for all twelve months, and onPostExecute dismisses the
     * dialog and colours the cells. It works directly on the activity's fields, so it reads
     * whatever refreshYear set last.
     */
    private class YearLoadTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the field so that the listeners can tell a load is running.
            loadingDialog = new LoadingDialog(YearActivity.this);
            loadingDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The twelve builds run one after another on this single thread. That matters because
            // each build resets currentRecord before marking its own days.
            if (params[0] == 0) {
                // The year is read from calendar at build time, once for each month.
                monthDays1 = buildMonthDays(calendar.get(Calendar.YEAR), 0);
                monthDays2 = buildMonthDays(calendar.get(Calendar.YEAR), 1);
                monthDays3 = buildMonthDays(calendar.get(Calendar.YEAR), 2);
                monthDays4 = buildMonthDays(calendar.get(Calendar.YEAR), 3);
                monthDays5 = buildMonthDays(calendar.get(Calendar.YEAR), 4);
                monthDays6 = buildMonthDays(calendar.get(Calendar.YEAR), 5);
                monthDays7 = buildMonthDays(calendar.get(Calendar.YEAR), 6);
                monthDays8 = buildMonthDays(calendar.get(Calendar.YEAR), 7);
                monthDays9 = buildMonthDays(calendar.get(Calendar.YEAR), 8);
                monthDays10 = buildMonthDays(calendar.get(Calendar.YEAR), 9);
                monthDays11 = buildMonthDays(calendar.get(Calendar.YEAR), 10);
                monthDays12 = buildMonthDays(calendar.get(Calendar.YEAR), 11);
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is cleared before colouring, so the listeners accept taps again once this
            // step runs.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // colorMonth places the days using the year in calendar, which must be the year these
            // lists were built for.
            if (result == 0) {
                colorMonth(dayViews1, monthDays1, 0);
                colorMonth(dayViews2, monthDays2, 1);
                colorMonth(dayViews3, monthDays3, 2);
                colorMonth(dayViews4, monthDays4, 3);
                colorMonth(dayViews5, monthDays5, 4);
                colorMonth(dayViews6, monthDays6, 5);
                colorMonth(dayViews7, monthDays7, 6);
                colorMonth(dayViews8, monthDays8, 7);
                colorMonth(dayViews9, monthDays9, 8);
                colorMonth(dayViews10, monthDays10, 9);
                colorMonth(dayViews11, monthDays11, 10);
                colorMonth(dayViews12, monthDays12, 11);
            }
        }
    }

}
