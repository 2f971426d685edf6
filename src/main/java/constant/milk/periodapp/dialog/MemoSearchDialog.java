/*
 * Collects a memo search: one of four radio-style types and a text query. Tapping yes passes the
 * selected type and the typed text to the listener and closes the dialog, while tapping no only
 * closes it. The setters store values that onCreate applies once, so they must be called before
 * the dialog is shown. selectedType is shared state: highlightType writes it on each radio tap,
 * and the yes handler reads it.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

public class MemoSearchDialog extends Dialog {

    private TextView titleView;
    private View radio1View;
    private TextView radio1Text;
    private View radio2View;
    private TextView radio2Text;
    private View radio3View;
    private TextView radio3Text;
    private View radio4View;
    private TextView radio4Text;
    private EditText searchEdit;

    private TextView noButton;
    private TextView yesButton;

    private OnSearchListener listener;

    private String titleText;
    private String noButtonText = "";
    private String yesButtonText = "";

    private String hint = "";
    private String initialText = "";

    /**
     * Defaults to type 2. Only 1 to 4 match a radio button. Any other value leaves all four
     * unhighlighted but is still passed to onSearch.
     */
    private int selectedType = 2;

    public MemoSearchDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    private void applyTheme() {
        PreferenceStore themeSettings = new PreferenceStore(getContext());
        findViewById(R.id.dialogMemoSearchLineTextView1).setBackgroundColor(Color.parseColor(themeSettings.getColorApp()));
        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogMemoSearchTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogMemoSearchNoTextView));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogMemoSearchYesTextView));
    }

    /**
     * All four backgrounds are reset first, so at most one radio shows as pushed. Example:
     * highlightType(3) sets radio 3 to pushed and the rest to default, and a later yes tap reports
     * type 3.
     */
    private void highlightType(int selected) {

        radio1Text.setBackgroundResource(R.drawable.ic_radio_def);
        radio2Text.setBackgroundResource(R.drawable.ic_radio_def);
        radio3Text.setBackgroundResource(R.drawable.ic_radio_def);
        radio4Text.setBackgroundResource(R.drawable.ic_radio_def);

        // The field is stored even when no radio matches, so the yes handler always reports the
        // last value passed in.
        selectedType = selected;
        TextView tv = null;
        if (selectedType == 1) {
            tv = radio1Text;
        } else if (selectedType == 2) {
            tv = radio2Text;
        } else if (selectedType == 3) {
            tv = radio3Text;
        } else if (selectedType == 4) {
            tv = radio4Text;
        }

        if (tv != null) {
            tv.setBackgroundResource(R.drawable.ic_radio_push);
        }
    }

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public void setNoButtonText(String noButtonText) {
        this.noButtonText = noButtonText;
    }

    public void setYesButtonText(String yesButtonText) {
        this.yesButtonText = yesButtonText;
    }

    /**
     * This only stores the value. onCreate draws it through highlightType, so a call after the
     * dialog is shown changes what yes reports but not which radio looks selected.
     */
    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setText(String text) {
        this.initialText = text;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_memo_search);
        titleView = (TextView) findViewById(R.id.dialogMemoSearchTitleTextView);
        radio1View = (View) findViewById(R.id.dialogMemoSearchRadioView1);
        radio1Text = (TextView) findViewById(R.id.dialogMemoSearchRadioTextView1);
        radio2View = (View) findViewById(R.id.dialogMemoSearchRadioView2);
        radio2Text = (TextView) findViewById(R.id.dialogMemoSearchRadioTextView2);
        radio3View = (View) findViewById(R.id.dialogMemoSearchRadioView3);
        radio3Text = (TextView) findViewById(R.id.dialogMemoSearchRadioTextView3);
        radio4View = (View) findViewById(R.id.dialogMemoSearchRadioView4);
        radio4Text = (TextView) findViewById(R.id.dialogMemoSearchRadioTextView4);

        searchEdit = (EditText) findViewById(R.id.dialogMemoSearchEditText);
        noButton = (TextView) findViewById(R.id.dialogMemoSearchNoTextView);
        yesButton = (TextView) findViewById(R.id.dialogMemoSearchYesTextView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // ADJUST_RESIZE makes the window shrink to make room for the soft keyboard instead of
        // panning the content.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        window.setAttributes(lp);

        titleView.setText(titleText);
        // Empty strings mean that the layout's own text, hint and labels are kept. A null passed
        // to these setters would make equals throw.
        if (!initialText.equals("")) searchEdit.setText(initialText);
        if (!hint.equals("")) searchEdit.setHint(hint);
        if (!noButtonText.equals("")) noButton.setText(noButtonText);
        if (!yesButtonText.equals("")) yesButton.setText(yesButtonText);

        radio1View.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightType(1);
                }
            }
        );

        radio2View.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightType(2);
                }
            }
        );

        radio3View.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightType(3);
                }
            }
        );

        radio4View.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightType(4);
                }
            }
        );

        noButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }
        );

        yesButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is not null-checked, so setListener must be called before the
                    // user can tap yes.
                    listener.onSearch(selectedType, searchEdit.getText().toString());
                    dismiss();
                }
            }
        );

        // This runs after the radio handlers are bound, and it draws the selection from the
        // default or from setSelectedType.
        highlightType(selectedType);

        applyTheme();

    }

    public interface OnSearchListener {
        void onSearch(int type, String text);
    }


}
