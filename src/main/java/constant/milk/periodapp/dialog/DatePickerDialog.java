/*
 * Shows a translucent, title-less dialog holding a DatePicker preset to the date given at
 * construction. The constructor only stores the listener and date; onCreate inflates the layout,
 * finds the views, wires the two buttons and only then applies the stored date. The no view just
 * dismisses, while the yes view passes the picker's current date to the listener and then
 * dismisses. The month is zero-based on the way in and on the way out, matching DatePicker.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.UiHelper;

/**
 * Date picker. It reports the year, a zero-based month and the day through DateSetListener,
 * only when confirmed.
 */
public class DatePickerDialog extends Dialog {
    public interface DateSetListener {
        public void onDateSet(int year, int month0, int day);
    }

    private DateSetListener listener;
    /**
     * Initial date, month zero-based as DatePicker expects; it reaches the picker only in
     * onCreate, and nothing else writes these fields.
     */
    private int year, month0, day;

    private DatePicker datePicker;
    private TextView noView, yesView;

    public DatePickerDialog(Context context, DateSetListener listener, int year, int month0, int day) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.listener = listener;
        this.year = year;
        this.month0 = month0;
        this.day = day;
    }

    /**
     * Must run after setContentView in onCreate; before that the layout is not inflated and the
     * lookups find no views.
     */
    private void bindViews() {
        datePicker = (DatePicker) findViewById(R.id.dialogDatePicker);
        noView = (TextView) findViewById(R.id.dialogDatePickerNoTextView);
        yesView = (TextView) findViewById(R.id.dialogDatePickerYesTextView);
    }

    private void setListeners() {
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes focus off the picker so a value still being typed into its fields is
                // applied before the getters read it.
                datePicker.clearFocus();
                // The listener is called without a null check, so the constructor must be given
                // one.
                listener.onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);

        bindViews();
        setListeners();
        datePicker.updateDate(year, month0, day);

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogDatePickerTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogDatePickerNoTextView));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogDatePickerYesTextView));
    }
}
