/*
 * Shows a two-tab alarm settings screen and writes each change straight to a PreferenceStore. The
 * first tab handles three alarm kinds (sengri, gaim, beran). For each, the user picks a set of day
 * offsets in a checkbox list dialog. The tab also toggles the gaim end alarm and sets hour and
 * minute; changing either, or pressing restart, cancels and reschedules through AlarmScheduler.
 * The second tab toggles sound and switches between built-in and custom alarm texts, which are
 * edited in four fields and saved together. Each offset list holds twelve Option rows in a fixed
 * order: buildSelectionCode turns the rows into a stored code string, and showSelection turns it
 * back into rows and a summary label.
 */
package constant.milk.periodapp.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.alarm.AlarmScheduler;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.ListDialog;
import constant.milk.periodapp.dialog.ListDialog2;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every handler is written inline. Dialogs edit the shared Option lists in place and showSelection
 * rereads them, so the list contents are the only pending state between opening and confirming a
 * dialog.
 */
public class SengriAlarmActivity extends BaseActivity {

    // --- Views ---
    private TextView backTextView;
    private View dateTimeRadioView, soundMessageRadioView;
    private TextView dateTimeRadioTextView, soundMessageRadioTextView;
    private View dateTimeView, soundMessageView;
    private View sengriView, gaimView, gaimEndView, beranView, hourView, minuteView, soundView;
    private TextView sengriTextView, gaimTextView, gaimEndTextView, beranTextView;
    private TextView hourTextView, minuteTextView, soundTextView;
    private TextView restartTextView, messageOnOffTextView, messageSaveTextView;
    private View messageOnOffView, messageView;
    private EditText message1EditText, message2EditText, message3EditText, message4EditText;

    // --- Data ---
    private PreferenceStore prefs;
    /**
     * Choices offered by the hour and minute pickers, kept as decimal strings that the pickers
     * hand back and Integer.parseInt turns into stored numbers.
     */
    private ArrayList<String> hourList, minuteList;
    /**
     * One list per alarm kind, each built by resetOptions with twelve rows: index 0 is "OFF", then
     * "당일", then "1일전" to "10일전". buildSelectionCode and showSelection address rows by these
     * positions.
     */
    private ArrayList<Option> sengriOptions, gaimOptions, beranOptions;
    /**
     * Holds the latest confirmation dialog so its own button listener can dismiss it; the restart
     * and save handlers both assign it.
     */
    private ConfirmDialog dialog;

    // --- Init ---

    protected void initData() {
        // The lists must exist before showTab(0) below, which fills them from stored codes.
        sengriOptions = new ArrayList<>();
        gaimOptions = new ArrayList<>();
        beranOptions = new ArrayList<>();

        resetOptions(sengriOptions);
        resetOptions(gaimOptions);
        resetOptions(beranOptions);

        hourList = new ArrayList<>();
        // Hours 0 through 23, giving 24 choices.
        for (int i = 0; i < 24; i++) {
            hourList.add("" + i);
        }

        // Minutes in steps of five, 0 through 55, so the picker offers twelve choices.
        minuteList = new ArrayList<>();
        minuteList.add("0");
        minuteList.add("5");
        minuteList.add("10");
        minuteList.add("15");
        minuteList.add("20");
        minuteList.add("25");
        minuteList.add("30");
        minuteList.add("35");
        minuteList.add("40");
        minuteList.add("45");
        minuteList.add("50");
        minuteList.add("55");

        // Created before showTab so that the first tab can read stored values.
        prefs = new PreferenceStore(context);

        applyTheme();
        // Starts on the date/time tab, which also loads the three offset lists and their labels.
        showTab(0);
    }

    protected void bindViews() {
        // Must run before setListeners and initData, both of which dereference these fields.
        backTextView = (TextView) findViewById(R.id.alarmBackTextView);

        dateTimeRadioView = findViewById(R.id.alarmDateTimeRadioView);
        dateTimeRadioTextView = (TextView) findViewById(R.id.alarmDateTimeRadioTextView);
        soundMessageRadioView = findViewById(R.id.alarmSoundMessageRadioView);
        soundMessageRadioTextView = (TextView) findViewById(R.id.alarmSoundMessageRadioTextView);

        dateTimeView = findViewById(R.id.alarmDateTimeView);
        soundMessageView = findViewById(R.id.alarmSoundMessageView);

        sengriView = findViewById(R.id.alarmSengriView);
        sengriTextView = (TextView) findViewById(R.id.alarmSengriTextView);
        gaimView = findViewById(R.id.alarmGaimView);
        gaimTextView = (TextView) findViewById(R.id.alarmGaimTextView);
        gaimEndView = findViewById(R.id.alarmGaimEndView);
        gaimEndTextView = (TextView) findViewById(R.id.alarmGaimEndTextView);
        beranView = findViewById(R.id.alarmBeranView);
        beranTextView = (TextView) findViewById(R.id.alarmBeranTextView);
        hourView = findViewById(R.id.alarmHourView);
        hourTextView = (TextView) findViewById(R.id.alarmHourTextView);
        minuteView = findViewById(R.id.alarmMinuteView);
        minuteTextView = (TextView) findViewById(R.id.alarmMinuteTextView);
        soundView = findViewById(R.id.alarmSoundView);
        soundTextView = (TextView) findViewById(R.id.alarmSoundTextView);
        restartTextView = (TextView) findViewById(R.id.sengriAlarmRestartTextView);

        messageOnOffView = findViewById(R.id.alarmMessageOnOffView);
        messageOnOffTextView = (TextView) findViewById(R.id.alarmMessageOnOffTextView);
        messageView = findViewById(R.id.alarmMessageView);
        message1EditText = (EditText) findViewById(R.id.alarmMessage1EditText);
        message2EditText = (EditText) findViewById(R.id.alarmMessage2EditText);
        message3EditText = (EditText) findViewById(R.id.alarmMessage3EditText);
        message4EditText = (EditText) findViewById(R.id.alarmMessage4EditText);
        messageSaveTextView = (TextView) findViewById(R.id.alarmMessageSaveTextView);
    }

    protected void setListeners() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tab switch repaints from stored preferences, so values saved on one tab show up
        // when the user returns to it.
        dateTimeRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });

        soundMessageRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });

        sengriView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and adapter are built on each click, but they wrap the same
                // sengriOptions list, so checkbox changes mutate the activity's list directly
                // until cancel or confirm decides their fate.
                final ListDialog dialog = new ListDialog(context);
                dialog.setTitleText("알람일");
                final OptionAdapter optionAdapter = new OptionAdapter(context, R.layout.list_item_checkbox, sengriOptions);
                dialog.setAdapter(optionAdapter);

                dialog.setItemListener(new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        Option option = (Option) obj;

                        // Picking any day offset clears "OFF" and flips only that row, so several
                        // offsets can be selected together; picking "OFF" selects row 0 and clears
                        // all others. For example, with "OFF" selected, tapping "2일전" leaves only
                        // "2일전" selected.
                        if (!option.getLabel().equals("OFF")) {
                            if (sengriOptions.get(0).isSelected()) {
                                sengriOptions.get(0).setSelected(false);
                            }

                            // Labels are unique, so the first match is the only one and the loop
                            // stops there.
                            for (int i = 0; i < sengriOptions.size(); i++) {
                                Option o = sengriOptions.get(i);

                                if (option.getLabel().equals(o.getLabel())) {
                                    if (o.isSelected()) {
                                        o.setSelected(false);
                                    } else {
                                        o.setSelected(true);
                                    }

                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < sengriOptions.size(); i++) {
                                Option o = sengriOptions.get(i);

                                if (i == 0) {
                                    o.setSelected(true);
                                } else {
                                    o.setSelected(false);
                                }
                            }
                        }

                        // Redraws the checkboxes, since the rows were changed behind the adapter.
                        optionAdapter.notifyDataSetChanged();
                    }
                });

                dialog.setButton1Text("취소");
                dialog.setButton1Listener(new ListDialog.OnButton1Listener() {
                    @Override
                    public void onButton1Click() {
                        // Discards unconfirmed edits by clearing every row, then restores the
                        // stored selection so the list and label again match preferences.
                        resetOptions(sengriOptions);
                        showSelection(1, sengriOptions);
                    }
                });

                dialog.setButton2Text("확인");
                dialog.setButton2Listener(new ListDialog.OnButton2Listener() {
                    @Override
                    public void onButton2Click() {
                        // Confirming stores the code under alarm type 1 and redraws the label from
                        // what was just stored; a code of "0" means the alarm is off and selects
                        // the off toast.
                        String codes = buildSelectionCode(sengriOptions);
                        prefs.setAlarmArray(1, codes);
                        showSelection(1, sengriOptions);

                        if (codes.equals("0")) {
                            UiHelper.showToast(context, getString(R.string.sengriAlarmOff));
                        } else {
                            UiHelper.showToast(context, "생리일 알람이 변경 되었습니다.");
                        }
                    }
                });

                dialog.show();
            }
        });

        gaimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the sengri dialog, on gaimOptions with alarm type 2.
                final ListDialog dialog = new ListDialog(context);
                dialog.setTitleText("알람일");
                final OptionAdapter optionAdapter = new OptionAdapter(context, R.layout.list_item_checkbox, gaimOptions);
                dialog.setAdapter(optionAdapter);
                dialog.setItemListener(new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        Option option = (Option) obj;

                        if (!option.getLabel().equals("OFF")) {

                            if (gaimOptions.get(0).isSelected()) {
                                gaimOptions.get(0).setSelected(false);
                            }

                            for (int i = 0; i < gaimOptions.size(); i++) {
                                Option o = gaimOptions.get(i);

                                if (option.getLabel().equals(o.getLabel())) {
                                    if (o.isSelected()) {
                                        o.setSelected(false);
                                    } else {
                                        o.setSelected(true);
                                    }

                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < gaimOptions.size(); i++) {
                                Option o = gaimOptions.get(i);

                                if (i == 0) {
                                    o.setSelected(true);
                                } else {
                                    o.setSelected(false);
                                }
                            }
                        }

                        optionAdapter.notifyDataSetChanged();
                    }
                });
                dialog.setButton1Text("취소");
                dialog.setButton1Listener(new ListDialog.OnButton1Listener() {
                    @Override
                    public void onButton1Click() {
                        // Drops unconfirmed gaim edits and reloads the stored type 2 selection.
                        resetOptions(gaimOptions);
                        showSelection(2, gaimOptions);
                    }
                });
                dialog.setButton2Text("확인");
                dialog.setButton2Listener(new ListDialog.OnButton2Listener() {
                    @Override
                    public void onButton2Click() {
                        // Stores under alarm type 2; "0" again marks the alarm as off.
                        String codes = buildSelectionCode(gaimOptions);
                        prefs.setAlarmArray(2, codes);
                        showSelection(2, gaimOptions);

                        if (codes.equals("0")) {
                            UiHelper.showToast(context, getString(R.string.gaimAlarmOff));
                        } else {
                            UiHelper.showToast(context, "가임일 알람이 변경 되었습니다.");
                        }
                    }
                });
                dialog.show();
            }
        });

        gaimEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the shown text rather than from preferences;
                // showTab(0) keeps the two in step by writing "ON" or "OFF" from getAlarmGaimEnd.
                // Stored 1 means on and 0 means off.
                if (gaimEndTextView.getText().toString().equals("OFF")) {
                    prefs.setAlarmGaimEnd(1);
                    gaimEndTextView.setText("ON");
                    UiHelper.showToast(context, getString(R.string.gaimEndAlarmON));

                } else {
                    prefs.setAlarmGaimEnd(0);
                    gaimEndTextView.setText("OFF");
                    UiHelper.showToast(context, getString(R.string.gaimEndAlarmOff));
                }
            }
        });

        beranView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the sengri dialog, on beranOptions with alarm type 3.
                final ListDialog dialog = new ListDialog(context);
                dialog.setTitleText("알람일");
                final OptionAdapter optionAdapter = new OptionAdapter(context, R.layout.list_item_checkbox, beranOptions);
                dialog.setAdapter(optionAdapter);
                dialog.setItemListener(new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        Option option = (Option) obj;

                        if (!option.getLabel().equals("OFF")) {
                            if (beranOptions.get(0).isSelected()) {
                                beranOptions.get(0).setSelected(false);
                            }

                            for (int i = 0; i < beranOptions.size(); i++) {
                                Option o = beranOptions.get(i);

                                if (option.getLabel().equals(o.getLabel())) {
                                    if (o.isSelected()) {
                                        o.setSelected(false);
                                    } else {
                                        o.setSelected(true);
                                    }

                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < beranOptions.size(); i++) {
                                Option o = beranOptions.get(i);

                                if (i == 0) {
                                    o.setSelected(true);
                                } else {
                                    o.setSelected(false);
                                }
                            }
                        }

                        optionAdapter.notifyDataSetChanged();
                    }
                });
                dialog.setButton1Text("취소");
                dialog.setButton1Listener(new ListDialog.OnButton1Listener() {
                    @Override
                    public void onButton1Click() {
                        resetOptions(beranOptions);
                        showSelection(3, beranOptions);
                    }
                });
                dialog.setButton2Text("확인");
                dialog.setButton2Listener(new ListDialog.OnButton2Listener() {
                    @Override
                    public void onButton2Click() {
                        String codes = buildSelectionCode(beranOptions);
                        prefs.setAlarmArray(3, codes);
                        showSelection(3, beranOptions);

                        if (codes.equals("0")) {
                            UiHelper.showToast(context, getString(R.string.beranAlarmOff));
                        } else {
                            UiHelper.showToast(context, "배란일 알람이 변경 되었습니다.");
                        }
                    }
                });
                dialog.show();
            }
        });

        hourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListDialog2(context, getString(R.string.timeSelect), new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String data) {
                        // The picked string comes from hourList, so it parses to a value from 0 to
                        // 23.
                        prefs.setAlarmHour(Integer.parseInt(data));
                        hourTextView.setText(data + getString(R.string.hour));

                        // Cancels any pending alarm before scheduling the next one, so the new
                        // hour takes effect instead of an alarm set for the old time.
                        AlarmScheduler scheduler = new AlarmScheduler();
                        scheduler.cancelAlarm(context);
                        scheduler.scheduleNext(context);

                        UiHelper.showToast(context, "알림시간이 " + data + "시로 변경 되었습니다.");
                    }
                }, hourList).show();
            }
        });

        minuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListDialog2(context, getString(R.string.minuteSelect), new ListDialog2.SelectListener() {
                    @Override
                    public void onItemSelected(String data) {
                        // Parses to a multiple of five from minuteList, then reschedules in the
                        // same order as the hour handler.
                        prefs.setAlarmMinute(Integer.parseInt(data));
                        minuteTextView.setText(data + getString(R.string.minute));

                        AlarmScheduler scheduler = new AlarmScheduler();
                        scheduler.cancelAlarm(context);
                        scheduler.scheduleNext(context);

                        UiHelper.showToast(context, "알림분이 " + data + "분으로 변경 되었습니다.");
                    }
                }, minuteList).show();
            }
        });

        soundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound is stored inverted relative to the label: "ON" is saved as 0 and "OFF" as
                // 1, matching how showTab maps getAlarmSound back to text.
                if (soundTextView.getText().equals("OFF")) {
                    soundTextView.setText("ON");
                    prefs.setAlarmSound(0);
                    UiHelper.showToast(context, getString(R.string.alarmSoundOn));
                } else {
                    prefs.setAlarmSound(1);
                    soundTextView.setText("OFF");
                    UiHelper.showToast(context, getString(R.string.alarmSoundOff));
                }
            }
        });

        restartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reschedules from the current preferences at once; the dialog only reports this
                // and closes the screen from its button.
                AlarmScheduler scheduler = new AlarmScheduler();
                scheduler.cancelAlarm(context);
                scheduler.scheduleNext(context);

                // The listener reads the dialog field when clicked, and by then the field holds
                // this dialog.
                dialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.alarmRestart),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
            }
        });

        messageOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means built-in texts ("기본") with the editors hidden. 1 means custom texts
                // ("임의"), with the editors and save button shown and filled from preferences.
                if (prefs.getMessageOnOff() == 0) {
                    prefs.setMessageOnOff(1);
                    messageOnOffTextView.setText("임의");
                    messageView.setVisibility(View.VISIBLE);
                    messageSaveTextView.setVisibility(View.VISIBLE);

                    loadAlarmMessages();

                    UiHelper.showToast(context, "알람문구 설정이 임의로 변경 되었습니다.");
                } else {
                    prefs.setMessageOnOff(0);
                    messageOnOffTextView.setText("기본");
                    messageView.setVisibility(View.GONE);
                    messageSaveTextView.setVisibility(View.GONE);
                    UiHelper.showToast(context, "알람문구 설정이 기본으로 변경 되었습니다.");
                }
            }
        });

        messageSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four texts are saved at once, in the order sengri, gaim, gaim end, beran.
                // loadAlarmMessages fills the fields in the same order.
                prefs.setSengriMessage(message1EditText.getText().toString());
                prefs.setGaimMessage(message2EditText.getText().toString());
                prefs.setGaimEndMessage(message3EditText.getText().toString());
                prefs.setBeranMessage(message4EditText.getText().toString());

                dialog = new ConfirmDialog(context, getString(R.string.notice), "알람 문구가 저장되었습니다.",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.show();
            }
        });
    }

    // --- Logic ---

    private void resetOptions(ArrayList<Option> options) {
        // Rebuilds the twelve rows with nothing selected. Clearing first keeps the count at twelve
        // however often this runs, which the fixed indices in buildSelectionCode and showSelection
        // rely on.
        options.clear();

        addOption(options, "OFF");
        addOption(options, "당일");
        addOption(options, "1일전");
        addOption(options, "2일전");
        addOption(options, "3일전");
        addOption(options, "4일전");
        addOption(options, "5일전");
        addOption(options, "6일전");
        addOption(options, "7일전");
        addOption(options, "8일전");
        addOption(options, "9일전");
        addOption(options, "10일전");
    }

    /**
     * Every new row starts unselected.
     */
    private void addOption(ArrayList<Option> options, String label) {
        Option item = new Option();
        item.setLabel(label);
        item.setSelected(false);
        options.add(item);
    }

    /**
     * Encodes selected rows as offsets joined by "a", in list order. "당일" encodes as -1 and "N일전"
     * as N. For example, rows "당일" and "3일전" give "-1a3", and "1일전" with "2일전" gives "1a2".
     */
    private String buildSelectionCode(ArrayList<Option> options) {
        String selectedCodes = "";

        // An empty selection is turned into "OFF" before encoding, so with twelve rows the result
        // is never an empty string.
        boolean allUnselected = true;

        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isSelected()) {
                allUnselected = false;
                break;
            }
        }

        // Forces row 0 on so the loop below returns "0" and the list shows "OFF" afterwards; this
        // addresses indices up to 11, so it needs the full twelve rows.
        if (allUnselected) {
            options.get(0).setSelected(true);
            options.get(1).setSelected(false);
            options.get(2).setSelected(false);
            options.get(3).setSelected(false);
            options.get(4).setSelected(false);
            options.get(5).setSelected(false);
            options.get(6).setSelected(false);
            options.get(7).setSelected(false);
            options.get(8).setSelected(false);
            options.get(9).setSelected(false);
            options.get(10).setSelected(false);
            options.get(11).setSelected(false);
        }

        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);

            if (option.isSelected()) {
                // "OFF" at index 0 wins over everything else: once it is selected, "0" is returned
                // without looking at later rows.
                if (i == 0) return "0";

                // The separator goes only between codes, so a single offset such as "5일전" yields
                // just "5".
                if (!selectedCodes.equals("")) {
                    selectedCodes += "a";
                }

                if (option.getLabel().equals("당일")) {
                    selectedCodes += "-1";
                } else if (option.getLabel().equals("1일전")) {
                    selectedCodes += "1";
                } else if (option.getLabel().equals("2일전")) {
                    selectedCodes += "2";
                } else if (option.getLabel().equals("3일전")) {
                    selectedCodes += "3";
                } else if (option.getLabel().equals("4일전")) {
                    selectedCodes += "4";
                } else if (option.getLabel().equals("5일전")) {
                    selectedCodes += "5";
                } else if (option.getLabel().equals("6일전")) {
                    selectedCodes += "6";
                } else if (option.getLabel().equals("7일전")) {
                    selectedCodes += "7";
                } else if (option.getLabel().equals("8일전")) {
                    selectedCodes += "8";
                } else if (option.getLabel().equals("9일전")) {
                    selectedCodes += "9";
                } else if (option.getLabel().equals("10일전")) {
                    selectedCodes += "10";
                }
            }
        }

        return selectedCodes;
    }

    /**
     * Decodes the stored code for type 1, 2 or 3 into selected rows and writes a comma-separated
     * summary into that type's text view. Tracing "-1a3": the pieces -1 and 3 select rows 1 and 4,
     * and the label becomes "당일, 3일전".
     */
    private void showSelection(int type, ArrayList<Option> options) {
        String codes = prefs.getAlarmArray(type);
        // Splitting on "a" reverses the joining done by buildSelectionCode.
        String[] items = codes.split("a");

        // Rows are only switched on here, except for code 0, so an exact match needs a fresh list;
        // the cancel handlers call resetOptions first for this reason.
        for (int i = 0; i < items.length; i++) {
            int code = Integer.parseInt(items[i]);

            // A 0 selects only "OFF" and stops reading further pieces.
            if (code == 0) {
                options.get(0).setSelected(true);
                options.get(1).setSelected(false);
                options.get(2).setSelected(false);
                options.get(3).setSelected(false);
                options.get(4).setSelected(false);
                options.get(5).setSelected(false);
                options.get(6).setSelected(false);
                options.get(7).setSelected(false);
                options.get(8).setSelected(false);
                options.get(9).setSelected(false);
                options.get(10).setSelected(false);
                options.get(11).setSelected(false);
                break;
            } else {
                // Code -1 maps to row 1, and any code N from 1 to 10 maps to row N+1; other values
                // select nothing.
                if (code == -1) {
                    options.get(1).setSelected(true);
                } else if (code == 1) {
                    options.get(2).setSelected(true);
                } else if (code == 2) {
                    options.get(3).setSelected(true);
                } else if (code == 3) {
                    options.get(4).setSelected(true);
                } else if (code == 4) {
                    options.get(5).setSelected(true);
                } else if (code == 5) {
                    options.get(6).setSelected(true);
                } else if (code == 6) {
                    options.get(7).setSelected(true);
                } else if (code == 7) {
                    options.get(8).setSelected(true);
                } else if (code == 8) {
                    options.get(9).setSelected(true);
                } else if (code == 9) {
                    options.get(10).setSelected(true);
                } else if (code == 10) {
                    options.get(11).setSelected(true);
                }
            }
        }

        // Joins the selected labels in list order, separated by ", ".
        String selectedLabels = "";

        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            if (option.isSelected()) {
                if (!selectedLabels.equals("")) {
                    selectedLabels += ", ";
                }
                selectedLabels += option.getLabel();
            }
        }

        // Any other type updates the rows but no label.
        if (type == 1) {
            sengriTextView.setText(selectedLabels);
        } else if (type == 2) {
            gaimTextView.setText(selectedLabels);
        } else if (type == 3) {
            beranTextView.setText(selectedLabels);
        }
    }

    /**
     * Tints images with the app colour, paints the title bar with the stored top colour, and gives
     * outlined, top and push backgrounds to fixed views. Color.parseColor throws
     * IllegalArgumentException for a colour string it cannot parse.
     */
    private void applyTheme() {
        PreferenceStore p = new PreferenceStore(context);
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), p.getColorApp());

        findViewById(R.id.alarmTitleView).setBackgroundColor(Color.parseColor(p.getColorTop()));

        UiHelper.applyOutlineBackground(this, findViewById(R.id.alarmTeduriView1));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.alarmTeduriView2));

        UiHelper.applyTopBackground(this, findViewById(R.id.alarmBanwonView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.alarmBanwonView2));

        UiHelper.applyPushBackground(this, findViewById(R.id.sengriAlarmRestartTextView));
        UiHelper.applyPushBackground(this, findViewById(R.id.alarmMessageSaveTextView));
    }

    /**
     * Tab 0 shows the date/time panel and restart button; any other value shows the sound and
     * message panel. Each branch refills its panel from preferences. In custom mode, the message
     * editors are reloaded, replacing unsaved text.
     */
    private void showTab(int tab) {
        if (tab == 0) {
            dateTimeRadioTextView.setBackgroundResource(R.drawable.ic_radio_push);
            soundMessageRadioTextView.setBackgroundResource(R.drawable.ic_radio_def);
            dateTimeView.setVisibility(View.VISIBLE);
            restartTextView.setVisibility(View.VISIBLE);
            soundMessageView.setVisibility(View.GONE);
            // The save button belongs to the message panel, so it is hidden along with it.
            messageSaveTextView.setVisibility(View.GONE);

            // Rereads all three lists so their labels match what is stored.
            showSelection(1, sengriOptions);
            showSelection(2, gaimOptions);
            showSelection(3, beranOptions);

            if (prefs.getAlarmGaimEnd() == 0) {
                gaimEndTextView.setText("OFF");
            } else {
                gaimEndTextView.setText("ON");
            }

            hourTextView.setText(prefs.getAlarmHour() + "시");
            minuteTextView.setText(prefs.getAlarmMinute() + "분");
        } else {
            dateTimeRadioTextView.setBackgroundResource(R.drawable.ic_radio_def);
            soundMessageRadioTextView.setBackgroundResource(R.drawable.ic_radio_push);
            dateTimeView.setVisibility(View.GONE);
            restartTextView.setVisibility(View.GONE);
            soundMessageView.setVisibility(View.VISIBLE);
            // Shown here, but hidden again below when built-in texts are chosen.
            messageSaveTextView.setVisibility(View.VISIBLE);

            if (prefs.getAlarmSound() == 0) {
                soundTextView.setText("ON");
            } else {
                soundTextView.setText("OFF");
            }

            if (prefs.getMessageOnOff() == 0) {
                messageOnOffTextView.setText("기본");
                messageView.setVisibility(View.GONE);
                messageSaveTextView.setVisibility(View.GONE);
            } else {
                messageOnOffTextView.setText("임의");
                messageView.setVisibility(View.VISIBLE);
                messageSaveTextView.setVisibility(View.VISIBLE);

                loadAlarmMessages();
            }
        }
    }

    /**
     * Fills the four editors in the same order that the save handler writes them.
     */
    private void loadAlarmMessages() {
        message1EditText.setText(prefs.getSengriMessage());
        message2EditText.setText(prefs.getGaimMessage());
        message3EditText.setText(prefs.getGaimEndMessage());
        message4EditText.setText(prefs.getBeranMessage());
    }

    // --- Inner Classes ---

    private class OptionAdapter extends ArrayAdapter<Option> {
        /**
         * Wraps the activity's own Option list, so row changes appear once notifyDataSetChanged is
         * called.
         */
        public OptionAdapter(Context context, int textViewResourceId, List<Option> list) {
            super(context, textViewResourceId, list);
        }

        /**
         * Reuses a recycled row when one is given and inflates list_item_checkbox only otherwise.
         * Each call rewrites both the label and the checked state, so a reused row never keeps the
         * previous position's check mark.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_checkbox, null);
            }

            Option option = getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.listItemCheckBoxTextView);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.listItemCheckBox);

            textView.setText(option.getLabel());
            // The check mark is drawn only from the Option row's flag, so the model, not the
            // CheckBox, holds the selection.
            checkBox.setChecked(option.isSelected());

            return convertView;
        }
    }

    /**
     * A label and a selected flag for one row of an offset list; rows are found and encoded by
     * comparing their label text.
     */
    private class Option {
        private String label;
        private boolean selected;

        public String getLabel() {
            return label;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    // --- Lifecycle ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before bindViews finds views, and views and
        // listeners must exist before initData draws the first tab.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sengri_alarm_activity);

        bindViews();
        setListeners();
        initData();
    }
}
