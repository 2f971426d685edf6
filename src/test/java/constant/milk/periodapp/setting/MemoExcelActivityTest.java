/*
 * Tests the spreadsheet screen. Memos and period records inserted into a reset database are
 * exported as .xls workbooks into a folder under the app's external files directory, then read
 * back with jxl to check sheet names and cell text. The first test also follows a listed file
 * through its popup and an account dialog to an ACTION_SEND intent, then deletes it. The second
 * test pins the time zone and checks the cycle column across a year boundary.
 */
package constant.milk.periodapp.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.pref.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

import jxl.Sheet;
import jxl.Workbook;

/** J25: memos and periods to .xls, listed, sent by e-mail through the FileProvider, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MemoExcelActivityTest {
    private Application app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The automatic backup is switched off so resuming the screen writes no extra files.
        new PreferenceStore(app).setAutoBackUpFlag(-1);
        db = new DatabaseManager(app);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    /**
     * month0 is zero-based, so 11 lands on the sheet for the twelfth month.
     */
    private void insertMemo(int year, int month0, int day, String memo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("year", "" + year);
        map.put("month", "" + month0);
        map.put("day", "" + day);
        map.put("memo", memo);
        db.insertMap(map, "MEMO");
    }

    /** Taps an export button and confirms its notice; returns the workbook it wrote. */
    private File export(MemoExcelActivity screen, int button, String kind) {
        screen.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCheckTextView).performClick();
        // The export folder is searched for a name containing kind; when no file matches, the
        // AssertionError names the kind.
        File[] files = new File(app.getExternalFilesDir(null), "엑셀").listFiles();
        for (File file : files) {
            if (file.getName().contains(kind)) {
                return file;
            }
        }
        throw new AssertionError(kind);
    }

    private void tapFirstRow(MemoExcelActivity screen, int popupEntry) {
        ListView list = screen.findViewById(R.id.memoExcelListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(popupEntry).performClick();
    }

    @Test
    public void memosAreExportedListedMailedAndDeleted() throws Exception {
        insertMemo(2023, 11, 3, "병원");
        insertMemo(2024, 0, 5, "운동");
        insertMemo(2024, 0, 20, "약");
        TestRecords.period(db, 2024, 0, 17, 6);
        // The shadow account manager gets one account, so the account dialog has a first row to
        // pick.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        MemoExcelActivity screen = Robolectric.buildActivity(MemoExcelActivity.class).setup().get();

        File memos = export(screen, R.id.memoExcelBackUpTextView, "메모엑셀");
        Workbook book = Workbook.getWorkbook(memos);
        // There is one sheet per month that has memos, in date order. jxl's getCell takes the
        // column first, so (0, 1) is the date and (1, 1) the memo of the month's first entry.
        assertArrayEquals(new String[]{"2023년 12월", "2024년 1월"}, book.getSheetNames());
        Sheet january = book.getSheet(1);
        assertEquals("2024. 01. 05", january.getCell(0, 1).getContents());
        assertEquals("운동", january.getCell(1, 1).getContents());
        assertEquals("약", january.getCell(1, 2).getContents());
        book.close();
        // The period export adds a second file, so the list holds two rows.
        export(screen, R.id.excelBackUpTextView, "생리엑셀");
        ListView list = screen.findViewById(R.id.memoExcelListView);
        assertEquals(2, list.getAdapter().getCount());

        File first = (File) list.getAdapter().getItem(0);
        // In this popup, the entry opens the account dialog. Picking the first account sends an
        // ACTION_SEND whose stream URI goes through the FileProvider authority and ends with the
        // file's name.
        tapFirstRow(screen, R.id.popupDataRollBackView);
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("constant.milk.periodapp.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(first.getName()));

        tapFirstRow(screen, R.id.popupDataDeleteView);
        // Confirming the delete removes the file and its list row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesTextView).performClick();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A year's first row measures its cycle from the previous year's last period. */
    @Test
    public void periodSheetsCountTheCycleAcrossTheYearBoundary() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC keeps the day counts whole, and the finally block restores the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            TestRecords.period(db, 2023, 10, 22, 5);
            TestRecords.period(db, 2023, 11, 20, 5);
            TestRecords.period(db, 2024, 0, 17, 6);
            TestRecords.period(db, 2024, 1, 15, 5);
            MemoExcelActivity screen = Robolectric.buildActivity(MemoExcelActivity.class).setup().get();

            Workbook book = Workbook.getWorkbook(export(screen, R.id.excelBackUpTextView, "생리엑셀"));
            assertArrayEquals(new String[]{"2023년 ", "2024년 "}, book.getSheetNames());
            Sheet y2023 = book.getSheet(0);
            // The first period ever has a blank cycle cell. The 2023 second row counts 28 days
            // from November 22 to December 20.
            assertEquals("11. 22 ~ 11. 26 (5일)", y2023.getCell(0, 1).getContents());
            assertEquals("", y2023.getCell(1, 1).getContents());
            assertEquals("28일", y2023.getCell(1, 2).getContents());
            Sheet y2024 = book.getSheet(1);
            assertEquals("01. 17 ~ 01. 22 (6일)", y2024.getCell(0, 1).getContents());
            // The first 2024 row measures from December 20: 11 days to the end of December plus 17
            // gives 28. January 17 to February 15 gives 29.
            assertEquals("28일", y2024.getCell(1, 1).getContents());
            assertEquals("29일", y2024.getCell(1, 2).getContents());
            book.close();
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
