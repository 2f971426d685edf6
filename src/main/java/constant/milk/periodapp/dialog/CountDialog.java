/*
 * Shows a stepper dialog that lets the user pick an integer inside a range chosen by the mode
 * string, then passes the value to a CountListener on confirm. The constructor fixes the mode, the
 * start value and the bounds. onCreate inflates the layout, binds the views, wires the minus,
 * plus, cancel and confirm taps, and draws the first text. Each minus or plus tap changes the
 * shared count field and redraws through updateText. Only the confirm tap reports the count before
 * dismissing.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

public class CountDialog extends Dialog {
    /**
     * Receives the final count when the confirm view is tapped; it is not called when the dialog
     * is cancelled.
     */
    public interface CountListener {
        public void onCountSelected(int result);
    }

    private CountListener listener;
    private String mode;
    /**
     * count is the live value; minCount and maxCount are inclusive limits where the step handlers
     * stop.
     */
    private int count, maxCount, minCount;

    private TextView titleView, minusView, plusView, countView, yangView, noView, yesView;

    /**
     * startCount is used as given, so callers should pass a value between the mode's bounds; the
     * steppers stop only when count equals a bound exactly.
     */
    public CountDialog(Context context, String mode, CountListener listener, int startCount) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.mode = mode;
        this.listener = listener;
        this.count = startCount;

        // Each mode string picks its inclusive bounds; a mode that matches no branch leaves both
        // bounds at 0, the int default.
        if (mode.equals("생리주기")) {
            minCount = 10;
            maxCount = 365;
        } else if (mode.equals("생리기간")) {
            minCount = 1;
            maxCount = 20;
        } else if (mode.equals("알람일")) {
            minCount = 0;
            maxCount = 10;
        } else if (mode.equals("약개수")) {
            minCount = 1;
            maxCount = 100;
        } else if (mode.equals("우선순위")) {
            minCount = 1;
            maxCount = 30;
        } else if (mode.equals("생리양")) {
            minCount = 0;
            maxCount = 5;
        } else if (mode.equals("약복용기간")) {
            minCount = 1;
            maxCount = 365;
        } else if (mode.equals("임신기간")) {
            minCount = 2;
            maxCount = 365;
        } else if (mode.equals("알람반복")) {
            minCount = 0;
            maxCount = 30;
        }
    }

    /**
     * Redraws the title and the number and, for three modes, a second label in yangView; every
     * other mode returns without touching yangView, which onCreate hides for them.
     */
    private void updateText() {
        titleView.setText(this.mode);
        countView.setText("" + count);
        String yang = "";
        // Maps each value from 0 to 5 to a fixed label; a value outside that range returns before
        // yangView is set, although this mode's bounds keep count within 0 to 5.
        if (this.mode.equals("생리양")) {
            if (count == 0) yang = "없음";
            else if (count == 1) yang = "적음";
            else if (count == 2) yang = "조금적음";
            else if (count == 3) yang = "보통";
            else if (count == 4) yang = "조금많음";
            else if (count == 5) yang = "많음";
            else return;
            yangView.setText(yang);
        } else if (this.mode.equals("임신기간")) {
            // Splits a day count into weeks and leftover days. For example, 17 gives week 2 and
            // day 3 and shows both parts, 14 shows only the week part, 5 shows only the day part,
            // and 0 gives an empty label.
            int week = count / 7;
            int day = count % 7;
            yang = "";
            if (week > 0 && day > 0) {
                yang = week + "주 " + day + "일";
            } else if (week > 0 && day == 0) {
                yang = week + "주";
            } else if (week == 0 && day > 0) {
                yang = day + "일";
            } else {
                yang = "";
            }
            yangView.setText(yang);
        } else if (this.mode.equals("알람반복")) {
            // Zero shows the fixed no-repeat label; any other value is shown as a count of days.
            if (count == 0) yang = "안함";
            else yang = count + "일";
            yangView.setText(yang);
        } else {
            return;
        }
    }

    /**
     * Must run after setContentView, since findViewById finds views only in the inflated
     * dialog_count layout.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialogCountTitleTextView);
        minusView = (TextView) findViewById(R.id.dialogCountMinusTextView);
        countView = (TextView) findViewById(R.id.dialogCountTextView);
        plusView = (TextView) findViewById(R.id.dialogCountPlusTextView);
        yangView = (TextView) findViewById(R.id.dialogCountYangTextView);
        noView = (TextView) findViewById(R.id.dialogCountNoTextView);
        yesView = (TextView) findViewById(R.id.dialogCountYesTextView);
    }

    private void setListeners() {
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test compares for equality with the bound. At minCount the tap shows a toast
                // and leaves count unchanged; for example, with bounds 1 to 20 a count of 1 stays
                // 1.
                if (count == minCount) {
                    UiHelper.showToast(getContext(), minCount + " 아래로 할 수 없습니다.");
                } else {
                    count--;
                    updateText();
                }
            }
        });
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the minus handler at the upper bound: a count already at maxCount shows
                // a toast and is not raised.
                if (count == maxCount) {
                    UiHelper.showToast(getContext(), maxCount + " 위로 할 수 없습니다.");
                } else {
                    count++;
                    updateText();
                }
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the current count before the dialog is dismissed.
                listener.onCountSelected(count);
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_count);

        // Binding comes before setListeners and updateText because both use the view fields, which
        // stay null until bound.
        bindViews();
        setListeners();

        // Only the three modes that have a label in updateText show yangView; GONE also removes it
        // from the layout for the other modes.
        if (this.mode.equals("생리양") || this.mode.equals("임신기간") || this.mode.equals("알람반복")) yangView.setVisibility(View.VISIBLE); else yangView.setVisibility(View.GONE);
        updateText();

        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        // Tints the images under the content root with the app color string read from preferences.
        UiHelper.tintImages((ViewGroup)findViewById(android.R.id.content), preferenceStore.getColorApp());

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogCountTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogCountNoTextView));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogCountYesTextView));
    }
}
