/*
 * Lets the user add or edit medication intake entries. loadData fills the form either from an
 * existing record (when the launching intent carries YAC_ID) or from defaults and the intent's
 * date extras. The listeners in setListeners open dialogs that change those values, and the save
 * button writes them through insertYacs or updateYac. Form state lives in the int fields year,
 * month, day, hour, minute, count and termDays plus the name label's text, all shared between the
 * dialogs and the database methods. Returning from the kind-list screen reloads the whole form.
 */
package constant.milk.periodapp.yac;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.dao.RecordUpdater;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.CountDialog;
import constant.milk.periodapp.dialog.DatePickerDialog;
import constant.milk.periodapp.dialog.ListDialog2;
import constant.milk.periodapp.dialog.ListDialog3;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Alarm;
import constant.milk.periodapp.model.PeriodNote;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class YacInsertActivity extends BaseActivity {

    private View yacInsertDateLayout, yacInsertHourLayout, yacInsertMinuteLayout, yacInsertTermLayout, yacInsertNameLayout, yacInsertCountLayout;
    private TextView yacInsertBackTextView, yacInsertTitleTextview;
    private TextView yacInsertDateTextView, yacInsertHourTextView, yacInsertMinuteTextView, yacInsertTermTextView, yacInsertNameTextView, yacInsertCountTextView;
    private TextView yacInsertSaveTextView;
    private ConfirmDialog noticeDialog;
    private YesNoDialog2 confirmDialog;
    /**
     * Form state. month is zero-based as in Calendar.MONTH, which is why display code adds 1.
     * yacId is -1 for a new entry and the record id when editing. termDays, the number of
     * consecutive daily entries to insert, only matters in insert mode.
     */
    private int year, month, day, hour, minute, yacId, termDays, count;
    private CalendarDao repository;
    /**
     * Choice lists "0".."23" and "0".."59" for the hour and minute dialogs; the listeners parse
     * the chosen string back to an int.
     */
    private ArrayList<String> hours, minutes;

    /**
     * Colours the title bar from the stored top colour, tints images under the content root with
     * the app colour and applies drawable backgrounds to three views; it is called from loadData,
     * so it reruns on each reload.
     */
    private void applyYacInsertTheme() {
        PreferenceStore preferences = new PreferenceStore(context);
        findViewById(R.id.yacInsertTitleView).setBackgroundColor(Color.parseColor(preferences.getColorTop()));
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), preferences.getColorApp());
        UiHelper.applyOutlineBackground(this, findViewById(R.id.yacInsertTeduriView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.yacInsertBanwonView1));
        UiHelper.applyPushBackground(this, findViewById(R.id.yacInsertSaveTextView));
    }

    /**
     * Inserts termDays rows inside one transaction, one per consecutive day at the same hour and
     * minute, and returns whether all of them went in.
     */
    private boolean insertYacs() {
        RecordInserter recordInserter = null;
        try {
            recordInserter = new RecordInserter(dbHelper);
            recordInserter.beginTransaction();
            // The same map is reused for every row; each pass overwrites all seven keys before
            // insertYac, so no value carries over from the previous day.
            HashMap<String, String> values = new HashMap<>();
            Calendar current = Calendar.getInstance();
            // Seconds and milliseconds keep the current clock values, but only the fields copied
            // below reach the row.
            current.set(year, month, day, hour, minute);
            // one entry per day of the chosen term
            for (int i = 0; i < termDays; ++i) {
                values.put("name", yacInsertNameTextView.getText().toString());
                values.put("year", "" + current.get(Calendar.YEAR));
                values.put("month", "" + current.get(Calendar.MONTH));
                values.put("day", "" + current.get(Calendar.DAY_OF_MONTH));
                values.put("hour", "" + current.get(Calendar.HOUR_OF_DAY));
                values.put("minute", "" + current.get(Calendar.MINUTE));
                values.put("count", "" + count);
                recordInserter.insertYac(values);
                // Calendar.add carries overflow into month and year, so starting on the last day
                // of a month with termDays 3 writes that day, then day 1 and day 2 of the
                // following month. With termDays 0 no row is written and true is still returned.
                current.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Reached only when every insert returned normally; an exception jumps to the catch,
            // and endTransaction then runs without this mark.
            recordInserter.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A return inside finally replaces whatever the try or catch returned, so a failing
            // endTransaction turns an earlier true into false.
            try {
                recordInserter.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Overwrites the single record yacId with the current form values. termDays is not used
     * because the term row is hidden in edit mode. Follows the same transaction and return pattern
     * as insertYacs.
     */
    private boolean updateYac() {
        RecordUpdater recordUpdater = null;
        try {
            recordUpdater = new RecordUpdater(dbHelper);
            recordUpdater.beginTransaction();
            HashMap<String, String> values = new HashMap();
            values.put("name", yacInsertNameTextView.getText().toString());
            values.put("year", "" + year);
            values.put("month", "" + month);
            values.put("day", "" + day);
            values.put("hour", "" + hour);
            values.put("minute", "" + minute);
            values.put("count", "" + count);
            recordUpdater.updateYac(yacId, values);
            recordUpdater.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                recordUpdater.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the kind-management screen opened from the name dialog. On success the
        // result is passed up so the caller also refreshes, and loadData rebuilds the form. In
        // insert mode that resets name, time, count and term to their defaults and the date to the
        // intent extras, discarding earlier edits.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    setResult(resultCode);
                    loadData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yac_insert_activity);
        // Views must be bound first, because setListeners and loadData both use the view fields.
        bindViews();
        setListeners();
        loadData();
    }

    protected void bindViews() {
        yacInsertBackTextView = (TextView) findViewById(R.id.yacInsertBackTextView);
        yacInsertTitleTextview = (TextView) findViewById(R.id.yacInsertTitleTextview);
        yacInsertDateLayout = (View) findViewById(R.id.yacInsertDateView);
        yacInsertHourLayout = (View) findViewById(R.id.yacInsertHourView);
        yacInsertMinuteLayout = (View) findViewById(R.id.yacInsertMinuteView);
        yacInsertTermLayout = (View) findViewById(R.id.yacInsertTermView);
        yacInsertNameLayout = (View) findViewById(R.id.yacInsertNameView);
        yacInsertCountLayout = (View) findViewById(R.id.yacInsertCountView);
        yacInsertDateTextView = (TextView) findViewById(R.id.yacInsertDateTextView);
        yacInsertHourTextView = (TextView) findViewById(R.id.yacInsertHourTextView);
        yacInsertMinuteTextView = (TextView) findViewById(R.id.yacInsertMinuteTextView);
        yacInsertTermTextView = (TextView) findViewById(R.id.yacInsertTermTextView);
        yacInsertNameTextView = (TextView) findViewById(R.id.yacInsertNameTextView);
        yacInsertCountTextView = (TextView) findViewById(R.id.yacInsertCountTextView);
        yacInsertSaveTextView = (TextView) findViewById(R.id.yacInsertSaveTextView);
    }

    protected void loadData() {
        // Recreated on every call, together with the hour and minute lists, since onActivityResult
        // calls this method again.
        repository = new CalendarDao(dbHelper);
        hours = new ArrayList();
        for (int i = 0; i < 24; ++i) {
            hours.add("" + i);
        }
        minutes = new ArrayList();
        for (int i = 0; i < 60; ++i) {
            minutes.add("" + i);
        }
        Calendar current = Calendar.getInstance();
        Intent intent = getIntent();
        // -1 selects insert mode; any id of 0 or more selects edit mode and loads that record.
        yacId = intent.getIntExtra("YAC_ID", -1);
        applyYacInsertTheme();
        // The term is reset to one day in both modes; in edit mode its row is hidden, so the value
        // goes unused.
        termDays = 1;
        yacInsertTermTextView.setText("1일");
        if (yacId > -1) {
            yacInsertTermLayout.setVisibility(View.GONE);
            yacInsertTitleTextview.setText("약복용 수정");
            yacInsertSaveTextView.setText("수정");
            Alarm yac = repository.getYac(yacId);
            year = yac.getYear();
            month = yac.getMonth();
            day = yac.getDay();
            hour = yac.getHour();
            minute = yac.getMinute();
            count = yac.getCount();
            yacInsertNameTextView.setText(yac.getName());
        } else {
            yacInsertTermLayout.setVisibility(View.VISIBLE);
            yacInsertTitleTextview.setText("약복용 입력");
            yacInsertSaveTextView.setText("저장");
            // The caller may pass a preselected date; each missing extra falls back to today's
            // value for that field.
            year = intent.getIntExtra("YAC_YEAR", current.get(Calendar.YEAR));
            month = intent.getIntExtra("YAC_MONTH", current.get(Calendar.MONTH));
            day = intent.getIntExtra("YAC_DAY", current.get(Calendar.DAY_OF_MONTH));
            hour = current.get(Calendar.HOUR_OF_DAY);
            minute = current.get(Calendar.MINUTE);
            count = 1;
            // Defaults the name to the first stored kind. An empty name later blocks saving with a
            // notice.
            ArrayList<String> kinds = repository.getYacKindNames();
            if (kinds.size() > 0) {
                yacInsertNameTextView.setText(kinds.get(0));
            } else {
                yacInsertNameTextView.setText("");
            }
        }

        // set(y, m, d) leaves this Calendar's hour and minute at the current time, which the -1
        // fallback below relies on; the weekday is computed from the chosen date.
        current.set(year, month, day);
        yacInsertDateTextView.setText(UiHelper.formatDottedDate(year, month + 1, day) + " " + UiHelper.weekdayName(current.get(Calendar.DAY_OF_WEEK)));
        // A stored record may hold -1 for hour or minute. Both are then replaced by the current
        // clock time, so the labels show a real time and a later update writes it back.
        if (hour == -1 || minute == -1) {
            hour = current.get(Calendar.HOUR_OF_DAY);
            minute = current.get(Calendar.MINUTE);
        }
        yacInsertHourTextView.setText(hour + getString(R.string.hour));
        yacInsertMinuteTextView.setText(minute + getString(R.string.minute));
        yacInsertCountTextView.setText("" + count);
    }

    protected void setListeners() {
        yacInsertBackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yacInsertDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts on the current form date and returns a zero-based month, which
                // is stored as is and shown plus one.
                DatePickerDialog dlg = new DatePickerDialog(context, new DatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(int newYear, int newMonth, int newDay) {
                        year = newYear;
                        month = newMonth;
                        day = newDay;
                        Calendar current = Calendar.getInstance();
                        current.set(year, month, day);
                        yacInsertDateTextView.setText(UiHelper.formatDottedDate(year, month + 1, day) + " " + UiHelper.weekdayName(current.get(Calendar.DAY_OF_WEEK)));
                    }
                }, year, month, day);
                dlg.show();
            }
        });
        yacInsertHourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list passed is hours, whose entries parse as 0..23; the chosen string is
                // kept for the label and its int for the hour field.
                ListDialog2 dlg  = new ListDialog2(context, getString(R.string.timeSelect), new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        hour = Integer.parseInt(item);
                        yacInsertHourTextView.setText(item + getString(R.string.hour));
                    }
                }, hours);
                dlg.show();
            }
        });
        yacInsertMinuteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialog2 dlg  = new ListDialog2(context, getString(R.string.minuteSelect), new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        // Same pattern as the hour dialog, over the minutes list 0..59.
                        minute = Integer.parseInt(item);
                        yacInsertMinuteTextView.setText(item + getString(R.string.minute));
                    }
                }, minutes);
                dlg.show();
            }
        });
        yacInsertTermLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current term. The chosen number of days sets how many rows
                // insertYacs writes, one per day.
                CountDialog dlg = new CountDialog(context, "약복용기간", new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int days) {
                        termDays = days;
                        yacInsertTermTextView.setText(days + "일");
                    }
                }, termDays);
                dlg.show();
            }
        });
        yacInsertNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kinds are read fresh on each click, so kinds added in YacKindActivity appear the
                // next time the dialog opens.
                ArrayList<PeriodNote> yacKinds = repository.getYacKinds();
                ListDialog3 dlg = new ListDialog3(context);
                dlg.setTitleText("약을 선택해주세요.");
                dlg.setItems(new ListDialog3.ItemSelectListener() {
                    @Override
                    public void onItemSelected(PeriodNote item) {
                        // Only the name text is kept; the save methods read the label directly,
                        // not a separate field.
                        yacInsertNameTextView.setText(item.getName());
                    }
                }, yacKinds);
                dlg.setButton("약종류 추가", new ListDialog3.ButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        Intent intent = new Intent(context, YacKindActivity.class);
                        // Request code 0 is what onActivityResult matches in order to reload the
                        // form.
                        startActivityForResult(intent, 0);
                    }
                });
                dlg.show();
            }
        });
        yacInsertCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current count, which is 1 for a new entry or the stored count
                // when editing; the chosen value is written into every inserted row.
                CountDialog dlg = new CountDialog(context, "약개수", new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int countSelected) {
                        count = countSelected;
                        yacInsertCountTextView.setText("" + count);
                    }
                }, count);
                dlg.show();
            }
        });
        yacInsertSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name is required; saving stops here with a notice when the label is empty.
                if (yacInsertNameTextView.getText().equals("")) {
                    noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yacKindSelect), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noticeDialog.dismiss();
                        }
                    });
                    noticeDialog.show();
                    return;
                }
                // Edit mode: the caller gets RESULT_OK only after the success notice is dismissed.
                // On failure the form stays open for another try.
                if (yacId > -1) {
                    if (updateYac()) {
                        noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yacUpdateOk), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeDialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yacUpdateNo), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeDialog.dismiss();
                            }
                        });
                    }
                    noticeDialog.show();
                } else {
                    if (insertYacs()) {
                        // The result is set right away, so the caller refreshes however this
                        // screen is later left. The listener passed to the dialog closes it and
                        // finishes the activity.
                        setResult(RESULT_OK);
                        confirmDialog = new YesNoDialog2(context, "알림", getString(R.string.yacSaveOk), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                finish();
                            }
                        });
                        confirmDialog.setNegativeText("다른입력");
                        confirmDialog.setPositiveText("확인");
                        confirmDialog.show();
                    } else {
                        // On insert failure only a notice is shown; the form keeps its values so
                        // the user can retry.
                        noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yacSaveNo), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeDialog.dismiss();
                            }
                        });
                        noticeDialog.show();
                    }
                }
            }
        });
    }
}
