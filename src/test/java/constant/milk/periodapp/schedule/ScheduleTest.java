/*
 * Drives the schedule screens, the alarm scheduler and the receivers through Robolectric, and
 * checks the stored rows, the alarms set on the shadow AlarmManager and the notifications posted.
 * The helpers work together in a fixed order. Rows go in through insertSchedule or the form,
 * alarms are set through the UI or AlarmScheduler, then fired or re-armed, and idle() drains the
 * main looper before anything is checked. The list and form activities pass control through the
 * started-for-result intent (openForm) and the result handed back with receiveResult.
 */
package constant.milk.periodapp.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.IntroActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.alarm.AutoReceiver;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.UiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Each test builds its activities, dialogs and database afresh in the Robolectric application, so
 * tests share only what the database reset clears.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The database is reset both before and after each test, so rows from one test never reach
        // the next, even when a test fails midway.
        DbReset.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Keeps only the alarms whose PendingIntent targets the given receiver class, so the daily
     * AutoReceiver check and the ScheduleReceiver alarms can be counted separately.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // The class name is compared, not the Class object, because the saved intent stores
            // its component as a name.
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found.add(a);
            }
        }
        return found;
    }

    /** The schedulers keep the current milliseconds, so moments are compared to the second. */
    private static void assertMoment(Calendar expected, long triggerAt) {
        // Integer division drops the milliseconds from both sides. For example, 1700000000123 and
        // 1700000000999 both become 1700000000.
        assertEquals(expected.getTimeInMillis() / 1000, triggerAt / 1000);
    }

    /**
     * m0 is Calendar's zero-based month, so at(y, 2, 15, 9, 30) means 15 March at 9:30. clear()
     * zeroes the milliseconds, which is why assertMoment needs only second precision on the
     * scheduler side.
     */
    private static Calendar at(int y, int m0, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m0, d, h, min, 0);
        return c;
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Clicks the row at position in the dialog's list. The tests rely on the position matching the
     * value, so position 9 is hour 9 and position 30 is minute 30.
     */
    private static void pick(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.dialogListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void idle() {
        // Runs everything queued on the main looper, so broadcasts and any receiver work posted
        // there finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a schedule row straight to the database, bypassing the form, and sets no alarm. The
     * month is stored zero-based from Calendar.MONTH, and repeat is a day count where 0 means
     * one-time.
     */
    private void insertSchedule(String name, Calendar c, int repeat) {
        DatabaseManager db = new DatabaseManager(app);
        RecordInserter inserter = new RecordInserter(db);
        inserter.beginTransaction();
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("year", "" + c.get(Calendar.YEAR));
        map.put("month", "" + c.get(Calendar.MONTH));
        map.put("day", "" + c.get(Calendar.DAY_OF_MONTH));
        map.put("hour", "" + c.get(Calendar.HOUR_OF_DAY));
        map.put("minute", "" + c.get(Calendar.MINUTE));
        map.put("repeat", "" + repeat);
        map.put("date", UiHelper.formatCompactDateParts(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        inserter.insertAlarm(map);
        // The success mark is set before endTransaction so the insert is kept.
        inserter.setTransactionSuccessful();
        inserter.endTransaction();
    }

    private ScheduleInsertActivity openForm(ScheduleActivity list) {
        // The list starts the form for a result, so the form is built from that exact intent. In
        // edit mode, whatever the list put into the intent reaches the form.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ScheduleInsertActivity.class, intent).setup().get();
    }

    private void clickRowThenPopup(ScheduleActivity list, int popupItem) {
        ListView listView = list.findViewById(R.id.scheduleListView);
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // The row click opens a popup window rather than a dialog, so it is looked up through the
        // application shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(popupItem).performClick();
    }

    @Test
    public void addFireEditAndDeleteASchedule() {
        // Next year's date keeps the chosen moment in the future whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ScheduleActivity list = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        list.findViewById(R.id.scheduleListFab).performClick();
        ScheduleInsertActivity form = openForm(list);

        ((EditText) form.findViewById(R.id.scheduleInsertNameEditText)).setText("병원");
        form.findViewById(R.id.scheduleInsertDateView).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.dialogDatePicker)).updateDate(year, 2, 15);
        date.findViewById(R.id.dialogDatePickerYesTextView).performClick();
        form.findViewById(R.id.scheduleInsertHourView).performClick();
        // Position 9 becomes hour 9 and position 30 becomes minute 30, giving the 9:30 asserted
        // below.
        pick(ShadowDialog.getLatestDialog(), 9);
        form.findViewById(R.id.scheduleInsertMinuteView).performClick();
        pick(ShadowDialog.getLatestDialog(), 30);
        form.findViewById(R.id.scheduleInsertRepeatView).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        // Three presses of plus set a 3-day repeat, which the row later shows as "3일".
        for (int i = 0; i < 3; i++) count.findViewById(R.id.dialogCountPlusTextView).performClick();
        count.findViewById(R.id.dialogCountYesTextView).performClick();
        form.findViewById(R.id.scheduleInsertSaveTextView).performClick();

        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.alarmSaveOk), ((TextView) saved.findViewById(R.id.dialogCheckMessageTextView)).getText().toString());
        saved.findViewById(R.id.dialogCheckTextView).performClick();
        assertTrue(form.isFinishing());
        // The list receives RESULT_OK for the request it started, which makes it reload its rows
        // so the count below sees the new one.
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, null);

        ListView listView = list.findViewById(R.id.scheduleListView);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("병원", ((TextView) row.findViewById(R.id.listItemScheduleNameTextView)).getText().toString());
        assertEquals("3일", ((TextView) row.findViewById(R.id.listItemScheduleRepeatTextView)).getText().toString());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor(ScheduleReceiver.class);
        assertEquals(1, set.size());
        // The picker took month index 2, so the alarm is expected on 15 March of next year at
        // 9:30.
        assertMoment(at(year, 2, 15, 9, 30), set.get(0).triggerAtTime);

        // The alarm fires: the notice names the schedule and opens the app; a 3-day repeat comes back
        // three days from today at 9:30.
        alarms().fireAlarm(set.get(0));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("병원", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        Calendar again = Calendar.getInstance();
        // Calendar is lenient, so adding 3 to the day rolls over the month. For example, day 30 of
        // a 31-day month becomes day 2 of the next.
        again = at(again.get(Calendar.YEAR), again.get(Calendar.MONTH), again.get(Calendar.DAY_OF_MONTH) + 3, 9, 30);
        set = alarmsFor(ScheduleReceiver.class);
        assertEquals(1, set.size());
        assertMoment(again, set.get(0).triggerAtTime);

        // Edit: the form loads the stored values; a new minute re-sets the one alarm.
        clickRowThenPopup(list, R.id.popupUdUpdateView);
        form = openForm(list);
        assertEquals("병원", ((EditText) form.findViewById(R.id.scheduleInsertNameEditText)).getText().toString());
        // Month 3 is passed where the picker took index 2, so the displayed date text uses
        // one-based months.
        assertEquals(UiHelper.formatDottedDate(year, 3, 15), ((TextView) form.findViewById(R.id.scheduleInsertDateTextView)).getText().toString());
        form.findViewById(R.id.scheduleInsertMinuteView).performClick();
        pick(ShadowDialog.getLatestDialog(), 45);
        form.findViewById(R.id.scheduleInsertSaveTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCheckTextView).performClick();
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        set = alarmsFor(ScheduleReceiver.class);
        assertEquals(1, set.size());
        // Exactly one alarm remains after the edit, with its minute changed from 30 to 45, so
        // saving replaces the old alarm rather than adding a second one.
        assertMoment(at(year, 2, 15, 9, 45), set.get(0).triggerAtTime);

        // Delete: the question carries its labels; yes removes the row and cancels the alarm.
        clickRowThenPopup(list, R.id.popupUdDeleteView);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("삭제", ((TextView) ask.findViewById(R.id.dialogYesTextView)).getText().toString());
        assertEquals("취소", ((TextView) ask.findViewById(R.id.dialogNoTextView)).getText().toString());
        ask.findViewById(R.id.dialogYesTextView).performClick();
        // The same ListView object is reused, so deletion must refresh its adapter in place.
        assertEquals(0, listView.getAdapter().getCount());
        assertTrue(alarmsFor(ScheduleReceiver.class).isEmpty());
    }

    @Test
    public void formRefusesAnEmptyNameAndAPastMoment() {
        // The form is opened without a start intent, so it behaves as a new entry. An empty name
        // is refused first, before any date check.
        ScheduleInsertActivity form = Robolectric.buildActivity(ScheduleInsertActivity.class).setup().get();
        form.findViewById(R.id.scheduleInsertSaveTextView).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(form.getString(R.string.nameInsert), ((TextView) notice.findViewById(R.id.dialogCheckMessageTextView)).getText().toString());
        notice.findViewById(R.id.dialogCheckTextView).performClick();

        ((EditText) form.findViewById(R.id.scheduleInsertNameEditText)).setText("병원");
        form.findViewById(R.id.scheduleInsertDateView).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.dialogDatePicker)).updateDate(Calendar.getInstance().get(Calendar.YEAR) - 1, 0, 1);
        date.findViewById(R.id.dialogDatePickerYesTextView).performClick();
        form.findViewById(R.id.scheduleInsertSaveTextView).performClick();
        notice = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.dateSaveQuestion), ((TextView) notice.findViewById(R.id.dialogCheckMessageTextView)).getText().toString());
        // A refused save leaves the database empty and sets no alarm.
        assertTrue(new CalendarDao(new DatabaseManager(app)).getAlarms().isEmpty());
        assertTrue(alarmsFor(ScheduleReceiver.class).isEmpty());
    }

    @Test
    public void aOneTimeScheduleIsDeletedOnceItFires() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        insertSchedule("약속", c, 0);
        CalendarDao dao = new CalendarDao(new DatabaseManager(app));
        // findLatestAlarm returns the row just inserted, because it is the only one. It is
        // scheduled directly rather than through the form.
        new AlarmScheduler().scheduleAlarm(app, dao.findLatestAlarm());
        alarms().fireAlarm(alarmsFor(ScheduleReceiver.class).get(0));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // A row with repeat 0 is removed once it fires, and no follow-up alarm is set.
        assertTrue(dao.getAlarms().isEmpty());
        assertTrue(alarmsFor(ScheduleReceiver.class).isEmpty());
    }

    @Test
    public void reschedulingAPassedMomentDropsOrRollsItForward() {
        // 2 days and 3 hours ago, to the minute.
        Calendar past = Calendar.getInstance();
        // Minus 51 hours is 2 days and 3 hours. Rebuilding the moment with at() drops the seconds,
        // matching the minute precision of the stored row.
        past.add(Calendar.HOUR_OF_DAY, -51);
        past = at(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH),
                past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        insertSchedule("한번", past, 0);
        insertSchedule("매일", past, 1);
        CalendarDao dao = new CalendarDao(new DatabaseManager(app));
        AlarmScheduler scheduler = new AlarmScheduler();
        // The one-time row, with repeat 0, is already in the past, so it is dropped. The daily row
        // is rolled forward, so only one alarm is expected.
        for (Yac yac : dao.getAlarms()) scheduler.rescheduleAlarm(app, yac);

        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor(ScheduleReceiver.class);
        assertEquals(1, set.size());
        for (Yac yac : dao.getAlarms()) {
            // Each schedule's PendingIntent uses the row id as its request code, which identifies
            // the surviving alarm as the daily one.
            if (yac.getName().equals("매일")) assertEquals(yac.getId(), shadowOf(set.get(0).operation).getRequestCode());
        }
        // Two whole days late plus the 1-day repeat: three days after the stored moment.
        past.add(Calendar.DATE, 3);
        assertMoment(past, set.get(0).triggerAtTime);
    }

    @Test
    public void bootReArmsTheDailyCheckAndEverySchedule() {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 2);
        // Two months ahead at 8:05 keeps both rows in the future. The second row is one day later
        // and repeats every 7 days, yet boot arms it for its stored moment.
        first = at(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH), 8, 5);
        Calendar second = (Calendar) first.clone();
        second.add(Calendar.DATE, 1);
        insertSchedule("첫째", first, 0);
        insertSchedule("둘째", second, 7);

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // The intent is limited to this package so only the app's own boot receiver gets it.
        app.sendBroadcast(boot);
        idle();

        assertEquals(1, alarmsFor(AutoReceiver.class).size());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarmsFor(ScheduleReceiver.class);
        assertEquals(2, set.size());
        // The order of scheduled alarms is not fixed, so the earlier and later trigger times are
        // compared by min and max.
        assertMoment(first, Math.min(set.get(0).triggerAtTime, set.get(1).triggerAtTime));
        assertMoment(second, Math.max(set.get(0).triggerAtTime, set.get(1).triggerAtTime));
    }
}
