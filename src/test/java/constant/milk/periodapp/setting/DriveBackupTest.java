/*
 * Runs the Drive side of the backup screen end to end. A local HTTP server from DriveServer keeps
 * uploads in a temporary folder, and the app's Drive root URL preference points at it. Each action
 * on DataActivity opens a confirm dialog and then starts DriveActivity for a result. runDrive
 * builds that activity, answers its account picker, waits for its background work to finish it and
 * passes its result back to DataActivity. The checks read the listed DriveFile items, the served
 * folder's content and .properties files, the database file bytes and the scheduled alarms.
 */
package constant.milk.periodapp.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.R;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.schedule.AlarmScheduler;
import constant.milk.periodapp.setting.hsdrive.DriveActivity;
import constant.milk.periodapp.setting.hsdrive.DriveFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import standin.DriveServer;

/** J26 through DataActivity and DriveActivity against the Drive server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * The account name the picker answers with, unless a test passes another.
     */
    private static final String ACCOUNT = "me@example.com";

    /**
     * TemporaryFolder deletes the served folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private HttpServer server;
    private File drive;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        app = RuntimeEnvironment.getApplication();
        drive = tmp.newFolder("drive");
        // Port 0 lets the system choose a free port, which is read back when the root URL is
        // built.
        server = DriveServer.start(0, drive);
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.setDriveRootUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // With the last automatic backup dated today, the check that resume starts finds nothing
        // due. Only the automatic backup test moves the year back to make it due.
        Calendar today = Calendar.getInstance();
        prefs.setAutoBackupDate(0, today.get(Calendar.YEAR));
        prefs.setAutoBackupDate(1, today.get(Calendar.MONTH));
        prefs.setAutoBackupDate(2, today.get(Calendar.DAY_OF_MONTH));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // The server stops without a grace period before the database is reset.
        server.stop(0);
        DbReset.reset();
    }

    @Test
    public void signInBackUpSignInAgainAndDeleteShowTheDriveList() throws Exception {
        DataActivity data = openSignedIn();
        assertEquals(ACCOUNT, text(data, R.id.dataSignInTextView));
        assertEquals(0, driveList(data).size());

        data.findViewById(R.id.dataBackUpTitleTextView).performClick();
        confirmAndRun(data);
        List<DriveFile> list = driveList(data);
        assertEquals(1, list.size());
        // Expected name: the app name, an underscore, eight digits, an underscore, further text,
        // then .db.
        assertTrue(list.get(0).getName(), list.get(0).getName().matches(app.getString(R.string.appname) + "_\\d{8}_.+\\.db"));
        // The server keeps each upload's content under its file id, so the stored bytes can be
        // compared with the database file.
        assertArrayEquals(databaseBytes(), Files.readAllBytes(new File(drive, list.get(0).getId()).toPath()));

        // Tapping the account label again runs DriveActivity with a different account. The same
        // server folder still lists the one backup.
        data.findViewById(R.id.dataSignInTextView).performClick();
        runDrive(data, "other@example.com");
        assertEquals("other@example.com", text(data, R.id.dataSignInTextView));
        assertEquals(1, driveList(data).size());

        tapRowAndPick(data, 0, R.id.popupDataDeleteView);
        confirmAndRun(data);
        assertEquals(0, driveList(data).size());
        assertFalse(new File(drive, list.get(0).getId()).exists());
    }

    @Test
    public void restoreReplacesTheDatabaseWithTheBackup() throws Exception {
        DataActivity data = openSignedIn();
        data.findViewById(R.id.dataBackUpTitleTextView).performClick();
        confirmAndRun(data);
        byte[] backup = databaseBytes();
        // A schedule added after the backup, with its alarm: the restore removes both.
        int added = (int) TestRecords.row(new DatabaseManager(app), "ALARM", "name", "약속", "year", 2099, "month", 1, "day", 1,
                "hour", 9, "minute", 0, "repeat", 1, "date", 0);
        new AlarmScheduler().scheduleAlarm(app, new CalendarDao(new DatabaseManager(app)).getAlarm(added));
        assertTrue(TestRecords.scheduleAlarms(app).contains(added));
        // The database now differs from the backup, so equal bytes after the restore show the file
        // really was replaced.
        assertFalse(Arrays.equals(backup, databaseBytes()));

        tapRowAndPick(data, 0, R.id.popupDataRollBackView);
        confirmAndRun(data);
        assertArrayEquals(backup, databaseBytes());
        assertFalse(TestRecords.scheduleAlarms(app).contains(added));
        assertTrue(data.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
    }

    @Test
    public void photosAreUploadedAndTheMissingOnesDownloaded() throws Exception {
        // Each photo's content is its own name in UTF-8, so every photo has distinct bytes.
        byte[] one = addPhoto("memo1.jpg");
        addPhoto("memo2.jpg");
        DataActivity data = openSignedIn();
        data.findViewById(R.id.dataPhotoBackUpTextView).performClick();
        DriveActivity upload = confirmAndRun(data);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.dialogProgressDrivePercentView).getVisibility());
        assertEquals("사진 업로드에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedNames().size());

        // memo1 is deleted and memo2 is overwritten with one byte. The download brings back memo1
        // with its original bytes and leaves memo2 holding the local byte, so only missing photos
        // are fetched.
        new File(app.getFilesDir(), "memo1.jpg").delete();
        Files.write(new File(app.getFilesDir(), "memo2.jpg").toPath(), new byte[]{9});
        data.findViewById(R.id.dataPhotoRollBackTextView).performClick();
        confirmAndRun(data);
        assertArrayEquals(one, Files.readAllBytes(new File(app.getFilesDir(), "memo1.jpg").toPath()));
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(new File(app.getFilesDir(), "memo2.jpg").toPath()));
        assertEquals("사진 다운로드에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
    }

    @Test
    public void aPhotoNameWithQuoteAndBackslashIsFoundSoItIsSentOnce() throws Exception {
        // The name holds a quote and a backslash. The second run must still find the first upload,
        // so the metadata ends up with one entry, in which the backslash is written escaped as
        // two.
        addPhoto("it's\\1.jpg");
        DataActivity data = openSignedIn();
        for (int run = 0; run < 2; run++) {
            data.findViewById(R.id.dataPhotoBackUpTextView).performClick();
            confirmAndRun(data);
        }
        List<String> names = storedNames();
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).contains("it's\\\\1.jpg"));
    }

    @Test
    public void photoProgressReaches100WithThirdSteps() throws Exception {
        // a is already on Drive, b is new, and c has a PHOTO row but no file. That gives three
        // photos in steps of a third, and the percent text must read 100%, not the 99 that three
        // rounded-down steps of 33 would add up to.
        addPhoto("a.jpg");
        DataActivity data = openSignedIn();
        data.findViewById(R.id.dataPhotoBackUpTextView).performClick();
        confirmAndRun(data);
        addPhoto("b.jpg");
        addPhoto("c.jpg");
        new File(app.getFilesDir(), "c.jpg").delete();
        data.findViewById(R.id.dataPhotoBackUpTextView).performClick();
        DriveActivity again = confirmAndRun(data);
        assertEquals("100%", text(again, R.id.dialogProgressDrivePercentTextView));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /** A restore whose download fails, an unreadable photo and a failed photo listing end the dialog as failures. */
    @Test
    public void failedTransfersEndTheDialogAsFailures() throws Exception {
        DataActivity data = openSignedIn();
        data.findViewById(R.id.dataBackUpTitleTextView).performClick();
        confirmAndRun(data);
        byte[] current = databaseBytes();
        // Only the stored content is removed, while the screen still lists the backup. The
        // restore's download then fails, a rollbackNo toast appears and the database keeps its
        // bytes.
        new File(drive, driveList(data).get(0).getId()).delete();
        tapRowAndPick(data, 0, R.id.popupDataRollBackView);
        confirmAndRun(data);
        assertEquals(app.getString(R.string.rollbackNo), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(current, databaseBytes());

        // The PHOTO row points at a directory, which can't be read as a photo file, so the upload
        // fails.
        new File(app.getFilesDir(), "album").mkdir();
        TestRecords.row(new DatabaseManager(app), "PHOTO", "linkid", 1, "uripath", "album");
        data.findViewById(R.id.dataPhotoBackUpTextView).performClick();
        confirmAndRun(data);
        assertEquals("사진 업로드 실패! 개발자에게 문의해주세요.", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Binding port 0 and closing the socket yields a port with nothing listening, so the photo
        // listing request fails.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new PreferenceStore(app).setDriveRootUrl("http://127.0.0.1:" + closedPort + "/");
        data.findViewById(R.id.dataPhotoRollBackTextView).performClick();
        confirmAndRun(data);
        assertEquals("사진 다운로드 실패! 개발자에게 문의해주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticBackupUploadsACopyWhenSignedInAndDue() throws Exception {
        // setup resumes once while the last backup is still today's. Signing in and then setting
        // the year to 2019 makes the next resume find the backup due.
        ActivityController<DataActivity> controller = Robolectric.buildActivity(DataActivity.class).setup();
        runDrive(controller.get());
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.setAutoBackupDate(0, 2019);
        controller.pause().resume();
        // The check runs on its own thread, so Drive is polled for an automatic copy for up to 30
        // seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!storedNames().toString().contains("_자동_")) {
            assertTrue("no automatic backup on Drive", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertTrue(storedNames().get(0), storedNames().get(0).contains("mimeType=period/db"));
        // A successful automatic backup moves the stored year to the current one.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), prefs.getAutoBackupDate(0));
    }

    /**
     * setup makes the screen start a DriveActivity, and running it signs the screen in with the
     * default account.
     */
    private DataActivity openSignedIn() throws Exception {
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        runDrive(data);
        return data;
    }

    /** Clicks the latest confirm dialog's positive button, then runs the DriveActivity it starts. */
    private DriveActivity confirmAndRun(DataActivity data) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesTextView).performClick();
        return runDrive(data);
    }

    /** Runs the DriveActivity the screen started (answering the account picker) and hands back its result. */
    private DriveActivity runDrive(DataActivity data) throws Exception {
        return runDrive(data, ACCOUNT);
    }

    private DriveActivity runDrive(DataActivity data, String account) throws Exception {
        // The request is kept so the result returns under the intent that started it.
        ShadowActivity.IntentForResult request = shadowOf(data).getNextStartedActivityForResult();
        DriveActivity drive = Robolectric.buildActivity(DriveActivity.class, request.intent).setup().get();
        // Idling runs the work DriveActivity posted to the main thread, which may start the
        // account picker.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(drive).getNextStartedActivityForResult();
        // The picker is answered only when DriveActivity actually asked for an account.
        if (picker != null) {
            shadowOf(drive).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        }
        // DriveActivity finishes from background work, so the wait sleeps 20 ms between
        // main-looper idles. This lets callbacks posted from worker threads run, and the test
        // fails after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!drive.isFinishing()) {
            assertTrue("DriveActivity did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(data).receiveResult(request.intent, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return drive;
    }

    private void tapRowAndPick(DataActivity data, int position, int popupItem) {
        ListView list = data.findViewById(R.id.dataListView);
        View root = data.getWindow().getDecorView();
        // Laying out the window at 1080 by 1920 makes the list create its row views, so
        // getChildAt(position) returns the real row.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(popupItem).performClick();
    }

    private List<DriveFile> driveList(DataActivity data) {
        ListView list = data.findViewById(R.id.dataListView);
        List<DriveFile> files = new ArrayList<>();
        // The items are cast to DriveFile, so the screen must be listing Drive files.
        for (int i = 0; i < list.getAdapter().getCount(); i++) files.add((DriveFile) list.getAdapter().getItem(i));
        return files;
    }

    private byte[] addPhoto(String name) throws Exception {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        Files.write(new File(app.getFilesDir(), name).toPath(), bytes);
        HashMap<String, String> photo = new HashMap<>();
        photo.put("linkid", "1");
        photo.put("uripath", name);
        // The PHOTO row refers to the file by its name under the app's files directory.
        new DatabaseManager(app).insertMap(photo, "PHOTO");
        return bytes;
    }

    private byte[] databaseBytes() throws Exception {
        return Files.readAllBytes(new File(new DatabaseManager(app).getDatabasePath()).toPath());
    }

    /** The stand-in's metadata files (name=... lines) of what Drive holds. */
    private List<String> storedNames() throws Exception {
        List<String> names = new ArrayList<>();
        // Only the .properties metadata files are read; the content files next to them are
        // skipped.
        for (File f : drive.listFiles()) {
            if (f.getName().endsWith(".properties")) names.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
