/*
 * Runs the memo and photo screens as a user would: stored or written memos are listed by all,
 * year, month or day, searched, opened into pages and the photo viewer, edited and deleted. The
 * Gallery provider, registered as the "media" authority, resolves picked content URIs to PNG files
 * under the cache DCIM folder, and saving copies the picked pictures into the files directory.
 * AsyncTasks run inline, and every helper idles the main looper after it acts, so each assertion
 * sees finished work. Results between activities are handed back by hand with receiveResult, in
 * the order the real screens would receive them. Rows are checked both on screen and with raw SQL,
 * and photo files are checked on disk.
 */
package constant.milk.periodapp.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.PeriodDatabase;
import constant.milk.periodapp.dialog.PhotoTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Memos and photos (J10-J12), run through the screens with a gallery that answers like a phone's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MemoJobsTest {
    /**
     * The qualifiers give a tall window so every list row is laid out as a child; shown() and
     * row() read rows with getChildAt.
     */
    private Context context;
    private DatabaseManager db;

    /** The phone's media store: content://media/external/images/media/NAME resolves to a file in DCIM. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), "DCIM/" + uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseManager(context);
        // AsyncTasks run on the calling thread, so loading and copying are finished when a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With read access already granted, photo buttons go straight to the picker;
        // firstPickAsksForStorageThenBackSaves revokes it to test the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(Activity activity) {
        // Measured and laid out twice, idling in between, so work that earlier passes post (such
        // as adapter updates) is laid out as well.
        for (int i = 0; i < 2; i++) {
            View root = activity.getWindow().getDecorView();
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            // The decor view is sized to the full display, which the qualifiers above make tall.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            idle();
        }
    }

    private static void click(View view) {
        // performClick returns true only when a click listener is attached, so this also checks
        // the view is wired.
        assertTrue(view.performClick());
        idle();
    }

    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    private File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // An all-black RGB picture is enough; only its width, height and presence matter here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** A picture in the phone's gallery, as the picker hands it back. */
    private Uri galleryPhoto(String name, int width, int height) throws Exception {
        // The file name is also the URI's last segment, which Gallery.query maps back to this
        // file.
        png(new File(context.getCacheDir(), "DCIM/" + name), width, height);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name);
    }

    /**
     * Writes MEMO and PHOTO rows directly, bypassing the editor; each photo file goes into the
     * files directory, 70x35 when its name starts with "w" and 35x70 otherwise.
     */
    private long storedMemo(String text, int year, int month0, int day, String... photos) throws Exception {
        ContentValues values = new ContentValues();
        values.put("memo", text);
        values.put("year", year);
        values.put("month", month0);
        values.put("day", day);
        long id = db.insertOrThrow("MEMO", values);
        for (String photo : photos) {
            png(new File(context.getFilesDir(), photo), photo.startsWith("w") ? 70 : 35, photo.startsWith("w") ? 35 : 70);
            values = new ContentValues();
            // choice is not set, so it keeps the column default, which reads -1 in
            // pagesPhotoViewerAndCoverPhoto.
            values.put("linkid", id);
            values.put("uripath", photo);
            db.insertOrThrow("PHOTO", values);
        }
        return id;
    }

    private List<String> rows(String query) {
        List<String> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(query);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Columns are joined with "|", so the query "SELECT memo, year, month, day" reads
                // back as "병원 다녀옴|2021|4|3".
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            result.add(row.toString());
        }
        cursor.close();
        return result;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layout(activity);
        return activity;
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails unless the activity last started by from targets the expected class.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private MemoListActivity list(int flag, int year, int month0, int day) {
        Intent intent = new Intent(context, MemoListActivity.class);
        // Flag 1 lists all memos, 2 a year, 3 a month and 4 a single day, as the tests use them;
        // MEMO_MONTH is zero-based.
        intent.putExtra("MEMO_LIST_FLAG", flag);
        intent.putExtra("MEMO_YEAR", year);
        intent.putExtra("MEMO_MONTH", month0);
        intent.putExtra("MEMO_DAY", day);
        return start(MemoListActivity.class, intent);
    }

    /** The list's memo texts as shown, each with its photo count when it has photos. */
    private static List<String> shown(MemoListActivity screen) {
        layout(screen);
        ListView list = screen.findViewById(R.id.memoListView);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.listItemMemoTextView)).getText().toString();
            // The count text already includes its brackets, so a memo with two photos shows as "병원
            // 다녀옴(2)".
            if (row.findViewById(R.id.itemMemoListNoView).getVisibility() == View.VISIBLE) {
                text += ((TextView) row.findViewById(R.id.itemMemoListCountTextView)).getText();
            }
            result.add(text);
        }
        return result;
    }

    private static void search(MemoListActivity screen, int range, String word) {
        click(screen.findViewById(R.id.memoSearchTextView));
        // Index 0 is a placeholder so range matches the flag numbers: 1 all, 2 year, 3 month, 4
        // day.
        int[] radios = {0, R.id.dialogMemoSearchRadioView1, R.id.dialogMemoSearchRadioView2,
                R.id.dialogMemoSearchRadioView3, R.id.dialogMemoSearchRadioView4};
        click(dialogView(radios[range]));
        ((EditText) dialogView(R.id.dialogMemoSearchEditText)).setText(word);
        click(dialogView(R.id.dialogMemoSearchYesTextView));
    }

    private static void swipe(View view, boolean left) {
        // left drags from x 600 to 100, which the month list takes as the next month; the reverse
        // goes back one.
        float from = left ? 600 : 100;
        float to = left ? 100 : 600;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 200, 0));
        idle();
    }

    private static String dateBar(MemoListActivity screen) {
        return ((TextView) screen.findViewById(R.id.memoTodayTextView)).getText().toString();
    }

    /** A: two photos on 2021-03-14, B the same day, C later that month, D in July, E the next year. */
    private long[] sampleMemos() throws Exception {
        // In each list, newer dates come first, and B is listed above A on their shared day.
        return new long[]{storedMemo("병원 다녀옴", 2021, 2, 14, "wide.png", "tall.png"),
                storedMemo("약 먹음", 2021, 2, 14), storedMemo("병원 예약", 2021, 2, 20),
                storedMemo("병원 검진", 2021, 6, 1), storedMemo("병원 새해", 2022, 0, 5)};
    }

    private static View row(MemoListActivity screen, int position) {
        layout(screen);
        return ((ListView) screen.findViewById(R.id.memoListView)).getChildAt(position);
    }

    private static Bitmap thumbnail(MemoListActivity screen, int position) {
        ImageView image = row(screen, position).findViewById(R.id.itemMemoListImageView);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static Fragment page(Activity tab) {
        ViewPager pager = tab.findViewById(R.id.memoTabViewPager);
        // instantiateItem on the current position returns the fragment the adapter already holds
        // there, so its view can be searched.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String pageText(Activity tab) {
        return ((TextView) page(tab).getView().findViewById(R.id.memoInfoMemoTextView)).getText().toString();
    }

    private MemoTabActivity tab(long memoId) {
        Intent intent = new Intent(context, MemoTabActivity.class);
        // MEMO_ID must be an int extra, so the long id is narrowed.
        intent.putExtra("MEMO_ID", (int) memoId);
        intent.putExtra("STR", "");
        return start(MemoTabActivity.class, intent);
    }

    private static String counter(Activity viewer) {
        // Reads as "total - current", counting from 1: "3 - 2" is the second of three photos.
        return ((TextView) viewer.findViewById(R.id.PhotoTabPhotoNumberTextView)).getText().toString();
    }

    // ---------------------------------------------------------------- jobs

    /** J11: write a memo, pick its date and two gallery photos, save: the photos are copied in. */
    @Test
    public void writeMemoWithDateAndTwoGalleryPhotos() throws Exception {
        Uri wide = galleryPhoto("wide.png", 70, 35);
        Uri tall = galleryPhoto("tall.png", 35, 70);
        // A day with no memos skips the list and opens the editor straight away, which startNext
        // checks.
        MemoListActivity emptyDay = list(4, 2021, 2, 14);
        MemoInsertActivity editor = startNext(emptyDay, MemoInsertActivity.class);
        TextView date = editor.findViewById(R.id.memoInsertDateTextView);
        assertEquals("2021. 03. 14 일", date.getText().toString());

        click(date);
        ((DatePicker) dialogView(R.id.dialogDatePicker)).updateDate(2021, 4, 3);
        click(dialogView(R.id.dialogDatePickerYesTextView));
        assertEquals("2021. 05. 03 월", date.getText().toString());
        ((EditText) editor.findViewById(R.id.memoInsertMemoEditText)).setText("병원 다녀옴");

        click(editor.findViewById(R.id.memoInsertPhoto1TextView));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Intent answer = new Intent();
        // Two picks arrive as ClipData items rather than setData, as a multi-select picker returns
        // them.
        ClipData clip = ClipData.newRawUri("", wide);
        clip.addItem(new ClipData.Item(tall));
        answer.setClipData(clip);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        layout(editor);
        assertEquals(2, ((ListView) editor.findViewById(R.id.insertMemoListView)).getCount());

        click(editor.findViewById(R.id.memoInsertSaveTextView));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(editor.getString(R.string.memoSaveOk), ShadowToast.getTextOfLatestToast());
        // The memo row stores the picked date with a zero-based month (4 for May).
        assertEquals(List.of("병원 다녀옴|2021|4|3"), rows("SELECT memo, year, month, day FROM MEMO"));
        assertEquals(List.of("1|wide.png", "1|tall.png"), rows("SELECT linkid, uripath FROM PHOTO ORDER BY id"));
        // Equal lengths show the gallery file was copied into the app's files directory under the
        // same name.
        assertEquals(new File(context.getCacheDir(), "DCIM/wide.png").length(), new File(context.getFilesDir(), "wide.png").length());
        assertTrue(new File(context.getFilesDir(), "tall.png").exists());
    }

    /** J10: the month's memos with thumbnail and photo count; previous, next, jump (MonthDialog) and swipe. */
    @Test
    public void monthListStepsJumpsAndSwipes() throws Exception {
        sampleMemos();
        MemoListActivity screen = list(3, 2021, 2, 14);
        assertEquals("2021. 03", dateBar(screen));
        assertEquals(List.of("병원 예약", "약 먹음", "병원 다녀옴(2)"), shown(screen));
        // Row 2 is A; its first photo is the wide one, so the thumbnail is wider than tall.
        Bitmap first = thumbnail(screen, 2);
        assertTrue(first.getWidth() > first.getHeight());

        click(screen.findViewById(R.id.memoPreTextView));
        assertEquals("2021. 02", dateBar(screen));
        assertEquals(List.of(), shown(screen));
        click(screen.findViewById(R.id.memoNextTextView));
        click(screen.findViewById(R.id.memoNextTextView));
        assertEquals("2021. 04", dateBar(screen));

        click(screen.findViewById(R.id.memoTodayTextView));
        // The month dialog opens on the year being shown.
        assertEquals("2021", ((TextView) dialogView(R.id.dialogDateYearTextView)).getText().toString());
        click(dialogView(R.id.dialogDate7MonthTextView));
        assertEquals("2021. 07", dateBar(screen));
        assertEquals(List.of("병원 검진"), shown(screen));

        swipe(screen.findViewById(R.id.memoListView), true);
        assertEquals("2021. 08", dateBar(screen));
        swipe(screen.findViewById(R.id.memoListView), false);
        assertEquals("2021. 07", dateBar(screen));

        // Picked on the 31st, a 30-day month is the one shown.
        MemoListActivity lastDay = list(3, 2021, 2, 31);
        click(lastDay.findViewById(R.id.memoTodayTextView));
        click(dialogView(R.id.dialogDate4MonthTextView));
        assertEquals("2021. 04", dateBar(lastDay));
    }

    /** J10: the year steps and jumps with MonthPickerDialog, the day with DatePickerDialog; all has no date bar. */
    @Test
    public void yearDayAndAllRanges() throws Exception {
        sampleMemos();
        MemoListActivity year = list(2, 2021, 2, 14);
        assertEquals("2021", dateBar(year));
        assertEquals(List.of("병원 검진", "병원 예약", "약 먹음", "병원 다녀옴(2)"), shown(year));
        click(year.findViewById(R.id.memoNextTextView));
        assertEquals(List.of("병원 새해"), shown(year));
        click(year.findViewById(R.id.memoTodayTextView));
        // In the year range the same dialog's cells show years, and the sixth reads 2021 here.
        TextView sixth = (TextView) dialogView(R.id.dialogDate6MonthTextView);
        assertEquals("2021", sixth.getText().toString());
        click(sixth);
        assertEquals("2021", dateBar(year));

        MemoListActivity day = list(4, 2021, 2, 14);
        assertEquals(List.of("약 먹음", "병원 다녀옴(2)"), shown(day));
        click(day.findViewById(R.id.memoTodayTextView));
        ((DatePicker) dialogView(R.id.dialogDatePicker)).updateDate(2021, 2, 20);
        click(dialogView(R.id.dialogDatePickerYesTextView));
        assertEquals("2021. 03. 20", dateBar(day));
        assertEquals(List.of("병원 예약"), shown(day));

        MemoListActivity all = list(1, 2021, 2, 14);
        assertEquals(View.GONE, all.findViewById(R.id.memoDateView).getVisibility());
        assertEquals(5, shown(all).size());
    }

    /** J10: the search dialog's range and word filter the list and the word is highlighted. */
    @Test
    public void searchWithinEachRange() throws Exception {
        sampleMemos();
        MemoListActivity screen = list(3, 2021, 2, 14);
        search(screen, 3, "병원");
        assertEquals(List.of("병원 예약", "병원 다녀옴(2)"), shown(screen));
        // Row 0 is "병원 예약", whose first two characters are the search word.
        Spanned text = (Spanned) ((TextView) row(screen, 0).findViewById(R.id.listItemMemoTextView)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, 2, ForegroundColorSpan.class);
        // The last colour span over the word must be the highlight colour 0xFFFF4081 and cover
        // exactly "병원".
        assertEquals(0xFFFF4081, spans[spans.length - 1].getForegroundColor());
        assertEquals("병원", text.subSequence(text.getSpanStart(spans[spans.length - 1]), text.getSpanEnd(spans[spans.length - 1])).toString());

        search(screen, 2, "병원");
        assertEquals(List.of("병원 검진", "병원 예약", "병원 다녀옴(2)"), shown(screen));
        search(screen, 1, "병원");
        assertEquals(List.of("병원 새해", "병원 검진", "병원 예약", "병원 다녀옴(2)"), shown(screen));
        search(screen, 4, "병원");
        assertEquals(List.of("병원 다녀옴(2)"), shown(screen));
        // An empty word lists every memo in the range, here the day.
        search(screen, 4, "");
        assertEquals(List.of("약 먹음", "병원 다녀옴(2)"), shown(screen));

        // Markup in a memo is shown literally, not parsed, even when it contains the search word.
        storedMemo("<b>두통</b> & 약", 2021, 2, 14);
        search(screen, 4, "약");
        assertEquals(List.of("<b>두통</b> & 약", "약 먹음"), shown(screen));
        search(screen, 4, "");
        assertEquals(List.of("<b>두통</b> & 약", "약 먹음", "병원 다녀옴(2)"), shown(screen));
    }

    /** J12: a memo opens its page; a photo opens the viewer there; next, swipe, previous; the cover becomes the thumbnail. */
    @Test
    public void pagesPhotoViewerAndCoverPhoto() throws Exception {
        // A gets a third photo, so its count reads (3) and the viewer holds three pictures.
        long[] ids = sampleMemos();
        ContentValues third = new ContentValues();
        third.put("linkid", ids[0]);
        third.put("uripath", "wide2.png");
        db.insertOrThrow("PHOTO", third);
        png(new File(context.getFilesDir(), "wide2.png"), 70, 35);

        MemoListActivity screen = list(1, 2021, 2, 14);
        ListView list = screen.findViewById(R.id.memoListView);
        int position = shown(screen).indexOf("병원 다녀옴(3)");
        list.performItemClick(row(screen, position), position, position);
        Intent toPages = shadowOf(screen).getNextStartedActivityForResult().intent;
        MemoTabActivity tab = start(MemoTabActivity.class, toPages);
        assertEquals("병원 다녀옴", pageText(tab));

        click(page(tab).getView().findViewById(R.id.itemInsertFrameLayout2));
        Intent toViewer = shadowOf(tab).getNextStartedActivityForResult().intent;
        // The second photo frame opens the viewer on tall.png, which is photo 2 of 3.
        assertEquals("tall.png", toViewer.getStringExtra("SELECT_PHOTO"));
        PhotoTabActivity viewer = start(PhotoTabActivity.class, toViewer);
        ViewPager pager = viewer.findViewById(R.id.PhotoTabViewPager);
        assertEquals("3 - 2", counter(viewer));
        click(viewer.findViewById(R.id.PhotoTabPhotoNextView));
        assertEquals(2, pager.getCurrentItem());
        pager.beginFakeDrag();
        // Dragging right from the third photo moves back to the second, so the counter returns to
        // "3 - 2".
        pager.fakeDragBy(700);
        pager.endFakeDrag();
        idle();
        assertEquals("3 - 2", counter(viewer));
        click(viewer.findViewById(R.id.PhotoTabPhotoPreView));
        assertEquals(0, pager.getCurrentItem());
        click(viewer.findViewById(R.id.PhotoTabPhotoNextView));
        assertEquals("3 - 2", counter(viewer));

        click(viewer.findViewById(R.id.PhotoTabPhotoSelectButton));
        assertTrue(viewer.isFinishing());
        // Selecting a cover sets its choice to 1 and leaves the others at -1.
        assertEquals(List.of("wide.png|-1", "tall.png|1", "wide2.png|-1"), rows("SELECT uripath, choice FROM PHOTO ORDER BY id"));
        // Results are passed back in the order the real screens receive them: viewer to page, then
        // page to list.
        shadowOf(tab).receiveResult(toViewer, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(toPages, shadowOf(tab).getResultCode(), null);
        Bitmap cover = thumbnail(screen, position);
        // With tall.png as the cover, the list thumbnail becomes taller than wide.
        assertTrue(cover.getHeight() > cover.getWidth());
    }

    /** J11 + J12: edit from the page: new text, date and photos; a dropped photo's file goes. */
    @Test
    public void editFromPageChangesTextDateAndPhotos() throws Exception {
        long id = storedMemo("첫 메모", 2021, 2, 14, "wide1.png", "tall1.png");
        Uri picked = galleryPhoto("tall2.png", 35, 70);
        MemoTabActivity tab = tab(id);
        click(page(tab).getView().findViewById(R.id.memoInfoUpdateTextView));
        Intent toEditor = shadowOf(tab).getNextStartedActivityForResult().intent;
        MemoInsertActivity editor = start(MemoInsertActivity.class, toEditor);
        EditText text = editor.findViewById(R.id.memoInsertMemoEditText);
        assertEquals("첫 메모", text.getText().toString());

        text.setText("고친 메모");
        click(editor.findViewById(R.id.memoInsertDateTextView));
        ((DatePicker) dialogView(R.id.dialogDatePicker)).updateDate(2021, 3, 1);
        click(dialogView(R.id.dialogDatePickerYesTextView));
        // Tapping the first photo and confirming drops wide1.png, so tall1 stays and the new pick
        // follows it.
        click(editor.findViewById(R.id.itemInsertFrameLayout1));
        click(dialogView(R.id.dialogYesTextView));
        click(editor.findViewById(R.id.memoInsertPhoto2TextView));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // A single pick comes back through setData rather than ClipData.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        layout(editor);
        click(editor.findViewById(R.id.memoInsertSaveTextView));

        assertTrue(editor.isFinishing());
        assertEquals(List.of("고친 메모|2021|3|1"), rows("SELECT memo, year, month, day FROM MEMO"));
        assertEquals(List.of("tall1.png", "tall2.png"), rows("SELECT uripath FROM PHOTO ORDER BY id"));
        // The dropped photo's file is deleted on save.
        assertFalse(new File(context.getFilesDir(), "wide1.png").exists());
        assertTrue(new File(context.getFilesDir(), "tall2.png").exists());
        shadowOf(tab).receiveResult(toEditor, shadowOf(editor).getResultCode(), null);
        layout(tab);
        assertEquals("고친 메모", pageText(tab));
    }

    /** J11: the first pick explains and asks for storage access, then opens the picker; back saves the memo. */
    @Test
    public void firstPickAsksForStorageThenBackSaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri photo = galleryPhoto("one.png", 35, 70);
        Intent intent = new Intent(context, MemoInsertActivity.class).putExtra("MEMO_FLAG", 1);
        MemoInsertActivity editor = start(MemoInsertActivity.class, intent);
        click(editor.findViewById(R.id.memoInsertPhoto1TextView));
        // With access denied, the tap shows the explanation dialog and starts nothing yet.
        assertEquals(null, shadowOf(editor).getNextStartedActivityForResult());
        click(dialogView(R.id.dialogCheckTextView));
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(asked));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not deliver the permission result, so it is passed in by hand after
        // granting.
        editor.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // After the permission result the picker is opened with ACTION_PICK, not the chooser the
        // granted path uses.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) editor.findViewById(R.id.memoInsertMemoEditText)).setText("사진 하나");
        // Back saves the memo and its photo as well, instead of discarding them.
        click(editor.findViewById(R.id.memoInsertBackTextView));
        assertTrue(editor.isFinishing());
        assertEquals(List.of("one.png"), rows("SELECT uripath FROM PHOTO"));
        assertTrue(new File(context.getFilesDir(), "one.png").exists());
    }

    /** J11: an empty memo is refused with its notice and nothing is saved. */
    @Test
    public void emptyMemoIsRefused() {
        Intent intent = new Intent(context, MemoInsertActivity.class).putExtra("MEMO_FLAG", 1);
        MemoInsertActivity editor = start(MemoInsertActivity.class, intent);
        click(editor.findViewById(R.id.memoInsertSaveTextView));
        assertEquals(editor.getString(R.string.memoCheck), ((TextView) dialogView(R.id.dialogCheckMessageTextView)).getText().toString());
        assertFalse(editor.isFinishing());
        // Nothing was inserted, so the MEMO table stays empty.
        assertEquals(List.of(), rows("SELECT id FROM MEMO"));
    }

    /** J11 + J12: deleting from the list or the page removes the memo and its photo rows, keeping files another memo uses; a failed delete keeps every file. */
    @Test
    public void deleteKeepsFilesAnotherMemoUses() throws Exception {
        long first = storedMemo("하나", 2021, 2, 14, "shared.png", "own1.png");
        long second = storedMemo("둘", 2021, 2, 15, "shared.png", "own2.png");
        // The trigger aborts any MEMO delete, so both deletes below must fail and leave every
        // photo row and file in place.
        SQLiteDatabase file = PeriodDatabase.getInstance(context).getDatabase(context);
        file.execSQL("CREATE TRIGGER keepMemo BEFORE DELETE ON MEMO BEGIN SELECT RAISE(ABORT, 'kept'); END");
        MemoListActivity screen = list(1, 2021, 2, 14);
        // Listed newest first, row 1 is the first memo, dated the 14th.
        click(row(screen, 1).findViewById(R.id.listItemDeleteTextView));
        click(dialogView(R.id.dialogYesTextView));
        click(page(tab(first)).getView().findViewById(R.id.memoInfoDeleteTextView));
        click(dialogView(R.id.dialogYesTextView));
        assertEquals("삭제에 실패하였습니다. 개발자에게 문의해주세요.", ShadowToast.getTextOfLatestToast());
        // Both memos' two photo rows remain after the failed deletes.
        assertEquals(4, rows("SELECT id FROM PHOTO").size());
        assertTrue(new File(context.getFilesDir(), "own1.png").exists());
        file.execSQL("DROP TRIGGER keepMemo");

        click(row(screen, 1).findViewById(R.id.listItemDeleteTextView));
        click(dialogView(R.id.dialogYesTextView));
        assertEquals(List.of("둘(2)"), shown(screen));
        assertEquals(List.of(second + "|shared.png", second + "|own2.png"), rows("SELECT linkid, uripath FROM PHOTO ORDER BY id"));
        // The first memo's own file goes, while shared.png stays because the second memo still
        // links to it.
        assertFalse(new File(context.getFilesDir(), "own1.png").exists());
        assertTrue(new File(context.getFilesDir(), "shared.png").exists());

        MemoTabActivity tab = tab(second);
        click(page(tab).getView().findViewById(R.id.memoInfoDeleteTextView));
        click(dialogView(R.id.dialogYesTextView));
        assertEquals("삭제에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(tab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        assertEquals(List.of(), rows("SELECT id FROM MEMO UNION ALL SELECT id FROM PHOTO"));
        // Once no memo links to shared.png, its file is removed too.
        assertFalse(new File(context.getFilesDir(), "shared.png").exists());
    }
}
