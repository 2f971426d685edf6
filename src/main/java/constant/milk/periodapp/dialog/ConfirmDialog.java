/*
 * Shows a one-button message dialog. The constructor only stores the title, message and click
 * listener, and onCreate writes them into the views after inflating and theming the layout.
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

public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView buttonView;

    private String title;
    private String message;

    private View.OnClickListener buttonListener;

    public ConfirmDialog(Context context, String title, String message, View.OnClickListener buttonListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.message = message;
        this.buttonListener = buttonListener;
    }

    private void applyTheme() {
        PreferenceStore themeSettings = new PreferenceStore(getContext());
        // Color.parseColor throws IllegalArgumentException when the stored app colour string is
        // not a colour it can parse, so a bad preference value stops the dialog from opening.
        findViewById(R.id.dialogCheckLineTextView1).setBackgroundColor(Color.parseColor(themeSettings.getColorApp()));
        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogCheckTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogCheckTextView));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check);
        titleView = (TextView) findViewById(R.id.dialogCheckTitleTextView);
        messageView = (TextView) findViewById(R.id.dialogCheckMessageTextView);
        buttonView = (TextView) findViewById(R.id.dialogCheckTextView);

        applyTheme();

        titleView.setText(title);
        messageView.setText(message);
        // The caller's listener is the button's whole behaviour. Nothing here dismisses the
        // dialog, so the listener has to call dismiss if the dialog should close.
        buttonView.setOnClickListener(buttonListener);
    }
}
