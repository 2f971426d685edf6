/*
 * Drives InfoTabActivity through Robolectric for a chosen year and reads its period and flow tabs:
 * the countdown, the stored settings, the average cycle and the per-year lists, as well as edits
 * made through row popups and count dialogs. Rows are written through RecordInserter or
 * TestRecords and then checked both on screen and with raw SQL. setUp pins the default time zone
 * to UTC and fixes a 28-day cycle with a 5-day period; tearDown restores the zone and resets the
 * database. Helpers build row views straight from each list's adapter, so no layout pass is needed
 * before reading them.
 */
package constant.milk.periodapp.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class InfoTabActivityTest {
    private Context context;
    private DatabaseManager db;
    private PreferenceStore prefs;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        // Saved so tearDown can put the JVM-wide default back for later tests.
        zone = TimeZone.getDefault();
        // day gaps are measured in milliseconds: keep a daylight-saving change out of them
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseManager(context);
        prefs = new PreferenceStore(context);
        prefs.setSengriType(0);
        prefs.setSengriTerm(28);
        // Fixed cycle (type 0) of 28 days with a 5-day stored period; the "28일" and "5일" texts
        // below come from these values.
        prefs.setSengriDate(5);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        DbReset.reset();
    }

    /**
     * Writes the same date columns as TestRecords.period but lets the caller choose the table and
     * the value column: "term" for PERIOD_DATE, "count" for any other table, which goes to
     * PERIOD_AMOUNT.
     */
    private void insert(String table, Calendar cal, String key, int value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("year", "" + cal.get(Calendar.YEAR));
        map.put("month", "" + cal.get(Calendar.MONTH));
        map.put("day", "" + cal.get(Calendar.DATE));
        map.put("date", UiHelper.formatCompactDateParts(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)));
        map.put(key, "" + value);
        if (table.equals("PERIOD_DATE")) {
            new RecordInserter(db).insertPeriodDate(map);
        } else {
            new RecordInserter(db).insertPeriodAmount(map);
        }
    }

    private Activity open(int year) {
        // INFO_YEAR picks the year whose periods and flow entries the tabs list.
        Intent intent = new Intent(context, InfoTabActivity.class).putExtra("INFO_YEAR", year);
        // setup() takes the activity through create, start and resume; the idle after it runs work
        // posted to the main looper during startup.
        Activity activity = Robolectric.buildActivity(InfoTabActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(Activity activity, int listId, int position, int textId) {
        ListView list = activity.findViewById(listId);
        // Builds the row through the adapter with no recycled view, so it reflects the adapter's
        // current data even if the ListView has not laid it out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    /** Taps a row, then the popup's button with that id. */
    private static void popup(Activity activity, int listId, int position, int buttonId) {
        ListView list = activity.findViewById(listId);
        // The item click opens a PopupWindow; Robolectric records it as the application's latest
        // popup, which is where the button is found.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(buttonId).performClick();
        idle();
    }

    private static void dialogClick(int id) {
        // Uses whichever dialog was shown most recently, so it must follow the click that opens
        // the dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private int count(String sql) {
        Cursor cursor = db.rawQuery(sql);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void periodTabShowsCountdownAveragesAndTheYearsPeriods() {
        TestRecords.period(db, 2000, 11, 8, 5);
        TestRecords.period(db, 2001, 0, 5, 5);
        TestRecords.period(db, 2001, 1, 2, 6);
        // This period starts 5 days from today and gives the countdown of 5 days; it lies outside
        // 2001 so the year's list ignores it.
        insert("PERIOD_DATE", TestRecords.daysFromToday(5), "term", 5);
        Activity activity = open(2001);

        assertEquals("그 날까지", text(activity, R.id.fragInfoLeftTitleTextView));
        assertEquals("5일", text(activity, R.id.fragInfoSengriSaveDateTextView));
        assertEquals("5일", text(activity, R.id.fragInfoDateTextView));
        assertEquals("28일", text(activity, R.id.fragInfoTermTextView));
        assertEquals("2001", text(activity, R.id.fragInfoYearTextView));
        assertEquals(2, ((ListView) activity.findViewById(R.id.fragInfoListView)).getAdapter().getCount());
        // The end day is start + term - 1: 5 January with 5 days ends on 9 January.
        assertEquals("01. 05 ~ 01. 09 (5일)", row(activity, R.id.fragInfoListView, 0, R.id.listItemDateTextView));
        // The gap is counted from the previous period even across years: 8 December 2000 to 5
        // January 2001 is 28 days.
        assertEquals("28일", row(activity, R.id.fragInfoListView, 0, R.id.listItemTermTextView));
        assertEquals("02. 02 ~ 02. 07 (6일)", row(activity, R.id.fragInfoListView, 1, R.id.listItemDateTextView));
        assertEquals("28일", row(activity, R.id.fragInfoListView, 1, R.id.listItemTermTextView));

        // change the first row's length to 6, then delete it
        popup(activity, R.id.fragInfoListView, 0, R.id.popupInfoUpdateView);
        dialogClick(R.id.dialogCountPlusTextView);
        // Plus raises the length from 5 to 6 before confirming, so the row now ends on 10 January,
        // and the activity's result becomes RESULT_OK.
        dialogClick(R.id.dialogCountYesTextView);
        assertEquals("01. 05 ~ 01. 10 (6일)", row(activity, R.id.fragInfoListView, 0, R.id.listItemDateTextView));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        popup(activity, R.id.fragInfoListView, 0, R.id.popupInfoDeleteView);
        dialogClick(R.id.dialogYesTextView);
        // Deleting the January row leaves February as the only row at position 0.
        assertEquals(0, count("SELECT * FROM PERIOD_DATE WHERE year = 2001 AND month = 0"));
        assertEquals("02. 02 ~ 02. 07 (6일)", row(activity, R.id.fragInfoListView, 0, R.id.listItemDateTextView));
    }

    @Test
    public void sortAndYearButtonsChangeThePeriodList() {
        TestRecords.period(db, 2000, 11, 8, 5);
        TestRecords.period(db, 2001, 0, 5, 5);
        TestRecords.period(db, 2001, 1, 2, 6);
        Activity activity = open(2001);

        // Newest first: February is row 0, and January is row 1.
        activity.findViewById(R.id.fragInfoDescRadioView).performClick();
        assertEquals("02. 02 ~ 02. 07 (6일)", row(activity, R.id.fragInfoListView, 0, R.id.listItemDateTextView));
        assertEquals("28일", row(activity, R.id.fragInfoListView, 0, R.id.listItemTermTextView));
        // the last row's gap reaches back to the previous year's latest period
        assertEquals("28일", row(activity, R.id.fragInfoListView, 1, R.id.listItemTermTextView));

        // Stepping back to 2000, the December period has no earlier stored period, so its gap text
        // is empty.
        activity.findViewById(R.id.fragInfoPreTextView).performClick();
        assertEquals("2000", text(activity, R.id.fragInfoYearTextView));
        assertEquals("12. 08 ~ 12. 12 (5일)", row(activity, R.id.fragInfoListView, 0, R.id.listItemDateTextView));
        assertEquals("", row(activity, R.id.fragInfoListView, 0, R.id.listItemTermTextView));
    }

    @Test
    public void amountTabListsTheYearsFlowAndEditsIt() {
        Calendar cal = Calendar.getInstance();
        cal.set(2001, 0, 5);
        insert("PERIOD_AMOUNT", cal, "count", 3);
        cal.set(2001, 0, 6);
        insert("PERIOD_AMOUNT", cal, "count", 5);
        Activity activity = open(2001);
        TabLayout tabs = activity.findViewById(R.id.infoTabLayout);
        // The flow list is on the second tab; selecting it must move the ViewPager to item 1.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.infoTabViewPager)).getCurrentItem());

        assertEquals("2001", text(activity, R.id.fragAmountDateTextView));
        assertEquals("2001. 01. 05", row(activity, R.id.fragAmountListView, 0, R.id.listItemAmountDateTextView));
        // A count of 3 reads "보통" and shows the third level view while hiding the fourth; after
        // one minus it reads "조금적음".
        assertEquals("보통", row(activity, R.id.fragAmountListView, 0, R.id.listItemAmountYangTextView));
        ListView list = activity.findViewById(R.id.fragAmountListView);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.listItemAmountTextView3).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.listItemAmountTextView4).getVisibility());

        popup(activity, R.id.fragAmountListView, 0, R.id.popupUdUpdateView);
        dialogClick(R.id.dialogCountMinusTextView);
        dialogClick(R.id.dialogCountYesTextView);
        assertEquals("조금적음", row(activity, R.id.fragAmountListView, 0, R.id.listItemAmountYangTextView));
        // an amount of 0 deletes the row
        popup(activity, R.id.fragAmountListView, 1, R.id.popupUdUpdateView);
        // Five minus taps take a count of 5 down to 0, and confirming 0 deletes the row rather
        // than storing it, leaving one row.
        for (int i = 0; i < 5; i++) {
            dialogClick(R.id.dialogCountMinusTextView);
        }
        dialogClick(R.id.dialogCountYesTextView);
        assertEquals(1, count("SELECT * FROM PERIOD_AMOUNT"));
        popup(activity, R.id.fragAmountListView, 0, R.id.popupUdDeleteView);
        dialogClick(R.id.dialogYesTextView);
        assertEquals(0, count("SELECT * FROM PERIOD_AMOUNT"));
        assertEquals(0, list.getAdapter().getCount());

        ((ViewPager) activity.findViewById(R.id.infoTabViewPager)).setCurrentItem(0);
        idle();
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void averageCycleLeavesOutOutliersUnlessTheSettingCountsThem() {
        // Gaps are 28 days (1 to 29 January) and 123 days (29 January to 1 June).
        TestRecords.period(db, 2001, 0, 1, 5);
        TestRecords.period(db, 2001, 0, 29, 5);
        TestRecords.period(db, 2001, 5, 1, 5);
        Activity activity = open(2001);
        // The 123-day gap is left out, so the average is the single 28-day gap.
        assertEquals("28일", text(activity, R.id.fragInfoTermTextView));
        assertEquals("(생리주기가 너무 길거나 짧을 경우 평균에서 제외됩니다.)", text(activity, R.id.fragInfoMessageTipTextView));

        prefs.setAvgOnOff(1);
        activity = open(2001);
        // Counting every gap gives (28 + 123) / 2 = 75.5, shown as 76; the activity is reopened so
        // it rereads the setting.
        assertEquals("76일", text(activity, R.id.fragInfoTermTextView));
        assertEquals("(생리주기가 너무 길거나 짧아도 평균에 포함됩니다.)", text(activity, R.id.fragInfoMessageTipTextView));
    }

    @Test
    public void countdownAfterAPregnancyStartsFromTheBirth() {
        // The period 320 days ago predates the pregnancy that ended 20 days ago, so the countdown
        // runs from the birth: -20 + 28 = 8 days.
        insert("PERIOD_DATE", TestRecords.daysFromToday(-320), "term", 5);
        Calendar end = TestRecords.daysFromToday(-20);
        TestRecords.pregnancy(db, TestRecords.daysFromToday(-300), end);
        Activity activity = open(end.get(Calendar.YEAR));

        assertEquals("그 날까지", text(activity, R.id.fragInfoLeftTitleTextView));
        assertEquals("8일", text(activity, R.id.fragInfoSengriSaveDateTextView));
    }

    @Test
    public void countdownDuringAPregnancyCountsTheDaysToTheBirth() {
        // While a pregnancy is running, the countdown title switches to the birth and counts to
        // its end date, 150 days away.
        TestRecords.pregnancy(db, TestRecords.daysFromToday(-130), TestRecords.daysFromToday(150));
        Activity activity = open(Calendar.getInstance().get(Calendar.YEAR));

        assertEquals("출산까지", text(activity, R.id.fragInfoLeftTitleTextView));
        assertEquals("150일", text(activity, R.id.fragInfoSengriSaveDateTextView));
    }
}
