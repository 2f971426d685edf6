/*
 * Settings screen that binds its rows and opens a sub-screen or runs an action for each. It
 * reports changes to whoever started it through an integer "RESET" extra on a RESULT_OK intent.
 * onCreate inflates the layout, binds the views into fields, attaches the click listeners and then
 * fills in the password state, theme and version, in that order, because each later step reads the
 * fields that bindViews sets. Sub-screens started for a result come back through onActivityResult,
 * where the request code picks what to refresh and which RESET value to set. The reset row clears
 * alarms, preferences, private files and database tables, then reports RESET 1.
 */
package constant.milk.periodapp.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.schedule.AlarmScheduler;
import constant.milk.periodapp.yac.YacKindActivity;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {
    /**
     * Kept as a field so the positive-button listener created inside the reset row's click handler
     * can dismiss the same dialog it belongs to.
     */
    private YesNoDialog2 confirmDialog;

    private TextView backTextView;
    private View passwordView;
    private TextView passwordStatusText;
    private View alarmView;
    private View sengriView;
    private View colorView;
    private View babyView;
    private View yackindView;
    private View calendarView;
    private View dataView;
    private View memoExcelView;
    private View resetView;
    private View emailView;
    private View starView;
    private TextView versionText;

    /**
     * Tints the images under the content view with the stored app color and paints the title bar
     * with the stored top color. It runs again when the color screen returns (request 3), so the
     * new colors show without recreating this screen.
     */
    private void applyTheme() {
        PreferenceStore prefs = new PreferenceStore(this.context);
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), prefs.getColorApp());
        findViewById(R.id.settingTitleView).setBackgroundColor(Color.parseColor(prefs.getColorTop()));
    }

    /**
     * Request codes match the launches in setClickListeners: 0 password, 1 SengriActivity, 2 data,
     * 3 color, 5 MemoExcelActivity, 6 baby, 7 calendar. Only 1, 6 and 7 fall through to the shared
     * RESET 0 result below. Request 0 just refreshes the ON/OFF label, and 5 hits the default
     * branch and sets no result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or other result from a sub-screen is ignored and
        // leaves this screen's result untouched.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        // An empty stored password is what means the lock is off, both here and in
                        // the password row's click handler.
                        if (new PreferenceStore(this.context).getPassword().equals("")) {
                            this.passwordStatusText.setText("OFF");
                        } else {
                            this.passwordStatusText.setText("ON");
                        }
                        return;
                    case 1:
                        break;
                    case 2:
                        // Data screen changed the stored data: report it and close
                        data = new Intent();
                        data.putExtra("RESET", 2);
                        setResult(RESULT_OK, data);
                        // Finishing right away returns RESET 2 to the caller without waiting for
                        // the user to leave this screen.
                        finish();
                        return;
                    case 3:
                        // Unlike request 2, the screen stays open after a color change, so the
                        // theme is reapplied here and RESET 0 is recorded to be delivered whenever
                        // the user leaves.
                        applyTheme();
                        data = new Intent();
                        data.putExtra("RESET", 0);
                        setResult(RESULT_OK, data);
                        return;
                    case 6:
                        break;
                    case 7:
                        break;
                    default:
                        return;

                }
                // Shared result for requests 1, 6 and 7, which break out of the inner switch.
                data = new Intent();
                data.putExtra("RESET", 0);
                setResult(RESULT_OK, data);
                return;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before bindViews looks up its children, and bindViews must run
        // before the listener and refresh steps, which dereference the bound fields.
        setContentView(R.layout.setting_activity);
        bindViews();
        setClickListeners();
        refreshSettingValues();
    }

    /**
     * Rereads preferences on each call instead of caching them; runs from onCreate after the views
     * are bound.
     */
    protected void refreshSettingValues() {
        PreferenceStore prefs = new PreferenceStore(this.context);

        applyTheme();

        if (prefs.getPassword().equals("")) {
            this.passwordStatusText.setText("OFF");
        } else {
            this.passwordStatusText.setText("ON");
        }

        // Stays empty if the package lookup throws, so the version label shows blank text rather
        // than the screen failing.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.versionText.setText(version);
    }

    protected void bindViews() {
        this.backTextView = (TextView) findViewById(R.id.settingBackTextView);
        this.passwordView = findViewById(R.id.settingPasswordView);
        this.passwordStatusText = (TextView) findViewById(R.id.settingPasswordOnOffTextView);
        this.alarmView = findViewById(R.id.settingAlarmView);
        this.sengriView = findViewById(R.id.settingSengriView);
        this.colorView = findViewById(R.id.settingColorView);
        this.babyView = findViewById(R.id.settingBabyView);
        this.yackindView = findViewById(R.id.settingYackindView);
        this.calendarView = findViewById(R.id.settingCalendarView);
        this.dataView = findViewById(R.id.settingDataView);
        this.memoExcelView = findViewById(R.id.settingMemoExcelView);
        this.resetView = findViewById(R.id.settingResetView);
        this.emailView = findViewById(R.id.settingEmailView);
        this.starView = findViewById(R.id.settingStarView);
        this.versionText = (TextView) findViewById(R.id.settingVersionTipTextView);
    }

    protected void setClickListeners() {
        this.backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });

        // The row toggles. With no password it opens PasswordActivity with PASSWORD_FLAG 0 under
        // request 0, and the label only switches to ON after that screen returns RESULT_OK. With a
        // password set, one tap clears it at once without confirmation.
        this.passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore prefs = new PreferenceStore(SettingActivity.this.context);
                if (prefs.getPassword().equals("")) {
                    Intent intent = new Intent(SettingActivity.this.context, PasswordActivity.class);
                    intent.putExtra("PASSWORD_FLAG", 0);
                    SettingActivity.this.startActivityForResult(intent, 0);
                    return;
                }

                SettingActivity.this.passwordStatusText.setText("OFF");
                // Writing the empty string is what turns the lock off, matching the empty check
                // above.
                prefs.setPassword("");

                UiHelper.showToast(SettingActivity.this.context, SettingActivity.this.getString(R.string.passwordOff));
            }
        });

        // Started without a request code, so returning from the alarm screen triggers no result
        // handling here.
        this.alarmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this.context, SengriAlarmActivity.class));
            }
        });

        this.sengriView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivityForResult(new Intent(SettingActivity.this.context, SengriActivity.class), 1);
            }
        });

        this.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivityForResult(new Intent(SettingActivity.this.context, ColorActivity.class), 3);
            }
        });

        this.babyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivityForResult(new Intent(SettingActivity.this.context, BabyActivity.class), 6);
            }
        });

        this.yackindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the alarm row, YacKindActivity is started without a result, so nothing is
                // refreshed on return.
                SettingActivity.this.startActivity(new Intent(SettingActivity.this.context, YacKindActivity.class));
            }
        });

        this.calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivityForResult(new Intent(SettingActivity.this.context, CalSettingActivity.class), 7);
            }
        });

        this.dataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.startActivityForResult(new Intent(SettingActivity.this.context, DataActivity.class), 2);
            }
        });

        this.memoExcelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 5 has no case in onActivityResult, so whatever this screen returns is
                // dropped by the default branch.
                SettingActivity.this.startActivityForResult(new Intent(SettingActivity.this.context, MemoExcelActivity.class), 5);
            }
        });

        this.starView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceStore prefs = new PreferenceStore(SettingActivity.this);
                // The star count is written before the store launch, so it is stored even if no
                // app can open the market link.
                prefs.setStarFiveCount(2);

                // A market: URI built from this app's own package name, opened with a plain VIEW
                // intent.
                Uri marketUri = Uri.parse("market://details?id=" + SettingActivity.this.getPackageName());
                Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                try {
                    SettingActivity.this.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // No store app on the device: the screen stays as it is.
                    e.printStackTrace();
                }
            }
        });

        this.resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is the positive-button handler that performs the reset; the
                // negative button only gets its label set below.
                SettingActivity.this.confirmDialog = new YesNoDialog2(SettingActivity.this.context,
                        SettingActivity.this.getString(R.string.notice),
                        SettingActivity.this.getString(R.string.appname) + SettingActivity.this.getString(R.string.resetQuestion),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel scheduled alarms, then wipe preferences, files and database
                                try {
                                    PreferenceStore prefs = new PreferenceStore(SettingActivity.this.context);
                                    CalendarDao dao = new CalendarDao(SettingActivity.this.dbHelper);
                                    AlarmScheduler alarmScheduler = new AlarmScheduler();
                                    // Scheduled alarms are cancelled one by one from the list read
                                    // out of the database before clearAllTables runs further down,
                                    // since that list comes from the same tables.
                                    ArrayList<Yac> alarms = dao.getAlarms();
                                    for (int i = 0; i < alarms.size(); i++) {
                                        Yac alarm = alarms.get(i);

                                        alarmScheduler.cancelAlarm(SettingActivity.this.context, alarm);
                                    }
                                    prefs.resetAll();
                                    // fileList names the files in this app's private files
                                    // directory, and each one is deleted.
                                    String[] fs = SettingActivity.this.fileList();
                                    for (int i2 = 0; i2 < fs.length; i2++) {
                                        SettingActivity.this.deleteFile(fs[i2]);
                                    }
                                    // Emptying, recreating and reseeding happen in this order so
                                    // the fresh tables exist before seedYacKinds writes into them.
                                    SettingActivity.this.dbHelper.clearAllTables();
                                    SettingActivity.this.dbHelper.createTables();
                                    SettingActivity.this.dbHelper.seedYacKinds();

                                    // A second AlarmScheduler class, from the alarm package, is
                                    // written out in full because the imported name refers to the
                                    // schedule package's class. Its pending alarm is cancelled and
                                    // the next one is scheduled again.
                                    constant.milk.periodapp.alarm.AlarmScheduler dailyAlarmScheduler = new constant.milk.periodapp.alarm.AlarmScheduler();
                                    dailyAlarmScheduler.cancelAlarm(SettingActivity.this.context);
                                    dailyAlarmScheduler.scheduleNext(SettingActivity.this.context);
                                } catch (Exception e) {
                                    // A failure at any step skips the remaining ones and shows an
                                    // error toast. Control then still falls through to closing the
                                    // dialog and reporting RESET 1.
                                    UiHelper.showToast(SettingActivity.this.context, SettingActivity.this.getString(R.string.resetError));
                                    e.printStackTrace();
                                }
                                // Runs after both success and failure, so the caller gets RESET 1
                                // and this screen closes either way.
                                SettingActivity.this.confirmDialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("RESET", 1);
                                SettingActivity.this.setResult(RESULT_OK, intent);
                                SettingActivity.this.finish();
                            }
                        });
                SettingActivity.this.confirmDialog.setNegativeText(SettingActivity.this.getString(R.string.no));
                SettingActivity.this.confirmDialog.setPositiveText(SettingActivity.this.getString(R.string.yes));
                SettingActivity.this.confirmDialog.show();
            }
        });

        this.emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left empty if the lookup fails. For version 1.2 the subject reads the app name,
                // then "(1.2) ", then the question string.
                String version = "";
                try {
                    version = SettingActivity.this.getPackageManager().getPackageInfo(SettingActivity.this.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String emailUrl = SettingActivity.this.getString(R.string.email);
                String[] email = new String[]{emailUrl};
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.EMAIL", email);
                intent.setType("plain/text");
                intent.putExtra("android.intent.extra.SUBJECT", SettingActivity.this.getString(R.string.appname) + "(" + version + ") " + SettingActivity.this.getString(R.string.question));

                SettingActivity.this.startActivity(intent);
            }
        });
    }
}
