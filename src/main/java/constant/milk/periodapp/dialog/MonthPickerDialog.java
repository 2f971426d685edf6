/*
 * Lets the user pick one year from a grid of twelve consecutive years. calendar holds the centre
 * year, and fillYearTexts derives the shown range from centre − 6 to centre + 5, storing it in
 * monthYears and the twelve labels. The previous and next controls move the centre by one year and
 * refill the grid. A year tap passes that year to the listener and closes the dialog, while a tap
 * on the content view closes it with no result.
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

import java.util.Calendar;

public class MonthPickerDialog extends Dialog {

    private TextView preButton;
    private TextView nextButton;
    private TextView yearText;
    private TextView month1Text;
    private TextView month2Text;
    private TextView month3Text;
    private TextView month4Text;
    private TextView month5Text;
    private TextView month6Text;
    private TextView month7Text;
    private TextView month8Text;
    private TextView month9Text;
    private TextView month10Text;
    private TextView month11Text;
    private TextView month12Text;

    /**
     * Element i is the year shown in the (i+1)th grid text. The array is replaced on each refill,
     * and the click handlers read the field, so they always see the current range.
     */
    private int[] monthYears;

    /**
     * Only the YEAR field is read. Between refills it always holds the centre year of the range.
     */
    private Calendar calendar;

    private OnMonthSelectedListener listener = null;

    private View contentView;

    public MonthPickerDialog(Context context, OnMonthSelectedListener listener, int year) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;

        // getInstance starts from the current date, and only the year is replaced with the
        // caller's value.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);

    }

    private void applyTheme() {
        PreferenceStore themeSettings = new PreferenceStore(getContext());
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content),
            themeSettings.getColorApp());
        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogMonthTeduriView1));
    }

    private void refreshYears() {
        fillYearTexts();
    }

    private void bindViews() {
        contentView = (View) findViewById(R.id.dialogMonthContentView);
        preButton = (TextView) findViewById(R.id.dialogDatePreTextView);
        nextButton = (TextView) findViewById(R.id.dialogDateNextTextView);
        yearText = (TextView) findViewById(R.id.dialogDateYearTextView);
        month1Text = (TextView) findViewById(R.id.dialogDate1MonthTextView);
        month2Text = (TextView) findViewById(R.id.dialogDate2MonthTextView);
        month3Text = (TextView) findViewById(R.id.dialogDate3MonthTextView);
        month4Text = (TextView) findViewById(R.id.dialogDate4MonthTextView);
        month5Text = (TextView) findViewById(R.id.dialogDate5MonthTextView);
        month6Text = (TextView) findViewById(R.id.dialogDate6MonthTextView);
        month7Text = (TextView) findViewById(R.id.dialogDate7MonthTextView);
        month8Text = (TextView) findViewById(R.id.dialogDate8MonthTextView);
        month9Text = (TextView) findViewById(R.id.dialogDate9MonthTextView);
        month10Text = (TextView) findViewById(R.id.dialogDate10MonthTextView);
        month11Text = (TextView) findViewById(R.id.dialogDate11MonthTextView);
        month12Text = (TextView) findViewById(R.id.dialogDate12MonthTextView);
    }

    private void bindListeners() {

        // Tapping the content view closes the dialog without calling the listener.
        contentView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }
        );

        preButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving the centre by one slides the whole range. Example: centre 100 shows
                    // 94 to 105, and after this tap, centre 99 shows 93 to 104.
                    calendar.add(Calendar.YEAR, -1);
                    fillYearTexts();
                }
            }
        );
        nextButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendar.add(Calendar.YEAR, 1);
                    fillYearTexts();
                }
            }
        );
        month1Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so the constructor argument
                    // must be non-null.
                    listener.onYearSelected(monthYears[0]);
                    dismiss();
                }
            }
        );
        month2Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[1]);
                    dismiss();
                }
            }
        );
        month3Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[2]);
                    dismiss();
                }
            }
        );
        month4Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[3]);
                    dismiss();
                }
            }
        );
        month5Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[4]);
                    dismiss();
                }
            }
        );
        month6Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[5]);
                    dismiss();
                }
            }
        );
        month7Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[6]);
                    dismiss();
                }
            }
        );
        month8Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[7]);
                    dismiss();
                }
            }
        );
        month9Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[8]);
                    dismiss();
                }
            }
        );
        month10Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[9]);
                    dismiss();
                }
            }
        );
        month11Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[10]);
                    dismiss();
                }
            }
        );
        month12Text.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onYearSelected(monthYears[11]);
                    dismiss();
                }
            }
        );

    }

    /**
     * Steps back six years to the first cell, then records twelve years while stepping forward.
     * Example: centre 100 starts at 94, records 94 to 105, and ends at 106.
     */
    private void fillYearTexts() {
        calendar.add(Calendar.YEAR, -6);

        // A fresh array on each refill means no year from an earlier range can remain.
        monthYears = new int[12];

        for (int i = 0; i < 12; i++) {
            monthYears[i] = calendar.get(Calendar.YEAR);
            calendar.add(Calendar.YEAR, 1);
        }
        // return the calendar to the centre year of the range
        calendar.add(Calendar.YEAR, -6);

        // The header shows the first and last years of the range, for example "94 ~ 105".
        yearText.setText(monthYears[0] + " ~ " + monthYears[11]);

        month1Text.setText("" + monthYears[0]);
        month2Text.setText("" + monthYears[1]);
        month3Text.setText("" + monthYears[2]);
        month4Text.setText("" + monthYears[3]);
        month5Text.setText("" + monthYears[4]);
        month6Text.setText("" + monthYears[5]);
        month7Text.setText("" + monthYears[6]);
        month8Text.setText("" + monthYears[7]);
        month9Text.setText("" + monthYears[8]);
        month10Text.setText("" + monthYears[9]);
        month11Text.setText("" + monthYears[10]);
        month12Text.setText("" + monthYears[11]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_month);

        bindViews();
        // Listeners can be bound before monthYears exists, because no tap can arrive before
        // refreshYears fills it.
        bindListeners();
        refreshYears();

        // tintImages walks the whole content view, so it runs after the layout is inflated.
        applyTheme();
    }

    public interface OnMonthSelectedListener {
        /**
         * Receives the tapped year as a plain number, for example 94 for the first cell of the
         * range centred on 100.
         */
        void onYearSelected(int year);
    }
}
