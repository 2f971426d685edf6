/*
 * Shows a year header with previous and next arrows and twelve month buttons, and reports the
 * chosen year and month through DateListener. A Calendar holds the displayed year. The constructor
 * sets it from startYear, the arrows add or subtract one year and redraw the header through
 * updateYear, and each month button reads the current year from it at tap time. onCreate must bind
 * the views before it wires the listeners and draws the year, since all three use the view fields.
 * A month tap or a tap on the content view dismisses the dialog.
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

public class MonthDialog extends Dialog {
    public interface DateListener {
        public void onDateSelected(int year, int monthOfYear);
    }

    private DateListener listener = null;
    /**
     * Only the YEAR field is ever read. The other fields keep the current time from
     * Calendar.getInstance and never reach the listener or the header.
     */
    private Calendar calendar = null;

    private View contentView;
    private TextView preButton, nextButton, yearView;
    private TextView month1Button, month2Button, month3Button, month4Button, month5Button, month6Button, month7Button, month8Button, month9Button, month10Button, month11Button, month12Button;

    /**
     * startYear replaces the year of the current time, so the header opens on startYear rather
     * than on the present year.
     */
    public MonthDialog(Context context, DateListener listener, int startYear) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.listener = listener;
        this.calendar = Calendar.getInstance();
        this.calendar.set(Calendar.YEAR, startYear);
    }

    /**
     * Runs after bindViews. It reads the app color from preferences, tints the images under the
     * content root, then gives dialogMonthTeduriView1 the outline background.
     */
    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        UiHelper.tintImages((ViewGroup)findViewById(android.R.id.content), preferenceStore.getColorApp());

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogMonthTeduriView1));
    }

    /**
     * Only redraws the year header from the calendar.
     */
    private void refresh() {
        updateYear();
    }

    /**
     * Must follow setContentView(R.layout.dialog_month), since every id is looked up in that
     * layout.
     */
    private void bindViews() {
        contentView = findViewById(R.id.dialogMonthContentView);
        preButton = (TextView) findViewById(R.id.dialogDatePreTextView);
        nextButton = (TextView) findViewById(R.id.dialogDateNextTextView);
        yearView = (TextView) findViewById(R.id.dialogDateYearTextView);
        month1Button = (TextView) findViewById(R.id.dialogDate1MonthTextView);
        month2Button = (TextView) findViewById(R.id.dialogDate2MonthTextView);
        month3Button = (TextView) findViewById(R.id.dialogDate3MonthTextView);
        month4Button = (TextView) findViewById(R.id.dialogDate4MonthTextView);
        month5Button = (TextView) findViewById(R.id.dialogDate5MonthTextView);
        month6Button = (TextView) findViewById(R.id.dialogDate6MonthTextView);
        month7Button = (TextView) findViewById(R.id.dialogDate7MonthTextView);
        month8Button = (TextView) findViewById(R.id.dialogDate8MonthTextView);
        month9Button = (TextView) findViewById(R.id.dialogDate9MonthTextView);
        month10Button = (TextView) findViewById(R.id.dialogDate10MonthTextView);
        month11Button = (TextView) findViewById(R.id.dialogDate11MonthTextView);
        month12Button = (TextView) findViewById(R.id.dialogDate12MonthTextView);
    }

    private void setListeners() {
        // A tap on the content view closes the dialog and calls no listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the calendar one year back; the header is redrawn right away because
                // nothing else updates it.
                calendar.add(Calendar.YEAR, -1);
                updateYear();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one year forward, with the same immediate redraw as the previous arrow.
                calendar.add(Calendar.YEAR, 1);
                updateYear();
            }
        });
        // The month argument is a Calendar constant, and these are zero-based: January passes 0
        // and December passes 11, so a listener that needs 1 to 12 must add one. The year is read
        // when the button is tapped, so arrow presses made before it count.
        month1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.JANUARY);
                // The listener runs first and the dialog is dismissed after it returns; every
                // month button uses this order.
                dismiss();
            }
        });
        month2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.FEBRUARY);
                dismiss();
            }
        });
        month3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.MARCH);
                dismiss();
            }
        });
        month4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.APRIL);
                dismiss();
            }
        });
        month5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.MAY);
                dismiss();
            }
        });
        month6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.JUNE);
                dismiss();
            }
        });
        month7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.JULY);
                dismiss();
            }
        });
        month8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.AUGUST);
                dismiss();
            }
        });
        month9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.SEPTEMBER);
                dismiss();
            }
        });
        month10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.OCTOBER);
                dismiss();
            }
        });
        month11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.NOVEMBER);
                dismiss();
            }
        });
        month12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSelected(calendar.get(Calendar.YEAR), Calendar.DECEMBER);
                dismiss();
            }
        });
    }

    private void updateYear() {
        // Concatenating with an empty string turns the year int into text, with no grouping
        // separators.
        yearView.setText("" + calendar.get(Calendar.YEAR));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_month);

        bindViews();
        setListeners();

        // refresh and applyTheme both look up or use bound views, so they come after bindViews.
        refresh();
        applyTheme();
    }
}
