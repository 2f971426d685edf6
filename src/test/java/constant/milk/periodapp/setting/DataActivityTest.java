/*
 * Runs the backup screen in device-storage mode under Robolectric and checks the copy files it
 * writes to a folder under the app's external files directory. Each test starts from a reset
 * database, with account and storage-read permissions granted and the automatic backup switched
 * off, so only the action under test adds files. The restore test goes from MainActivity to
 * SettingActivity to DataActivity and passes each result back by hand. It then reads the calendar
 * cells and the scheduled alarms to confirm the backup's state returned. The last test calls
 * BaseActivity's private backUpIfDue by reflection, once for each interval choice, with a chosen
 * last-backup date.
 */
package constant.milk.periodapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.MainActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.PeriodDatabase;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.schedule.AlarmScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** J24: the device mode of the backup screen, and BaseActivity's automatic local backup. */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Keeps the automatic backup that every resume starts on its own thread out of the job tests.
        new PreferenceStore(app).setAutoBackUpFlag(-1);
        // Built after DbReset.reset, so it works on the database as the reset leaves it.
        db = new DatabaseManager(app);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    /**
     * listFiles gives null while the folder doesn't exist yet. That case becomes an empty array,
     * so callers can count copies without a null check.
     */
    private File[] backups() {
        File[] files = new File(app.getExternalFilesDir(null), "백업").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Opens the backup screen in device mode, the way SettingActivity starts it. */
    private DataActivity openDeviceMode(Intent intent) {
        // setup() takes the activity through create, start and resume before the radio click
        // switches the list to device copies.
        DataActivity data = Robolectric.buildActivity(DataActivity.class, intent).setup().get();
        data.findViewById(R.id.dataSdCardRadioView).performClick();
        return data;
    }

    /** Taps the list's first row and the given entry of the popup it opens, then answers yes. */
    private void pickFirstRow(DataActivity data, int popupEntry) {
        ListView list = data.findViewById(R.id.dataListView);
        // getView builds the first row directly. The list therefore needn't be measured and laid
        // out before the click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The popup is reached as the application's latest popup window, which is the one this row
        // click just opened.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(popupEntry).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesTextView).performClick();
    }

    /**
     * Searches the view tree depth first for the calendar cell tagged with the day and counts
     * which of its five amount bars are visible. It returns -1 when nothing in the subtree
     * matches, and the caller then tries the next sibling. For example, a day recorded with count
     * 3 gives 3.
     */
    private int amountBars(View view, int day) {
        if (view instanceof MainActivity.CalendarDayView && Integer.valueOf(day).equals(view.getTag())) {
            MainActivity.CalendarDayView cell = (MainActivity.CalendarDayView) view;
            int bars = 0;
            for (TextView bar : new TextView[]{cell.getAmountTv1(), cell.getAmountTv2(), cell.getAmountTv3(),
                    cell.getAmountTv4(), cell.getAmountTv5()}) {
                bars += bar.getVisibility() == View.VISIBLE ? 1 : 0;
            }
            return bars;
        }
        // The instanceof test in the condition makes leaf views skip the loop and fall through to
        // -1.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int bars = amountBars(((ViewGroup) view).getChildAt(i), day);
            if (bars >= 0) {
                return bars;
            }
        }
        return -1;
    }

    @Test
    public void restoringABackupBringsBackItsRecordsAndScheduleAlarms() {
        // Android 9 and later open the database in WAL: copies must not miss or replay its journal.
        PeriodDatabase.getInstance(app).setWriteAheadLoggingEnabled(true);
        // The record is placed in the current month, the month whose cells the check after the
        // restore expects to find on MainActivity.
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH);
        TestRecords.row(db, "PERIOD_AMOUNT", "year", year, "month", month, "day", 15, "date", 0, "count", 3);
        // Both schedules are a year ahead, so their alarm times stay in the future.
        long kept = TestRecords.row(db, "ALARM", "name", "병원", "year", year + 1, "month", 0, "day", 1, "hour", 9, "minute", 0,
                "repeat", 1, "date", 0);

        // Each screen is built from the intent its parent started for result. The saved intents
        // let the results be handed back in the same order below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainSettingView).performClick();
        Intent toSetting = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();
        setting.findViewById(R.id.settingDataView).performClick();
        Intent toData = shadowOf(setting).getNextStartedActivityForResult().intent;
        DataActivity data = openDeviceMode(toData);
        data.findViewById(R.id.dataBackUpTitleTextView).performClick();
        assertEquals(1, backups().length);
        assertTrue(backups()[0].getName().endsWith(".db"));
        assertEquals(1, ((ListView) data.findViewById(R.id.dataListView)).getAdapter().getCount());

        // After the backup: the amount changes and a second schedule gets its alarm.
        ContentValues values = new ContentValues();
        values.put("count", 1);
        // The null where clause updates every row; only the one amount row exists here, so its
        // count goes from 3 to 1.
        db.update("PERIOD_AMOUNT", values, null, null);
        long added = TestRecords.row(db, "ALARM", "name", "약속", "year", year + 1, "month", 1, "day", 1, "hour", 9, "minute", 0,
                "repeat", 1, "date", 0);
        // The second schedule gets a real alarm, so the restore has to cancel one it knows nothing
        // about.
        new AlarmScheduler().scheduleAlarm(app, new CalendarDao(db).getAlarm((int) added));

        // Restores the only listed copy, which was taken before the count change and the second
        // schedule.
        pickFirstRow(data, R.id.popupDataRollBackView);
        assertTrue(data.isFinishing());
        // Results don't travel between activities built separately, so each result is delivered to
        // its caller with receiveResult. The idle then runs the main-thread work those results
        // posted.
        shadowOf(setting).receiveResult(toData, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Three bars means the restored count 3 replaced the later 1.
        assertEquals(3, amountBars(main.getWindow().getDecorView(), 15));
        List<Integer> alarms = TestRecords.scheduleAlarms(app);
        assertTrue(alarms.contains((int) kept));
        assertFalse(alarms.contains((int) added));
    }

    @Test
    public void deletingABackupRemovesItsFile() {
        DataActivity data = openDeviceMode(new Intent(app, DataActivity.class));
        data.findViewById(R.id.dataBackUpTitleTextView).performClick();
        assertEquals(1, backups().length);

        pickFirstRow(data, R.id.popupDataDeleteView);

        // Deleting removes both the file on disk and its row in the list.
        assertEquals(0, backups().length);
        assertEquals(0, ((ListView) data.findViewById(R.id.dataListView)).getAdapter().getCount());
    }

    @Test
    public void restoringAFileThatIsNotADatabaseFailsAndKeepsTheRecords() throws Exception {
        TestRecords.row(db, "PERIOD_AMOUNT", "year", 2026, "month", 0, "day", 15, "date", 0, "count", 3);
        File dir = new File(app.getExternalFilesDir(null), "백업");
        // mkdirs returns true only when it creates the folder, so the file written next is the
        // folder's only entry.
        assertTrue(dir.mkdirs());
        // The file is plain text with a .db name: it is listed like a copy but can't be opened as
        // a database.
        Files.write(new File(dir, "메모.db").toPath(), "not a database".getBytes());
        DataActivity data = openDeviceMode(new Intent(app, DataActivity.class));

        pickFirstRow(data, R.id.popupDataRollBackView);

        assertEquals(app.getString(R.string.rollbackNo), ShadowToast.getTextOfLatestToast());
        assertFalse(data.isFinishing());
        // The amount row still holds 3 after the failed restore. The try-with-resources closes the
        // cursor.
        try (Cursor rows = db.rawQuery("SELECT count FROM PERIOD_AMOUNT")) {
            assertTrue(rows.moveToFirst());
            assertEquals(3, rows.getInt(0));
        }
    }

    /** The choice cycles off, daily, weekly, monthly; each backs up once its days have passed. */
    @Test
    public void automaticBackupFollowsTheChosenInterval() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With UTC every day in the date arithmetic is exactly 24 hours long. The finally block
        // puts the old zone back for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Created only: onResume would start the same check on a thread of its own.
            DataActivity data = Robolectric.buildActivity(DataActivity.class).create().get();
            data.findViewById(R.id.dataSdCardRadioView).performClick();
            TextView label = data.findViewById(R.id.dataSdCardAutoDateTextView);
            // getDeclaredMethod sees only the methods a class declares itself, so the private
            // check is looked up on BaseActivity rather than DataActivity.
            Method check = BaseActivity.class.getDeclaredMethod("backUpIfDue");
            check.setAccessible(true);
            PreferenceStore prefs = new PreferenceStore(app);
            // The labels are indexed by choice + 1, because off is -1.
            String[] labels = {data.getString(R.string.autoBackupNo), data.getString(R.string.autoBackupAll),
                    data.getString(R.string.autoBackupWeekday), data.getString(R.string.autoBackupMonth)};
            // choice, days since the last automatic backup, copies made
            int[][] cases = {{-1, 400, 0}, {0, 0, 0}, {0, 1, 1}, {1, 6, 0}, {1, 7, 1}, {2, 29, 0}, {2, 30, 1}};
            // The rows are boundary pairs. For instance, choice 1 makes no copy after 6 days and
            // one copy after 7, while off makes none even after 400.
            for (int[] c : cases) {
                // Each click on the interval row moves the choice one step. The cases ascend from
                // the -1 set in setUp, so each needs at most one click.
                while (prefs.getAutoBackUpFlag() != c[0]) {
                    data.findViewById(R.id.dataSdCardAutoDateView).performClick();
                }
                assertEquals(labels[c[0] + 1], label.getText().toString());
                Calendar last = Calendar.getInstance();
                last.add(Calendar.DATE, -c[1]);
                // The last-backup date is stored as three values: index 0 the year, 1 the
                // zero-based Calendar month and 2 the day of month.
                prefs.setAutoBackupDate(0, last.get(Calendar.YEAR));
                prefs.setAutoBackupDate(1, last.get(Calendar.MONTH));
                prefs.setAutoBackupDate(2, last.get(Calendar.DAY_OF_MONTH));

                check.invoke(data);

                File[] copies = backups();
                // The message names the failing case as choice/days.
                assertEquals(c[0] + "/" + c[1], c[2], copies.length);
                // Every copy must carry the automatic marker and is deleted, so the next case
                // starts from an empty folder.
                for (File copy : copies) {
                    assertTrue(copy.getName().contains("_자동_"));
                    assertTrue(copy.delete());
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
