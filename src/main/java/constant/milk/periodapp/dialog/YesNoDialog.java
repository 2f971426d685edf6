/*
 * Shows a title, a message and two buttons whose click listeners come from the caller. The button
 * labels can be replaced through setNoText and setYesText, which take effect only if called before
 * onCreate runs. The dialog never dismisses itself, so each listener passed in decides whether it
 * closes.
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

public class YesNoDialog extends Dialog {
    private TextView titleView, messageView, noButton, yesButton;

    private String title, message, noText, yesText;
    /**
     * Installed on the buttons as given; a null listener leaves that button with no click handler.
     */
    private View.OnClickListener noListener, yesListener;

    public YesNoDialog(Context context, String title, String message, View.OnClickListener noListener, View.OnClickListener yesListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.title = title;
        this.message = message;
        this.noListener = noListener;
        this.yesListener = yesListener;

        this.noText = "";
        this.yesText = "";
    }

    private void applyTheme() {
        PreferenceStore pref = new PreferenceStore(getContext());
        View line1 = findViewById(R.id.dialogYesNoLineTextView1);
        line1.setBackgroundColor(Color.parseColor(pref.getColorApp()));

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogYesNoTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogNoTextView));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogYesTextView));
    }

    public void setNoText(String text) {
        this.noText = text;
    }

    public void setYesText(String text) {
        this.yesText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yesno);

        this.titleView = (TextView) findViewById(R.id.dialogYesNoTitleTextView);
        this.messageView = (TextView) findViewById(R.id.dialogYesNoMessageTextView);
        this.noButton = (TextView) findViewById(R.id.dialogNoTextView);
        this.yesButton = (TextView) findViewById(R.id.dialogYesTextView);

        this.titleView.setText(this.title);
        this.messageView.setText(this.message);
        // An empty label keeps the layout's default button text.
        if (!this.noText.equals("")) this.noButton.setText(this.noText);
        if (!this.yesText.equals("")) this.yesButton.setText(this.yesText);

        this.noButton.setOnClickListener(this.noListener);
        this.yesButton.setOnClickListener(this.yesListener);

        // Runs last because it looks up views in the inflated layout and parses the app color,
        // which throws IllegalArgumentException for an unparsable string.
        applyTheme();
    }
}
