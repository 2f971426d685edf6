/*
 * Shows a titled list of strings and reports the tapped string through SelectListener, closing the
 * dialog afterwards. The constructor stores the title, the listener and the item list. onCreate
 * binds the views, sets the tap handlers, then fills the list through StringAdapter and colours
 * the divider and a line view with the app color. Tapping the view with id dialogListContentView
 * closes the dialog without any selection.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class ListDialog2 extends Dialog {
    public static interface SelectListener {
        public void onItemSelected(String item);
    }

    public static interface ConfirmListener {
        public void onConfirm();
    }

    /**
     * Kept for the adapter, which is built with the constructor's context rather than
     * getContext().
     */
    private Context context;

    private View contentView;
    private TextView titleView, buttonView;
    private ListView listView;

    private String title, buttonText;
    private SelectListener selectListener;
    private ConfirmListener confirmListener;
    /**
     * Handed to the adapter, which shows its strings as rows in list order.
     */
    private ArrayList<String> items;

    public ListDialog2(Context context, String title, SelectListener listener, ArrayList<String> items) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;

        this.title = title;
        this.selectListener = listener;
        this.items = items;
        this.buttonText = "";
    }

    /**
     * Needs bound views, so onCreate calls it after bindViews; the button is hidden whenever
     * buttonText is empty.
     */
    private void setupList() {
        titleView.setText(title);
        if (buttonText.equals("")) buttonView.setVisibility(View.GONE);
        else buttonView.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(itemClickListener);

        ArrayAdapter<String> adapter = new StringAdapter(context, R.layout.list_item_dialog, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the string back from the adapter at the tapped position, passes it to the
            // listener, then dismisses.
            String item = (String) parent.getItemAtPosition(position);
            selectListener.onItemSelected(item);
            dismiss();
        }
    };

    private void bindViews() {
        contentView = findViewById(R.id.dialogListContentView);
        titleView = (TextView) findViewById(R.id.dialogListTitleTextView);
        listView = (ListView) findViewById(R.id.dialogListView);
        buttonView = (TextView) findViewById(R.id.dialogListButtonTextView);
    }

    private void setupButtons() {
        // Tapping this view closes the dialog and calls no listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onConfirm();
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        bindViews();
        setupButtons();

        setupList();

        PreferenceStore pref = new PreferenceStore(getContext());
        // Color.parseColor throws IllegalArgumentException if the stored color string cannot be
        // parsed. The divider height is 1 dp converted to pixels, so it keeps the same physical
        // thickness on any screen density.
        listView.setDivider(new ColorDrawable(Color.parseColor(pref.getColorApp())));
        listView.setDividerHeight(UiHelper.dpToPx(getContext(), 1.0F));

        View line1 = findViewById(R.id.dialogListLineTextView1);
        line1.setBackgroundColor(Color.parseColor(pref.getColorApp()));

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogListTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogListButtonTextView));
    }

    /**
     * Row adapter: it reuses convertView when the list passes a recycled row, otherwise it
     * inflates list_item_dialog, then writes the item string into that row's text view.
     */
    private class StringAdapter extends ArrayAdapter<String> {
        public StringAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the layout params on the row layout's root
                // are not applied.
                view = vi.inflate(R.layout.list_item_dialog, null);
            }
            String item = getItem(position);

            TextView content = (TextView) view.findViewById(R.id.listItemDialogTextView);
            content.setText(item);

            return view;
        }
    }
}
