/*
 * Exercises MainActivity's month calendar under Robolectric, from the grid and its day popup to
 * its dialogs and bottom bar. Before each test the static database handle is reset, AsyncTask work
 * is made to run inline, and three preferences are seeded. Rows are inserted directly through
 * DatabaseManager before the activity opens. The helpers keep year and month in step with the
 * month on screen so that cell(day) can find a day's view inside the six row views. They also idle
 * the main looper after every click, so dialogs, popups and reloads have settled before anything
 * is asserted. Assertions read both the views and the rows stored through CalendarDao.
 */
package constant.milk.periodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dialog.StickerDialog;
import constant.milk.periodapp.info.InfoTabActivity;
import constant.milk.periodapp.memo.MemoListActivity;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.model.PeriodDate;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.schedule.ScheduleActivity;
import constant.milk.periodapp.setting.SettingActivity;
import constant.milk.periodapp.yac.YacActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/** J5 to J8: the month calendar, its day popup and dialogs, and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest {
    /**
     * The six week rows of the month grid, top to bottom; cell picks one by index / 7.
     */
    private static final int[] ROWS = {R.id.calendar1View, R.id.calendar2View, R.id.calendar3View,
            R.id.calendar4View, R.id.calendar5View, R.id.calendar6View};
    /**
     * The picker dialog's month buttons, indexed by zero-based month, so MONTHS[4] leads to a
     * title ending in 05.
     */
    private static final int[] MONTHS = {R.id.dialogDate1MonthTextView, R.id.dialogDate2MonthTextView,
            R.id.dialogDate3MonthTextView, R.id.dialogDate4MonthTextView, R.id.dialogDate5MonthTextView,
            R.id.dialogDate6MonthTextView, R.id.dialogDate7MonthTextView, R.id.dialogDate8MonthTextView,
            R.id.dialogDate9MonthTextView, R.id.dialogDate10MonthTextView, R.id.dialogDate11MonthTextView,
            R.id.dialogDate12MonthTextView};

    private Context context;
    private DatabaseManager db;
    private PreferenceStore prefs;
    private Activity main;
    /**
     * The month the calendar should be showing, with a zero-based month. The helpers update these
     * alongside each navigation instead of reading the title, and cell and starts are only right
     * while they match the screen.
     */
    private int year;
    private int month;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        // AsyncTask work runs on the calling thread as soon as it is executed, so a month load has
        // finished by the time idle() returns; one test swaps this for a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseManager(context);
        prefs = new PreferenceStore(context);
        // As the assertions below show, a period started from the day popup gets term 5 from
        // setSengriDate, and predicted starts follow 28 days after the last one, from
        // setSengriTerm.
        prefs.setSengriType(0);
        prefs.setSengriTerm(28);
        prefs.setSengriDate(5);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // MainActivity opens on the current month, so the mirror starts from today.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH);
    }

    private void insert(String table, int y, int m, int d, Object... pairs) {
        HashMap<String, String> map = new HashMap<>();
        map.put("year", "" + y);
        map.put("month", "" + m);
        map.put("day", "" + d);
        // This is a substring test on a space-separated list, so the three named tables get the
        // compact date column, and so would any name that is part of that string.
        if ("PERIOD_DATE PERIOD_AMOUNT STICKER".contains(table)) {
            map.put("date", UiHelper.formatCompactDateParts(y, m, d));
        }
        // pairs alternate column name and value, and every value is stored as a string; an odd
        // count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], "" + pairs[i + 1]);
        }
        db.insertMap(map, table);
    }

    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Navigates through the title's picker dialog rather than by stepping, so any month of an
     * earlier year is one dialog away.
     */
    private void showMonth(int y, int m) {
        click(main.findViewById(R.id.calendar_picker_today));
        Dialog picker = dialog();
        // Taps the previous-year button once per year back, so the current year minus two takes
        // two taps. For y after the current year nothing is tapped and the month is chosen in the
        // current year.
        for (int i = year; i > y; i--) {
            click(picker.findViewById(R.id.dialogDatePreTextView));
        }
        click(picker.findViewById(MONTHS[m]));
        year = y;
        month = m;
    }

    private void step(int id, int months) {
        click(main.findViewById(id));
        Calendar shown = Calendar.getInstance();
        shown.clear();
        // Calendar is lenient here, so month 11 plus 1 becomes month 0 of the next year, and month
        // 0 minus 1 becomes month 11 of the year before.
        shown.set(year, month + months, 1);
        year = shown.get(Calendar.YEAR);
        month = shown.get(Calendar.MONTH);
    }

    private ViewGroup cell(int day) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        // DAY_OF_WEEK is 1 for Sunday, so the grid's first column is Sunday. For a month whose
        // first day has DAY_OF_WEEK 4, day 1 gets index 3 (row 0, column 3), and day 20 gets index
        // 22 (ROWS[3], column 1).
        int index = first.get(Calendar.DAY_OF_WEEK) - 2 + day;
        // Cells sit at even child positions of a row, so column c is child 2c.
        return (ViewGroup) ((ViewGroup) main.findViewById(ROWS[index / 7])).getChildAt(index % 7 * 2);
    }

    private String label(int day) {
        return ((TextView) cell(day).findViewById(R.id.calItemSengriTextView)).getText().toString();
    }

    private boolean shown(int day, int id) {
        return cell(day).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean sticker(int day) {
        Drawable image = ((ImageView) cell(day).findViewById(R.id.calItemImageView)).getDrawable();
        // An image counts as a sticker only if a drawable is set and it is not a BitmapDrawable
        // without a bitmap.
        return image != null && !(image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() == null);
    }

    private void menu(int day, int id) {
        click(cell(day));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Asserting that the item is visible first makes a hidden menu entry fail here instead of
        // being clicked regardless.
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(id).getVisibility());
        click(popup.getContentView().findViewById(id));
    }

    /**
     * Taps id the given number of times and then confirms; with zero taps id is never looked up,
     * so count(0, 0) just confirms the dialog's starting value.
     */
    private void count(int taps, int id) {
        Dialog counter = dialog();
        for (int i = 0; i < taps; i++) {
            click(counter.findViewById(id));
        }
        click(counter.findViewById(R.id.dialogCountYesTextView));
    }

    private ArrayList<PeriodAmount> starts(int day) {
        return new CalendarDao(db).getPeriodDatesOn(year, month, day);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.calendar_picker_today)).getText().toString();
    }

    @Test
    public void monthShowsHolidaysIconsFlowAndStickersAndMovesBetweenMonths() {
        // Rows in month 4, which the title shows as 05; each kind of row should switch on its own
        // marker on its own day.
        insert("MEMO", 2023, 4, 10, "memo", "note");
        insert("SEX_DATE", 2023, 4, 11, "type", 0);
        insert("YAC", 2023, 4, 12, "name", "pill", "hour", 9, "minute", 0);
        insert("PERIOD_AMOUNT", 2023, 4, 13, "count", 2);
        insert("STICKER", 2023, 4, 14, "sticker", 7);
        open();
        showMonth(2023, 4);
        assertEquals("2023. 05", title());
        assertEquals("어린이날", ((TextView) cell(5).findViewById(R.id.calItemHolidayTextView)).getText().toString());
        assertTrue(shown(10, R.id.calItemMemoImageView));
        assertTrue(shown(11, R.id.calItemSexImageView));
        assertTrue(shown(12, R.id.calItemYacImageView));
        // A flow row with count 2 shows none of the other markers and fills the amount views up to
        // the second but not the third.
        assertTrue(!shown(13, R.id.calItemSexImageView) && !shown(13, R.id.calItemMemoImageView));
        assertTrue(shown(13, R.id.calItemAmountTextView2) && !shown(13, R.id.calItemAmountTextView3));
        // Stickers are drawn only after switching to the second calendar mode.
        click(main.findViewById(R.id.calendarModeRadioView2));
        assertTrue(sticker(14) && !sticker(15));

        step(R.id.calendar_picker_next, 1);
        assertEquals("2023. 06", title());
        step(R.id.calendar_picker_pre, -1);
        assertEquals("2023. 05", title());
        // A drag on a cell from x 400 to x 100 moves forward one month, as the title then shows;
        // step is not used, so year and month are left unchanged here.
        long now = SystemClock.uptimeMillis();
        View swiped = cell(20);
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 40, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 250, 40, 0));
        swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 40, 0));
        idle();
        assertEquals("2023. 06", title());
        click(main.findViewById(R.id.calendarTodayTextView));
        Calendar today = Calendar.getInstance();
        assertEquals(UiHelper.formatDotPair(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1), title());
    }

    @Test
    public void aSecondSwipeWaitsForTheMonthStillLoadingAndTapsStayBlocked() {
        open();
        ArrayList<Runnable> loads = new ArrayList<>();
        // From here loads are queued instead of run, so the second swipe lands while the first
        // month is still loading.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        for (int swipe = 0; swipe < 2; swipe++) {
            long now = SystemClock.uptimeMillis();
            View swiped = cell(20);
            swiped.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 40, 0));
            swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 250, 40, 0));
            swiped.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 40, 0));
        }
        // Running only the first queued load already shows two months ahead of today, which proves
        // the second swipe was counted while the first load was pending.
        loads.remove(0).run();
        idle();
        Calendar shown = Calendar.getInstance();
        shown.add(Calendar.MONTH, 2);
        year = shown.get(Calendar.YEAR);
        month = shown.get(Calendar.MONTH);
        assertEquals(UiHelper.formatDotPair(year, month + 1), title());
        click(cell(10));
        // While a load is still queued, tapping a day opens no popup.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        loads.remove(0).run();
        idle();
        // Finishing the second load queues no further load.
        assertTrue(loads.isEmpty());
        click(cell(10));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void recordedAndPredictedPeriodsFertileWindowsAndOvulationAreMarked() {
        // Two recorded starts with term 5, at month 3 day 14 and month 4 day 12 (months
        // zero-based), which are 28 days apart.
        insert("PERIOD_DATE", 2023, 3, 14, "term", 5);
        insert("PERIOD_DATE", 2023, 4, 12, "term", 5);
        prefs.setMainDDayFlag(1);
        prefs.setMainRDayFlag(1);
        open();
        showMonth(2023, 3);
        // 30 − 20 = 10 days are left in month 3, plus 12 days to the next recorded start, gives
        // D-22.
        assertEquals("D-22", label(20));
        assertEquals(prefs.getSengriText(1), label(14));
        // Term 5 from day 14 marks days 14 to 18.
        assertTrue(shown(18, R.id.calItemBgTextiew1) && !shown(19, R.id.calItemBgTextiew1));
        assertEquals(prefs.getGaimText(1), label(25));
        assertTrue(shown(30, R.id.calItemBgTextiew2) && !shown(24, R.id.calItemBgTextiew2));
        // Day 28 is 14 days before the next start (28 + 14 − 30 = 12). The getGaimText(1) label
        // falls three days earlier, on day 25, where the second background begins and runs at
        // least to day 30.
        assertEquals(prefs.getBeranText(1), label(28));

        step(R.id.calendar_picker_next, 1);
        assertEquals(prefs.getSengriText(1), label(12));
        // +9 counts the start day as the first: 20 − 12 + 1 = 9.
        assertEquals("+9", label(20));
        assertEquals(prefs.getGaimText(2), label(23));
        assertEquals(prefs.getBeranText(2), label(26));
        assertTrue(shown(28, R.id.calItemBgTextiew2) && !shown(29, R.id.calItemBgTextiew2));

        step(R.id.calendar_picker_next, 1);
        // With no later record, the next start is predicted 28 days on (12 + 28 − 31 = 9 in month
        // 5), and it is again marked for five days.
        assertEquals(prefs.getSengriText(2), label(9));
        assertTrue(shown(13, R.id.calItemBgTextiew1) && !shown(14, R.id.calItemBgTextiew1));
    }

    @Test
    public void pregnancyWeeksAreLabelledAndPredictionRestartsAtItsEnd() {
        // A pregnancy from month 2 day 1 to day 20 takes the place of the prediction from the
        // record in month 0.
        insert("PERIOD_DATE", 2023, 0, 5, "term", 5);
        TestRecords.pregnancy(db, TestRecords.day(2023, 2, 1), TestRecords.day(2023, 2, 20));
        open();
        showMonth(2023, 2);
        assertEquals("임신일", label(1));
        // Day 15 is 14 days after day 1 and gets the two-week label; day 17 is two days further.
        assertEquals("2주", label(15));
        assertEquals("2-2", label(17));
        assertEquals("출산일", label(20));
        step(R.id.calendar_picker_next, 1);
        // Prediction restarts from the pregnancy's last day: 20 + 28 − 31 = 17 in month 3.
        assertEquals(prefs.getSengriText(2), label(17));
    }

    @Test
    public void dayPopupStartsEndsResizesMovesAndDeletesAPeriodAndKeepsTheFlow() {
        open();
        menu(10, R.id.popupStartView);
        assertEquals(5, starts(10).get(0).getTerm());
        assertEquals(prefs.getSengriText(1), label(10));
        menu(10, R.id.popupTermView);
        // One plus tap in the term dialog turns 5 into 6, which marks days 10 to 15.
        count(1, R.id.dialogCountPlusTextView);
        assertEquals(6, starts(10).get(0).getTerm());
        assertTrue(shown(15, R.id.calItemBgTextiew1));
        // Ending on day 12 shortens the term to 3, counting days 10, 11 and 12.
        menu(12, R.id.popupEndView);
        assertEquals(3, starts(10).get(0).getTerm());
        assertTrue(!shown(13, R.id.calItemBgTextiew1));
        // A new start four days later moves the existing period instead of adding one: day 10
        // loses it and day 14 gets it with the same term 3.
        menu(14, R.id.popupStartView);
        assertEquals(0, starts(10).size());
        assertEquals(3, starts(14).get(0).getTerm());
        assertEquals(prefs.getSengriText(1), label(14));
        menu(14, R.id.popupDeleteView);
        // Delete asks first, and only the dialog's yes removes the row.
        click(dialog().findViewById(R.id.dialogYesTextView));
        assertEquals(0, starts(14).size());
        assertTrue(!shown(14, R.id.calItemBgTextiew1));

        menu(14, R.id.popupAmountView);
        // Confirming without taps stores the starting amount, which fills the amount views up to
        // the third. One plus tap then makes 4, and four minus taps bring it to 0, which removes
        // the row.
        count(0, 0);
        assertTrue(shown(14, R.id.calItemAmountTextView3) && !shown(14, R.id.calItemAmountTextView4));
        menu(14, R.id.popupAmountView);
        count(1, R.id.dialogCountPlusTextView);
        ArrayList<PeriodDate> flow = new CalendarDao(db).getPeriodAmountsInMonth(year, month, 0);
        assertEquals(1, flow.size());
        assertEquals(4, flow.get(0).getCount());
        menu(14, R.id.popupAmountView);
        count(4, R.id.dialogCountMinusTextView);
        assertEquals(0, new CalendarDao(db).getPeriodAmountsInMonth(year, month, 0).size());
        assertTrue(!shown(14, R.id.calItemAmountTextView1));
    }

    @Test
    public void startFarFromAnotherOrWithMoveOffAddsAPeriod() {
        open();
        // Starts eight days apart are kept as two periods.
        menu(1, R.id.popupStartView);
        menu(9, R.id.popupStartView);
        assertEquals(1, starts(1).size());
        assertEquals(1, starts(9).size());
        // With the move flag off, even starts two days apart are kept separately, unlike the
        // four-day move in the previous test.
        prefs.setMoveFlag(false);
        menu(22, R.id.popupStartView);
        menu(24, R.id.popupStartView);
        assertEquals(1, starts(22).size());
        assertEquals(1, starts(24).size());
    }

    @Test
    public void countDialogKeepsPeriodAndCycleLengthsInBounds() {
        // Both values start at their limits: setSengriDate's 20 cannot go up and setSengriTerm's
        // 10 cannot go down, while going down from 20 still works.
        prefs.setSengriDate(20);
        prefs.setSengriTerm(10);
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        click(first.findViewById(R.id.sengriDateView));
        count(1, R.id.dialogCountPlusTextView);
        click(first.findViewById(R.id.sengriTermView));
        count(1, R.id.dialogCountMinusTextView);
        assertEquals(20, prefs.getSengriDate());
        assertEquals(10, prefs.getSengriTerm());
        click(first.findViewById(R.id.sengriDateView));
        count(2, R.id.dialogCountMinusTextView);
        assertEquals(18, prefs.getSengriDate());
    }

    @Test
    public void intimacyTogglesAndAStickerIsSetAndRemoved() {
        open();
        // The first tap asks in a dialog before marking the day; the second tap removes the mark
        // without a dialog.
        menu(8, R.id.popupSexDayView);
        click(dialog().findViewById(R.id.dialogSexYesView));
        assertTrue(shown(8, R.id.calItemSexImageView));
        menu(8, R.id.popupSexDayView);
        assertTrue(!shown(8, R.id.calItemSexImageView));
        assertEquals(0, new CalendarDao(db).countSexDatesOn(year, month, 8));

        click(main.findViewById(R.id.calendarModeRadioView2));
        // The sticker entry is opened in the second mode; tapping grid position 5 stores sticker 5
        // for the day.
        menu(8, R.id.popupStickerView);
        GridView grid = dialog().findViewById(R.id.dialogStickerGridView);
        idle();
        grid.performItemClick(null, 5, 5);
        idle();
        assertEquals(5, new CalendarDao(db).getStickersOn(year, month, 8).get(0).getSticker());
        assertTrue(sticker(8));
        menu(8, R.id.popupStickerView);
        click(dialog().findViewById(R.id.dialogStickerDeleteTextView));
        assertEquals(0, new CalendarDao(db).getStickersOn(year, month, 8).size());
        assertTrue(!sticker(8));

        // Without a listener, delete only closes the dialog.
        StickerDialog bare = new StickerDialog(main);
        bare.show();
        click(bare.findViewById(R.id.dialogStickerDeleteTextView));
        assertTrue(!bare.isShowing());
    }

    @Test
    public void bottomBarOpensEachScreenAndTheirResultsRefreshTheCalendar() {
        // Update code 1 makes MainActivity show the update dialog on open, and its button raises
        // the code to 3.
        prefs.setUpdateCode(1);
        open();
        click(dialog().findViewById(R.id.dialogUpdateTextView));
        assertEquals(3, prefs.getUpdateCode());
        ShadowActivity shadow = shadowOf(main);
        // Each row holds the bar button, the activity it must start for a result and the request
        // code it must use.
        Object[][] bar = {{R.id.mainMemoView, MemoListActivity.class, 0}, {R.id.mainInfoView, InfoTabActivity.class, 0},
                {R.id.mainSettingView, SettingActivity.class, 1}, {R.id.mainYearView, YearActivity.class, 2},
                {R.id.mainYacView, YacActivity.class, 0}};
        ArrayList<Intent> opened = new ArrayList<>();
        for (Object[] button : bar) {
            click(main.findViewById((Integer) button[0]));
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(((Class<?>) button[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals(button[2], started.requestCode);
            opened.add(started.intent);
        }
        // The started intents carry the shown year or zero-based month in their extras.
        assertEquals(3, opened.get(0).getIntExtra("MEMO_LIST_FLAG", 0));
        assertEquals(month, opened.get(0).getIntExtra("MEMO_MONTH", -1));
        assertEquals(year, opened.get(1).getIntExtra("INFO_YEAR", 0));
        assertEquals(year, opened.get(3).getIntExtra("YEAR", 0));
        assertEquals(month, opened.get(4).getIntExtra("YAC_MONTH", -1));
        click(main.findViewById(R.id.mainAlarmView));
        assertEquals(ScheduleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A row added after the memo screen opened appears only once that screen's result makes
        // the calendar reload.
        insert("MEMO", year, month, 3, "memo", "later");
        shadow.receiveResult(opened.get(0), Activity.RESULT_OK, null);
        idle();
        assertTrue(shown(3, R.id.calItemMemoImageView));
        // The year screen's result moves the calendar to its YEAR and zero-based MONTH extras.
        shadow.receiveResult(opened.get(3), Activity.RESULT_OK, new Intent().putExtra("YEAR", 2023).putExtra("MONTH", 4));
        idle();
        assertEquals("2023. 05", title());
        // A settings result with RESET 1 starts FirstActivity.
        shadow.receiveResult(opened.get(2), Activity.RESULT_OK, new Intent().putExtra("RESET", 1));
        assertEquals(FirstActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExitsThenTheRatingPromptShowsOnce() {
        open();
        // The first back only shows the toast; the second finishes the activity and counts once in
        // getStarFiveCount.
        main.onBackPressed();
        assertEquals("뒤로 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(1, prefs.getStarFiveCount());
        open();
        // With the count at 1, a single back opens the prompt instead, and its no button finishes
        // the activity and raises the count to 2.
        main.onBackPressed();
        click(dialog().findViewById(R.id.dialogNoTextView));
        assertEquals(2, prefs.getStarFiveCount());
        assertTrue(main.isFinishing());
    }
}
