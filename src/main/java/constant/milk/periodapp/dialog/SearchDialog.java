/*
 * Shows a single-line text input with a title and two buttons, and passes the typed text to an
 * InputListener when the confirm button is tapped. The setters only store values in fields.
 * onCreate reads those fields once, so the setters take effect only if called before the dialog is
 * first created. An empty string, or -1 for the length, keeps the layout's own text and hint and
 * applies no length limit.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

public class SearchDialog extends Dialog {
    public interface InputListener {
        public void onTextEntered(String text);
    }

    /**
     * Set through setListener; it must be set before the confirm button is tapped, because the
     * handler calls it directly.
     */
    private InputListener listener;

    private TextView titleView, noButton, yesButton;
    private EditText inputView;

    private String noText, yesText, hint, text;
    private int maxLength;
    private String title;

    public SearchDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.noText = "";
        this.yesText = "";
        this.hint = "";
        this.text = "";
        // -1 means no length limit; onCreate adds a LengthFilter only for any other value.
        this.maxLength = -1;
    }

    private void applyTheme() {
        PreferenceStore pref = new PreferenceStore(getContext());
        View line1 = findViewById(R.id.dialogSearchLineTextView1);
        line1.setBackgroundColor(Color.parseColor(pref.getColorApp()));

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogSearchTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogSearchNoTextView));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogSearchYesTextView));
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void setHint(String hint) { this.hint = hint; }

    public void setNoText(String text) {
        this.noText = text;
    }

    public void setText(String text) { this.text = text; }

    public void setYesText(String text) {
        this.yesText = text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setTitleText(String text) {
        this.title = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search);

        this.titleView = (TextView) findViewById(R.id.dialogSearchTitleTextView);
        this.inputView = (EditText) findViewById(R.id.dialogSearchEditText);
        this.noButton = (TextView) findViewById(R.id.dialogSearchNoTextView);
        this.yesButton = (TextView) findViewById(R.id.dialogSearchYesTextView);

        Window w= getWindow();
        WindowManager.LayoutParams lp= w.getAttributes();
        // SOFT_INPUT_ADJUST_RESIZE makes the window resize when the soft keyboard opens, so the
        // buttons stay visible above it.
        lp.softInputMode= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        w.setAttributes(lp);

        this.titleView.setText(this.title);
        // Empty strings keep whatever text, hint and labels the layout defines.
        if (!this.text.equals("")) this.inputView.setText(this.text);
        if (!this.hint.equals("")) this.inputView.setHint(this.hint);
        if (!this.noText.equals("")) this.noButton.setText(this.noText);
        if (!this.yesText.equals("")) this.yesButton.setText(this.yesText);

        if (this.maxLength != -1) {
            // The new array replaces any filters the layout set; for example, maxLength 10 stops
            // input at ten characters.
            this.inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
        }

        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passes the whole current input, which may be empty, then dismisses.
                listener.onTextEntered(inputView.getText().toString());
                dismiss();
            }
        });

        applyTheme();
    }
}
