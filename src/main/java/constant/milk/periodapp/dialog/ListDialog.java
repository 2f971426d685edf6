/*
 * Builds a list dialog with a title and up to two buttons. The setters only store values in
 * fields, and onCreate pushes them into the views once, so every setter must be called before the
 * dialog is first shown. A button whose text is empty is hidden. A button tap runs its callback
 * and then closes the dialog, while an item tap reports the item and leaves the dialog open.
 * Divider and line colours come from the stored app colour.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

public class ListDialog extends Dialog {

    private View contentView;
    private TextView titleView;
    private ListView listView;
    private TextView button1View;
    private TextView button2View;


    private String title;
    /**
     * The empty defaults keep both buttons hidden until text is set. Passing null to a text setter
     * makes the equals checks in updateContent throw NullPointerException.
     */
    private String button1Text = "";
    private String button2Text = "";

    /**
     * This is a raw adapter, so the item listener receives plain Objects and must cast them
     * itself.
     */
    private ArrayAdapter adapter;
    private OnButton1Listener button1Listener;
    private OnButton2Listener button2Listener;
    private OnItemSelectedListener itemListener;

    public ListDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Example: with button1Text "OK" and button2Text "", button 1 shows "OK" and button 2 is GONE,
     * so it takes no layout space.
     */
    private void updateContent() {
        titleView.setText(title);
        button1View.setText(button1Text);
        button2View.setText(button2Text);

        if (button1Text.equals("")) {
            button1View.setVisibility(View.GONE);
        } else {
            button1View.setVisibility(View.VISIBLE);
        }
        if (button2Text.equals("")) {
            button2View.setVisibility(View.GONE);
        } else {
            button2View.setVisibility(View.VISIBLE);
        }

        // Without an adapter the ListView keeps no adapter and shows no rows.
        if (adapter != null) {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindViews() {
        contentView = findViewById(R.id.hsDialogListContentView);
        titleView = (TextView) findViewById(R.id.hsDialogListTitleTextView);
        listView = (ListView) findViewById(R.id.hsDialogListView);
        button1View = (TextView) findViewById(R.id.hsDialogListButtonTextView1);
        button2View = (TextView) findViewById(R.id.hsDialogListButtonTextView2);
    }

    private void bindListeners() {
        // With no listener set, the button gets no click handler. If its text is non-empty it is
        // still shown, but tapping it does nothing and does not close the dialog.
        if (button1Listener != null) {
            button1View.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button1Listener.onButton1Click();
                        dismiss();
                    }
                }
            );
        }
        if (button2Listener != null) {
            button2View.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button2Listener.onButton2Click();
                        dismiss();
                    }
                }
            );
        }
        if (itemListener != null) {
            listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItemAtPosition returns the adapter's item for the tapped row, so the
                        // listener gets the same object the adapter holds.
                        Object obj = parent.getItemAtPosition(position);
                        // Unlike the buttons, this does not dismiss; the caller decides whether to
                        // close the dialog.
                        itemListener.onItemSelected(obj);
                    }
                }
            );
        }
    }

    /**
     * Like the other setters, this only takes effect if it is called before onCreate, because
     * updateContent is only reached from there.
     */
    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
    }

    public void setButton1Listener(OnButton1Listener listener) {
        this.button1Listener = listener;
    }

    public void setButton2Listener(OnButton2Listener listener) {
        this.button2Listener = listener;
    }

    public void setButton1Text(String text) {
        this.button1Text = text;
    }

    public void setButton2Text(String text) {
        this.button2Text = text;
    }

    public void setItemListener(OnItemSelectedListener listener) {
        this.itemListener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hs_list);

        bindViews();
        // bindListeners and updateContent both use the views that bindViews looks up, so bindViews
        // must come first.
        bindListeners();
        updateContent();

        PreferenceStore themeSettings = new PreferenceStore(getContext());
        listView.setDivider(new ColorDrawable(Color.parseColor(themeSettings.getColorApp())));
        // The divider is set to 1 dp, converted to pixels for the current screen density.
        listView.setDividerHeight(UiHelper.dpToPx(getContext(), 1.0F));
        findViewById(R.id.hsDialogListLineTextView1).setBackgroundColor(Color.parseColor(themeSettings.getColorApp()));
        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.hsDialogListTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.hsDialogListButtonTextView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.hsDialogListButtonTextView2));
    }

    public interface OnButton1Listener {
        void onButton1Click();
    }

    public interface OnButton2Listener {
        void onButton2Click();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Object item);
    }

}
