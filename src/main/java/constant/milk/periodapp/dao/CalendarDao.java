/*
 * Reads the app's SQLite tables into model objects, and every query here is a SELECT, so nothing
 * is written. Public methods build SQL, obtain a Cursor from the shared DatabaseManager, locate
 * columns by name, copy rows into fresh models and close the cursor before returning, either
 * inline or through one of the read helpers. Numeric filters are spliced into the SQL text, while
 * path, link id and sticker filters go through rawQueryWithArgs placeholders. Date ranges compare
 * compact date strings from UiHelper against stored date columns, and Calendar arithmetic widens
 * month and year windows. List methods return an empty list when nothing matches, while single-row
 * lookups return either a blank model or null, depending on the method.
 */
package constant.milk.periodapp.dao;

import android.database.Cursor;

import constant.milk.periodapp.model.Alarm;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.model.Memo;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.model.PeriodDate;
import constant.milk.periodapp.model.PeriodNote;
import constant.milk.periodapp.model.PhotoPath;
import constant.milk.periodapp.model.SexDate;
import constant.milk.periodapp.model.Sticker;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.model.YacKind;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Instances keep no state besides the manager, and each method closes the cursor it reads before
 * returning, so calls are independent of one another and can be made in any order.
 */
public class CalendarDao {
    /**
     * Shared source of every cursor: rawQuery takes complete SQL text, while rawQueryWithArgs
     * binds the ? placeholders from a String array.
     */
    private DatabaseManager database;

    /**
     * Keeps the given manager for all later reads; no query runs here.
     */
    public CalendarDao(DatabaseManager database) {
        this.database = database;
    }

    // 名前一覧取得
    private ArrayList<String> readNames(Cursor cursor) {
        // Copies the name column of each row, in the cursor's order, then closes the cursor, so
        // callers hand over ownership and must not reuse it. With zero rows moveToFirst finds
        // nothing, but the loop bound is getCount, so the loop runs zero times and an empty list
        // comes back.
        ArrayList<String> result = new ArrayList<>();

        int nameIdx = cursor.getColumnIndex("name");
        cursor.moveToFirst();
        // The loop counts up to getCount instead of testing moveToNext, a pattern repeated across
        // this class; on the last pass moveToNext steps past the end, which does no harm because
        // the loop stops there.
        for(int i = 0; i < cursor.getCount(); i++) {
            result.add(cursor.getString(nameIdx));
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    private ArrayList<PeriodNote> readYacKinds(Cursor cursor) {
        // Builds one PeriodNote per row from the id, name and count columns, keeping the query's
        // order, and closes the cursor when done.
        ArrayList<PeriodNote> result = new ArrayList<>();

        int idIdx = cursor.getColumnIndex("id");
        int nameIdx = cursor.getColumnIndex("name");
        int countIdx = cursor.getColumnIndex("count");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            PeriodNote temp = new PeriodNote();
            temp.setId(cursor.getInt(idIdx));
            temp.setName(cursor.getString(nameIdx));
            temp.setCount(cursor.getInt(countIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    private PeriodNote readYacKind(Cursor cursor) {
        // Unlike readYacKinds this fills a single note: with several rows each pass overwrites the
        // fields, so the last row wins, and with no rows the caller receives the freshly
        // constructed note instead of null.
        PeriodNote temp = new PeriodNote();

        int idIdx = cursor.getColumnIndex("id");
        int nameIdx = cursor.getColumnIndex("name");
        int countIdx = cursor.getColumnIndex("count");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            temp.setId(cursor.getInt(idIdx));
            temp.setName(cursor.getString(nameIdx));
            temp.setCount(cursor.getInt(countIdx));
            cursor.moveToNext();
        }

        cursor.close();
        return temp;
    }

    private ArrayList<Alarm> readYacs(Cursor cursor) {
        // Turns each row into an Alarm holding the date parts, hour, minute, count and name, in
        // query order, and closes the cursor. getYacs, getYacsOn and getYacsInMonth all feed it
        // and differ only in their WHERE clause.
        ArrayList<Alarm> result = new ArrayList<>();

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int hourIdx = cursor.getColumnIndex("hour");
        int minuteIdx = cursor.getColumnIndex("minute");
        int countIdx = cursor.getColumnIndex("count");
        int nameIdx = cursor.getColumnIndex("name");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Alarm temp = new Alarm();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setHour(cursor.getInt(hourIdx));
            temp.setMinute(cursor.getInt(minuteIdx));
            temp.setCount(cursor.getInt(countIdx));
            temp.setName(cursor.getString(nameIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    private ArrayList<PeriodDate> readPeriodAmounts(Cursor cursor) {
        // Maps PERIOD_AMOUNT rows to PeriodDate objects; the date column lands in setReserved
        // rather than in a date setter, so code reading these objects must look there for the
        // combined date.
        ArrayList<PeriodDate> result = new ArrayList<>();

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int dateIdx = cursor.getColumnIndex("date");
        int countIdx = cursor.getColumnIndex("count");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            PeriodDate temp = new PeriodDate();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setReserved(cursor.getInt(dateIdx));
            temp.setCount(cursor.getInt(countIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    // 育児日取得
    private ArrayList<BabyDate> readBabyDates(Cursor cursor) {
        // Copies both ends of each range: s-prefixed columns go to the start setters and
        // e-prefixed columns to the end setters, including the combined sdate and edate values
        // that the range queries filter on.
        ArrayList<BabyDate> result = new ArrayList<>();

        int idIdx = cursor.getColumnIndex("id");
        int sYearIdx = cursor.getColumnIndex("syear");
        int sMonthIdx = cursor.getColumnIndex("smonth");
        int sDayIdx = cursor.getColumnIndex("sday");
        int sDateIdx = cursor.getColumnIndex("sdate");
        int eYearIdx = cursor.getColumnIndex("eyear");
        int eMonthIdx = cursor.getColumnIndex("emonth");
        int eDayIdx = cursor.getColumnIndex("eday");
        int eDateIdx = cursor.getColumnIndex("edate");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            BabyDate temp = new BabyDate();
            temp.setId(cursor.getInt(idIdx));
            temp.setStartYear(cursor.getInt(sYearIdx));
            temp.setStartMonth(cursor.getInt(sMonthIdx));
            temp.setStartDay(cursor.getInt(sDayIdx));
            temp.setStartDate(cursor.getInt(sDateIdx));
            temp.setEndYear(cursor.getInt(eYearIdx));
            temp.setEndMonth(cursor.getInt(eMonthIdx));
            temp.setEndDay(cursor.getInt(eDayIdx));
            temp.setEndDate(cursor.getInt(eDateIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }

    // 最新のアラーム取得
    public Yac findLatestAlarm() {
        // Created before the query and returned as it stands, so this method never returns null.
        Yac temp = new Yac();
        // SQLite fills the bare columns next to MAX(id) from the row holding that maximum, so all
        // fields describe one alarm. An aggregate with no GROUP BY yields exactly one row even
        // when ALARM is empty, with every column NULL, so the loop below runs once in both cases.
        Cursor result = database.rawQuery("SELECT MAX(id) id, name, year, month, day, hour, minute, repeat, date FROM ALARM");

        // インデックス取得
        int idIdx = result.getColumnIndex("id");   // ID
        int nameIdx = result.getColumnIndex("name");    // 名前
        int yearIdx = result.getColumnIndex("year");    // 年
        int monthIdx = result.getColumnIndex("month");    // 月
        int dayIdx = result.getColumnIndex("day");    // 日
        int hourIdx = result.getColumnIndex("hour");    // 時
        int minIdx = result.getColumnIndex("minute");    // 分
        int repIdx = result.getColumnIndex("repeat");    // 繰り返し
        int dateIdx = result.getColumnIndex("date");    //日付
        // moveToFirst lands on the single aggregate row; the loop copies it and then steps past
        // the end.
        result.moveToFirst();
        for(int i = 0; i < result.getCount(); i++) {
            temp.setId(result.getInt(idIdx));
            temp.setName(result.getString(nameIdx));
            temp.setYear(result.getInt(yearIdx));
            temp.setMonth(result.getInt(monthIdx));
            temp.setDay(result.getInt(dayIdx));
            temp.setHour(result.getInt(hourIdx));
            temp.setMinute(result.getInt(minIdx));
            temp.setRepeat(result.getInt(repIdx));
            // The combined date column is kept through setSpare; getAlarm and getAlarms use the
            // same mapping.
            temp.setSpare(result.getInt(dateIdx));
            result.moveToNext();
        }
        result.close();
        return temp;
    }

    // 生理期間取得
    public ArrayList<PeriodAmount> getPeriodDatesOn(int year, int month, int day) {
        // Lists PERIOD_DATE rows recorded for exactly the given year, month and day, each as a new
        // PeriodAmount carrying term and combined date, or an empty list when none match.
        ArrayList<PeriodAmount> result = new ArrayList<>();
        // The three ints are concatenated as bare integer literals, so they are matched
        // numerically against the stored columns.
        String query = "SELECT * FROM PERIOD_DATE WHERE year = " + year + " AND month = " + month + " AND day = " + day + " ORDER BY year DESC, month DESC, day DESC;";
        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int termIdx = cur.getColumnIndex("term");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        int dateIdx = cur.getColumnIndex("date");
        cur.moveToFirst();
        // One PeriodAmount per row in the query's order; the stored term and combined date are
        // read as ints.
        for(int i = 0; i < cur.getCount(); i++) {
            PeriodAmount temp = new PeriodAmount();
            temp.setId(cur.getInt(idIdx));
            temp.setTerm(cur.getInt(termIdx));
            temp.setYear(cur.getInt(yearIdx));
            temp.setMonth(cur.getInt(monthIdx));
            temp.setDay(cur.getInt(dayIdx));
            temp.setDate(cur.getInt(dateIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();

        return result;
    }

    public ArrayList<PeriodAmount> getPeriodDatesBetween(int startYear, int startMonth, int startDay,
                                                         int endYear, int endMonth, int endDay) {
        // Both bounds are inclusive: a row whose date equals sDate or eDate is returned.
        ArrayList<PeriodAmount> result = new ArrayList<>();

        // 開始日、終了日の日付文字列生成
        String sDate = UiHelper.formatCompactDateParts(startYear, startMonth, startDay);
        String eDate = UiHelper.formatCompactDateParts(endYear, endMonth, endDay);

        // The formatted strings are inserted without quotes, so SQLite parses them as numeric
        // literals and compares them with the date column as numbers; matches come back newest
        // first by year, month and day.
        String query = "SELECT * FROM PERIOD_DATE WHERE date >= " + sDate + " AND date <= " + eDate + " ORDER BY year DESC, month DESC, day DESC;";
        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int termIdx = cur.getColumnIndex("term");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        int dateIdx = cur.getColumnIndex("date");
        cur.moveToFirst();
        for(int i = 0; i < cur.getCount(); i++) {
            PeriodAmount temp = new PeriodAmount();
            temp.setId(cur.getInt(idIdx));
            temp.setTerm(cur.getInt(termIdx));
            temp.setYear(cur.getInt(yearIdx));
            temp.setMonth(cur.getInt(monthIdx));
            temp.setDay(cur.getInt(dayIdx));
            temp.setDate(cur.getInt(dateIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();

        return result;
    }

    public PeriodAmount getPeriodDateById(int id) {
        // Starts from a blank PeriodAmount, so an id with no row yields that blank object rather
        // than null; if several rows matched, the last one read would win.
        PeriodAmount result = new PeriodAmount();
        String query = "SELECT * FROM PERIOD_DATE WHERE id = " + id;
        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int termIdx = cur.getColumnIndex("term");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        int dateIdx = cur.getColumnIndex("date");
        cur.moveToFirst();
        // Written as a loop so that zero rows leave result untouched instead of reading from an
        // empty cursor.
        for(int i = 0; i < cur.getCount(); i++) {
            result.setId(cur.getInt(idIdx));
            result.setTerm(cur.getInt(termIdx));
            result.setYear(cur.getInt(yearIdx));
            result.setMonth(cur.getInt(monthIdx));
            result.setDay(cur.getInt(dayIdx));
            result.setDate(cur.getInt(dateIdx));
            cur.moveToNext();
        }

        cur.close();

        return result;
    }

    public ArrayList<PeriodAmount> getPeriodDatesDescending() {
        // Every PERIOD_DATE row, newest combined date first; getPeriodDatesAscending is the same
        // read with the order reversed.
        ArrayList<PeriodAmount> result = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM PERIOD_DATE ORDER BY date DESC");

        int idIdx = cursor.getColumnIndex("id");
        int termIdx = cursor.getColumnIndex("term");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int dateIdx = cursor.getColumnIndex("date");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            PeriodAmount temp = new PeriodAmount();
            temp.setId(cursor.getInt(idIdx));
            temp.setTerm(cursor.getInt(termIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setDate(cursor.getInt(dateIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<PeriodAmount> getPeriodDatesAscending() {
        // Every PERIOD_DATE row with the oldest combined date first.
        ArrayList<PeriodAmount> result = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM PERIOD_DATE ORDER BY date ASC");

        int idIdx = cursor.getColumnIndex("id");
        int termIdx = cursor.getColumnIndex("term");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int dateIdx = cursor.getColumnIndex("date");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            PeriodAmount temp = new PeriodAmount();
            temp.setId(cursor.getInt(idIdx));
            temp.setTerm(cursor.getInt(termIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setDate(cursor.getInt(dateIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<PeriodAmount> getPeriodDatesAroundMonth(int year, int month) {
        // Returns PERIOD_DATE rows from two months before the given month's first day through two
        // months after its last day, newest first.
        ArrayList<PeriodAmount> result = new ArrayList<>();

        Calendar begin = Calendar.getInstance();
        // month is a Calendar month, zero-based (0 is January), because it goes straight into
        // Calendar.set. Calendar.getInstance also carries the current time of day, which has no
        // effect here since only date fields are read back.
        begin.set(year, month, 1);
        Calendar end = Calendar.getInstance();
        // getActualMaximum is asked on begin, which already sits in the target month, so it gives
        // that month's length of 28 to 31 days.
        end.set(year, month, begin.getActualMaximum(Calendar.DAY_OF_MONTH));

        // Calendar.add rolls the year over and clamps the day when the new month is shorter. For
        // month 0 (January) begin becomes November 1 of the previous year; for month 11 (December)
        // end goes from December 31 to February 28, or 29 in a leap year, of the next year.
        begin.add(Calendar.MONTH, -2);
        end.add(Calendar.MONTH, 2);

        int bYear = begin.get(Calendar.YEAR);
        int bMonth = begin.get(Calendar.MONTH);
        int bDay = begin.get(Calendar.DAY_OF_MONTH);
        int eYear = end.get(Calendar.YEAR);
        int eMonth = end.get(Calendar.MONTH);
        int eDay = end.get(Calendar.DAY_OF_MONTH);

        // 開始日、終了日の日付文字列生成
        String sDate = UiHelper.formatCompactDateParts(bYear, bMonth, bDay);
        String eDate = UiHelper.formatCompactDateParts(eYear, eMonth, eDay);

        // The bounds are built from the zero-based Calendar month values read back above, passed
        // unchanged to formatCompactDateParts, and compared unquoted, as numbers, against the date
        // column, with both ends inclusive.
        String query = "SELECT * FROM PERIOD_DATE WHERE date >= " + sDate + " AND date <= " + eDate + " ORDER BY date DESC";
        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int termIdx = cur.getColumnIndex("term");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        int dateIdx = cur.getColumnIndex("date");
        cur.moveToFirst();
        for(int i = 0; i < cur.getCount(); i++) {
            PeriodAmount temp = new PeriodAmount();
            temp.setId(cur.getInt(idIdx));
            temp.setTerm(cur.getInt(termIdx));
            temp.setYear(cur.getInt(yearIdx));
            temp.setMonth(cur.getInt(monthIdx));
            temp.setDay(cur.getInt(dayIdx));
            temp.setDate(cur.getInt(dateIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();

        return result;
    }

    public ArrayList<PeriodAmount> getPeriodDatesAroundYear(int year) {
        // Same window logic as getPeriodDatesAroundMonth but for a whole year: November 1 of the
        // previous year through February 28 or 29 of the next year.
        ArrayList<PeriodAmount> result = new ArrayList<>();

        Calendar begin = Calendar.getInstance();
        begin.set(year, 0, 1);
        Calendar end = Calendar.getInstance();
        // The day count comes from begin, which is set to January, so it is 31; December also has
        // 31 days, so end lands on December 31.
        end.set(year, 11, begin.getActualMaximum(Calendar.DAY_OF_MONTH));

        // Subtracting two months from January 1 crosses into the previous year, and adding two to
        // December 31 clamps the day to the end of February of the following year.
        begin.add(Calendar.MONTH, -2);
        end.add(Calendar.MONTH, 2);

        int bYear = begin.get(Calendar.YEAR);
        int bMonth = begin.get(Calendar.MONTH);
        int bDay = begin.get(Calendar.DAY_OF_MONTH);
        int eYear = end.get(Calendar.YEAR);
        int eMonth = end.get(Calendar.MONTH);
        int eDay = end.get(Calendar.DAY_OF_MONTH);

        // 開始日、終了日の日付文字列生成
        String sDate = UiHelper.formatCompactDateParts(bYear, bMonth, bDay);
        String eDate = UiHelper.formatCompactDateParts(eYear, eMonth, eDay);

        String query = "SELECT * FROM PERIOD_DATE WHERE date >= " + sDate + " AND date <= " + eDate + " ORDER BY date DESC";
        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int termIdx = cur.getColumnIndex("term");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        int dateIdx = cur.getColumnIndex("date");
        cur.moveToFirst();
        for(int i = 0; i < cur.getCount(); i++) {
            PeriodAmount temp = new PeriodAmount();
            temp.setId(cur.getInt(idIdx));
            temp.setTerm(cur.getInt(termIdx));
            temp.setYear(cur.getInt(yearIdx));
            temp.setMonth(cur.getInt(monthIdx));
            temp.setDay(cur.getInt(dayIdx));
            temp.setDate(cur.getInt(dateIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();

        return result;
    }

    public ArrayList<PeriodAmount> getPeriodDatesInYear(int year, int order) {
        // Lists PERIOD_DATE rows for one year, ordered as the order flag selects.
        ArrayList<PeriodAmount> result = new ArrayList<>();

        String query = "SELECT * FROM PERIOD_DATE WHERE year = " + year;
        // order 0 sorts oldest first; any other value, negatives included, sorts newest first.
        if(order == 0) {
            query += " ORDER BY year ASC, month ASC, day ASC;";
        } else {
            query += " ORDER BY year DESC, month DESC, day DESC;";
        }

        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int termIdx = cur.getColumnIndex("term");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        int dateIdx = cur.getColumnIndex("date");
        cur.moveToFirst();
        for(int i = 0; i < cur.getCount(); i++) {
            PeriodAmount temp = new PeriodAmount();
            temp.setId(cur.getInt(idIdx));
            temp.setTerm(cur.getInt(termIdx));
            temp.setYear(cur.getInt(yearIdx));
            temp.setMonth(cur.getInt(monthIdx));
            temp.setDay(cur.getInt(dayIdx));
            temp.setDate(cur.getInt(dateIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();

        return result;
    }

    public PeriodAmount getLatestPeriodDate(int year, int month) {
        // Returns the PERIOD_DATE row with the largest combined date across the whole table, or
        // null when the table is empty.
        PeriodAmount result = null;

        String query = "SELECT id, date, year, term, month, day FROM PERIOD_DATE ORDER BY date DESC;";
        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int termIdx = cursor.getColumnIndex("term");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int dateIdx = cursor.getColumnIndex("date");
        cursor.moveToFirst();
        // Only the first row is read: moveToFirst has already positioned the cursor on it, and the
        // descending order makes it the newest.
        if(cursor.getCount() > 0) {
            result = new PeriodAmount();
            result.setId(cursor.getInt(idIdx));
            result.setTerm(cursor.getInt(termIdx));
            result.setYear(cursor.getInt(yearIdx));
            result.setMonth(cursor.getInt(monthIdx));
            result.setDay(cursor.getInt(dayIdx));
            result.setDate(cursor.getInt(dateIdx));
        }
        if(cursor != null) {
            cursor.close();
        }
        return result;
    }

    public PeriodAmount getEarliestPeriodDate() {
        // Mirror of getLatestPeriodDate with ascending order: the row with the smallest combined
        // date, or null when PERIOD_DATE has no rows.
        PeriodAmount result = null;

        String query = "SELECT id, date, year, term, month, day FROM PERIOD_DATE ORDER BY date ASC;";
        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int termIdx = cursor.getColumnIndex("term");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int dateIdx = cursor.getColumnIndex("date");
        cursor.moveToFirst();
        if(cursor.getCount() > 0) {
            result = new PeriodAmount();
            result.setId(cursor.getInt(idIdx));
            result.setTerm(cursor.getInt(termIdx));
            result.setYear(cursor.getInt(yearIdx));
            result.setMonth(cursor.getInt(monthIdx));
            result.setDay(cursor.getInt(dayIdx));
            result.setDate(cursor.getInt(dateIdx));
        }
        if(cursor != null) {
            cursor.close();
        }
        return result;
    }

    public int getAverageTerm() {
        // Returns the mean of the term column over all PERIOD_DATE rows, rounded to an int by the
        // steps below.
        float result = 0;
        // AVG without GROUP BY yields a single row, and it is aliased to term so the column lookup
        // below finds it.
        String query = "SELECT AVG(term) term FROM PERIOD_DATE";
        Cursor cursor = database.rawQuery(query);

        int termIdx = cursor.getColumnIndex("term");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            // AVG produced one row, so this assignment happens once; result would stay 0 only if
            // the cursor had no rows.
            result = cursor.getFloat(termIdx);
            cursor.moveToNext();
        }
        cursor.close();

        // Rounds by hand: the fractional part must exceed 0.5 to round up, so exactly .5 rounds
        // down. With 28.6, truncation gives 28 and 0.6 > 0.5 makes it 29; with 28.5 the result
        // stays 28; with 27.4 it is 27.
        int truncResult = (int)result;
        if((result - truncResult) > 0.5) {
            truncResult += 1;
        }

        return truncResult;
    }

    public int countSexDatesOn(int year, int month, int day) {
        // Counts SEX_DATE rows for one exact day. Each row is still mapped to a SexDate before
        // counting, so the answer is the list size, 0 when none match.
        ArrayList<SexDate> result = new ArrayList<SexDate>();

        String query = "SELECT * FROM SEX_DATE WHERE year = " + year + " AND month = " + month + " AND day = " + day + " ORDER BY year DESC, month DESC, day DESC;";
        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int typeIdx = cur.getColumnIndex("type");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        cur.moveToFirst();
        for(int i = 0; i < cur.getCount(); i++) {
            SexDate temp = new SexDate();
            // The id column is stored through setSpare, here and in getSexDatesInMonth.
            temp.setSpare(cur.getInt(idIdx));
            temp.setType(cur.getInt(typeIdx));
            temp.setYear(cur.getInt(yearIdx));
            temp.setMonth(cur.getInt(monthIdx));
            temp.setDay(cur.getInt(dayIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();

        return result.size();
    }

    public ArrayList<SexDate> getSexDatesInMonth(int year, int month) {
        // All SEX_DATE rows for one year and month, latest day first, or an empty list.
        ArrayList<SexDate> result = new ArrayList<SexDate>();

        String query = "SELECT * FROM SEX_DATE WHERE year = " + year + " AND month = " + month + " ORDER BY year DESC, month DESC, day DESC;";
        Cursor cur = database.rawQuery(query);

        int idIdx = cur.getColumnIndex("id");
        int typeIdx = cur.getColumnIndex("type");
        int yearIdx = cur.getColumnIndex("year");
        int monthIdx = cur.getColumnIndex("month");
        int dayIdx = cur.getColumnIndex("day");
        cur.moveToFirst();
        for(int i = 0; i < cur.getCount(); i++) {
            SexDate temp = new SexDate();
            temp.setSpare(cur.getInt(idIdx));
            temp.setType(cur.getInt(typeIdx));
            temp.setYear(cur.getInt(yearIdx));
            temp.setMonth(cur.getInt(monthIdx));
            temp.setDay(cur.getInt(dayIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();

        return result;
    }

    /**
     * Public helper that maps STICKER rows and closes the cursor it is given, so a caller passing
     * its own cursor gives up ownership of it. A cursor with no rows produces an empty list.
     */
    public ArrayList<Sticker> readStickers(Cursor cursor) {
        ArrayList<Sticker> result = new ArrayList<Sticker>();

        int yearIdx = cursor.getColumnIndex("year");       //年
        int monthIdx = cursor.getColumnIndex("month");      //月
        int dayIdx = cursor.getColumnIndex("day");          //日
        int dateIdx = cursor.getColumnIndex("date");        //日付
        int stickerIdx = cursor.getColumnIndex("sticker");        //ステッカー
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Sticker temp = new Sticker();
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            // The combined date column is held through setSpare.
            temp.setSpare(cursor.getInt(dateIdx));
            temp.setSticker(cursor.getInt(stickerIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        if(cursor != null) {
            cursor.close();
        }

        return result;
    }

    // 指定年月日のステッカー取得
    public ArrayList<Sticker> getStickersOn(int year, int month, int day) {
        // Values are bound as strings through ? placeholders; the day's stickers come back in
        // ascending date order.
        String query = "SELECT * FROM STICKER WHERE year = ? AND month = ? AND day = ? ORDER BY date ASC;";
        String[] args = {"" + year, "" + month, "" + day};
        Cursor cursor = database.rawQueryWithArgs(query, args);
        // readStickers closes the cursor, so nothing stays open after this call.
        ArrayList<Sticker> result = readStickers(cursor);
        return result;
    }

    // 指定年月のステッカー取得
    public ArrayList<Sticker> getStickersInMonth(Calendar date) {
        // Builds a range covering the whole month of the given Calendar and returns its STICKER
        // rows oldest first.
        Calendar begin = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The first and last day numbers come from date itself, so the window matches that month's
        // real length, for example day 1 to 28 in a non-leap February.
        begin.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.getActualMinimum(Calendar.DAY_OF_MONTH));
        end.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.getActualMaximum(Calendar.DAY_OF_MONTH));

        String from = UiHelper.formatRawDate(begin);
        String to = UiHelper.formatRawDate(end);

        // Both bounds are inclusive and passed as bound arguments, unlike the numeric literals
        // used for PERIOD_DATE.
        String query = "SELECT * FROM STICKER WHERE date >= ? AND date <= ? ORDER BY date ASC;";
        String[] args = {from, to};
        Cursor cursor = database.rawQueryWithArgs(query, args);
        ArrayList<Sticker> result = readStickers(cursor);

        return result;
    }

    public PeriodNote getYacKind(int id) {
        // Looks up one YAC_KIND row by id through readYacKind, so an unknown id gives a blank
        // PeriodNote, not null.
        String query = "SELECT * FROM YAC_KIND WHERE id = " + id;

        Cursor cursor = database.rawQuery(query);

        return readYacKind(cursor);
    }

    public Alarm getYac(int id) {
        String query = "SELECT * FROM YAC WHERE id = " + id;

        Cursor cursor = database.rawQuery(query);
        // Filled in place like readYacKind: the last matching row wins, and no match leaves the
        // new Alarm as constructed.
        Alarm temp = new Alarm();

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int hourIdx = cursor.getColumnIndex("hour");
        int minuteIdx = cursor.getColumnIndex("minute");
        int countIdx = cursor.getColumnIndex("count");
        int nameIdx = cursor.getColumnIndex("name");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setHour(cursor.getInt(hourIdx));
            temp.setMinute(cursor.getInt(minuteIdx));
            temp.setCount(cursor.getInt(countIdx));
            temp.setName(cursor.getString(nameIdx));
            cursor.moveToNext();
        }

        cursor.close();
        return temp;
    }

    public ArrayList<String> getYacKindNames() {
        // Same query and ordering as getYacKinds, lowest count first with ties broken by name, but
        // only the names are returned.
        String query = "SELECT * FROM YAC_KIND ORDER BY count ASC, name ASC";

        Cursor cursor = database.rawQuery(query);

        return readNames(cursor);
    }

    public ArrayList<PeriodNote> getYacKinds() {
        // Full YAC_KIND rows as PeriodNote objects, ordered as in getYacKindNames.
        String query = "SELECT * FROM YAC_KIND ORDER BY count ASC, name ASC";

        Cursor cursor = database.rawQuery(query);

        return readYacKinds(cursor);
    }

    public ArrayList<Alarm> getYacs() {
        // Every YAC row, newest year, month and day first.
        String query = "SELECT * FROM YAC ORDER BY year DESC, month DESC, day DESC;";

        Cursor cursor = database.rawQuery(query);

        return readYacs(cursor);
    }

    public PeriodDate getLatestPeriodAmount(int id) {
        // Returns the first PERIOD_AMOUNT row whose id equals the argument, taking the newest date
        // when several match, or null when none does.
        PeriodDate result = null;

        String query = "SELECT * FROM PERIOD_AMOUNT WHERE id = " + id + " ORDER BY date DESC;";

        Cursor cursor = database.rawQuery(query);
        ArrayList<PeriodDate> amounts = readPeriodAmounts(cursor);
        if(amounts.size() > 0) {
            // Index 0 is the newest date because of the DESC ordering; readPeriodAmounts has
            // already closed the cursor.
            result = amounts.get(0);
        }
        return result;
    }

    public ArrayList<Alarm> getYacsOn(int year, int month, int day) {
        // YAC rows for one exact day, or an empty list when none match.
        String query = "SELECT * FROM YAC WHERE year = " + year + " AND month = " + month + " AND day = " + day + " ORDER BY year DESC, month DESC, day DESC;";

        Cursor cursor = database.rawQuery(query);

        return readYacs(cursor);
    }

    public ArrayList<Alarm> getYacsInMonth(int year, int month) {
        // YAC rows for one year and month, latest day first.
        String query = "SELECT * FROM YAC WHERE year = " + year + " AND month = " + month + " ORDER BY year DESC, month DESC, day DESC;";

        Cursor cursor = database.rawQuery(query);

        return readYacs(cursor);
    }

    public ArrayList<PeriodDate> getPeriodAmountsInMonth(int year, int month, int order) {
        // PERIOD_AMOUNT rows for one month; order 0 gives ascending date, any other value
        // descending.
        String query = "SELECT * FROM PERIOD_AMOUNT WHERE year = " + year + " AND month = " + month;
        if(order == 0) {
            query += " ORDER BY date ASC;";
        } else {
            query += " ORDER BY date DESC;";
        }

        Cursor cursor = database.rawQuery(query);
        return readPeriodAmounts(cursor);
    }

    public ArrayList<PeriodDate> getPeriodAmountsInYear(int year, int order) {
        // Whole-year variant of getPeriodAmountsInMonth with the same order switch.
        String query = "SELECT * FROM PERIOD_AMOUNT WHERE year = " + year;
        if(order == 0) {
            query += " ORDER BY date ASC;";
        } else {
            query += " ORDER BY date DESC;";
        }

        Cursor cursor = database.rawQuery(query);
        return readPeriodAmounts(cursor);
    }

    // 指定年月と重なる育児日一覧取得
    public ArrayList<BabyDate> getBabyDatesOverlappingMonth(int year, int month) {
        // 開始日、終了日の日付文字列生成
        String end = UiHelper.formatCompactDateParts(year, month, 31);
        // end holds the upper bound (day 31) and begin holds the lower bound (day 1). Day 31 is
        // used for every month because it is only compared and never turned into a Calendar, so it
        // sorts after every real day of that month. A row overlaps the month when it starts on or
        // before the month's end and ends on or after its start.
        String begin = UiHelper.formatCompactDateParts(year, month, 1);

        // 期間が対象月と重なるデータを取得
        String query = "SELECT * FROM BABY_DATE WHERE sdate <= " + end + " AND edate >= " + begin + " ORDER BY edate ASC";

        // Rows come back by ascending end date, and a range spanning several months is returned
        // for each month it touches.
        Cursor cursor = database.rawQuery(query);

        return readBabyDates(cursor);
    }

    // 指定年月日を含む育児日一覧取得
    public ArrayList<BabyDate> getBabyDatesOn(int year, int month, int day) {
        // 指定日の日付文字列生成
        String begin = UiHelper.formatCompactDateParts(year, month, day);

        // 期間に指定日を含むデータを取得
        String query = "SELECT * FROM BABY_DATE WHERE sdate <= " + begin + " AND edate >= " + begin + " ORDER BY edate DESC";

        // A range contains the day when it starts on or before it and ends on or after it, so a
        // single-day range on that day also matches. The latest-ending range comes first.
        Cursor cursor = database.rawQuery(query);

        return readBabyDates(cursor);
    }

    // 指定月末までに終了した直近の育児日取得
    public BabyDate getLatestBabyDate(int year, int month) {
        // Returns the BABY_DATE range with the newest end date on or before the given month's end,
        // or null. Day 32 lies past every real day, so a range ending on the month's last day is
        // still included; Integer.parseInt turns the formatted value into a plain number and
        // throws NumberFormatException if it is not all digits.
        BabyDate result = null;

        // 終了日が指定月末以前のデータを新しい順に取得
        String query = "SELECT edate, id, eyear, emonth, eday FROM BABY_DATE WHERE edate <= " + Integer.parseInt(UiHelper.formatCompactDateParts(year, month, 32)) + " ORDER BY edate DESC";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int eYearIdx = cursor.getColumnIndex("eyear");
        int eMonthIdx = cursor.getColumnIndex("emonth");
        int eDayIdx = cursor.getColumnIndex("eday");
        int eDateIdx = cursor.getColumnIndex("edate");
        cursor.moveToFirst();
        if(cursor.getCount() > 0) {
            result = new BabyDate();
            // Only the id and end fields are selected and copied; the start fields of the returned
            // BabyDate keep their constructed values.
            result.setId(cursor.getInt(idIdx));
            result.setEndDate(cursor.getInt(eDateIdx));
            result.setEndYear(cursor.getInt(eYearIdx));
            result.setEndMonth(cursor.getInt(eMonthIdx));
            result.setEndDay(cursor.getInt(eDayIdx));
        }
        cursor.close();

        return result;
    }

    // 育児日一覧取得
    public ArrayList<BabyDate> getBabyDates() {
        // No ORDER BY, so SQLite decides the row order.
        String query = "SELECT * FROM BABY_DATE";

        Cursor cursor = database.rawQuery(query);

        return readBabyDates(cursor);
    }

    // メモ取得
    public Memo getMemo(int id) {
        // Starts blank and is overwritten per matching row, so an unknown id gives an empty Memo,
        // not null.
        Memo result = new Memo();
        String query = "SELECT * FROM MEMO WHERE id = " + id;

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            result.setId(cursor.getInt(idIdx));
            result.setYear(cursor.getInt(yearIdx));
            result.setMonth(cursor.getInt(monthIdx));
            result.setDay(cursor.getInt(dayIdx));
            result.setMemo(cursor.getString(memoIdx));
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<Memo> getMemosDescending() {
        ArrayList<Memo> result = new ArrayList<>();
        // id is the last sort key, so memos sharing a day come out in descending id order.
        String query = "SELECT * FROM MEMO ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<Memo> getMemosAscending() {
        ArrayList<Memo> result = new ArrayList<>();
        // Oldest first, with id ascending as the tie-breaker within a day.
        String query = "SELECT * FROM MEMO ORDER BY year ASC, month ASC, day ASC, id ASC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<Memo> searchMemos(String text) {
        ArrayList<Memo> result = new ArrayList<>();
        // The search text goes through UiHelper.escapeSql and is wrapped in % wildcards inside a
        // quoted LIKE pattern, so a memo matches when it contains the text anywhere. SQLite's LIKE
        // ignores case for ASCII letters by default.
        String query = "SELECT * FROM MEMO WHERE memo LIKE '%" + UiHelper.escapeSql(text) + "%' ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    // 指定年月日のメモ取得
    public ArrayList<Memo> getMemosOn(int year, int month, int day) {
        // Memos for one exact day, highest id first.
        ArrayList<Memo> result = new ArrayList<>();
        String query = "SELECT * FROM MEMO WHERE year = " + year + " AND month = " + month + " AND day = " + day + " ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<Memo> searchMemosOn(int year, int month, int day, String text) {
        ArrayList<Memo> result = new ArrayList<>();
        // Combines the day filter of getMemosOn with the substring match of searchMemos.
        String query = "SELECT * FROM MEMO WHERE year = " + year + " AND month = " + month + " AND day = " + day + " AND memo LIKE '%" + UiHelper.escapeSql(text) + "%' ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    // 指定年月のメモ取得
    public ArrayList<Memo> getMemosInMonth(int year, int month) {
        // Memos for one year and month, newest day first.
        ArrayList<Memo> result = new ArrayList<>();
        String query = "SELECT * FROM MEMO WHERE year = " + year + " AND month = " + month + " ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<Memo> searchMemosInMonth(int year, int month, String text) {
        // Month filter plus the same escaped LIKE match as searchMemos.
        ArrayList<Memo> result = new ArrayList<>();
        String query = "SELECT * FROM MEMO WHERE year = " + year + " AND month = " + month + " AND memo LIKE '%" + UiHelper.escapeSql(text) + "%' ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    // 指定年のメモ取得
    public ArrayList<Memo> getMemosInYear(int year) {
        // Memos for a whole year, newest first.
        ArrayList<Memo> result = new ArrayList<>();
        String query = "SELECT * FROM MEMO WHERE year = " + year + " ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public ArrayList<Memo> searchMemosInYear(int year, String text) {
        // Year filter combined with the escaped substring match.
        ArrayList<Memo> result = new ArrayList<>();
        String query = "SELECT * FROM MEMO WHERE year = " + year + " AND memo LIKE '%" + UiHelper.escapeSql(text) + "%' ORDER BY year DESC, month DESC, day DESC, id DESC;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int yearIdx = cursor.getColumnIndex("year");
        int monthIdx = cursor.getColumnIndex("month");
        int dayIdx = cursor.getColumnIndex("day");
        int memoIdx = cursor.getColumnIndex("memo");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            Memo temp = new Memo();
            temp.setId(cursor.getInt(idIdx));
            temp.setYear(cursor.getInt(yearIdx));
            temp.setMonth(cursor.getInt(monthIdx));
            temp.setDay(cursor.getInt(dayIdx));
            temp.setMemo(cursor.getString(memoIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    // 写真取得
    public ArrayList<PhotoPath> getPhotosByPath(String path) {
        // Returns PHOTO rows whose uripath equals the given path exactly; the path is bound as an
        // argument, so quotes in it need no escaping.
        ArrayList<PhotoPath> result = new ArrayList<>();
        String query = "SELECT * FROM PHOTO WHERE uripath = ?";

        String[] idx = {path};
        Cursor cursor = database.rawQueryWithArgs(query, idx);

        int idIdx = cursor.getColumnIndex("id");
        int uriLinkIdx = cursor.getColumnIndex("linkid");
        int uriPathIdx = cursor.getColumnIndex("uripath");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            PhotoPath temp = new PhotoPath();
            // id goes to setSpare1 and linkid to setSpare2; getPhotos and
            // getPhotosByLinkIdDescending use the same mapping.
            temp.setSpare1(cursor.getInt(idIdx));
            temp.setSpare2(cursor.getInt(uriLinkIdx));
            temp.setUriPath(cursor.getString(uriPathIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    // 写真取得
    public ArrayList<YacKind> getPhotoRecordsByLinkId(int linkId) {
        // Returns the photos tied to one link id, lowest id first, as YacKind objects that also
        // carry the choice column.
        String query = "SELECT * FROM PHOTO WHERE linkid = ? ORDER BY id ASC;";

        String[] args = {"" + linkId};
        Cursor cursor = database.rawQueryWithArgs(query, args);
        // readPhotoRecords takes over the cursor and closes it.
        return readPhotoRecords(cursor);
    }

    private ArrayList<YacKind> readPhotoRecords(Cursor cursor) {
        // Maps each PHOTO row to a YacKind: id, linkid through setSpare, uripath and choice, then
        // closes the cursor before returning.
        ArrayList<YacKind> result = new ArrayList<YacKind>();

        int idIdx = cursor.getColumnIndex("id");
        int uriLinkIdx = cursor.getColumnIndex("linkid");
        int uriPathIdx = cursor.getColumnIndex("uripath");
        int choiceIdx = cursor.getColumnIndex("choice");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            YacKind temp = new YacKind();
            temp.setId(cursor.getInt(idIdx));
            temp.setSpare(cursor.getInt(uriLinkIdx));
            temp.setUriPath(cursor.getString(uriPathIdx));
            temp.setChoice(cursor.getInt(choiceIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        if(cursor != null) {
            cursor.close();
        }

        return result;
    }

    // 写真取得
    public ArrayList<PhotoPath> getPhotos() {
        // Every PHOTO row without the choice column, in whatever order SQLite returns them since
        // there is no ORDER BY.
        ArrayList<PhotoPath> result = new ArrayList<>();
        String query = "SELECT * FROM PHOTO;";

        Cursor cursor = database.rawQuery(query);

        int idIdx = cursor.getColumnIndex("id");
        int uriLinkIdx = cursor.getColumnIndex("linkid");
        int uriPathIdx = cursor.getColumnIndex("uripath");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            PhotoPath temp = new PhotoPath();
            temp.setSpare1(cursor.getInt(idIdx));
            temp.setSpare2(cursor.getInt(uriLinkIdx));
            temp.setUriPath(cursor.getString(uriPathIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    // 写真取得
    public ArrayList<PhotoPath> getPhotosByLinkIdDescending(int linkId) {
        // Same rows as getPhotoRecordsByLinkId but as PhotoPath objects without choice, highest id
        // first.
        ArrayList<PhotoPath> result = new ArrayList<>();
        String query = "SELECT * FROM PHOTO WHERE linkid = ? ORDER BY id DESC;";

        String[] idx = {"" + linkId};
        Cursor cursor = database.rawQueryWithArgs(query, idx);

        int idIdx = cursor.getColumnIndex("id");
        int uriLinkIdx = cursor.getColumnIndex("linkid");
        int uriPathIdx = cursor.getColumnIndex("uripath");
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            PhotoPath temp = new PhotoPath();
            temp.setSpare1(cursor.getInt(idIdx));
            temp.setSpare2(cursor.getInt(uriLinkIdx));
            temp.setUriPath(cursor.getString(uriPathIdx));
            result.add(temp);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    // ID指定のアラーム取得
    public Yac getAlarm(int id) {
        // Same mapping as findLatestAlarm but selected by id; with no matching row the loop never
        // runs and a blank Yac is returned, not null.
        Yac temp = new Yac();
        String query = "SELECT * FROM ALARM WHERE id = " + id;
        Cursor result = database.rawQuery(query);

        // インデックス取得
        int idIdx = result.getColumnIndex("id");   // ID
        int nameIdx = result.getColumnIndex("name");    // 名前
        int yearIdx = result.getColumnIndex("year");    // 年
        int monthIdx = result.getColumnIndex("month");    // 月
        int dayIdx = result.getColumnIndex("day");    // 日
        int hourIdx = result.getColumnIndex("hour");    // 時
        int minIdx = result.getColumnIndex("minute");    // 分
        int repIdx = result.getColumnIndex("repeat");    // 繰り返し
        int dateIdx = result.getColumnIndex("date");    //日付
        result.moveToFirst();
        for(int i = 0; i < result.getCount(); i++) {
            temp.setId(result.getInt(idIdx));
            temp.setName(result.getString(nameIdx));
            temp.setYear(result.getInt(yearIdx));
            temp.setMonth(result.getInt(monthIdx));
            temp.setDay(result.getInt(dayIdx));
            temp.setHour(result.getInt(hourIdx));
            temp.setMinute(result.getInt(minIdx));
            temp.setRepeat(result.getInt(repIdx));
            temp.setSpare(result.getInt(dateIdx));
            result.moveToNext();
        }
        result.close();
        return temp;
    }
    // アラーム一覧取得
    public ArrayList<Yac> getAlarms() {
        ArrayList<Yac> result = new ArrayList<>();
        // Sorted by combined date, then hour and minute, so alarms on one date come out in
        // time-of-day order.
        String query = "SELECT * FROM ALARM ORDER BY date ASC, hour ASC, minute ASC";
        Cursor cur = database.rawQuery(query);

        // インデックス取得
        int idIdx = cur.getColumnIndex("id");   // ID
        int nameIdx = cur.getColumnIndex("name");    // 名前
        int sYearIdx = cur.getColumnIndex("year");    // 年
        int sMonthIdx = cur.getColumnIndex("month");    // 月
        int sDayIdx = cur.getColumnIndex("day");    // 日
        int sHourIdx = cur.getColumnIndex("hour");    // 時
        int sMinIdx = cur.getColumnIndex("minute");    // 分
        int sRepIdx = cur.getColumnIndex("repeat");    // 繰り返し
        int sDateIdx = cur.getColumnIndex("date");    //日付
        cur.moveToFirst();
        for(int i = 0; i < cur.getCount(); i++) {
            Yac temp = new Yac();
            temp.setId(cur.getInt(idIdx));
            temp.setName(cur.getString(nameIdx));
            temp.setYear(cur.getInt(sYearIdx));
            temp.setMonth(cur.getInt(sMonthIdx));
            temp.setDay(cur.getInt(sDayIdx));
            temp.setHour(cur.getInt(sHourIdx));
            temp.setMinute(cur.getInt(sMinIdx));
            temp.setRepeat(cur.getInt(sRepIdx));
            // The date column goes into setSpare, matching getAlarm and findLatestAlarm.
            temp.setSpare(cur.getInt(sDateIdx));
            result.add(temp);
            cur.moveToNext();
        }

        cur.close();
        return result;
    }
}
