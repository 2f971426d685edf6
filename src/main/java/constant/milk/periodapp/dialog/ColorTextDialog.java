/*
 * Shows a full-screen translucent dialog of ten tappable text entries. Tapping an entry passes
 * that view's tag string to the listener and closes the dialog, while tapping the surrounding
 * content view only closes it. onCreate inflates the layout, looks up the views, attaches this
 * object as their one click handler, and then styles the outline view.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.UiHelper;

/**
 * Implementing the click interface lets one onClick serve all eleven bound views, which it tells
 * apart only by view id.
 */
public class ColorTextDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private TextView text1View;
    private TextView text2View;
    private TextView text3View;
    private TextView text4View;
    private TextView text5View;
    private TextView text6View;
    private TextView text7View;
    private TextView text8View;
    private TextView text9View;
    private TextView text10View;

    private OnColorTextSelectedListener listener;

    /**
     * The listener is called in onClick without a null check, so it must be non-null before any
     * entry is tapped.
     */
    public ColorTextDialog(Context context, OnColorTextSelectedListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
    }

    private void applyTheme() {

    }

    /**
     * This must run after setContentView; before that, findViewById finds nothing and the fields
     * stay null.
     */
    private void bindViews() {
        contentView = (View) findViewById(R.id.dialogColorTextContentView);
        text1View = (TextView) findViewById(R.id.dialogColorText1TextView);
        text2View = (TextView) findViewById(R.id.dialogColorText2TextView);
        text3View = (TextView) findViewById(R.id.dialogColorText3TextView);
        text4View = (TextView) findViewById(R.id.dialogColorText4TextView);
        text5View = (TextView) findViewById(R.id.dialogColorText5TextView);
        text6View = (TextView) findViewById(R.id.dialogColorText6TextView);
        text7View = (TextView) findViewById(R.id.dialogColorText7TextView);
        text8View = (TextView) findViewById(R.id.dialogColorText8TextView);
        text9View = (TextView) findViewById(R.id.dialogColorText9TextView);
        text10View = (TextView) findViewById(R.id.dialogColorText10TextView);
    }

    private void bindListeners() {
        contentView.setOnClickListener(this);
        text1View.setOnClickListener(this);
        text2View.setOnClickListener(this);
        text3View.setOnClickListener(this);
        text4View.setOnClickListener(this);
        text5View.setOnClickListener(this);
        text6View.setOnClickListener(this);
        text7View.setOnClickListener(this);
        text8View.setOnClickListener(this);
        text9View.setOnClickListener(this);
        text10View.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the content view closes without a result; any other view that reaches this handler
        // counts as a colour choice.
        if (view.getId() == R.id.dialogColorTextContentView) {
            dismiss();
        } else {
            // The chosen value is whatever tag the tapped view carries, cast to String. A view
            // with no tag delivers null to the listener.
            String tag = (String) view.getTag();
            listener.onColorTextSelected(tag);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_text);

        // bindListeners dereferences the fields that bindViews fills, so this order is required.
        bindViews();
        bindListeners();
        applyTheme();

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogColorTextTeduriView1));
    }

    public interface OnColorTextSelectedListener {
        void onColorTextSelected(String color);
    }

}
