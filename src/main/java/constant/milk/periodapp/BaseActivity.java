/*
 * Base screen for the app's activities. It places each subclass layout inside a shared frame that
 * also holds an ad banner. On every resume it runs any automatic backup that is due on a
 * background thread, and it asks for the password again when the user comes back after leaving the
 * app. onUserLeaveHint marks a pending lock and the next onResume acts on it; launches made
 * through this class's startActivity add a flag so moving between screens does not mark one. The
 * backup copies the database file to Google Drive when an account is signed in, and to a folder in
 * the app's external files directory.
 */
package constant.milk.periodapp;

import android.Manifest.permission;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.pref.AdBannerController;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.setting.PasswordActivity;
import constant.milk.periodapp.setting.hsdrive.DriveFileStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * @Description 공통 화면
 */
public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Container inside super_activity that receives every layout a subclass passes to
     * setContentView; it stays null until onCreate has run.
     */
    private ViewGroup bodyLayout;
    private FrameLayout adView;
    private TextView houseAdView;
    public Context context;
    /**
     * Created in onCreate and driven from onPause, onResume and onDestroy so the banner follows
     * the activity lifecycle.
     */
    private AdBannerController adBanner;
    /**
     * Set when the user leaves the app from this screen and cleared by the next onResume, which
     * then opens the password screen if a password is stored.
     */
    private boolean lockPending;
    /**
     * Static, so it is shared by every activity. Code that sets it to true before leaving keeps
     * that departure from marking a lock; each onResume sets it back to false.
     */
    public static boolean lockSuppressed;
    /**
     * Created in onCreate and shared with subclasses; the backup methods read the database file
     * path from it.
     */
    public DatabaseManager dbHelper;

    /**
     * 자동백업 관련정보를 처리한다.
     * (마지막 자동백업 후 고른 주기(매일 1일, 매주 7일, 매월 30일)가 지났으면 Drive 와 로컬에 자동백업을 실행한다.)
     */

    private void backUpIfDue() {
        PreferenceStore prefs = new PreferenceStore(this);
        // Without both permissions on API 23 and above, the backup is skipped without notice and
        // is tried again on a later resume.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] neededPermissions = UiHelper.getDeniedPermissions(this, permission.GET_ACCOUNTS, permission.READ_EXTERNAL_STORAGE);
            if (neededPermissions.length > 0) {
                return;
            }
        }

        // pastCal keeps the current time of day and takes only the stored year, zero-based month
        // and day, so the difference below is close to a whole number of days.
        Calendar pastCal = Calendar.getInstance();
        pastCal.set(
                    prefs.getAutoBackupDate(0),
                    prefs.getAutoBackupDate(1),
                    prefs.getAutoBackupDate(2));
        Calendar currentCal = Calendar.getInstance();
        BigDecimal currentMS = new BigDecimal(currentCal.getTimeInMillis());
        BigDecimal pastMS = new BigDecimal(pastCal.getTimeInMillis());
        BigDecimal betweenMS = currentMS.subtract(pastMS);
        BigDecimal oneDayMS = new BigDecimal(1000 * 60 * 60 * 24);
        // Partial days are dropped. For example, 6.9 days gives 6, which does not reach the weekly
        // threshold of 7; exactly 7 days gives 7 and triggers a weekly backup. A flag of -1 turns
        // backup off.
        BigDecimal days = betweenMS.divide(oneDayMS, 0, BigDecimal.ROUND_DOWN);
        int day = days.intValue();

        // The date is recorded before either backup runs, so a failed backup is not retried until
        // the chosen interval has passed again.
        if (prefs.getAutoBackUpFlag() > -1 && day >= new int[]{1, 7, 30}[prefs.getAutoBackUpFlag()]) {
            // 8.자동벡업실행기록갱신
            prefs.setAutoBackupDate(0, currentCal.get(Calendar.YEAR));
            prefs.setAutoBackupDate(1, currentCal.get(Calendar.MONTH));
            prefs.setAutoBackupDate(2, currentCal.get(Calendar.DAY_OF_MONTH));

            // 9.drive 백업
            backupToDrive();

            // 10.local 백업
            backupToLocal();
        }
    }

    private void backupToDrive() {
        // Drive upload happens only when a Google account is already signed in; otherwise this
        // method does nothing.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount != null) {
            // The drive.file scope limits access to files this app creates. The root URL comes
            // from preferences, not from a fixed value.
            GoogleAccountCredential googleAccountCredential = GoogleAccountCredential.usingOAuth2(this,
                    Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            googleAccountCredential.setSelectedAccount(signInAccount.getAccount());
            Drive driveService = new Drive.Builder(new NetHttpTransport(), new JacksonFactory(), googleAccountCredential).setApplicationName(
                                                 getString(R.string.appname)).setRootUrl(new PreferenceStore(this).getDriveRootUrl()).build();
            DriveFileStore driveServiceHelper = new DriveFileStore(driveService);
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try {
                Calendar cal = Calendar.getInstance();
                String nowDate = UiHelper.formatCompactDate(cal);
                String nowTime = UiHelper.formatTimeStamp(cal);
                String fileName = getString(R.string.appname) + "_자동_" + nowDate + "_" + nowTime + ".db";
                String databaseName = dbHelper.getDatabasePath();
                File file = new File(databaseName);
                // The whole database file is read into memory because the upload takes a byte
                // array.
                fis = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = fis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();

                com.google.api.services.drive.model.File jsonMetadata = new com.google.api.services.drive.model.File();
                List<String> root = Collections.singletonList("root");
                jsonMetadata.setParents(root);
                // The file goes to the Drive root with a custom MIME type, and the compact date is
                // stored in its description.
                jsonMetadata.setMimeType("period/db");
                jsonMetadata.setName(fileName);
                jsonMetadata.setDescription(nowDate);

                byte[] data = bos.toByteArray();
                // The upload runs asynchronously; the method does not wait for it, and the streams
                // are closed in finally while the Task may still be running.
                Task<String> task = driveServiceHelper.upload(jsonMetadata, data);
                task.addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        task.isSuccessful();
                    }
                });
            } catch (Exception e) {
                // Failures are only logged, so a failed Drive backup does not stop the local
                // backup that runs next.
                e.printStackTrace();
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }

                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e_) {
                    e_.printStackTrace();
                }
            }
        }
    }

    private void backupToLocal() {
        String databaseName = dbHelper.getDatabasePath();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        int read;
        try {
            Calendar cal = Calendar.getInstance();
            // Spaces are removed from the date and time so the local file name contains none.
            String nowDate = UiHelper.formatCompactDate(cal).replace(" ", "");
            String nowTime = UiHelper.formatTimeStamp(cal).replace(" ", "");
            String fileName = getString(R.string.appname) + "_자동_" + nowDate + "_" + nowTime;

            File file = new File(databaseName);
            fis = new FileInputStream(file);

            // mkdir creates only the final 백업 folder, under the app's external files directory.
            String SdCard = getExternalFilesDir(null).getAbsolutePath();
            String folderPath = SdCard + "/백업";
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }

            String fileLocation = folder.getPath();
            // Every run writes a new timestamped file, so earlier backups are kept.
            File f = new File(fileLocation + "/" + fileName + ".db");
            fos = new FileOutputStream(f);
            byte[] buf = new byte[1024];
            while ((read = fis.read(buf)) != -1) {
                fos.write(buf, 0, read);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e_) {
                e_.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is assigned before anything else so that the helpers created below, and
        // subclasses, can use it.
        context = this;
        super.onCreate(savedInstanceState);
        // The call goes to the framework version to install the shared frame; later setContentView
        // calls from subclasses go to the override below and fill bodyLayout.
        super.setContentView(R.layout.super_activity);
        bodyLayout = (ViewGroup)findViewById(R.id.bodyLayout);
        adView = (FrameLayout)findViewById(R.id.adView);
        houseAdView = (TextView)findViewById(R.id.houseAdview);
        dbHelper = new DatabaseManager(context);

        adBanner = new AdBannerController(context, adView, houseAdView);
        // A new instance starts with no pending lock, so the first resume never asks for the
        // password.
        lockPending = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adBanner != null) {
            adBanner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so a suppression covers only a single departure from the app.
        lockSuppressed = false;
        if (adBanner != null) {
            adBanner.resume();
        }

        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications this app has posted are removed whenever any of its screens is
        // resumed.
        manager.cancelAll();

        // The backup does file and network I/O, so it runs off the main thread; exceptions are
        // caught so they cannot end the process.
        Thread backupThread = new Thread(new Runnable() {
            public void run() {
                try {
                    backUpIfDue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backupThread.start();

        if (lockPending) {
            lockPending = false;

            PreferenceStore prefs = new PreferenceStore(BaseActivity.this);
            if (!prefs.getPassword().equals("")) {
                Intent intent = new Intent(this, PasswordActivity.class);
                // Flag 2 marks a re-lock on return, while IntroActivity passes 1 at launch.
                intent.putExtra("PASSWORD_FLAG", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // onUserLeaveHint fires when the user leaves by their own action, such as the Home key;
        // launches that carry FLAG_ACTIVITY_NO_USER_ACTION do not trigger it.
        if (!lockSuppressed) {
            lockPending = true;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater layoutInfater = getLayoutInflater();
        // Inflating with a null root drops the XML root's layout params, so the view arrives with
        // none and gets MATCH_PARENT in both directions.
        View view = layoutInfater.inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // The previous body is removed first, so passing null leaves the body empty.
        bodyLayout.removeAllViews();
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            // Existing params are changed in place so the body always fills the container.
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);
        bodyLayout.addView(view);
    }

    @Override
    public void startActivity(Intent intent) {
        // Adding this flag keeps in-app navigation from calling onUserLeaveHint, so moving between
        // the app's own screens does not mark a lock.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Same reason as startActivity: screens opened for a result must not trigger the password
        // lock.
        super.startActivityForResult(intent, requestCode);
    }
}
