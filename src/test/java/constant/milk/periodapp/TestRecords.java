package constant.milk.periodapp;

import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.pref.UiHelper;

import java.util.Calendar;
import java.util.HashMap;

/** Rows written the way the app's screens write them, for tests to start from. */
public final class TestRecords {
    private TestRecords() {
    }

    public static Calendar day(int year, int month0, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month0, day);
        return cal;
    }

    public static void period(DatabaseManager db, int year, int month0, int day, int term) {
        HashMap<String, String> map = new HashMap<>();
        map.put("year", "" + year);
        map.put("month", "" + month0);
        map.put("day", "" + day);
        map.put("term", "" + term);
        map.put("date", UiHelper.formatCompactDateParts(year, month0, day));
        new RecordInserter(db).insertPeriodDate(map);
    }

    public static void period(DatabaseManager db, Calendar day, int term) {
        period(db, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), term);
    }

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
