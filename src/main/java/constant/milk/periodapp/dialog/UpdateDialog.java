/*
 * Shows a one-button message dialog on a translucent, title-less theme, with the title, message
 * and confirm listener fixed in the constructor. onCreate inflates the layout, binds the three
 * text views, applies the stored app colour and backgrounds, fills in the texts and wires the
 * confirm view to close the dialog and then call the listener.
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

public class UpdateDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;

    private String title;
    private String message;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public UpdateDialog(Context context, String title, String message,
                        ConfirmListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the stored app colour string cannot be
     * parsed, so a bad preference value makes onCreate fail.
     */
    private void applyTheme() {
        PreferenceStore prefs = new PreferenceStore(
                getContext());
        findViewById(R.id.dialogUpdateLineTextView1).setBackgroundColor(
                Color.parseColor(prefs.getColorApp()));
        UiHelper.applyOutlineBackground(getContext(),
                findViewById(R.id.dialogUpdateTeduriView1));
        UiHelper.applyPushBackground(getContext(),
                findViewById(R.id.dialogUpdateTextView));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        titleView = findViewById(R.id.dialogUpdateTitleTextView);
        messageView = findViewById(R.id.dialogUpdateMessageTextView);
        confirmView = findViewById(R.id.dialogUpdateTextView);
        applyTheme();

        titleView.setText(title);
        messageView.setText(message);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; the listener is not
                // null-checked, so a null one passed to the constructor throws here on click.
                dismiss();
                listener.onConfirm();
            }
        });
    }
}
