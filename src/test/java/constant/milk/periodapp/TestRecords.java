/*
 * Builds database rows and reads back alarms in the same shape the app's own screens produce, so
 * tests can start from realistic state. Dates are taken as Calendar objects with zero-based months
 * and copied into the string maps that DatabaseManager.insertMap and RecordInserter consume. Every
 * value goes in as a string built with "" + value, and the compact date column is always derived
 * through UiHelper.formatCompactDateParts so it matches the year, month and day columns.
 * scheduleAlarms reads Robolectric's shadow of AlarmManager, so it only sees alarms set inside a
 * Robolectric run.
 */
package constant.milk.periodapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.schedule.ScheduleReceiver;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** Rows written the way the app's screens write them, for tests to start from, and the alarms set for them. */
public final class TestRecords {
    /**
     * The class only holds static helpers and is never instantiated.
     */
    private TestRecords() {
    }

    /**
     * Only the date fields are set, so the time of day stays that of the moment of the call;
     * month0 follows Calendar's zero-based months, so (2024, 1, 29) is 29 February.
     */
    public static Calendar day(int year, int month0, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month0, day);
        return cal;
    }

    /**
     * Calendar.add rolls over month and year boundaries, so daysFromToday(-57) may land two months
     * back; negative values give past days.
     */
    public static Calendar daysFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return cal;
    }

    /** A row of the given column / value pairs, written as DatabaseManager.insertMap writes it. */
    public static long row(DatabaseManager db, String table, Object... pairs) {
        HashMap<String, String> map = new HashMap<>();
        // Pairs must alternate column name and value; an odd-length array fails with
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], "" + pairs[i + 1]);
        }
        return db.insertMap(map, table);
    }

    /** The SERVICE_ID of each schedule alarm that AlarmManager holds. */
    public static List<Integer> scheduleAlarms(Context context) {
        List<Integer> ids = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only PendingIntents aimed at ScheduleReceiver count, and a missing SERVICE_ID extra
            // shows up as -1 in the result.
            if (intent.getComponent().getClassName().equals(ScheduleReceiver.class.getName())) {
                ids.add(intent.getIntExtra("SERVICE_ID", -1));
            }
        }
        return ids;
    }

    /**
     * term is the period length in days; month0 is stored zero-based in the month column just as
     * given.
     */
    public static void period(DatabaseManager db, int year, int month0, int day, int term) {
        HashMap<String, String> map = new HashMap<>();
        map.put("year", "" + year);
        map.put("month", "" + month0);
        map.put("day", "" + day);
        map.put("term", "" + term);
        map.put("date", UiHelper.formatCompactDateParts(year, month0, day));
        new RecordInserter(db).insertPeriodDate(map);
    }

    /**
     * Unpacks the Calendar into the zero-based parts the overload above expects.
     */
    public static void period(DatabaseManager db, Calendar day, int term) {
        period(db, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), term);
    }

    /**
     * Start fields take the s prefix and end fields the e prefix, each with its own compact date,
     * and RecordInserter.insertBabyDate writes the row.
     */
    public static void pregnancy(DatabaseManager db, Calendar start, Calendar end) {
        HashMap<String, String> map = new HashMap<>();
        map.put("syear", "" + start.get(Calendar.YEAR));
        map.put("smonth", "" + start.get(Calendar.MONTH));
        map.put("sday", "" + start.get(Calendar.DATE));
        map.put("sdate", UiHelper.formatCompactDateParts(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE)));
        map.put("eyear", "" + end.get(Calendar.YEAR));
        map.put("emonth", "" + end.get(Calendar.MONTH));
        map.put("eday", "" + end.get(Calendar.DATE));
        map.put("edate", UiHelper.formatCompactDateParts(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE)));
        new RecordInserter(db).insertBabyDate(map);
    }
}
