/*
 * Runs one Google Drive operation, chosen by the DRIVE_TYPE extra, behind a progress dialog and
 * then finishes with a result. onCreate binds the views; activityInit reads the extras;
 * signInIfNeeded either reuses the cached account or launches sign-in, whose result reaches
 * onActivityResult. initDriveClient then builds the DriveFileStore and calls dispatchByType. Each
 * operation chains asynchronous Task callbacks, and operations that succeed end in listDbBackups,
 * which gathers the period/db backups and calls finishWithResult to return the email and that
 * list. Photo modes share fileCount, doneCount and stepPercent across the per-file callbacks to
 * detect when the whole batch is done.
 */
package constant.milk.periodapp.setting.hsdrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.model.PhotoPath;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DriveActivity extends AppCompatActivity {

    /**
     * magdeTV is the filled part of the bar, whose layout weight updateProgress sets; percentTV
     * shows the same value as text.
     */
    private TextView dialogTV, percentTV, magdeTV;
    /**
     * percentView holds the bar; activityInit hides it and only photo modes 5 and 6 show it again.
     */
    private View dialogView, percentView;

    /**
     * Read from DRIVE_TYPE, defaulting to -1 when absent; -1 and 1 match no branch in
     * dispatchByType, so no operation starts.
     */
    private int driveType;
    /**
     * totalProgress must reach 100 for finishWithResult to report RESULT_OK: photo modes build it
     * up, and a failed restore drops it to 0. barProgress drives the bar width and the percent label.
     */
    private float barProgress, totalProgress, stepPercent;
    /**
     * email is set by initDriveClient and returned as DRIVE_EMAIL; fileId comes from FILE_ID and
     * names the Drive file that restore and delete act on.
     */
    private String email, appName, fileId;

    private DatabaseManager dbManager;
    /**
     * Assigned only in initDriveClient, so no operation may run before a signed-in account is
     * available.
     */
    private DriveFileStore driveClient;
    private CalendarDao calendarDao;
    /**
     * Size of the current photo batch; each per-file callback increments doneCount, and the
     * callback that makes doneCount reach fileCount calls listDbBackups.
     */
    private int fileCount;
    private int doneCount;
    /**
     * Filled by listDbBackups and returned as DRIVE_ARR; it is still null if finishWithResult runs
     * before any listing, as after a failed photo listing.
     */
    private ArrayList<DriveFile> driveFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_drive);
        // Together with the ignored back press, this keeps the dialog on screen until the
        // operation itself finishes the activity.
        this.setFinishOnTouchOutside(false);
        dialogView = findViewById(R.id.dialogProgressDriveView);
        dialogTV = (TextView) findViewById(R.id.dialogProgressDriveTextView);
        percentView = (View) findViewById(R.id.dialogProgressDrivePercentView);
        magdeTV = (TextView) findViewById(R.id.dialogProgressDriveMagdeTextView);
        percentTV = (TextView) findViewById(R.id.dialogProgressDrivePercentTextView);
        // activityInit must run first because dispatchByType, reached through sign-in, reads
        // driveType, fileId and dbManager.
        activityInit();
        signInIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * DRIVE_TYPE
     * 0 : upload database to drive
     * 2 : restore - download the selected backup file to the local database path
     * 3 : list database backups
     * 4 : delete the selected drive file
     * 5 : upload photos
     * 6 : download photos
     */
    private void activityInit() {
        dbManager = new DatabaseManager(this);
        calendarDao = new CalendarDao(dbManager);
        appName = getString(R.string.appname);
        Intent i = getIntent();
        driveType = i.getIntExtra("DRIVE_TYPE", -1);
        fileId = i.getStringExtra("FILE_ID");
        // The bar stays hidden for database modes; dispatchByType shows it only for the photo
        // modes.
        percentView.setVisibility(View.GONE);
    }

    private void signInIfNeeded() {
        // RESET_FLAG set to true forces the account chooser even when an account is already
        // cached.
        boolean resetFlag = getIntent().getBooleanExtra("RESET_FLAG", false);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(DriveActivity.this);
        if (signInAccount != null && !resetFlag) {
            initDriveClient(signInAccount);
        } else {
            // The drive.file scope limits access to files this app created or opened, which is why
            // the listings only find the app's own period/db and period/photo files.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                    .build();
            final GoogleSignInClient client = GoogleSignIn.getClient(DriveActivity.this, signInOptions);
            // Signing out first clears the cached account so the chooser appears; the sign-in
            // intent is launched when signOut completes, whether or not it succeeded, and its
            // result returns to onActivityResult with request code 0.
            Task<Void> task = client.signOut();
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    startActivityForResult(client.getSignInIntent(), 0);

                }
            });
        }

    }

    private void initDriveClient(GoogleSignInAccount signInAccount) {
        // The credential asks for the same drive.file scope that sign-in requested.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(DriveActivity.this,
                Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(signInAccount.getAccount());
        Drive driveService = new Drive.Builder(new NetHttpTransport(), new JacksonFactory(), credential)
                .setApplicationName(getString(R.string.appname)).setRootUrl(new PreferenceStore(this).getDriveRootUrl()).build();
        driveClient = new DriveFileStore(driveService);

        email = signInAccount.getEmail(); // send this back
        dispatchByType();
    }

    private void dispatchByType() {
        // Non-photo modes start at 100, so finishWithResult reports RESULT_OK unless a failed
        // restore resets the value to 0.
        totalProgress = 100;
        if (driveType == 0) {           // upload database to drive
            uploadDatabase();
        } else if (driveType == 2) {      // restore the selected backup
            restoreDatabase();
        } else if (driveType == 3) {    // list database backups
            listDbBackups();
        } else if (driveType == 4) {    // delete the selected drive file
            deleteDriveFile();
        } else if (driveType == 5) {    // upload photos
            // Photo modes start from 0 and must build up to 100 through per-file steps to count as
            // successful.
            barProgress = 0;
            totalProgress = 0;
            stepPercent = 0;
            percentView.setVisibility(View.VISIBLE);
            uploadPhotos();
        } else if (driveType == 6) {    // download photos
            barProgress = 0;
            totalProgress = 0;
            stepPercent = 0;
            percentView.setVisibility(View.VISIBLE);
            downloadPhotos();
        }
    }

    private void listDbBackups() {
        driveFiles = new ArrayList<>();
        // period/db is the custom MIME type that uploadDatabase gives each backup, so only those
        // backups are returned.
        Task<List<File>> lt = driveClient.listFilesByMimeType("period/db");
        lt.addOnSuccessListener(new OnSuccessListener<java.util.List<File>>() {
            @Override
            public void onSuccess(List<File> files) {
                if (files.size() > 0) {
                    for (int i = 0; i < files.size(); i++) {
                        DriveFile dFile = new DriveFile();
                        dFile.setId(files.get(i).getId());
                        dFile.setName(files.get(i).getName());
                        driveFiles.add(dFile);
                    }
                }
            }
        });
        lt.addOnCompleteListener(new OnCompleteListener<List<File>>() {
            @Override
            public void onComplete(Task<List<File>> task) {
                // This runs on failure as well; in that case driveFiles stays an empty list and
                // the result still depends only on totalProgress.
                task.isSuccessful();
                finishWithResult();
            }
        });
    }

    private void deleteDriveFile() {
        // Success refreshes the backup list so the caller receives it without the deleted file;
        // failure ends with result 100 and no email or list.
        final Task<Void> dt = driveClient.delete(fileId);
        dt.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (dt.isSuccessful()) {
                    listDbBackups();
                } else {
                    Intent i = new Intent();
                    setResult(100, i);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void downloadPhotos() {
        Task<List<File>> fT = driveClient.listFilesByMimeType("period/photo");
        fT.addOnSuccessListener(new OnSuccessListener<java.util.List<File>>() {
            @Override
            public void onSuccess(List<File> files) {
                if (files.size() > 0) {
                    // fileCount is set before any download starts, because every completion
                    // callback compares doneCount against it.
                    fileCount = files.size();
                    doneCount = 0;
                    BigDecimal pc = new BigDecimal(fileCount);
                    // ROUND_UP rounds up to 4 places, so the steps add up to at least 100.
                    // With 3 files, 1/3 gives 0.3334 and a step of 33.34, totalling 100.02. With 7
                    // files, the step is 14.29, totalling 100.03.
                    BigDecimal onePercent = BigDecimal.ONE.divide(pc, 4, BigDecimal.ROUND_UP);
                    onePercent = onePercent.multiply(new BigDecimal("100"));
                    stepPercent = onePercent.floatValue();
                    String fn;
                    for (int i = 0; i < files.size(); i++) {
                        fn = files.get(i).getId();
                        // All downloads start at once and may complete in any order; only the
                        // count decides when the batch is done.
                        downloadFile(fn);
                    }
                } else {
                    // With no photos on Drive, the single step of 100 brings totalProgress to 100,
                    // so the result is RESULT_OK.
                    updateProgress(100);
                    listDbBackups();
                }
            }
        });
        // A failed listing ends the dialog with totalProgress still 0, so the result is 100.
        fT.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                finishWithResult();
            }
        });
    }

    private void downloadFile(String fn) {
        // The pair holds the Drive file name first and its bytes second.
        final Task<Pair<String, byte[]>> f1t = driveClient.download(fn);
        f1t.addOnSuccessListener(new OnSuccessListener<Pair<String, byte[]>>() {
            @Override
            public void onSuccess(Pair<String, byte[]> download) {
                ByteArrayInputStream bais = null;
                FileOutputStream fos = null;
                try {
                    String fileName = download.first;
                    byte[] fileBytes = download.second;
                    java.io.File destFile = new java.io.File(getFilesDir(), fileName);
                    // A file is written only if its canonical path stays inside the files
                    // directory and nothing of that name exists yet, so local photos are never
                    // overwritten.
                    if (isInsideDir(getFilesDir(), destFile) && !destFile.exists()) {
                        bais = new ByteArrayInputStream(fileBytes);
                        fos = new FileOutputStream(destFile);
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        while ((read = bais.read(buffer)) != -1) {
                            fos.write(buffer, 0, read);
                        }
                        fos.flush();
                    }
                } catch (Exception e) {
                    // A write error is only logged; the completion listener still counts the file
                    // and adds its step.
                    e.printStackTrace();
                } finally {
                    try {
                        if (bais != null) {
                            bais.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        f1t.addOnCompleteListener(new OnCompleteListener<Pair<String, byte[]>>() {
            @Override
            public void onComplete(Task<Pair<String, byte[]>> task) {
                // This listener runs after success or failure alike, so every file advances
                // doneCount and the bar, and the batch always reaches its end.
                doneCount++;
                updateProgress(stepPercent);
                // The ">=" check, together with the rounded-up step, lets the last completion both
                // end the batch and push totalProgress to at least 100.
                if (doneCount >= fileCount) {
                    listDbBackups();
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison; appending the
     * separator rejects the directory itself and any sibling sharing its prefix, such as files2
     * beside files. A thrown IOException reaches the caller's catch.
     */
    private static boolean isInsideDir(java.io.File dir, java.io.File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + java.io.File.separator);
    }

    private void uploadPhotos() {
        final ArrayList<String> fns = new ArrayList<>();
        // Stored photo paths are names relative to the files directory, the same place uploadPhoto
        // reads from and downloadFile writes to.
        for (PhotoPath p : calendarDao.getPhotos()) {
            fns.add(p.getUriPath());
        }
        if (fns.size() > 0) {
            fileCount = fns.size();
            doneCount = 0;
            BigDecimal pc = new BigDecimal(fileCount);
            BigDecimal onePercent = BigDecimal.ONE.divide(pc, 4, BigDecimal.ROUND_UP);
            onePercent = onePercent.multiply(new BigDecimal("100"));
            stepPercent = onePercent.floatValue();
            String fn;
            for (int i = 0; i < fns.size(); i++) {
                fn = fns.get(i);
                final String finalFn = fn;
                // Each name is looked up on Drive first; a photo already present counts as done
                // without being uploaded again.
                final Task<List<File>> fT = driveClient.listFilesByMimeTypeAndName("period/photo", fn);
                fT.addOnSuccessListener(new OnSuccessListener<java.util.List<File>>() {
                    @Override
                    public void onSuccess(List<File> folderFiles) {
                        if (folderFiles.size() > 0) {
                            doneCount++;
                            updateProgress(stepPercent);
                            if (doneCount >= fileCount) {
                                listDbBackups();
                            }
                        } else {
                            // uploadPhoto reads the whole file on the callback's thread before
                            // handing the bytes to the upload task.
                            uploadPhoto(finalFn);
                        }
                    }
                });
                fT.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed lookup counts the photo as done and adds its step, so the batch
                        // can still finish as successful.
                        doneCount++;
                        updateProgress(stepPercent);
                        if (doneCount >= fns.size()) {
                            listDbBackups();
                        }
                    }
                });
            }
        } else {
            // With no photos in the database, a full step of 100 makes the result RESULT_OK.
            updateProgress(100);
            listDbBackups();
        }
    }

    private void uploadPhoto(String fn) {
        FileInputStream inputStream = null;
        ByteArrayOutputStream bos = null;

        try {
            java.io.File file = new java.io.File(getFilesDir(), fn);
            if (file.exists()) {
                Calendar c = Calendar.getInstance();
                // The upload date goes into the description, the same way uploadDatabase labels
                // backups.
                String date = UiHelper.formatCompactDate(c);
                inputStream = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, read);
                }
                bos.flush();
                File driveFile = new File();
                // "root" places the file in the top folder of Drive.
                driveFile.setParents(Collections.singletonList("root"));
                driveFile.setMimeType("period/photo");
                driveFile.setName(fn);
                driveFile.setDescription(date);
                byte[] bytes = bos.toByteArray();
                Task<String> uploadTask = driveClient.upload(driveFile, bytes);
                // Progress advances whether or not the upload succeeded.
                uploadTask.addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        doneCount++;
                        updateProgress(stepPercent);
                        if (doneCount >= fileCount) {
                            listDbBackups();
                        }
                    }
                });
            } else {
                // A photo whose local file is missing counts as done with a full step, so it does
                // not make the batch fail.
                doneCount++;
                updateProgress(stepPercent);
                if (doneCount >= fileCount) {
                    listDbBackups();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable photo counts as done but adds no progress, so the batch still ends
            // and reports a failure.
            doneCount++;
            if (doneCount >= fileCount) {
                listDbBackups();
            }
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreDatabase() {
        // fileId must name a period/db backup, normally one taken from an earlier DRIVE_ARR list.
        final Task<Pair<String, byte[]>> f1t = driveClient.download(fileId);
        f1t.addOnSuccessListener(new OnSuccessListener<Pair<String, byte[]>>() {
            @Override
            public void onSuccess(Pair<String, byte[]> download) {
                ByteArrayInputStream bais = null;
                FileOutputStream fos = null;
                try {
                    byte[] fileBytes = download.second;
                    bais = new ByteArrayInputStream(fileBytes);
                    // The downloaded bytes replace the database file at its existing path.
                    java.io.File destFile = new java.io.File(dbManager.getDatabasePath());
                    // The live handle is closed first, so its journal (-wal) is not applied to the copy.
                    constant.milk.periodapp.dao.PeriodDatabase.getInstance(DriveActivity.this).closeDatabase();
                    fos = new FileOutputStream(destFile);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = bais.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A download or write that failed leaves totalProgress under 100, so the
                    // restore is reported as failed (100) once the list is fetched.
                    totalProgress = 0;
                } finally {
                    try {
                        if (bais != null) {
                            bais.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        f1t.addOnCompleteListener(new OnCompleteListener<Pair<String, byte[]>>() {
            @Override
            public void onComplete(Task<Pair<String, byte[]>> task) {
                // A failed download ends at once with result 100 and no list; a successful
                // download refreshes the list even if the write failed, and the outcome then
                // depends on totalProgress.
                if (f1t.isSuccessful()) {
                    listDbBackups();
                } else {
                    Intent i = new Intent();
                    setResult(100, i);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void uploadDatabase() {
        FileInputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            Calendar c = Calendar.getInstance();
            String date = UiHelper.formatCompactDate(c);
            String time = UiHelper.formatTimeStamp(c);
            // The name joins the app name, the date and the time, so each backup made at a
            // different moment gets its own name.
            String filename = appName + "_" + date + "_" + time + ".db";
            String dbPath = dbManager.getDatabasePath();
            java.io.File file = new java.io.File(dbPath);
            // Closing moves what the journal (-wal) still holds into the file before it is read.
            constant.milk.periodapp.dao.PeriodDatabase.getInstance(this).closeDatabase();
            inputStream = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            bos.flush();
            File driveFile = new File();
            driveFile.setParents(Collections.singletonList("root"));
            // The MIME type is what listDbBackups filters on, so this backup appears in the next
            // listing.
            driveFile.setMimeType("period/db");
            driveFile.setName(filename);
            driveFile.setDescription(date);
            // The whole database is held in memory and uploaded as a single byte array.
            byte[] bytes = bos.toByteArray();
            final Task<String> uploadTask = driveClient.upload(driveFile, bytes);
            uploadTask.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A successful upload returns the refreshed list; a failed one returns 100
                    // without it.
                    if (uploadTask.isSuccessful()) {
                        listDbBackups();
                    } else {
                        Intent i = new Intent();
                        setResult(100, i);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The database file could not be read: nothing is uploaded and the dialog ends.
            setResult(100, new Intent());
            finish();
            overridePendingTransition(0, 0);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns RESULT_OK only when totalProgress has reached 100. For example, 3 photos give 3 ×
     * 33.34 = 100.02 and RESULT_OK, but if one of them throws in uploadPhoto the total is 66.68
     * and the result is 100.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("DRIVE_EMAIL", email);
        i.putParcelableArrayListExtra("DRIVE_ARR", driveFiles);
        setResult(totalProgress >= 100 ? Activity.RESULT_OK : 100, i);
        finish();
        overridePendingTransition(0, 0);
    }

    private void updateProgress(float progress) {
        totalProgress += progress;
        barProgress += progress;
        // The width is set to 0 so that the layout weight, equal to barProgress, decides the bar's
        // size.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        param.weight = barProgress;
        magdeTV.setLayoutParams(param);
        // The label is capped at "100%" because the rounded-up steps can sum past 100 (for example
        // 100.02); lower values are truncated, so 33.34 shows "33%".
        percentTV.setText(barProgress >= 100 ? "100%" : (int) barProgress + "%");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                // A cancelled or failed chooser returns RESULT_CANCELED without touching Drive.
                if (resultCode != Activity.RESULT_OK) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    getAccountTask.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                            initDriveClient(googleSignInAccount);
                        }
                    });
                    getAccountTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // On failure a toast is shown and the activity finishes without
                            // setting a result, so the caller receives the default
                            // RESULT_CANCELED.
                            String m = "구글 드라이브를 로그인 하는 중에 문제가 발생했습니다. 개발자에게 메일을 보내주세요.";
                            UiHelper.showToast(DriveActivity.this, m);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                }
                break;
        }
    }

    /**
     * With back ignored, only the finishing callbacks close this screen.
     */
    @Override
    public void onBackPressed() {
        // back presses are ignored
    }
}
