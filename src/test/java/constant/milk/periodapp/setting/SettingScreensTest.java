/*
 * Walks the settings hub and each settings screen under Robolectric: it opens a screen, clicks
 * rows and works the dialogs they show (colour grid, list, text entry, date picker, counter,
 * confirm). It then checks PreferenceStore, the tables read through DatabaseManager, the intents
 * started, and what the month calendar, the widget or a newly started screen draws. setUp resets
 * storage, makes AsyncTask work run inline and switches the default zone to UTC; tearDown restores
 * the zone and resets again, so each test begins from defaults. Every helper idles the main looper
 * after acting, because dialogs and view updates are posted and would otherwise be missing when
 * read.
 */
package constant.milk.periodapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.FirstActivity;
import constant.milk.periodapp.MainActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.widget.PeriodWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private Context context;
    /**
     * Built on the application context, so it reads the same stored preferences the screens write
     * and the assertions see their changes.
     */
    private PreferenceStore prefs;
    /**
     * Holds the zone that was in force before setUp forced UTC, so that tearDown can put it back.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(context);
        // Runs AsyncTask work on the calling thread, so loads a screen starts in the background
        // have finished before anything is asserted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screens count days in milliseconds; a zone without summer time keeps them whole.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        DbReset.reset();
    }

    /**
     * Starts the activity with an explicit intent, takes it through to resumed, then idles so that
     * posted start-up work has run.
     */
    private <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(context, type)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Idles before reading so that the dialog opened by the last click is the latest one returned.
     */
    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Passes a real row view built by the adapter instead of null, so a listener that reads the
     * clicked view gets one.
     */
    private static void pickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Returns the colour string at the same position in a fresh ColorPalette, so stored and drawn
     * values can be compared without knowing the palette; this only holds while the grid lists
     * colours in palette order.
     */
    private static String pickColor(int position) {
        pickItem((AdapterView<?>) dialog().findViewById(R.id.dialogColorGridView), position);
        return new ColorPalette().getColors().get(position);
    }

    /**
     * The cast only works while the view's background is a plain colour drawable; any other
     * drawable throws ClassCastException.
     */
    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int parse(String color) {
        return android.graphics.Color.parseColor(color);
    }

    /**
     * Reads every row of the table through a cursor and closes it, so repeated counts leave no
     * cursor open.
     */
    private static int count(DatabaseManager db, String table) {
        android.database.Cursor cursor = db.rawQuery("SELECT * FROM " + table);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private void insertPeriod(DatabaseManager db, Calendar day) {
        TestRecords.period(db, day, 5);
    }

    private static String dayLabel(MainActivity main, int day) {
        // dayCells is private in MainActivity and is read by reflection; it holds one cell for
        // each slot of the month grid.
        ArrayList<?> cells = ReflectionHelpers.getField(main, "dayCells");
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday, and DAY_OF_WEEK is 1 for Sunday, so day d of this month is at
        // DAY_OF_WEEK of the 1st, minus 2, plus d. For example, if the 1st is a Wednesday (4), day
        // 3 sits at index 4 − 2 + 3 = 5.
        int index = first.get(Calendar.DAY_OF_WEEK) - 2 + day;
        return ((MainActivity.CalendarDayView) cells.get(index)).getSengriTv().getText().toString();
    }

    /**
     * Fills the text-entry dialog and confirms it with its yes row.
     */
    private static void typeAndSave(String value) {
        Dialog search = dialog();
        ((EditText) search.findViewById(R.id.dialogSearchEditText)).setText(value);
        clickIn(search, R.id.dialogSearchYesTextView);
    }

    /**
     * month0 is zero-based as in DatePicker and Calendar, so 2 means March.
     */
    private static void pickDate(int year, int month0, int day) {
        Dialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.dialogDatePicker)).updateDate(year, month0, day);
        clickIn(picker, R.id.dialogDatePickerYesTextView);
    }

    /**
     * A positive count presses plus that many times, a negative count presses minus, and zero only
     * confirms.
     */
    private static void count(int steps) {
        Dialog counter = dialog();
        for (int i = 0; i < Math.abs(steps); i++) {
            clickIn(counter, steps > 0 ? R.id.dialogCountPlusTextView : R.id.dialogCountMinusTextView);
        }
        clickIn(counter, R.id.dialogCountYesTextView);
    }

    /**
     * Turns a Calendar into the integer date code that BabyDate rows hold, using the app's own
     * compact formatting, so stored fields compare directly.
     */
    private static int code(Calendar day) {
        return Integer.parseInt(UiHelper.formatCompactDateParts(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Clicking a row opens the PopupWindow kept in BabyActivity's private popupWindow field, and
     * the action is clicked inside that popup's content view.
     */
    private static void popup(BabyActivity baby, int row, int action) {
        ListView list = baby.findViewById(R.id.babyListView);
        pickItem(list, row);
        android.widget.PopupWindow window = ReflectionHelpers.getField(baby, "popupWindow");
        window.getContentView().findViewById(action).performClick();
        idle();
    }

    /**
     * Builds the row view afresh from the adapter, so it reflects the current data even when the
     * ListView has not laid out.
     */
    private static String rowText(BabyActivity baby, int row, int id) {
        ListView list = baby.findViewById(R.id.babyListView);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Text of the message dialog that was just shown; the caller still has to dismiss it.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(R.id.dialogCheckMessageTextView)).getText().toString();
    }

    // J19: password on (through the password screen) and off, sub-screens report RESET 0,
    // contact mail and rating intents.
    @Test
    public void settingsHubPasswordScreensMailAndRating() {
        SettingActivity hub = start(SettingActivity.class);
        assertEquals("OFF", text(hub, R.id.settingPasswordOnOffTextView));

        // With no password stored, this row opens the password screen instead of changing anything
        // itself.
        click(hub, R.id.settingPasswordView);
        Intent password = shadowOf(hub).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), password.getComponent().getClassName());
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, password).setup().get();
        // Eight presses of one digit end with a confirmation dialog and a stored password of 7777.
        for (int i = 0; i < 8; i++) {
            click(lock, R.id.password7TextView);
        }
        clickIn(dialog(), R.id.dialogCheckTextView);
        assertEquals("7777", prefs.getPassword());
        // Robolectric does not pass results between activities built separately, so the lock
        // screen's result code is handed to the hub by hand; the hub then shows ON.
        shadowOf(hub).receiveResult(password, shadowOf(lock).getResultCode(), null);
        assertEquals("ON", text(hub, R.id.settingPasswordOnOffTextView));
        // With a password set, the same row clears it; the stored value becomes empty and the
        // label goes back to OFF.
        click(hub, R.id.settingPasswordView);
        assertEquals("", prefs.getPassword());
        assertEquals("OFF", text(hub, R.id.settingPasswordOnOffTextView));

        int[] rows = {R.id.settingSengriView, R.id.settingColorView, R.id.settingBabyView, R.id.settingCalendarView};
        Class<?>[] screens = {SengriActivity.class, ColorActivity.class, BabyActivity.class, CalSettingActivity.class};
        // Each of these four sub-screens answers RESULT_OK, and the hub passes RESET 0 up with
        // RESULT_OK while staying open.
        for (int i = 0; i < rows.length; i++) {
            click(hub, rows[i]);
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            shadowOf(hub).receiveResult(opened, Activity.RESULT_OK, null);
            assertEquals(0, shadowOf(hub).getResultIntent().getIntExtra("RESET", -1));
            assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        }
        assertFalse(hub.isFinishing());
        click(hub, R.id.settingAlarmView);
        assertEquals(SengriAlarmActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        click(hub, R.id.settingYackindView);
        assertEquals(constant.milk.periodapp.yac.YacKindActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        click(hub, R.id.settingMemoExcelView);
        assertEquals(MemoExcelActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // The data screen is the exception: its result makes the hub report RESET 2 and finish.
        click(hub, R.id.settingDataView);
        Intent data = shadowOf(hub).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), data.getComponent().getClassName());
        shadowOf(hub).receiveResult(data, Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(hub).getResultIntent().getIntExtra("RESET", -1));
        assertTrue(hub.isFinishing());

        click(hub, R.id.settingEmailView);
        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(hub.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(hub, R.id.settingStarView);
        Intent rating = shadowOf(hub).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), rating.getDataString());
        // The rating click also updates the stored star count, which is expected to read 2
        // afterwards.
        assertEquals(2, prefs.getStarFiveCount());

        // With no store app the rating row does nothing instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(hub, R.id.settingStarView);
        // No intent is recorded, and the click returned without throwing.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    // J19: the full reset empties every table (schema and default pill kinds come back), the
    // preferences and the photos, cancels the alarms and sends the calendar back to first setup.
    @Test
    public void fullResetReturnsToFirstSetup() throws Exception {
        DatabaseManager db = new DatabaseManager(context);
        // The alarm row below is set three days ahead at 9:00, then read back as a Yac and
        // scheduled, so the reset has both a row and an alarm to clear.
        insertPeriod(db, Calendar.getInstance());
        HashMap<String, String> alarm = new HashMap<>();
        alarm.put("name", "x");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 3);
        alarm.put("year", "" + later.get(Calendar.YEAR));
        alarm.put("month", "" + later.get(Calendar.MONTH));
        alarm.put("day", "" + later.get(Calendar.DAY_OF_MONTH));
        alarm.put("hour", "9");
        alarm.put("minute", "0");
        alarm.put("repeat", "0");
        new RecordInserter(db).insertAlarm(alarm);
        Yac saved = new CalendarDao(db).getAlarms().get(0);
        new constant.milk.periodapp.schedule.AlarmScheduler().scheduleAlarm(context, saved);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // A private file written here must be gone after the reset, which empties the app's file
        // list.
        try (FileOutputStream out = context.openFileOutput("photo1.jpg", Context.MODE_PRIVATE)) {
            out.write(1);
        }
        // Values away from their defaults, which the reset has to bring back.
        prefs.setFirstFlag(1);
        prefs.setPassword("1234");
        prefs.setColorTop("#ff000000");

        SettingActivity hub = start(SettingActivity.class);
        click(hub, R.id.settingResetView);
        clickIn(dialog(), R.id.dialogYesTextView);

        assertTrue(hub.isFinishing());
        // RESET 1 marks a full reset, unlike 0 from the sub-screens and 2 from the data screen.
        assertEquals(1, shadowOf(hub).getResultIntent().getIntExtra("RESET", -1));
        for (String table : new String[]{"PERIOD_DATE", "ALARM", "MEMO", "BABY_DATE", "STICKER", "PERIOD_AMOUNT"}) {
            assertEquals(table, 0, count(db, table));
        }
        // YAC_KIND is not left empty but refilled with 12 default rows.
        assertEquals(12, count(db, "YAC_KIND"));
        assertEquals(0, context.fileList().length);
        assertEquals(0, prefs.getFirstFlag());
        assertEquals("", prefs.getPassword());
        assertEquals("#fff4a9aa", prefs.getColorTop());
        // Other alarms may remain scheduled; the only rule is that none of them still targets a
        // component whose name ends in ScheduleReceiver.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm left : shadowOf(alarms).getScheduledAlarms()) {
            assertFalse(shadowOf(left.operation).getSavedIntent().getComponent().getClassName().endsWith("ScheduleReceiver"));
        }

        MainActivity main = start(MainActivity.class);
        Intent data = new Intent().putExtra("RESET", 1);
        // onActivityResult is protected, so it is called by reflection with request code 1 and
        // RESET 1; MainActivity must then open FirstActivity.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, data));
        assertEquals(FirstActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // J20: a colour, a show / hide switch and a mark text are stored, shown here and used by the
    // month calendar; reset restores the defaults.
    @Test
    public void calendarSettingsReachTheMonthCalendar() {
        DatabaseManager db = new DatabaseManager(context);
        Calendar first = Calendar.getInstance();
        // The period starts on the 3rd of this month, so dayLabel(…, 3) reads the mark on its
        // first day.
        first.set(Calendar.DAY_OF_MONTH, 3);
        insertPeriod(db, first);
        CalSettingActivity screen = start(CalSettingActivity.class);

        click(screen, R.id.calSettingSengriView);
        // Palette position 7; both the stored string and the row's background must match it.
        String color = pickColor(7);
        assertEquals(color, prefs.getColorSengri());
        assertEquals(parse(color), background(screen, R.id.calSettingSengriTextView));
        click(screen, R.id.calSettingSengriMessageTextView1);
        typeAndSave("시작");
        assertEquals("시작", prefs.getSengriText(1));
        assertEquals("시작", text(screen, R.id.calSettingSengriMessageTextView1));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A new MainActivity has to show the stored mark text on the period's first day.
        assertEquals("시작", dayLabel(start(MainActivity.class), 3));

        // The switch stores 1 to hide the mark, and the calendar then draws an empty label on that
        // day.
        click(screen, R.id.calSettingSengriOnOffView);
        assertEquals(1, prefs.getOnOffSengri());
        assertEquals(screen.getString(R.string.seeOff), text(screen, R.id.calSettingSengriOnOffTextView));
        assertEquals("", dayLabel(start(MainActivity.class), 3));

        // The calendar reset sets the switch back to 0, the colour to its default and the mark
        // text back to the sengriDay string.
        click(screen, R.id.calSettingResetTextView);
        clickIn(dialog(), R.id.dialogYesTextView);
        assertEquals(0, prefs.getOnOffSengri());
        assertEquals("#fff3a9aa", prefs.getColorSengri());
        assertEquals(screen.getString(R.string.sengriDay), text(screen, R.id.calSettingSengriMessageTextView1));
    }

    // J21: top and app colours repaint the screen; widget colour, transparency and text colour are
    // stored and drawn by the widget; the widget page's reset.
    @Test
    public void colourScreenRepaintsAndFeedsTheWidget() {
        ColorActivity screen = start(ColorActivity.class);
        click(screen, R.id.colorTopView);
        String top = pickColor(2);
        assertEquals(top, prefs.getColorTop());
        assertEquals(parse(top), background(screen, R.id.colorTitleView));
        click(screen, R.id.colorAppView);
        String app = pickColor(3);
        assertEquals(app, prefs.getColorApp());
        assertEquals(parse(app), background(screen, R.id.colorAppTextView));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Radio 2 shows the widget rows; row 2 of the tumung list is the choice labelled 투명(40%).
        click(screen, R.id.colorRadioView2);
        click(screen, R.id.widgetColor2View);
        String widget = pickColor(4);
        click(screen, R.id.widgetTumung2View);
        pickItem((AdapterView<?>) dialog().findViewById(R.id.dialogListView), 2);
        click(screen, R.id.widgetTextColor2View);
        String textColor = pickColor(5);
        assertEquals(widget, prefs.getWidgetColor());
        assertEquals(2, prefs.getWidgetTumung());
        assertEquals("투명(40%)", text(screen, R.id.widgetTumung2TextView));
        // The transparency replaces the colour's ff alpha with 99, which is 153 of 255, about 60%
        // opaque, so 40% see-through.
        assertEquals(parse(widget.replace("#ff", "#99")), background(screen, R.id.widgetTumung2TextView));

        org.robolectric.shadows.ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Creating a widget instance makes PeriodWidget draw, and its title text must use the
        // stored text colour.
        View drawn = widgets.getViewFor(widgets.createWidget(PeriodWidget.class, R.layout.widget_2x1));
        assertEquals(parse(textColor), ((TextView) drawn.findViewById(R.id.widgetSengriTitle1TextView)).getCurrentTextColor());

        // With the widget page shown, the reset restores only the widget values, and the top
        // colour stays as picked.
        click(screen, R.id.colorResetTextView);
        clickIn(dialog(), R.id.dialogYesTextView);
        assertEquals("#ff74c9d2", prefs.getWidgetColor());
        assertEquals(0, prefs.getWidgetTumung());
        assertEquals(top, prefs.getColorTop());
        // Back on page 1, the reset restores the top colour, and the title repaints with its
        // default.
        click(screen, R.id.colorRadioView1);
        click(screen, R.id.colorResetTextView);
        clickIn(dialog(), R.id.dialogYesTextView);
        assertEquals(parse("#fff4a9aa"), background(screen, R.id.colorTitleView));
    }

    // J20, J21: a six-digit colour whose red part is ff keeps it, and the transparency or the
    // fade goes in front of it.
    @Test
    public void sixDigitColoursWithFullRedTakeTheAlpha() {
        // The asserts below expect a six-digit colour beginning with ff to keep that ff as its red
        // part and to have the alpha put in front: 99 for level 2 here, cc for the small widget at
        // level 1, and 88 for the calendar's second colour.
        prefs.setWidgetColor("#ff9800");
        prefs.setWidgetTumung(2);
        prefs.setWidgetSmallColor("#ff9800");
        prefs.setWidgetSmallTumung(1);
        prefs.setColorSengri2("#ff9800");
        ColorActivity colours = start(ColorActivity.class);
        click(colours, R.id.colorRadioView2);
        assertEquals(parse("#99ff9800"), background(colours, R.id.widgetTumung2TextView));
        assertEquals(parse("#ccff9800"), background(start(WidgetSettingActivity.class), R.id.widgetTumung1TextView));
        assertEquals(parse("#88ff9800"), background(start(CalSettingActivity.class), R.id.calSettingSengri2TextView));
    }

    // J21: WidgetSettingActivity stores the small widget's colour (ColorDialog), transparency and
    // text colour (ColorTextDialog), and its reset brings the defaults back.
    @Test
    public void widgetSettingScreenStoresAndResets() {
        WidgetSettingActivity screen = start(WidgetSettingActivity.class);
        click(screen, R.id.widgetColor1View);
        String color = pickColor(9);
        click(screen, R.id.widgetTumung1View);
        pickItem((AdapterView<?>) dialog().findViewById(R.id.dialogListView), 1);
        click(screen, R.id.widgetTextColor1View);
        Dialog texts = dialog();
        // The text-colour dialog keeps each option's colour string in its view tag, so the tag is
        // read before clicking to learn the expected value.
        String tag = (String) texts.findViewById(R.id.dialogColorText3TextView).getTag();
        clickIn(texts, R.id.dialogColorText3TextView);

        assertEquals(color, prefs.getWidgetSmallColor());
        assertEquals(1, prefs.getWidgetSmallTumung());
        assertEquals(tag, prefs.getWidgetSmallTextColor());
        assertEquals(parse(tag), ((TextView) screen.findViewById(R.id.widgetTextColor1TextView)).getCurrentTextColor());
        // At transparency level 1 the alpha ff is replaced by cc, about 80% opaque.
        assertEquals(parse(color.replace("#ff", "#cc")), background(screen, R.id.widgetTumung1TextView));

        click(screen, R.id.widgetResetTextView);
        clickIn(dialog(), R.id.dialogYesTextView);
        assertEquals("#ff74c9d2", prefs.getWidgetSmallColor());
        // After the reset the transparency label reads 불투명, the level-0 text.
        assertEquals("불투명", text(screen, R.id.widgetTumung1TextView));
    }

    // J22: fixed mode with period and cycle length from CountDialog, move and averaging switches;
    // the calendar predicts the next period from the new cycle.
    @Test
    public void periodSettingsChangeThePrediction() {
        DatabaseManager db = new DatabaseManager(context);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The period begins on the 1st, so with a 20-day cycle the next predicted start is the
        // 21st.
        insertPeriod(db, first);
        SengriActivity screen = start(SengriActivity.class);

        // From the default this click stores type 0 and makes the cycle-length row visible.
        click(screen, R.id.sengriAverageView);
        assertEquals(0, prefs.getSengriType());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sengriTermView).getVisibility());
        click(screen, R.id.sengriDateView);
        // Two presses up set the period length and eight presses down set the cycle; the stored
        // results are 7 and 20.
        count(2);
        click(screen, R.id.sengriTermView);
        count(-8);
        assertEquals(7, prefs.getSengriDate());
        assertEquals(20, prefs.getSengriTerm());
        assertEquals("20" + screen.getString(R.string.day), text(screen, R.id.sengriTermTextView));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The predicted start on the 21st carries the second mark text from preferences.
        assertEquals(prefs.getSengriText(2), dayLabel(start(MainActivity.class), 21));

        click(screen, R.id.sengriMoveView);
        assertFalse(prefs.isMoveFlag());
        // A second click returns to type 1; the averaging switch then stores 1, which is shown as
        // OFF.
        click(screen, R.id.sengriAverageView);
        click(screen, R.id.sengriAvgOnOffView);
        assertEquals(1, prefs.getSengriType());
        assertEquals(1, prefs.getAvgOnOff());
        assertEquals("OFF", text(screen, R.id.sengriAvgOnOffTextView));
    }

    // J23: a due date stores a 280-day pregnancy, listed in weeks; its length and date change and
    // it is deleted.
    @Test
    public void pregnancyIsSavedChangedAndDeleted() {
        BabyActivity baby = start(BabyActivity.class);
        CalendarDao dao = new CalendarDao(new DatabaseManager(context));
        click(baby, R.id.babyDateTextView);
        // 2031, month 2 zero-based, is March 15.
        pickDate(2031, 2, 15);
        click(baby, R.id.babySaveTextView);
        clickIn(dialog(), R.id.dialogCheckTextView);

        Calendar due = Calendar.getInstance();
        due.set(2031, 2, 15);
        Calendar begin = (Calendar) due.clone();
        // The stored start is 280 days before the due date, which the list shows as 40주.
        begin.add(Calendar.DATE, -280);
        BabyDate row = dao.getBabyDates().get(0);
        assertEquals(code(due), row.getEndDate());
        assertEquals(code(begin), row.getStartDate());
        assertEquals("40주", rowText(baby, 0, R.id.listItemBabyDateTextView3));
        assertEquals(Activity.RESULT_OK, shadowOf(baby).getResultCode());

        popup(baby, 0, R.id.popupBabyTermView);
        // Three presses down leave 277 days, shown as 39주 4일 (277 = 39 × 7 + 4); the due date is
        // unchanged, so the start moves.
        count(-3);
        assertEquals("39주 4일", rowText(baby, 0, R.id.listItemBabyDateTextView3));
        assertEquals(code(due), dao.getBabyDates().get(0).getEndDate());

        popup(baby, 0, R.id.popupBabyUpdateView);
        // The due date moves to April 1, and the length of 39주 4일 is kept.
        pickDate(2031, 3, 1);
        due.set(2031, 3, 1);
        assertEquals(code(due), dao.getBabyDates().get(0).getEndDate());
        assertEquals("39주 4일", rowText(baby, 0, R.id.listItemBabyDateTextView3));

        popup(baby, 0, R.id.popupBabyDeleteView);
        clickIn(dialog(), R.id.dialogYesTextView);
        assertEquals(0, dao.getBabyDates().size());
        assertEquals(0, baby.<ListView>findViewById(R.id.babyListView).getAdapter().getCount());
    }

    // A due date whose day or whose 280-day start falls inside a stored pregnancy is refused; one
    // clear of it is kept, and an edit is not measured against its own row. A longer length whose
    // start falls inside another pregnancy is refused too, and the row stays.
    @Test
    public void overlappingPregnancyIsRefused() {
        BabyActivity baby = start(BabyActivity.class);
        CalendarDao dao = new CalendarDao(new DatabaseManager(context));
        String ok = "출산 예정일 저장에 성공하였습니다.";
        // The first entry, 2031-03-15, spans 2030-06-08 to its due date. The second (2031-10-01)
        // starts on 2030-12-25, inside that span, and the third (2030-08-01) has its due date
        // inside it, so both are refused. 2032-01-10 starts on 2031-04-05 and 2030-01-10 ends
        // before 2030-06-08, so both are kept.
        int[][] dates = {{2031, 2, 15}, {2031, 9, 1}, {2030, 7, 1}, {2032, 0, 10}, {2030, 0, 10}};
        String[] answers = {ok, "임신기간이 겹칩니다.", "임신기간이 겹칩니다.", ok, ok};
        for (int i = 0; i < dates.length; i++) {
            click(baby, R.id.babyDateTextView);
            pickDate(dates[i][0], dates[i][1], dates[i][2]);
            click(baby, R.id.babySaveTextView);
            assertEquals(answers[i], message());
            clickIn(dialog(), R.id.dialogCheckTextView);
        }
        // Three pregnancies are stored: the first, fourth and fifth dates.
        assertEquals(3, dao.getBabyDates().size());

        // Row 0 is moved to 2031-03-20, a date inside its own stored span, and it is still
        // accepted because an edit is not checked against itself.
        popup(baby, 0, R.id.popupBabyUpdateView);
        pickDate(2031, 2, 20);
        Calendar moved = Calendar.getInstance();
        moved.set(2031, 2, 20);
        assertEquals(code(moved), dao.getBabyDates().get(0).getEndDate());

        int start = dao.getBabyDates().get(1).getStartDate();
        popup(baby, 1, R.id.popupBabyTermView);
        // Twenty more days move row 1's start 20 days earlier, into another stored pregnancy, so
        // the change is refused and the start stays as it was.
        count(20);
        assertEquals("임신기간이 겹칩니다.", message());
        assertEquals(start, dao.getBabyDates().get(1).getStartDate());
    }

    // A mark text is cut to four characters; cancel keeps the stored one.
    @Test
    public void markTextIsLimitedToFourCharacters() {
        CalSettingActivity screen = start(CalSettingActivity.class);
        click(screen, R.id.calSettingGaimMessageTextView2);
        // Eight characters are typed, and only the first four are stored and shown.
        typeAndSave("가임예정일입니다");
        assertEquals("가임예정", prefs.getGaimText(2));
        click(screen, R.id.calSettingGaimMessageTextView2);
        Dialog search = dialog();
        ((EditText) search.findViewById(R.id.dialogSearchEditText)).setText("abc");
        // The no row cancels, so the typed "abc" is dropped.
        clickIn(search, R.id.dialogSearchNoTextView);
        assertEquals("가임예정", prefs.getGaimText(2));
        assertEquals("가임예정", text(screen, R.id.calSettingGaimMessageTextView2));
    }

    // The full reset keeps what resetAll leaves (database version, move flag, rating count, sound,
    // backup date); the calendar reset keeps the top and widget colours.
    @Test
    public void resetsKeepWhatTheyDoNotOwn() {
        // The first five values are ones neither reset owns; the colours and the main R-day flag
        // are the ones the resets may restore.
        prefs.setDbVer(12);
        prefs.setMoveFlag(false);
        prefs.setStarFiveCount(2);
        prefs.setAlarmSound(1);
        prefs.setAutoBackupDate(0, 2030);
        prefs.setColorTop("#ff000000");
        prefs.setWidgetColor("#ff111111");
        prefs.setColorGaim("#ff222222");
        prefs.setMainRDayFlag(1);

        CalSettingActivity screen = start(CalSettingActivity.class);
        click(screen, R.id.calSettingResetTextView);
        clickIn(dialog(), R.id.dialogYesTextView);
        // The calendar reset restores the gaim colour and clears the main R-day flag, but leaves
        // the top and widget colours alone.
        assertEquals("#ff75c8d3", prefs.getColorGaim());
        assertEquals(0, prefs.getMainRDayFlag());
        assertEquals("#ff000000", prefs.getColorTop());
        assertEquals("#ff111111", prefs.getWidgetColor());

        // The flag is set again so the full reset can be shown to clear it as well.
        prefs.setMainRDayFlag(1);
        SettingActivity hub = start(SettingActivity.class);
        click(hub, R.id.settingResetView);
        clickIn(dialog(), R.id.dialogYesTextView);
        assertEquals("#fff4a9aa", prefs.getColorTop());
        assertEquals(0, prefs.getMainRDayFlag());
        assertEquals("#ff74c9d2", prefs.getWidgetColor());
        // The full reset changes none of these values set at the start.
        assertEquals(12, prefs.getDbVer());
        assertFalse(prefs.isMoveFlag());
        assertEquals(2, prefs.getStarFiveCount());
        assertEquals(1, prefs.getAlarmSound());
        assertEquals(2030, prefs.getAutoBackupDate(0));
    }
}
