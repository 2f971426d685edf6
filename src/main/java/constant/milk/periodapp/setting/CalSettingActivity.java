/*
 * Lets the user change how the calendar is drawn: colours for today, the grid line, and sengri,
 * gaim and beran (each with a main and a second colour), on/off switches for those three and for
 * four other marks (dDay, rDay, sengriCount, memo), two short labels for each of the three, and a
 * reset. onCreate finds every view, attaches click handlers, paints the stored values and then
 * applies the app theme, in that order. Each handler writes its change to PreferenceStore, shows a
 * toast, and updates the screen either through refreshViews or by setting one label directly. It
 * then calls setResult(RESULT_OK) so the activity that opened this screen can tell something
 * changed. The settings field is the shared handle to the store: refreshViews and several handlers
 * replace it with a new PreferenceStore, and the rest use whatever instance is current.
 */
package constant.milk.periodapp.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dialog.ColorDialog;
import constant.milk.periodapp.dialog.SearchDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

/**
 * The context field used throughout is not declared here, so it comes from BaseActivity. Each
 * handler passes it to PreferenceStore, the dialogs and the toasts.
 */
public class CalSettingActivity extends BaseActivity {

    /**
     * Shared store handle. refreshViews sets it during onCreate, before any click can arrive. The
     * dDay, rDay, sengriCount, memo and message handlers use it without making a new one, so they
     * depend on that first assignment.
     */
    private PreferenceStore settings;

    /**
     * Plain View fields are the rows the user taps. The TextView fields below show the current
     * value of each row.
     */
    private TextView backTextView;
    private View todayView;
    private View calendarView;
    private View sengriView;
    private View gaimView;
    private View beranView;
    private View sengri2View;
    private View gaim2View;
    private View beran2View;
    private View sengriOnOffView;
    private View gaimOnOffView;
    private View beranOnOffView;
    private View dDayOnOffView;
    private View rDayOnOffView;
    private View sengriCountOnOffView;
    private View memoOnOffView;

    /**
     * Value displays that refreshViews repaints from the store. The message views are also tap
     * targets that open the text dialogs.
     */
    private TextView todayTextView;
    private TextView lineTextView;
    private TextView sengriTextView;
    private TextView gaimTextView;
    private TextView beranTextView;
    private TextView sengri2TextView;
    private TextView gaim2TextView;
    private TextView beran2TextView;
    private TextView sengriOnOffTextView;
    private TextView gaimOnOffTextView;
    private TextView beranOnOffTextView;
    private TextView dDayOnOffTextView;
    private TextView rDayOnOffTextView;
    private TextView sengriCountOnOffTextView;
    private TextView memoOnOffTextView;
    private TextView sengriMessageTextView1;
    private TextView gaimMessageTextView1;
    private TextView beranMessageTextView1;
    private TextView sengriMessageTextView2;
    private TextView gaimMessageTextView2;
    private TextView beranMessageTextView2;
    private TextView resetTextView;

    /**
     * Kept as a field rather than a local because the confirm listener is built inside the
     * YesNoDialog2 constructor call. That listener has to reach the finished dialog later to
     * dismiss it.
     */
    private YesNoDialog2 confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_setting_activity);

        // findViews must run first, since bindListeners and refreshViews dereference the fields it
        // fills. refreshViews must run before any handler that uses settings without creating one.
        // applyTheme runs last and works from its own PreferenceStore.
        findViews();
        bindListeners();
        refreshViews();
        applyTheme();
    }

    /**
     * Reads the app and top colours from a fresh PreferenceStore, separate from the settings
     * field, so it can run again after a reset and pick up the cleared values.
     */
    private void applyTheme() {
        PreferenceStore store = new PreferenceStore(this.context);
        // Tints images under the activity's root content view with the stored app colour.
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), store.getColorApp());
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad
        // stored top colour stops this method here.
        findViewById(R.id.calSettingTitleView).setBackgroundColor(Color.parseColor(store.getColorTop()));
        // The reset button gets the push background, the three Teduri views get the outline
        // background, and the three Banwon views get the top background, each through UiHelper.
        UiHelper.applyPushBackground(this, findViewById(R.id.calSettingResetTextView));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.calSettingTeduriView1));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.calSettingTeduriView2));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.calSettingTeduriView3));
        UiHelper.applyTopBackground(this, findViewById(R.id.calSettingBanwonView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.calSettingBanwonView2));
        UiHelper.applyTopBackground(this, findViewById(R.id.calSettingBanwonView3));
    }

    /**
     * Rebuilds every displayed value from a fresh PreferenceStore: swatch colours, on/off labels
     * and message texts. Handlers call it after a write so the screen matches the store. Any
     * colour string that parseColor cannot read throws here.
     */
    protected void refreshViews() {
        // Creating a new store here also resets the shared settings field that the later handlers
        // use.
        this.settings = new PreferenceStore(this.context);

        this.todayTextView.setBackgroundColor(Color.parseColor(this.settings.getColorToday()));
        this.lineTextView.setBackgroundColor(Color.parseColor(this.settings.getColorLine()));
        this.sengriTextView.setBackgroundColor(Color.parseColor(this.settings.getColorSengri()));
        // The text colour is not stored. UiHelper.pickTextColor derives a colour string from the
        // background colour, and parseColor reads that string.
        this.sengriTextView.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.settings.getColorSengri())));
        this.gaimTextView.setBackgroundColor(Color.parseColor(this.settings.getColorGaim()));
        this.gaimTextView.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.settings.getColorGaim())));
        this.beranTextView.setBackgroundColor(Color.parseColor(this.settings.getColorBeran()));
        this.beranTextView.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.settings.getColorBeran())));
        // The second colour of each period is shown at alpha 0x88 (136 of 255, about 53% opaque).
        // An eight-digit value holding "#ff" has that part swapped, so "#ffe91e63" becomes
        // "#88e91e63". Any other value gets 88 put after the '#', so "#e91e63" becomes "#88e91e63"
        // and "#ff9800" becomes "#88ff9800". A value with no
        // '#' is left unchanged, and parseColor then decides whether it is valid.
        String sengri2Color = this.settings.getColorSengri2();
        if (sengri2Color.indexOf("#ff") != -1 && sengri2Color.length() == 9) {
            sengri2Color = sengri2Color.replace("#ff", "#88");
        } else {
            sengri2Color = sengri2Color.replace("#", "#88");
        }
        this.sengri2TextView.setBackgroundColor(Color.parseColor(sengri2Color));
        // The text on a second-colour swatch is chosen from the main colour (getColorSengri), not
        // from the 0x88 colour behind it. The gaim and beran rows below do the same.
        this.sengri2TextView.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.settings.getColorSengri())));
        String gaim2Color = this.settings.getColorGaim2();
        if (gaim2Color.indexOf("#ff") != -1 && gaim2Color.length() == 9) {
            gaim2Color = gaim2Color.replace("#ff", "#88");
        } else {
            gaim2Color = gaim2Color.replace("#", "#88");
        }
        this.gaim2TextView.setBackgroundColor(Color.parseColor(gaim2Color));
        this.gaim2TextView.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.settings.getColorGaim())));
        String beran2Color = this.settings.getColorBeran2();
        if (beran2Color.indexOf("#ff") != -1 && beran2Color.length() == 9) {
            beran2Color = beran2Color.replace("#ff", "#88");
        } else {
            beran2Color = beran2Color.replace("#", "#88");
        }
        this.beran2TextView.setBackgroundColor(Color.parseColor(beran2Color));
        this.beran2TextView.setTextColor(Color.parseColor(UiHelper.pickTextColor(this.settings.getColorBeran())));

        // 생리일표시
        if (this.settings.getOnOffSengri() > 0) {
            // A positive stored value is paired with the seeOff string and zero or below with
            // seeOn. The toggle handler in bindListeners uses the same split: from positive it
            // writes 0, otherwise it writes 1.
            this.sengriOnOffTextView.setText(getString(R.string.seeOff));
        } else {
            this.sengriOnOffTextView.setText(getString(R.string.seeOn));
        }

        // 가임기표시
        if (this.settings.getOnOffGaim() > 0) {
            this.gaimOnOffTextView.setText(getString(R.string.seeOff));
        } else {
            this.gaimOnOffTextView.setText(getString(R.string.seeOn));
        }

        // 배란기표시
        if (this.settings.getOnOffBeran() > 0) {
            this.beranOnOffTextView.setText(getString(R.string.seeOff));
        } else {
            this.beranOnOffTextView.setText(getString(R.string.seeOn));
        }

        // 디데이표시
        if (this.settings.getMainDDayFlag() > 0) {
            // For dDay, rDay and memo a positive value shows "ON". The text is set directly, not
            // from string resources.
            this.dDayOnOffTextView.setText("ON");
        } else {
            this.dDayOnOffTextView.setText("OFF");
        }

        // 지난일표시
        if (this.settings.getMainRDayFlag() > 0) {
            this.rDayOnOffTextView.setText("ON");
        } else {
            this.rDayOnOffTextView.setText("OFF");
        }

        // 생리주기 횟수표시
        if (this.settings.getSengriCount() > 0) {
            // For sengriCount the mapping is the other way round: a positive value shows "OFF" and
            // zero shows "ON". The sengriCount handler writes 1 when turning it OFF and 0 when
            // turning it ON.
            this.sengriCountOnOffTextView.setText("OFF");
        } else {
            this.sengriCountOnOffTextView.setText("ON");
        }

        // 메모표시
        if (this.settings.getMainMemoFlag() > 0) {
            this.memoOnOffTextView.setText("ON");
        } else {
            this.memoOnOffTextView.setText("OFF");
        }

        // 문구설정
        this.sengriMessageTextView1.setText(this.settings.getSengriText(1));
        // Slot 1 and slot 2 are the two labels kept for each kind. The message dialogs write back
        // to the same slot numbers through setSengriText, setGaimText and setBeranText.
        this.sengriMessageTextView2.setText(this.settings.getSengriText(2));
        this.gaimMessageTextView1.setText(this.settings.getGaimText(1));
        this.gaimMessageTextView2.setText(this.settings.getGaimText(2));
        this.beranMessageTextView1.setText(this.settings.getBeranText(1));
        this.beranMessageTextView2.setText(this.settings.getBeranText(2));
    }

    /**
     * Casts each found view to the field's type. An id missing from calendar_setting_activity
     * leaves the field null, and a view of the wrong class throws ClassCastException here.
     */
    protected void findViews() {
        this.backTextView = (TextView) findViewById(R.id.calSettingBackTextView);
        this.todayView = findViewById(R.id.calSettingTodayView);
        this.todayTextView = (TextView) findViewById(R.id.calSettingTodayTextView);
        this.calendarView = findViewById(R.id.calSettingCalendarView);
        this.lineTextView = (TextView) findViewById(R.id.calSettingLineTextView);
        this.sengriView = findViewById(R.id.calSettingSengriView);
        this.gaimView = findViewById(R.id.calSettingGaimView);
        this.beranView = findViewById(R.id.calSettingBeranView);
        this.sengri2View = findViewById(R.id.calSettingSengri2View);
        this.gaim2View = findViewById(R.id.calSettingGaim2View);
        this.beran2View = findViewById(R.id.calSettingBeran2View);
        this.sengriTextView = (TextView) findViewById(R.id.calSettingSengriTextView);
        this.gaimTextView = (TextView) findViewById(R.id.calSettingGaimTextView);
        this.beranTextView = (TextView) findViewById(R.id.calSettingBeranTextView);
        this.sengri2TextView = (TextView) findViewById(R.id.calSettingSengri2TextView);
        this.gaim2TextView = (TextView) findViewById(R.id.calSettingGaim2TextView);
        this.beran2TextView = (TextView) findViewById(R.id.calSettingBeran2TextView);
        this.sengriOnOffView = findViewById(R.id.calSettingSengriOnOffView);
        this.gaimOnOffView = findViewById(R.id.calSettingGaimOnOffView);
        this.beranOnOffView = findViewById(R.id.calSettingBeranOnOffView);
        this.sengriOnOffTextView = (TextView) findViewById(R.id.calSettingSengriOnOffTextView);
        this.gaimOnOffTextView = (TextView) findViewById(R.id.calSettingGaimOnOffTextView);
        this.beranOnOffTextView = (TextView) findViewById(R.id.calSettingBeranOnOffTextView);
        this.sengriMessageTextView1 = (TextView) findViewById(R.id.calSettingSengriMessageTextView1);
        this.gaimMessageTextView1 = (TextView) findViewById(R.id.calSettingGaimMessageTextView1);
        this.beranMessageTextView1 = (TextView) findViewById(R.id.calSettingBeranMessageTextView1);
        this.sengriMessageTextView2 = (TextView) findViewById(R.id.calSettingSengriMessageTextView2);
        this.gaimMessageTextView2 = (TextView) findViewById(R.id.calSettingGaimMessageTextView2);
        this.beranMessageTextView2 = (TextView) findViewById(R.id.calSettingBeranMessageTextView2);
        this.dDayOnOffView = findViewById(R.id.calSettingDDayOnOffView);
        this.dDayOnOffTextView = (TextView) findViewById(R.id.calSettingDDayOnOffTextView);
        this.rDayOnOffView = findViewById(R.id.calSettingRDayOnOffView);
        this.rDayOnOffTextView = (TextView) findViewById(R.id.calSettingRDayOnOffTextView);
        this.sengriCountOnOffView = findViewById(R.id.calSettingSengriCountOnOffView);
        this.sengriCountOnOffTextView = (TextView) findViewById(R.id.calSettingSengriCountOnOffTextView);
        this.memoOnOffView = findViewById(R.id.calSettingMemoOnOffView);
        this.memoOnOffTextView = (TextView) findViewById(R.id.calSettingMemoOnOffTextView);
        this.resetTextView = (TextView) findViewById(R.id.calSettingResetTextView);
    }

    /**
     * Attaches one listener per row. The colour and on/off handlers for sengri, gaim and beran,
     * and the reset handler, make a new PreferenceStore and call refreshViews. The dDay, rDay,
     * sengriCount, memo and message handlers write through the current settings and set only their
     * own labels.
     */
    protected void bindListeners() {
        this.backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result itself. The caller receives RESULT_OK only if an
                // earlier change in this session called setResult.
                finish();
            }
        });

        this.todayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each colour row opens a ColorDialog. The store is written only in
                // onColorSelected, so closing the dialog without a choice changes nothing.
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        // The store is recreated before the write. refreshViews then recreates it
                        // again and repaints every swatch from the saved value.
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorToday(selectedColor);
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.todayColorOk));
                        refreshViews();
                        // Called after every saved change so the opening activity can redraw with
                        // the new setting.
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        this.calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorLine(selectedColor);
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.calendarLineColorOk));
                        refreshViews();
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        this.sengriView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorSengri(selectedColor);
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.sengriColorOk));
                        refreshViews();
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        this.gaimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorGaim(selectedColor);
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.gaimColorOk));
                        refreshViews();
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        this.beranView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorBeran(selectedColor);
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.beranColorOk));
                        refreshViews();
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        this.sengri2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorSengri2(selectedColor);
                        // The second-colour rows reuse the same toast text as their main-colour
                        // rows, sengriColorOk here.
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.sengriColorOk));
                        refreshViews();
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        this.gaim2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorGaim2(selectedColor);
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.gaimColorOk));
                        refreshViews();
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        this.beran2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog dialog = new ColorDialog(CalSettingActivity.this.context);
                dialog.setSelectListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String selectedColor) {
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        CalSettingActivity.this.settings.setColorBeran2(selectedColor);
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.beranColorOk));
                        refreshViews();
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        // 생리일 표시/미표시 설정
        this.sengriOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                // Flips between exactly 0 and 1. Any positive value counts as set, so a stored 2
                // becomes 0 on the next tap.
                if (CalSettingActivity.this.settings.getOnOffSengri() > 0) {
                    CalSettingActivity.this.settings.setOnOffSengri(0);
                    // Moving from positive to 0 shows sengriOnMessage and moving to 1 shows
                    // sengriOffMessage. This matches the seeOff/seeOn split in refreshViews.
                    UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.sengriOnMessage));
                } else {
                    CalSettingActivity.this.settings.setOnOffSengri(1);
                    UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.sengriOffMessage));
                }
                // refreshViews re-reads the store, so the label changes only once the write can be
                // read back.
                refreshViews();
                setResult(android.app.Activity.RESULT_OK);
            }
        });

        // 가임기 표시/미표시 설정
        this.gaimOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                if (CalSettingActivity.this.settings.getOnOffGaim() > 0) {
                    CalSettingActivity.this.settings.setOnOffGaim(0);
                    UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.gaimOnMessage));
                } else {
                    CalSettingActivity.this.settings.setOnOffGaim(1);
                    UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.gaimOffMessage));
                }
                refreshViews();
                setResult(android.app.Activity.RESULT_OK);
            }
        });

        // 배란기 표시/미표시 설정
        this.beranOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                if (CalSettingActivity.this.settings.getOnOffBeran() > 0) {
                    CalSettingActivity.this.settings.setOnOffBeran(0);
                    UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.beranOnMessage));
                } else {
                    CalSettingActivity.this.settings.setOnOffBeran(1);
                    UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.beranOffMessage));
                }
                refreshViews();
                setResult(android.app.Activity.RESULT_OK);
            }
        });

        // 디데이
        this.dDayOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses == 0 here, while refreshViews uses > 0. Any nonzero value is therefore
                // treated as on and written back as 0.
                if (settings.getMainDDayFlag() == 0) {
                    settings.setMainDDayFlag(1);
                    dDayOnOffTextView.setText("ON");
                    UiHelper.showToast(context, getString(R.string.ddayOnOffSettingOn));

                    // 디데이를 켜면 지난일 표시는 꺼짐
                    if (settings.getMainDDayFlag() == 1) {
                        settings.setMainRDayFlag(0);
                        rDayOnOffTextView.setText("OFF");
                    }
                } else {
                    settings.setMainDDayFlag(0);
                    dDayOnOffTextView.setText("OFF");
                    UiHelper.showToast(context, getString(R.string.ddayOnOffSettingOff));
                }
                // No refreshViews here: the handler set both labels directly, and only the store
                // keeps the other rows' values.
                setResult(android.app.Activity.RESULT_OK);
            }
        });

        // 지난일
        this.rDayOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler mirrors the dDay one. Turning rDay on clears dDay, but only when
                // dDay reads exactly 1.
                if (settings.getMainRDayFlag() == 0) {
                    settings.setMainRDayFlag(1);
                    rDayOnOffTextView.setText("ON");
                    // The toast texts for this row are literals, not string resources as in the
                    // other toggles.
                    UiHelper.showToast(context, "지난일 표시기능이 ON으로 변경 되었습니다.");

                    // 지난일을 켜면 디데이 표시는 꺼짐
                    if (settings.getMainDDayFlag() == 1) {
                        settings.setMainDDayFlag(0);
                        dDayOnOffTextView.setText("OFF");
                    }
                } else {
                    settings.setMainRDayFlag(0);
                    rDayOnOffTextView.setText("OFF");
                    UiHelper.showToast(context, "지난일 표시기능이 OFF로 변경 되었습니다.");
                }
                setResult(android.app.Activity.RESULT_OK);
            }
        });

        // 생리주기 횟수표시 선택
        this.sengriCountOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any positive count is replaced by 0 and shown as "ON". Zero or below becomes 1
                // and is shown as "OFF".
                if (CalSettingActivity.this.settings.getSengriCount() > 0) {
                    CalSettingActivity.this.settings.setSengriCount(0);
                    sengriCountOnOffTextView.setText("ON");
                    UiHelper.showToast(CalSettingActivity.this.context, getString(R.string.sengriCountOnOffSettingOn));
                } else {
                    CalSettingActivity.this.settings.setSengriCount(1);
                    sengriCountOnOffTextView.setText("OFF");
                    UiHelper.showToast(CalSettingActivity.this.context, getString(R.string.sengriCountOnOffSettingOff));
                }
                setResult(android.app.Activity.RESULT_OK);
            }
        });

        // 메모 표시 선택
        this.memoOnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses == 0, so any nonzero memo flag is turned off. The label is set directly
                // instead of through refreshViews.
                if (CalSettingActivity.this.settings.getMainMemoFlag() == 0) {
                    CalSettingActivity.this.settings.setMainMemoFlag(1);
                    memoOnOffTextView.setText("ON");
                    UiHelper.showToast(CalSettingActivity.this.context, getString(R.string.memoOnOffSettingOn));
                } else {
                    CalSettingActivity.this.settings.setMainMemoFlag(0);
                    memoOnOffTextView.setText("OFF");
                    UiHelper.showToast(CalSettingActivity.this.context, getString(R.string.memoOnOffSettingOff));
                }
                setResult(android.app.Activity.RESULT_OK);
            }
        });

        // Each message row opens a SearchDialog prefilled with the label currently on screen. Only
        // onTextEntered writes the store, so cancelling keeps the old text.
        this.sengriMessageTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog dialog = new SearchDialog(CalSettingActivity.this.context);
                dialog.setTitleText("생리일 문구(4글자)");
                // The dialog limits input to 4 characters, matching the "(4글자)" in the title. The
                // code here adds no other check, so what the dialog returns is saved as it is.
                dialog.setMaxLength(4);
                // Prefills from the TextView, not the store. The two agree because every write
                // also sets this TextView.
                dialog.setText(CalSettingActivity.this.sengriMessageTextView1.getText().toString());
                dialog.setHint("문구를 입력하고 저장을 눌러주세요.");
                dialog.setListener(new SearchDialog.InputListener() {
                    @Override
                    public void onTextEntered(String inputText) {
                        // Writes slot 1 through the current settings instance, then copies the
                        // same text to the view without re-reading the store.
                        CalSettingActivity.this.settings.setSengriText(1, inputText);
                        CalSettingActivity.this.sengriMessageTextView1.setText(inputText);
                        UiHelper.showToast(CalSettingActivity.this.context, "생리일 문구가 변경되었습니다.");
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                // The cancel and save button labels are set after the listener. All six message
                // dialogs use the same labels and hint.
                dialog.setNoText("취소");
                dialog.setYesText("저장");
                dialog.show();
            }
        });

        this.gaimMessageTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog dialog = new SearchDialog(CalSettingActivity.this.context);
                dialog.setTitleText("가임일 문구(4글자)");
                dialog.setMaxLength(4);
                dialog.setText(CalSettingActivity.this.gaimMessageTextView1.getText().toString());
                dialog.setHint("문구를 입력하고 저장을 눌러주세요.");
                dialog.setListener(new SearchDialog.InputListener() {
                    @Override
                    public void onTextEntered(String inputText) {
                        CalSettingActivity.this.settings.setGaimText(1, inputText);
                        CalSettingActivity.this.gaimMessageTextView1.setText(inputText);
                        UiHelper.showToast(CalSettingActivity.this.context, "가임일 문구가 변경되었습니다.");
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.setNoText("취소");
                dialog.setYesText("저장");
                dialog.show();
            }
        });

        this.beranMessageTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog dialog = new SearchDialog(CalSettingActivity.this.context);
                dialog.setTitleText("배란일 문구(4글자)");
                dialog.setMaxLength(4);
                dialog.setText(CalSettingActivity.this.beranMessageTextView1.getText().toString());
                dialog.setHint("문구를 입력하고 저장을 눌러주세요.");
                dialog.setListener(new SearchDialog.InputListener() {
                    @Override
                    public void onTextEntered(String inputText) {
                        CalSettingActivity.this.settings.setBeranText(1, inputText);
                        CalSettingActivity.this.beranMessageTextView1.setText(inputText);
                        UiHelper.showToast(CalSettingActivity.this.context, "배란일 문구가 변경되었습니다.");
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.setNoText("취소");
                dialog.setYesText("저장");
                dialog.show();
            }
        });

        this.sengriMessageTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog dialog = new SearchDialog(CalSettingActivity.this.context);
                dialog.setTitleText("생리예정 문구(4글자)");
                dialog.setMaxLength(4);
                dialog.setText(CalSettingActivity.this.sengriMessageTextView2.getText().toString());
                dialog.setHint("문구를 입력하고 저장을 눌러주세요.");
                dialog.setListener(new SearchDialog.InputListener() {
                    @Override
                    public void onTextEntered(String inputText) {
                        // Slot 2 holds the second label for sengri. The gaim and beran rows below
                        // write slot 2 the same way.
                        CalSettingActivity.this.settings.setSengriText(2, inputText);
                        CalSettingActivity.this.sengriMessageTextView2.setText(inputText);
                        UiHelper.showToast(CalSettingActivity.this.context, "생리예정 문구가 변경되었습니다.");
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.setNoText("취소");
                dialog.setYesText("저장");
                dialog.show();
            }
        });

        this.gaimMessageTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog dialog = new SearchDialog(CalSettingActivity.this.context);
                dialog.setTitleText("가임예정 문구(4글자)");
                dialog.setMaxLength(4);
                dialog.setText(CalSettingActivity.this.gaimMessageTextView2.getText().toString());
                dialog.setHint("문구를 입력하고 저장을 눌러주세요.");
                dialog.setListener(new SearchDialog.InputListener() {
                    @Override
                    public void onTextEntered(String inputText) {
                        CalSettingActivity.this.settings.setGaimText(2, inputText);
                        CalSettingActivity.this.gaimMessageTextView2.setText(inputText);
                        UiHelper.showToast(CalSettingActivity.this.context, "가임예정 문구가 변경되었습니다.");
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.setNoText("취소");
                dialog.setYesText("저장");
                dialog.show();
            }
        });

        this.beranMessageTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDialog dialog = new SearchDialog(CalSettingActivity.this.context);
                dialog.setTitleText("배란예정 문구(4글자)");
                dialog.setMaxLength(4);
                dialog.setText(CalSettingActivity.this.beranMessageTextView2.getText().toString());
                dialog.setHint("문구를 입력하고 저장을 눌러주세요.");
                dialog.setListener(new SearchDialog.InputListener() {
                    @Override
                    public void onTextEntered(String inputText) {
                        CalSettingActivity.this.settings.setBeranText(2, inputText);
                        CalSettingActivity.this.beranMessageTextView2.setText(inputText);
                        UiHelper.showToast(CalSettingActivity.this.context, "배란예정 문구가 변경되었습니다.");
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                dialog.setNoText("취소");
                dialog.setYesText("저장");
                dialog.show();
            }
        });

        // Asks for confirmation first. The store is cleared only from the dialog's confirm
        // listener.
        this.resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalSettingActivity.this.confirmDialog = new YesNoDialog2(CalSettingActivity.this.context, getString(R.string.notice), getString(R.string.colorResetQuestion), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the clear, so it is gone before the toast
                        // and the repaint.
                        CalSettingActivity.this.confirmDialog.dismiss();
                        CalSettingActivity.this.settings = new PreferenceStore(CalSettingActivity.this.context);
                        // clearDisplaySettings is the only call in this activity that resets many
                        // settings at once. The screen is then rebuilt entirely from what the
                        // store returns.
                        CalSettingActivity.this.settings.clearDisplaySettings();
                        UiHelper.showToast(CalSettingActivity.this.context, CalSettingActivity.this.getString(R.string.colorResetOk));
                        refreshViews();
                        // applyTheme runs again after refreshViews so the top bar, image tint and
                        // backgrounds are repainted from the store after the clear.
                        applyTheme();
                        // The reset counts as a change like any single edit, so the caller gets
                        // RESULT_OK.
                        setResult(android.app.Activity.RESULT_OK);
                    }
                });
                CalSettingActivity.this.confirmDialog.show();
            }
        });
    }

}
