/*
 * Shows a two-button confirm dialog whose title, message and positive click listener come from the
 * constructor, with optional button labels and an optional negative listener set afterwards. The
 * setters only store values and onCreate reads them while building the views, so they must be
 * called before the dialog is first shown. An empty label keeps the text the layout gives that
 * button, and without a negative listener the negative button just dismisses the dialog.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

public class YesNoDialog2 extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView negativeView;
    private TextView positiveView;

    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    /*
        title : text of title
        message : text of message
        listener : listener to call when Yes button clicked
     */
    public YesNoDialog2(Context context, String title, String message,
                        View.OnClickListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.message = message;
        this.negativeListener = null;
        this.positiveListener = listener;

        // An empty string means "keep the layout's label"; onCreate calls equals on these, so they
        // must never become null.
        negativeText = "";
        positiveText = "";
    }

    private void applyTheme() {
        PreferenceStore prefs = new PreferenceStore(
                getContext());
        findViewById(R.id.dialogYesNoLineTextView1).setBackgroundColor(
                Color.parseColor(prefs.getColorApp()));
        UiHelper.applyOutlineBackground(getContext(),
                findViewById(R.id.dialogYesNoTeduriView1));
        UiHelper.applyPushBackground(getContext(),
                findViewById(R.id.dialogNoTextView));
        UiHelper.applyPushBackground(getContext(),
                findViewById(R.id.dialogYesTextView));
    }

    /**
     * Passing null here makes onCreate throw on equals; pass "" to keep the layout's label.
     */
    public void setNegativeText(String text) {
        negativeText = text;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setPositiveText(String text) {
        positiveText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yesno);

        titleView = findViewById(R.id.dialogYesNoTitleTextView);
        messageView = findViewById(R.id.dialogYesNoMessageTextView);
        negativeView = findViewById(R.id.dialogNoTextView);
        positiveView = findViewById(R.id.dialogYesTextView);

        titleView.setText(title);
        messageView.setText(message);

        if(!negativeText.equals("")) {
            negativeView.setText(negativeText);
        }

        if(!positiveText.equals("")) {
            positiveView.setText(positiveText);
        }

        if(negativeListener != null) {
            // A supplied negative listener replaces the default dismiss, so it has to close the
            // dialog itself if that is wanted.
            negativeView.setOnClickListener(negativeListener);
        } else {
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The positive listener is attached as given and nothing here dismisses the dialog, so the
        // listener must call dismiss if the dialog should close; a null listener leaves the button
        // doing nothing.
        positiveView.setOnClickListener(positiveListener);
        applyTheme();
    }
}
