/*
 * Tests the data layer directly against a freshly reset database: the schema and seeded pill
 * kinds, the order in which periods are read back, the average cycle computed over stored periods,
 * and the holiday lookup. Each test builds its own DatabaseManager on the Robolectric application
 * context and stores rows through TestRecords, which writes them the way the screens do. DbReset
 * runs before and after each test, so every test starts from the schema the database creates on
 * first use.
 */
package constant.milk.periodapp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;


import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.pref.HolidayTable;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseManager(context);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    private void insertPeriod(int year, int month0, int day) {
        TestRecords.period(db, year, month0, day, 5);
    }

    @Test
    public void freshDatabaseHasEveryTableAndTheDefaultPillKinds() {
        // Each array is a table name followed by its expected columns.
        String[][] tables = {
                {"PERIOD_DATE", "year", "month", "day", "date", "term"},
                {"PERIOD_AMOUNT", "year", "month", "day", "date", "count"},
                {"BABY_DATE", "syear", "smonth", "sday", "sdate", "eyear", "emonth", "eday", "edate"},
                {"MEMO", "memo", "year", "month", "day"},
                {"PHOTO", "choice", "linkid", "uripath"},
                {"ALARM", "name", "year", "month", "day", "hour", "minute", "repeat", "date"},
                {"YAC", "name", "count", "hour", "minute", "year", "month", "day"},
                {"YAC_KIND", "count", "name"},
                {"SEX_DATE", "type", "year", "month", "day"},
                {"STICKER", "year", "month", "day", "date", "sticker"}};
        for (String[] table : tables) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table[0]);
            // The table name's slot makes table.length one more than the listed columns, so each
            // table must have exactly one column beyond those listed (YAC_KIND's id is queried
            // below).
            assertEquals(table[0], table.length, cursor.getColumnCount());
            for (int i = 1; i < table.length; i++) {
                assertTrue(table[0] + "." + table[i], cursor.getColumnIndex(table[i]) >= 0);
            }
            cursor.close();
        }
        // Twelve pill kinds are seeded on creation, in id order, and the first has count 1.
        Cursor kinds = db.rawQuery("SELECT name, count FROM YAC_KIND ORDER BY id");
        assertEquals(12, kinds.getCount());
        kinds.moveToFirst();
        assertEquals("경구피임약", kinds.getString(0));
        assertEquals(1, kinds.getInt(1));
        kinds.close();
    }

    @Test
    public void storedPeriodComesBackNewestFirst() {
        // Inserted oldest first, so getPeriodDatesDescending has to reorder them; month 1 is
        // February.
        insertPeriod(2024, 0, 5);
        insertPeriod(2024, 1, 3);
        ArrayList<PeriodAmount> periods = new CalendarDao(db).getPeriodDatesDescending();
        assertEquals(2, periods.size());
        assertEquals(2024, periods.get(0).getYear());
        assertEquals(1, periods.get(0).getMonth());
        assertEquals(3, periods.get(0).getDay());
        assertEquals(5, periods.get(0).getTerm());
        assertEquals(5, periods.get(1).getDay());
    }

    @Test
    public void averageCycleSkipsOutlierGapsUnlessEveryGapCounts() {
        PreferenceStore prefs = new PreferenceStore(context);
        prefs.setSengriTerm(33);
        // With no stored periods, averageCycleDays falls back to the cycle saved in preferences.
        assertEquals("fewer than two periods give the stored cycle", 33, UiHelper.averageCycleDays(context, new CalendarDao(db)));

        // Gaps in leap-year 2024: 1 Jan to 29 Jan is 28 days, to 29 Feb is 31, and to 1 Jul is
        // 123.
        insertPeriod(2024, 0, 1);
        insertPeriod(2024, 0, 29);   // 28 days
        insertPeriod(2024, 1, 29);   // 31 days
        insertPeriod(2024, 6, 1);    // 123 days: outside the 80-day limit
        CalendarDao dao = new CalendarDao(db);
        prefs.setAvgOnOff(0);
        // With avgOnOff 0 the 123-day gap is dropped: (28 + 31) / 2 = 29.5, shown as 30.
        assertEquals(30, UiHelper.averageCycleDays(context, dao));
        prefs.setAvgOnOff(1);
        // With avgOnOff 1 every gap counts: (28 + 31 + 123) / 3 = 60.67, shown as 61.
        assertEquals(61, UiHelper.averageCycleDays(context, dao));
    }

    @Test
    public void holidaysFollowTheirYearsAndLunarDates() {
        HolidayTable table = new HolidayTable();
        // Months are zero-based here too, so (2024, 2, 1) is 1 March.
        assertEquals("삼일절", table.findHolidayName(2024, 2, 1));
        assertEquals(null, table.findHolidayName(2024, 2, 2));
        assertEquals("식목일", table.findHolidayName(2005, 3, 5));
        assertEquals(null, table.findHolidayName(2006, 3, 5));
        assertEquals(null, table.findHolidayName(2012, 9, 9));
        assertEquals("한글날", table.findHolidayName(2013, 9, 9));
        assertEquals("설날", table.findHolidayName(2024, 1, 10));
        // findHolidayName has three outcomes: a name, an empty string, or null; these asserts fix
        // which dates give each.
        assertEquals("", table.findHolidayName(2024, 1, 9));
        assertEquals("", table.findHolidayName(2014, 1, 1));   // the day after Seollal 2014-01-31
        assertEquals("추석", table.findHolidayName(2025, 9, 6));
        assertEquals("석가탄신일", table.findHolidayName(2020, 3, 30));
        assertEquals("석가/어린", table.findHolidayName(2025, 4, 5));
        // A 2051 date gets null.
        assertEquals(null, table.findHolidayName(2051, 0, 1));
    }
}
