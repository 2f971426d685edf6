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
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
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
import constant.milk.periodapp.dialog.PhotoTabActivity;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Memos and photos (J10-J12), run through the screens with a gallery that answers like a phone's. */
@RunWith(RobolectricTestRunner.class)
public class MemoJobsTest {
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Gallery.class, "media");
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
        for (int i = 0; i < 2; i++) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            idle();
        }
    }

    private static void click(View view) {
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
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** A picture in the phone's gallery, as the picker hands it back. */
    private Uri galleryPhoto(String name, int width, int height) throws Exception {
        png(new File(context.getCacheDir(), "DCIM/" + name), width, height);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name);
    }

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
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private MemoListActivity list(int flag, int year, int month0, int day) {
        Intent intent = new Intent(context, MemoListActivity.class);
        intent.putExtra("MEMO_LIST_FLAG", flag);
        intent.putExtra("MEMO_YEAR", year);
        intent.putExtra("MEMO_MONTH", month0);
        intent.putExtra("MEMO_DAY", day);
        return start(MemoListActivity.class, intent);
    }

    /** The list's memo texts as shown, each with its photo count when it has photos. */
    private static List<String> shown(MemoListActivity screen) {
        ListView list = screen.findViewById(R.id.memoListView);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.listItemMemoTextView)).getText().toString();
            if (row.findViewById(R.id.itemMemoListNoView).getVisibility() == View.VISIBLE) {
                text += ((TextView) row.findViewById(R.id.itemMemoListCountTextView)).getText();
            }
            result.add(text);
        }
        return result;
    }

    private static void search(MemoListActivity screen, int range, String word) {
        click(screen.findViewById(R.id.memoSearchTextView));
        int[] radios = {0, R.id.dialogMemoSearchRadioView1, R.id.dialogMemoSearchRadioView2,
                R.id.dialogMemoSearchRadioView3, R.id.dialogMemoSearchRadioView4};
        click(dialogView(radios[range]));
        ((EditText) dialogView(R.id.dialogMemoSearchEditText)).setText(word);
        click(dialogView(R.id.dialogMemoSearchYesTextView));
    }

    private static void swipe(View view, boolean left) {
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

    // ---------------------------------------------------------------- jobs

    /** J11: write a memo, pick its date and two gallery photos, save: the photos are copied in. */
    @Test
    public void writeMemoWithDateAndTwoGalleryPhotos() throws Exception {
        Uri wide = galleryPhoto("wide.png", 70, 35);
        Uri tall = galleryPhoto("tall.png", 35, 70);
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
        assertEquals(List.of("병원 다녀옴|2021|4|3"), rows("SELECT memo, year, month, day FROM MEMO"));
        assertEquals(List.of("1|wide.png", "1|tall.png"), rows("SELECT linkid, uripath FROM PHOTO ORDER BY id"));
        assertEquals(new File(context.getCacheDir(), "DCIM/wide.png").length(), new File(context.getFilesDir(), "wide.png").length());
        assertTrue(new File(context.getFilesDir(), "tall.png").exists());
    }
}
