/*
 * Activity screen that creates a new alarm, or edits an existing one when the "SCHEDULE_ID" extra
 * holds an id above -1. onCreate binds the views, attaches the listeners and then calls initData,
 * which fills the date, hour, minute, repeat and name fields from the stored record or from the
 * current time. The pickers write into shared fields that the save handler reads. It rejects an
 * empty name or a time before now, writes the record in a transaction through insertSchedule or
 * updateSchedule, and registers it with AlarmScheduler. On success, confirming the notice finishes
 * the screen with RESULT_OK.
 */
package constant.milk.periodapp.schedule;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ScheduleInsertActivity extends BaseActivity {
    private TextView backTextView, titleTextView, dateTextView, hourTextView, minuteTextView, repeatTextView, saveTextView;
    private EditText nameEditText;
    private View dateView, hourView, minuteView, repeatView;
    /**
     * month holds the zero-based Calendar.MONTH value (January is 0), as read from Calendar and
     * from the date picker; labels show month + 1, while the record and formatCompactDateParts
     * receive it unchanged. repeatDays is 0 for no repetition, otherwise a day count.
     */
    private int year, month, day, hour, minute, repeatDays;
    private ArrayList<String> hourItems, minuteItems, repeatItems;
    /**
     * Kept as a field so each dialog's own click listener can dismiss it; every save attempt
     * replaces it with a new dialog.
     */
    private ConfirmDialog noticeDialog;
    private CalendarDao scheduleDao;
    /**
     * -1 means a new alarm is being created; any larger value is the id of the record being
     * edited.
     */
    private int scheduleId;

    /**
     * Colours the title bar with the stored top colour, tints the images under the content root
     * with the app colour and applies the outline, top and push backgrounds to three views.
     */
    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        findViewById(R.id.scheduleInsertTitleView).setBackgroundColor(Color.parseColor(preferenceStore.getColorTop()));
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), preferenceStore.getColorApp());
        UiHelper.applyOutlineBackground(this, findViewById(R.id.scheduleInsertTeduriView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.scheduleInsertBanwonView1));
        UiHelper.applyPushBackground(this, findViewById(R.id.scheduleInsertSaveTextView));
    }

    /**
     * Builds a string map from the current field values and inserts it inside a transaction.
     * setTransactionSuccessful is reached only if insertAlarm did not throw, and the method
     * returns false if building, inserting or ending the transaction throws.
     */
    private boolean insertSchedule() {
        RecordInserter dbInsert = null;
        boolean result = true;
        try {
            dbInsert = new RecordInserter(dbHelper);
            dbInsert.beginTransaction();
            HashMap<String, String> data = new HashMap<>();
            data.put("name", nameEditText.getText().toString());
            data.put("year", year + "");
            data.put("month", month + "");
            data.put("day", day + "");
            data.put("hour", hour + "");
            data.put("minute", minute + "");
            data.put("repeat", repeatDays + "");
            // "date" is derived from the same year, month and day, so it always matches the
            // separate columns written above it.
            data.put("date", UiHelper.formatCompactDateParts(year, month, day));
            dbInsert.insertAlarm(data);
            dbInsert.setTransactionSuccessful();
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        } finally {
            try {
                dbInsert.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes the same keys as insertSchedule over the record with scheduleId, so an edited record
     * keeps the same shape as a new one; it also returns false on any exception, including one
     * from endTransaction.
     */
    private boolean updateSchedule() {
        RecordUpdater dbUpdate = null;
        boolean result = true;
        try {
            dbUpdate = new RecordUpdater(dbHelper);
            dbUpdate.beginTransaction();
            HashMap<String, String> data = new HashMap<>();
            data.put("name", nameEditText.getText().toString());
            data.put("year", year + "");
            data.put("month", month + "");
            data.put("day", day + "");
            data.put("hour", hour + "");
            data.put("minute", minute + "");
            data.put("repeat", repeatDays + "");
            data.put("date", UiHelper.formatCompactDateParts(year, month, day));
            dbUpdate.updateAlarm(scheduleId, data);
            dbUpdate.setTransactionSuccessful();
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        } finally {
            try {
                dbUpdate.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Needs bindViews to have run first, because both branches write into the bound text views.
     */
    protected void initData() {
        // A missing extra yields -1, which selects the new-alarm branch below.
        scheduleId = getIntent().getIntExtra("SCHEDULE_ID", -1);
        scheduleDao = new CalendarDao(dbHelper);
        applyTheme();

        // The items are the plain numbers "0" to "23", and "0" to "59" for minutes; the selection
        // listeners turn the chosen string back into an int with Integer.parseInt, so the items
        // must stay plain digits.
        hourItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourItems.add(i + "");
        }

        minuteItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteItems.add(i + "");
        }

        repeatItems = new ArrayList<>();
        repeatItems.add(getString(R.string.dayNo));
        repeatItems.add(getString(R.string.day1));
        repeatItems.add(getString(R.string.day2));
        repeatItems.add(getString(R.string.day3));
        repeatItems.add(getString(R.string.day7));
        repeatItems.add(getString(R.string.day15));
        repeatItems.add(getString(R.string.day30));
        // Edit mode copies every stored value into the fields, so saving without touching a picker
        // rewrites the same values.
        if (scheduleId > -1) {
            titleTextView.setText("\uc54c\ub78c \uc218\uc815");
            saveTextView.setText("\uc218\uc815");
            Yac alarm = scheduleDao.getAlarm(scheduleId);
            year = alarm.getYear();
            month = alarm.getMonth();
            day = alarm.getDay();
            hour = alarm.getHour();
            minute = alarm.getMinute();
            repeatDays = alarm.getRepeat();
            // The label adds one to the zero-based month; for example, a stored month of 2 is
            // shown as 3.
            dateTextView.setText(UiHelper.formatDottedDate(year, month + 1, day));
            hourTextView.setText(hour + getString(R.string.hour));
            minuteTextView.setText(minute + getString(R.string.minute));
            // A repeat count of 0 shows a fixed label, and any other count shows the number
            // followed by a suffix, the same rule the repeat picker's callback uses.
            if (repeatDays == 0) {
                repeatTextView.setText("\uc548\ud568");
            } else {
                repeatTextView.setText(repeatDays + "\uc77c");
            }
            nameEditText.setText(alarm.getName());
        } else {
            titleTextView.setText("\uc54c\ub78c \ucd94\uac00");
            saveTextView.setText("\uc800\uc7a5");
            // New mode starts from the current date and time with no repetition and an empty name.
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            repeatDays = 0;
            dateTextView.setText(UiHelper.formatDottedDate(year, month + 1, day));
            hourTextView.setText(hour + getString(R.string.hour));
            minuteTextView.setText(minute + getString(R.string.minute));
            if (repeatDays == 0) {
                repeatTextView.setText("\uc548\ud568");
            } else {
                repeatTextView.setText(repeatDays + "\uc77c");
            }
            nameEditText.setText("");
        }
    }

    /**
     * Must run before setListeners and initData, both of which dereference these fields.
     */
    protected void bindViews() {
        backTextView = (TextView) findViewById(R.id.scheduleInsertBackTextView);
        titleTextView = (TextView) findViewById(R.id.scheduleInsertTitleTextView);
        nameEditText = (EditText) findViewById(R.id.scheduleInsertNameEditText);
        dateView = findViewById(R.id.scheduleInsertDateView);
        dateTextView = (TextView) findViewById(R.id.scheduleInsertDateTextView);
        hourView = findViewById(R.id.scheduleInsertHourView);
        hourTextView = (TextView) findViewById(R.id.scheduleInsertHourTextView);
        minuteView = findViewById(R.id.scheduleInsertMinuteView);
        minuteTextView = (TextView) findViewById(R.id.scheduleInsertMinuteTextView);
        repeatView = findViewById(R.id.scheduleInsertRepeatView);
        repeatTextView = (TextView) findViewById(R.id.scheduleInsertRepeatTextView);
        saveTextView = (TextView) findViewById(R.id.scheduleInsertSaveTextView);
    }

    /**
     * Each picker callback updates its shared field and its label together, so the value shown is
     * the value the save handler stores.
     */
    protected void setListeners() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the current field values; its callback month is stored as
                // given and shown plus one, the same zero-based form as the field.
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.DateSetListener() {
                    @Override
                    public void onDateSet(int y, int m, int d) {
                        year = y;
                        month = m;
                        day = d;

                        dateTextView.setText(UiHelper.formatDottedDate(year, month + 1, day));
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        hourView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListDialog2 dialog = new ListDialog2(context, getString(R.string.timeSelect), new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        // item is one of the hourItems strings, so parsing cannot fail here.
                        hour = Integer.parseInt(item);
                        hourTextView.setText(item + getString(R.string.hour));
                    }
                }, hourItems);
                dialog.show();
            }
        });

        minuteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListDialog2 dialog = new ListDialog2(context, getString(R.string.minuteSelect), new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        minute = Integer.parseInt(item);
                        minuteTextView.setText(item + getString(R.string.minute));
                    }
                }, minuteItems);
                dialog.show();
            }
        });

        repeatView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The count dialog opens on the current repeatDays, and its callback sets both the
                // label and the field.
                CountDialog dialog = new CountDialog(context, "\uc54c\ub78c\ubc18\ubcf5", new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int days) {
                        if (days == 0) {
                            repeatTextView.setText("\uc548\ud568");
                        } else {
                            repeatTextView.setText(days + "\uc77c");
                        }
                        repeatDays = days;
                    }
                }, repeatDays);
                dialog.show();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an exactly empty name is rejected; a name made of spaces passes.
                if (nameEditText.getText().toString().equals("")) {
                    noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.nameInsert), new View.OnClickListener() {
                        public void onClick(View v) {
                            noticeDialog.dismiss();
                        }
                    });
                    noticeDialog.show();
                } else {
                    Calendar nowDate = Calendar.getInstance();
                    Calendar inputDate = Calendar.getInstance();
                    // Seconds are set to 0, and the millisecond field keeps whatever value
                    // Calendar.getInstance gave it. For example, at 10:15:30 an input of 10:15 is
                    // earlier than now and is rejected, while 10:16 is accepted.
                    inputDate.set(year, month, day, hour, minute, 0);
                    // only alarms at or after the current time can be saved
                    if (nowDate.getTimeInMillis() <= inputDate.getTimeInMillis()) {
                        // After an update the record is read back, and its previous trigger is
                        // cancelled before the new one is scheduled, so only the edited time stays
                        // registered.
                        AlarmScheduler alarmScheduler = new AlarmScheduler();
                        if (scheduleId > -1) {
                            if (updateSchedule()) {
                                Yac alarm = scheduleDao.getAlarm(scheduleId);
                                alarmScheduler.cancelAlarm(context, alarm);
                                alarmScheduler.scheduleAlarm(context, alarm);
                                noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.alarmUpdateOk), new View.OnClickListener() {
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.alarmUpdateNo), new View.OnClickListener() {
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            if (insertSchedule()) {
                                // insertSchedule returns no id, so the new record is fetched again
                                // with findLatestAlarm; this relies on the newest record being the
                                // one just inserted.
                                Yac alarm = scheduleDao.findLatestAlarm();
                                alarmScheduler.scheduleAlarm(context, alarm);
                                noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.alarmSaveOk), new View.OnClickListener() {
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.alarmSaveNo), new View.OnClickListener() {
                                    public void onClick(View v) {
                                        noticeDialog.dismiss();
                                    }
                                });
                            }
                        }
                        // Each of the four branches above assigns noticeDialog, so one show call
                        // covers all of them.
                        noticeDialog.show();
                    } else {
                        // A time in the past only shows a notice; nothing is written or scheduled.
                        noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.dateSaveQuestion), new View.OnClickListener() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views; listeners are attached
        // before initData fills in the values.
        setContentView(R.layout.schedule_insert_activity);

        bindViews();
        setListeners();
        initData();
    }
}
