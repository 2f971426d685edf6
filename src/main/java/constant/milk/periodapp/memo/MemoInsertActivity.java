/*
 * Lets the user write a new memo or edit an existing one for a calendar date, attach gallery
 * photos, and save both to the database. onCreate binds the views, wires the listeners, then
 * initData reads MEMO_FLAG from the intent: 1 starts a new memo on the given or current date, and
 * any other value loads memo MEMO_ID with its linked photos. Picked images are held as strings in
 * photoPaths, which refreshPhotoRows regroups into three-per-row Photo items for PhotoAdapter
 * after every change. Saving runs insertMemo or updateMemo, from a background SaveMemoTask or
 * directly from the back button, copying each photo into app-private storage and linking it by
 * file name in the PHOTO table.
 */
package constant.milk.periodapp.memo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.dao.RecordUpdater;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.DatePickerDialog;
import constant.milk.periodapp.dialog.LoadingDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Memo;
import constant.milk.periodapp.model.Photo;
import constant.milk.periodapp.model.YacKind;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Save, back and date views live outside the list, but the date, photo buttons and memo text sit
 * in a header view added to memoListView, so the photo rows scroll together with the editor.
 */
public class MemoInsertActivity extends BaseActivity {

    private TextView backTextView;
    private TextView titleTextView;
    private ListView memoListView;
    private PhotoAdapter photoAdapter;

    private TextView dateTextView;
    private TextView photo1TextView;
    private TextView photo2TextView;
    private TextView saveTextView;

    private EditText memoEditText;

    /**
     * Loads thumbnails for the photo rows; its pending loads are cancelled whenever the adapter is
     * rebuilt and when the activity is destroyed.
     */
    private BitmapLoader photoLoader;

    /**
     * 1 means a new memo and 2 means editing an existing one; the save and back handlers act only
     * on these two values.
     */
    private int memoFlag = 0;
    /**
     * Row id of the memo being edited, read from the MEMO_ID extra; it is not used by the insert
     * path, which gets its id from the new row.
     */
    private int memoId = -1;
    /**
     * month is zero-based as in Calendar, so UI text and the date picker must add or keep that
     * offset consistently.
     */
    private int year, month, day;

    /**
     * Mixes absolute paths of newly picked images with bare file names of photos already stored
     * under getFilesDir(); updateMemo resolves both forms.
     */
    private ArrayList<String> photoPaths;
    /**
     * Photo records linked to the memo when the editor opened; set only in edit mode, and
     * updateMemo later checks each for orphaned files.
     */
    private ArrayList<YacKind> savedPhotos;
    /**
     * Rebuilt from photoPaths by refreshPhotoRows; each entry holds up to three paths for one list
     * row.
     */
    private ArrayList<Photo> photoRows;

    private CalendarDao memoQuery;

    private ConfirmDialog noticeDialog;
    private YesNoDialog2 confirmDialog;

    /**
     * Colours the title bar from the stored top colour and applies the helper backgrounds; it only
     * touches views by id, so it can run after the content view is set.
     */
    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        findViewById(R.id.memoInsertTitleView).setBackgroundColor(Color.parseColor(preferenceStore.getColorTop()));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.memoInsertTeduriView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.memoInsertBanwonView1));
        UiHelper.applyPushBackground(this, findViewById(R.id.memoInsertSaveTextView));
    }

    /**
     * Writes the memo row and its photo links inside one transaction, returning true only when
     * every step succeeded. Any exception, including a rethrown copy failure, skips
     * setTransactionSuccessful, so the finally ends the transaction unsuccessful and false is
     * returned.
     */
    private boolean insertMemo() {
        boolean result;
        try {
            RecordInserter inserter = new RecordInserter(dbHelper);
            dbHelper.beginTransaction();

            // Date parts are stored as strings; month keeps its zero-based Calendar value.
            HashMap<String, String> values = new HashMap<>();
            values.put("memo", memoEditText.getText().toString());
            values.put("year", "" + year);
            values.put("month", "" + month);
            values.put("day", "" + day);

            // This local id shadows the memoId field and is the key every photo row links to.
            long memoId = inserter.insertMemo(values);

            // The new memo has just been created, so this clears any PHOTO rows left over under
            // the same link id before inserting fresh ones.
            dbHelper.deleteRows("PHOTO", "linkid = ?", new String[]{"" + memoId});

            if (photoPaths.size() > 0) {

                ContentValues pvs = new ContentValues();

                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;

                for (int i = 0; i < photoPaths.size(); i++) {

                    File f = new File(photoPaths.get(i));

                    // Paths whose file no longer exists are skipped silently, so the memo saves
                    // with fewer photos rather than failing.
                    if (f.exists()) {

                        String fileName = f.getName();

                        pvs.clear();
                        pvs.put("linkid", memoId);
                        // Only the file name is stored, not the full path; the file is later
                        // looked up under getFilesDir() by this name.
                        pvs.put("uripath", fileName);

                        dbHelper.insertOrThrow("PHOTO", pvs);

                        File destination = new File(getFilesDir(), fileName);
                        int length;
                        byte[] bytes = new byte[1024];

                        // Photos are stored by name alone, so if a file of that name is already in
                        // private storage it is reused and not copied again; two different source
                        // images sharing a name end up linked to the same stored file.
                        if (!destination.exists()) {

                            try {
                                inputStream = new FileInputStream(f.getAbsoluteFile());
                                outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);

                                // Copies in 1 KB chunks until read returns -1 at end of file.
                                while ((length = inputStream.read(bytes)) != -1) {
                                    outputStream.write(bytes, 0, length);
                                }

                                outputStream.flush();

                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed copy is not linked: its partial file goes, and the
                                // rethrow rolls the whole save back.
                                deleteFile(fileName);
                                throw e;
                            } finally {
                                if (outputStream != null) outputStream.close();
                                if (inputStream != null) inputStream.close();
                            }

                        }

                    }

                }

            }


            dbHelper.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            dbHelper.endTransaction();
        }

        return result;
    }

    /**
     * Rewrites the memo's fields, replaces all of its photo links with the current photoPaths, and
     * then removes stored files no longer linked to any memo, all inside one transaction. Returns
     * false if anything throws.
     */
    private boolean updateMemo() {
        boolean result;
        try {
            RecordUpdater updater = new RecordUpdater(dbHelper);
            dbHelper.beginTransaction();

            HashMap<String, String> values = new HashMap<>();
            values.put("memo", memoEditText.getText().toString());
            values.put("year", "" + year);
            values.put("month", "" + month);
            values.put("day", "" + day);

            updater.updateMemo(memoId, values);

            // Deleting every existing link first and reinserting from photoPaths means removed
            // photos lose their link and kept ones are linked again once each.
            dbHelper.deleteRows("PHOTO", "linkid = ?", new String[]{"" + memoId});

            if (photoPaths.size() > 0) {

                ContentValues pvs = new ContentValues();

                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;

                for (String photoPath : photoPaths) {

                    // f covers a newly picked absolute path; fd covers a previously saved photo,
                    // whose entry is a bare file name resolved inside getFilesDir().
                    File f = new File(photoPath);
                    File fd = new File(getFilesDir(), photoPath);

                    String fileName = "";

                    if (f.exists()) {

                        fileName = f.getName();

                    } else if (fd.exists()) {

                        fileName = fd.getName();

                    }

                    // An empty name means neither form of the path exists, so that entry is
                    // dropped from the saved links.
                    if (!fileName.equals("")) {

                        pvs.clear();
                        pvs.put("linkid", memoId);
                        pvs.put("uripath", fileName);

                        dbHelper.insertOrThrow("PHOTO", pvs);

                        File destination = new File(getFilesDir(), fileName);
                        int length;
                        byte[] bytes = new byte[1024];

                        // Already-stored photos resolve to an existing destination and are not
                        // copied; only new picks reach the copy below.
                        if (!destination.exists()) {

                            try {
                                inputStream = new FileInputStream(f.getAbsoluteFile());
                                outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);

                                while ((length = inputStream.read(bytes)) != -1) {
                                    outputStream.write(bytes, 0, length);
                                }

                                outputStream.flush();

                            } catch (IOException e) {
                                e.printStackTrace();
                                // As in insertMemo: no link to a copy that failed.
                                deleteFile(fileName);
                                throw e;
                            } finally {
                                if (outputStream != null) outputStream.close();
                                if (inputStream != null) inputStream.close();
                            }

                        }

                    }

                }

            }

            // Remove stored files that are no longer linked to any memo
            for (YacKind img : savedPhotos
            ) {

                // Counting links after this memo's links were rewritten means a photo still used
                // here, or by another memo, keeps its file; only a count of zero deletes it.
                int linkCount = memoQuery.getPhotosByPath(img.getUriPath()).size();

                if (linkCount < 1) {
                    File f = new File(getFilesDir(), img.getUriPath());
                    if (f.exists()) deleteFile(img.getUriPath());
                }

            }


            dbHelper.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            dbHelper.endTransaction();
        }

        return result;
    }

    /**
     * Returns true when every permission is already granted; otherwise asks the system for the
     * missing ones and returns false, with the answer delivered to onRequestPermissionsResult
     * under requestCode.
     */
    public boolean requestMissingPermissions(Activity context, int requestCode, String... permissions) {
        String[] missings = filterUngrantedPermissions(context, permissions);

        if (missings.length > 0) {
            ActivityCompat.requestPermissions(context, missings, requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the subset of the given permissions not currently granted, in the order they were
     * passed.
     */
    public String[] filterUngrantedPermissions(Context context, String... permissions) {
        List<String> missings = new ArrayList<>();

        if (context == null) return missings.toArray(new String[1]);

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missings.add(permission);
            }
        }

        return missings.toArray(new String[missings.size()]);
    }

    /**
     * Must run after bindViews, since it writes to the title, memo text and list views. In insert
     * mode the date comes from MEMO_YEAR, MEMO_MONTH and MEMO_DAY, each defaulting to today's
     * value; in edit mode the memo, its date and its photos are loaded from the database.
     */
    protected void initData() {

        memoQuery = new CalendarDao(dbHelper);
        photoLoader = new BitmapLoader();
        photoPaths = new ArrayList<>();

        Intent intent = getIntent();
        memoFlag = intent.getIntExtra("MEMO_FLAG", 0);
        memoId = intent.getIntExtra("MEMO_ID", -1);

        Calendar calendar = Calendar.getInstance();
        if (memoFlag == 1) {

            titleTextView.setText(getString(R.string.memoInesrt));
            saveTextView.setVisibility(View.VISIBLE);

            calendar.set(
                    intent.getIntExtra("MEMO_YEAR", calendar.get(Calendar.YEAR)),
                    intent.getIntExtra("MEMO_MONTH", calendar.get(Calendar.MONTH)),
                    intent.getIntExtra("MEMO_DAY", calendar.get(Calendar.DATE))
            );

        } else {

            titleTextView.setText(getString(R.string.memoUpdate));
            saveTextView.setVisibility(View.VISIBLE);

            Memo memo = memoQuery.getMemo(memoId);

            calendar.set(
                    memo.getYear(), memo.getMonth(), memo.getDay()
            );

            memoEditText.setText(memo.getMemo());

            // Stored photo names seed photoPaths so the editor shows them, and savedPhotos is kept
            // for the orphan check in updateMemo.
            savedPhotos = memoQuery.getPhotoRecordsByLinkId(memo.getId());

            for (int i = 0; i < savedPhotos.size(); i++) {
                photoPaths.add(savedPhotos.get(i).getUriPath());
            }

        }

        refreshPhotoRows();

        // Reading the fields back from the Calendar normalises out-of-range input; for example
        // month 3 (April) with day 31 comes back as month 4, day 1, the way a lenient Calendar
        // rolls over.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

        // Sets the normalised date again before DAY_OF_WEEK is read.
        calendar.set(year, month, day);
        String dayOfWeek = UiHelper.weekdayName(calendar.get(Calendar.DAY_OF_WEEK));

        // month + 1 converts the zero-based month for display, e.g. month 0 shows as 1.
        dateTextView.setText(UiHelper.formatDottedDate(year, month + 1, day) + " " + dayOfWeek);

    }

    /**
     * Finds the fixed views and inflates the list header that holds the date, photo buttons and
     * memo field; the header must be added before setAdapter is called in refreshPhotoRows.
     */
    protected void bindViews() {

        backTextView = (TextView) findViewById(R.id.memoInsertBackTextView);
        titleTextView = (TextView) findViewById(R.id.memoInsertTitleTextView);
        memoListView = (ListView) findViewById(R.id.insertMemoListView);

        View header = getLayoutInflater().inflate(R.layout.insert_memo_header, null, false);
        memoListView.addHeaderView(header);

        photo1TextView = (TextView) header.findViewById(R.id.memoInsertPhoto1TextView);
        photo2TextView = (TextView) header.findViewById(R.id.memoInsertPhoto2TextView);

        dateTextView = (TextView) header.findViewById(R.id.memoInsertDateTextView);

        memoEditText = (EditText) header.findViewById(R.id.memoInsertMemoEditText);

        saveTextView = (TextView) findViewById(R.id.memoInsertSaveTextView);

    }

    protected void setListeners() {

        // Back also saves: in either mode a non-empty memo is written synchronously on the UI
        // thread, without the loading dialog, and the activity finishes whether or not anything
        // was saved. An empty memo is discarded without notice.
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memoFlag == 1) {
                    if (!memoEditText.getText().toString().equals(""))
                        if (insertMemo()) {
                            UiHelper.showToast(context, getString(R.string.memoSaveOk));
                            setResult(RESULT_OK);
                        }
                } else if (memoFlag == 2) {
                    if (!memoEditText.getText().toString().equals(""))
                        if (updateMemo()) {
                            UiHelper.showToast(context, getString(R.string.memoUpdateOk));
                            setResult(RESULT_OK);
                        }
                }
                finish();
            }
        });

        // Both photo buttons open the same picker flow.
        photo1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        photo2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current fields and writes its zero-based month straight
                // back into the month field, then refreshes the label the same way initData does.
                new DatePickerDialog(context,
                        new DatePickerDialog.DateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int dayOfMonth) {

                                MemoInsertActivity.this.year = year;
                                MemoInsertActivity.this.month = month;
                                MemoInsertActivity.this.day = dayOfMonth;

                                Calendar calendar = Calendar.getInstance();
                                calendar.set(MemoInsertActivity.this.year, MemoInsertActivity.this.month, MemoInsertActivity.this.day);
                                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                                String day = UiHelper.weekdayName(dayOfWeek);

                                dateTextView.setText(UiHelper.formatDottedDate(MemoInsertActivity.this.year, MemoInsertActivity.this.month + 1, MemoInsertActivity.this.day) + " " + day);

                            }
                        }, year, month, day
                ).show();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty memo shows a notice instead of saving; otherwise the mode argument
                // tells SaveMemoTask whether to insert (0) or update (1).
                if (memoEditText.getText().toString().equals("")) {

                    noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.memoCheck),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noticeDialog.dismiss();
                                }
                            }
                    );

                    noticeDialog.show();

                } else {

                    if (memoFlag == 1) {

                        new SaveMemoTask().execute(0);

                    } else if (memoFlag == 2) {

                        new SaveMemoTask().execute(1);

                    }

                }

            }
        });

    }

    /**
     * Returns false for an empty result array, which Android delivers when a permission request is
     * interrupted, and otherwise true only when every entry is granted.
     */
    public boolean allGranted(int[] grantResults) {
        if (grantResults.length < 1) return false;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 is the storage request sent from pickImage; on grant the gallery opens directly,
        // without the chooser or the multiple-selection extra used in pickImage.
        if (requestCode == 0) {

            if (allGranted(grantResults)) {

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/image");
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, 0);

            } else {

                UiHelper.showToast(this, "권한이 없어서 사진을 추가할 수 없습니다.");

            }

        }

    }

    /**
     * On API 23 and later with storage read not yet granted, this only shows an explanation or the
     * settings dialog and returns; the gallery then opens from onRequestPermissionsResult.
     * Otherwise it opens a chooser for the gallery straight away.
     */
    private void pickImage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PreferenceStore preferenceStore = new PreferenceStore(context);

            final String[] ungranted = filterUngrantedPermissions(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (ungranted.length > 0) {

                // A stored value of 0 means this flow has not asked before, so the explanation is
                // shown and the flag set to 1 before requesting.
                if (preferenceStore.getDataPermission() == 0) {

                    noticeDialog = new ConfirmDialog(context, "알림",
                            "사진 추가를 사용하기 위해서는 저장공간 관련 권한이 필요합니다.",

                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    noticeDialog.dismiss();

                                    new PreferenceStore(context).setDataPermission(1);

                                    requestMissingPermissions(MemoInsertActivity.this, 0, ungranted);

                                }
                            }
                    );

                    noticeDialog.show();

                } else {

                    // After the first ask, a false rationale result for any permission is treated
                    // as a denial the system will no longer prompt for, so the user is sent to the
                    // settings dialog instead.
                    boolean permanentlyDenied = false;
                    for (String permission : ungranted
                    ) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            permanentlyDenied = true;
                        }
                    }

                    if (permanentlyDenied) {
                        showPermissionSettingsDialog();
                    } else {

                        noticeDialog = new ConfirmDialog(context, "알림",
                                "사진 추가를 사용하기 위해서는 저장공간 관련 권한이 필요합니다.",

                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        noticeDialog.dismiss();

                                        new PreferenceStore(context).setDataPermission(1);

                                        requestMissingPermissions(MemoInsertActivity.this, 0, ungranted);

                                    }
                                }
                        );

                        noticeDialog.show();

                    }

                }

                return;

            }

        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Multiple selection is requested only from API 18 on; results come back as ClipData in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Intent chooseIntent = Intent.createChooser(intent, "Select Picture");
        startActivityForResult(chooseIntent, 0);

    }

    /**
     * The positive button opens this app's details screen in system settings, falling back to the
     * general applications list when that screen cannot be resolved, and then closes the editor.
     */
    private void showPermissionSettingsDialog() {

        confirmDialog = new YesNoDialog2(context, "알림",
                "사진추가를 사용하기 위해서는 저장공간 권한이 필요합니다. 어플리케이션 관리자 설정에 가셔서 저장공간 권한을 허용으로 변경해주세요.",

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        confirmDialog.dismiss();

                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                    Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            final Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }

                        finish();

                    }
                }
        );

        confirmDialog.setNegativeText("닫기");
        confirmDialog.setPositiveText("설정");
        confirmDialog.show();

    }

    /**
     * Called after every change to photoPaths, so the list always mirrors it. The last row is
     * added after the loop only when it has one or two slots filled, since full rows were added
     * inside the loop.
     */
    private void refreshPhotoRows() {

        // Groups the selected paths into rows of three for the list
        photoRows = new ArrayList<>();
        // r counts the slots used in the current row. For example, 5 paths give
        // rows [p0,p1,p2] and [p3,p4], and no paths give no rows.
        int r = 0;
        Photo photo = new Photo();

        for (int i = 0; i < photoPaths.size(); i++) {

            if (r == 0) {
                photo = new Photo();
                r = 1;
            } else if (r == 3) {
                photo = new Photo();
                r = 1;
            } else {
                r += 1;
            }

            if (r == 1) photo.setPath1(photoPaths.get(i));
            else if (r == 2) photo.setPath2(photoPaths.get(i));
            else if (r == 3) photo.setPath3(photoPaths.get(i));

            if (r == 3) photoRows.add(photo);

        }

        if (photoPaths.size() > 0 && r != 3) {
            photoRows.add(photo);
        }

        // Pending thumbnail loads are cancelled before the adapter is replaced so they do not fill
        // recycled views of the old list.
        photoLoader.cancelAll();
        photoAdapter = new PhotoAdapter(context, R.layout.item_insert_image, photoRows);
        memoListView.setAdapter(photoAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored; request code 0 is the gallery pick.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 0) {

            Uri uri = data.getData();
            ClipData clip = data.getClipData();

            // Multi-select results arrive as ClipData and are checked first; a single pick arrives
            // as the intent's data URI.
            if (clip != null) {

                for (int i = 0; i < clip.getItemCount(); i++) {

                    Uri multiUri = clip.getItemAt(i).getUri();
                    // Each content URI is turned into a file path and appended, so repeated picks
                    // add to the existing selection.
                    String multiImagePath = BitmapLoader2.getImagePath(context, multiUri);

                    photoPaths.add(multiImagePath);

                }

            } else if (uri != null) {

                String imagePath = BitmapLoader2.getImagePath(context, uri);
                photoPaths.add(imagePath);

            }

            refreshPhotoRows();

        }

    }

    /**
     * bindViews must come first because setListeners and initData both use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memo_insert_activity);

        bindViews();
        setListeners();
        initData();
        applyTheme();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoLoader.cancelAll();
    }

    /**
     * Runs insertMemo (mode 0) or updateMemo (any other mode) off the UI thread behind a loading
     * dialog. Results 0 and 1 mean success, -1 and -2 failure of insert and update.
     */
    private class SaveMemoTask extends AsyncTask<Integer, Integer, Integer> {

        LoadingDialog progressDialog;

        @Override
        protected Integer doInBackground(Integer... modes) {

            if (modes[0] == 0) {

                if (insertMemo()) {
                    return 0;
                } else {
                    return -1;
                }

            } else {

                if (updateMemo()) {
                    return 1;
                } else {
                    return -2;
                }

            }

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (progressDialog != null) progressDialog.dismiss();

            // Success shows a toast, sets RESULT_OK and finishes; failure shows a toast and
            // returns, leaving the editor open so the user can retry.
            if (result == 0) {
                UiHelper.showToast(context, getString(R.string.memoSaveOk));
            } else if (result == 1) {
                UiHelper.showToast(context, getString(R.string.memoUpdateOk));
            } else if (result == -1) {
                UiHelper.showToast(context, getString(R.string.memoSaveNo));
                return;
            } else if (result == -2) {
                UiHelper.showToast(context, getString(R.string.memoUpdateNo));
                return;
            } else {
                return;
            }

            setResult(RESULT_OK);
            finish();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(MemoInsertActivity.this);
            progressDialog.show();
        }

    }

    /**
     * Renders each Photo row as up to three thumbnail slots and lets the user tap a filled slot to
     * remove that photo after confirmation.
     */
    private class PhotoAdapter extends ArrayAdapter<Photo> {

        public PhotoAdapter(Context context, int resource, List<Photo> objects) {
            super(context, resource, objects);
        }

        /**
         * Removes only the first matching entry; the break is needed because refreshPhotoRows
         * replaces this adapter and the list was just shortened.
         */
        private void removePhotoPath(String path) {

            for (int i = 0; i < photoPaths.size(); i++) {

                String pt = photoPaths.get(i);

                if (pt.equals(path)) {

                    photoPaths.remove(pt);
                    photoPaths.trimToSize();

                    refreshPhotoRows();

                    break;

                }

            }

        }

        /**
         * The path is captured by the dialog listener, so removal happens only when the positive
         * button is pressed.
         */
        private void confirmRemovePhoto(String path) {

            confirmDialog = new YesNoDialog2(context, "알림",
                    "사진을 삭제하시겠습니까?",

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            confirmDialog.dismiss();
                            removePhotoPath(path);

                        }
                    }
            );

            confirmDialog.setNegativeText("취소");
            confirmDialog.setPositiveText("삭제");
            confirmDialog.show();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            InsertImageLayout view;
            if (convertView == null) {
                // Recycled rows are reused as-is, so every slot below has its visibility, tag and
                // listener reset on each call.
                view = new InsertImageLayout(context);
            } else {
                view = (InsertImageLayout) convertView;
            }

            Photo photo = getItem(position);

            View fv1 = view.getFv1();
            ImageView iv1 = view.getIv1();
            ImageView noiv1 = view.getNoIv1();
            ProgressBar pb1 = view.getPb1();

            View fv2 = view.getFv2();
            ImageView iv2 = view.getIv2();
            ImageView noiv2 = view.getNoIv2();
            ProgressBar pb2 = view.getPb2();

            View fv3 = view.getFv3();
            ImageView iv3 = view.getIv3();
            ImageView noiv3 = view.getNoIv3();
            ProgressBar pb3 = view.getPb3();

            // The size argument passed to the loader depends only on the total number of paths:
            // one path gives 1, two give 3, and three or more give 5.
            int imageSize = 1;
            if (photoPaths.size() == 1) {
                imageSize = 1;
            } else if (photoPaths.size() == 2) {
                imageSize = 3;
            } else if (photoPaths.size() > 2) {
                imageSize = 5;
            }

            if (!photo.getPath1().equals("")) {

                fv1.setVisibility(View.VISIBLE);
                iv1.setTag(1);

                photoLoader.load(context, photo.getPath1(), iv1, pb1, noiv1, true, imageSize);

            } else {

                // An empty slot in the first row is GONE, so a lone row shrinks to its photos; in
                // later rows it is INVISIBLE, which keeps its space so the three columns stay
                // aligned.
                if (position < 1) {
                    iv1.setTag(0);
                    fv1.setVisibility(View.GONE);
                    iv1.setVisibility(View.GONE);
                    pb1.setVisibility(View.GONE);
                } else {
                    iv1.setTag(0);
                    fv1.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    pb1.setVisibility(View.INVISIBLE);
                }

            }

            if (!photo.getPath2().equals("")) {

                fv2.setVisibility(View.VISIBLE);
                iv2.setTag(1);

                photoLoader.load(context, photo.getPath2(), iv2, pb2, noiv2, true, imageSize);

            } else {

                iv2.setTag(0);
                if (position < 1) {
                    fv2.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    pb2.setVisibility(View.GONE);
                } else {
                    fv2.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    pb2.setVisibility(View.INVISIBLE);
                }

            }

            if (!photo.getPath3().equals("")) {

                fv3.setVisibility(View.VISIBLE);
                iv3.setTag(1);

                photoLoader.load(context, photo.getPath3(), iv3, pb3, noiv3, true, imageSize);

            } else {

                if (position < 1) {
                    iv3.setTag(0);
                    fv3.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                    pb3.setVisibility(View.GONE);
                } else {
                    iv3.setTag(0);
                    fv3.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    pb3.setVisibility(View.INVISIBLE);
                }


            }

            // Listeners are set on every bind, so a recycled row always acts on the Photo it
            // currently shows; empty slots ignore taps.
            fv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!photo.getPath1().equals("")) {
                        confirmRemovePhoto(photo.getPath1());
                    }
                }
            });

            fv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!photo.getPath2().equals("")) {
                        confirmRemovePhoto(photo.getPath2());
                    }
                }
            });

            fv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!photo.getPath3().equals("")) {
                        confirmRemovePhoto(photo.getPath3());
                    }
                }
            });

            return view;

        }
    }

}
