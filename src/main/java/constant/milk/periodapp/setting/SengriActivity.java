/*
 * Shows and edits settings held in PreferenceStore: a mode switch, two day counts, a move flag and
 * an average on/off switch. onCreate binds the views, attaches listeners, then calls refreshViews,
 * which loads the settings into fields and chooses which rows are visible; the listeners depend on
 * those fields being loaded. Each edit writes straight to PreferenceStore and, for most settings,
 * sets RESULT_OK so the caller can react. A start path records a first entry in the database
 * through RecordInserter inside a transaction and then jumps to MainActivity.
 */
package constant.milk.periodapp.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.MainActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.dialog.CountDialog;
import constant.milk.periodapp.dialog.DatePickerDialog;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.HashMap;

/**
 * Relies on the context and dbHelper fields inherited from BaseActivity.
 */
public class SengriActivity extends BaseActivity {
    /**
     * Date chosen for insertFirstPeriod. Month keeps the picker's 0-based value, which is why 1 is
     * added when it is displayed. All three fields stay 0 until a date is picked.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Created in refreshViews. Every listener dereferences it, so the listeners only work once
     * refreshViews has run.
     */
    private PreferenceStore settings;
    private int dateDays;
    private int termDays;
    /**
     * 0 shows the two day-count rows. Any other value hides them and shows the avg on/off row
     * instead.
     */
    private int averageMode;
    private TextView backTextView;
    private TextView titleTextView;
    private View dateView;
    private TextView dateTextView;
    private View termView;
    private TextView termTextView;
    private View moveView;
    private TextView moveTextView;
    private View avgOnOffView;
    private TextView avgOnOffTextView;
    private View firstView;
    private TextView firstTextView;
    private View averageView;
    private TextView averageTextView;
    private TextView startTextView;

    /**
     * A stored 0 displays ON and a 1 displays OFF; the avg on/off listener writes the same
     * mapping.
     */
    private void updateAvgOnOffText() {
        avgOnOffTextView.setText(settings.getAvgOnOff() == 0 ? "ON" : "OFF");
    }

    /**
     * Colors the title bar with the top color and tints the images under the content root with the
     * app color. parseColor throws if either stored string isn't a valid color.
     */
    private void applyTheme() {
        PreferenceStore preference = new PreferenceStore(context);
        View titleView = findViewById(R.id.sengriTitleView);
        int titleColor = Color.parseColor(preference.getColorTop());
        titleView.setBackgroundColor(titleColor);
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), preference.getColorApp());
        UiHelper.applyOutlineBackground(this, findViewById(R.id.sengriTeduriView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.sengriBanwonView1));
        UiHelper.applyPushBackground(this, findViewById(R.id.sengriStartTextView));
    }

    /**
     * Writes one record inside a transaction. setTransactionSuccessful is reached only if the
     * insert didn't throw. Returns true only when both the insert and endTransaction complete.
     */
    private boolean insertFirstPeriod() {
        RecordInserter inserter = null;
        boolean success = false;
        try {
            inserter = new RecordInserter(dbHelper);
            inserter.beginTransaction();
            // All values are stored as strings built by concatenating with an empty string, so
            // month 0 is stored as "0", the picker's raw value.
            HashMap map = new HashMap<>();
            map.put("year", "" + year);
            map.put("month", "" + month);
            map.put("day", "" + day);
            map.put("term", "" + settings.getSengriDate());
            map.put("date", UiHelper.formatCompactDateParts(year, month, day));
            inserter.insertPeriodDate(map);
            inserter.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failed close reports failure, even after a successful insert.
            try {
                inserter.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return success;
    }

    /**
     * Reloads everything from a fresh PreferenceStore. The first-date row and the start button are
     * always hidden here and the move row is always shown; the mode then decides the remaining
     * rows. Example: a stored day count of 5 is shown as 5 followed by the day string resource.
     */
    protected void refreshViews() {
        this.settings = new PreferenceStore(this.context);
        applyTheme();
        this.dateDays = this.settings.getSengriDate();
        this.termDays = this.settings.getSengriTerm();
        this.averageMode = this.settings.getSengriType();
        this.titleTextView.setText(getString(R.string.sengriSetting));
        this.firstView.setVisibility(View.GONE);
        this.startTextView.setVisibility(View.GONE);
        this.moveView.setVisibility(View.VISIBLE);
        updateAvgOnOffText();
        this.moveTextView.setText(this.settings.isMoveFlag() ? "ON" : "OFF");
        StringBuilder sb = new StringBuilder();
        sb.append(this.dateDays);
        sb.append(getString(R.string.day));
        this.dateTextView.setText(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this.termDays);
        sb2.append(getString(R.string.day));
        this.termTextView.setText(sb2.toString());
        if (this.averageMode == 0) {
            this.dateView.setVisibility(View.VISIBLE);
            this.termView.setVisibility(View.VISIBLE);
            this.avgOnOffView.setVisibility(View.GONE);
            this.averageTextView.setText(getString(R.string.befixed));
            return;
        }
        this.dateView.setVisibility(View.GONE);
        this.termView.setVisibility(View.GONE);
        this.avgOnOffView.setVisibility(View.VISIBLE);
        this.averageTextView.setText(getString(R.string.average));
    }

    /**
     * Must run before setListeners and refreshViews, both of which dereference these fields.
     */
    protected void bindViews() {
        this.backTextView = (TextView) findViewById(R.id.sengriBackTextView);
        this.titleTextView = (TextView) findViewById(R.id.sengriTitleTextview);
        this.dateView = findViewById(R.id.sengriDateView);
        this.dateTextView = (TextView) findViewById(R.id.sengriDateTextView);
        this.termView = findViewById(R.id.sengriTermView);
        this.termTextView = (TextView) findViewById(R.id.sengriTermTextView);
        this.moveView = findViewById(R.id.sengriMoveView);
        this.moveTextView = (TextView) findViewById(R.id.sengriMoveTextView);
        this.avgOnOffView = findViewById(R.id.sengriAvgOnOffView);
        this.avgOnOffTextView = (TextView) findViewById(R.id.sengriAvgOnOffTextView);
        this.firstView = findViewById(R.id.sengriFirstView);
        this.firstTextView = (TextView) findViewById(R.id.sengriFirstTextView);
        this.averageView = findViewById(R.id.sengriAverageView);
        this.averageTextView = (TextView) findViewById(R.id.sengriAverageTextView);
        this.startTextView = (TextView) findViewById(R.id.sengriStartTextView);
    }

    protected void setListeners() {
        this.backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SengriActivity.this.finish();
            }
        });
        // Opens a CountDialog seeded with the current count. The chosen count updates the field,
        // the label and the stored setting together.
        this.dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CountDialog(SengriActivity.this.context, SengriActivity.this.getString(R.string.sengriDate), new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int count) {
                        SengriActivity.this.dateDays = count;
                        StringBuilder sb = new StringBuilder();
                        sb.append(SengriActivity.this.dateDays);
                        sb.append(SengriActivity.this.getString(R.string.day));
                        SengriActivity.this.dateTextView.setText(sb.toString());
                        SengriActivity.this.settings.setSengriDate(SengriActivity.this.dateDays);
                        SengriActivity.this.setResult(RESULT_OK);
                    }
                }, SengriActivity.this.dateDays).show();
            }
        });
        // Same pattern as the date row, applied to the term count and its setting.
        this.termView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CountDialog(SengriActivity.this.context, SengriActivity.this.getString(R.string.sengriTerm), new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int count) {
                        SengriActivity.this.termDays = count;
                        StringBuilder sb = new StringBuilder();
                        sb.append(SengriActivity.this.termDays);
                        sb.append(SengriActivity.this.getString(R.string.day));
                        SengriActivity.this.termTextView.setText(sb.toString());
                        SengriActivity.this.settings.setSengriTerm(SengriActivity.this.termDays);
                        SengriActivity.this.setResult(RESULT_OK);
                    }
                }, SengriActivity.this.termDays).show();
            }
        });
        // Flips the stored move flag and mirrors it in the label. Unlike the other edits, it
        // doesn't set RESULT_OK.
        this.moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SengriActivity.this.settings.isMoveFlag()) {
                    SengriActivity.this.settings.setMoveFlag(false);
                    SengriActivity.this.moveTextView.setText("OFF");
                    UiHelper.showToast(SengriActivity.this.context, SengriActivity.this.getString(R.string.sengriMoveOff));
                } else {
                    SengriActivity.this.settings.setMoveFlag(true);
                    SengriActivity.this.moveTextView.setText("ON");
                    UiHelper.showToast(SengriActivity.this.context, SengriActivity.this.getString(R.string.sengriMoveOn));
                }
            }
        });
        // Toggles the stored value between 0 (ON) and 1 (OFF). The current value is read from
        // PreferenceStore on each tap, not from a cached field.
        this.avgOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SengriActivity.this.settings.getAvgOnOff() == 0) {
                    SengriActivity.this.settings.setAvgOnOff(1);
                    SengriActivity.this.avgOnOffTextView.setText("OFF");
                    UiHelper.showToast(SengriActivity.this.context, SengriActivity.this.getString(R.string.avgOnOffSettingOff));
                } else {
                    SengriActivity.this.settings.setAvgOnOff(0);
                    SengriActivity.this.avgOnOffTextView.setText("ON");
                    UiHelper.showToast(SengriActivity.this.context, SengriActivity.this.getString(R.string.avgOnOffSettingOn));
                }
                SengriActivity.this.setResult(RESULT_OK);
            }
        });
        this.firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with the current year, month and day fields. The displayed
                // month adds 1, so a picked month of 2 shows as 3.
                new DatePickerDialog(SengriActivity.this.context, new DatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(int selectedYear, int selectedMonth, int selectedDate) {
                        SengriActivity.this.year = selectedYear;
                        SengriActivity.this.month = selectedMonth;
                        SengriActivity.this.day = selectedDate;
                        SengriActivity.this.firstTextView.setText(UiHelper.formatDottedDate(SengriActivity.this.year, SengriActivity.this.month + 1, SengriActivity.this.day));
                    }
                }, SengriActivity.this.year, SengriActivity.this.month, SengriActivity.this.day).show();
            }
        });
        this.averageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the new mode from the cached averageMode and writes its opposite.
                if (SengriActivity.this.averageMode == 0) {
                    SengriActivity.this.settings.setSengriType(1);
                    SengriActivity.this.averageTextView.setText(SengriActivity.this.getString(R.string.average));
                    UiHelper.showToast(SengriActivity.this.context, SengriActivity.this.getString(R.string.sengriAverage));
                } else {
                    SengriActivity.this.settings.setSengriType(0);
                    SengriActivity.this.averageTextView.setText(SengriActivity.this.getString(R.string.befixed));
                    UiHelper.showToast(SengriActivity.this.context, SengriActivity.this.getString(R.string.sengriBefixed));
                }
                // Reads the mode back so the cache matches what was just written. Without this, a
                // second tap would write the same mode again.
                SengriActivity.this.averageMode = SengriActivity.this.settings.getSengriType();
                if (SengriActivity.this.averageMode == 0) {
                    SengriActivity.this.dateView.setVisibility(View.VISIBLE);
                    SengriActivity.this.termView.setVisibility(View.VISIBLE);
                    SengriActivity.this.avgOnOffView.setVisibility(View.GONE);
                    SengriActivity.this.averageTextView.setText(SengriActivity.this.getString(R.string.befixed));
                } else {
                    SengriActivity.this.dateView.setVisibility(View.GONE);
                    SengriActivity.this.termView.setVisibility(View.GONE);
                    SengriActivity.this.avgOnOffView.setVisibility(View.VISIBLE);
                    SengriActivity.this.averageTextView.setText(SengriActivity.this.getString(R.string.average));
                }
                SengriActivity.this.setResult(RESULT_OK);
            }
        });
        this.startTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the first flag to 1, inserts the first record, then opens MainActivity with
                // CLEAR_TOP|SINGLE_TOP and closes this screen. Navigation goes ahead whatever
                // insertFirstPeriod returns.
                SengriActivity.this.settings.setFirstFlag(1);
                SengriActivity.this.insertFirstPeriod();
                Intent intent = new Intent(SengriActivity.this.context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                SengriActivity.this.startActivity(intent);
                SengriActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sengri_activity);
        bindViews();
        setListeners();
        refreshViews();
    }
}
