/*
 * Shows the palette from ColorPalette as a five-column grid of colored cells in a translucent,
 * untitled dialog, reports the tapped color string to a ColorSelectListener and then dismisses.
 * onCreate inflates the layout, binds the views, makes a tap on the background dismiss without a
 * choice, builds the grid, and then colors ImageViews and an outline from the app color stored in
 * PreferenceStore. The listener is read only once, inside onCreate, so setSelectListener has to be
 * called before the dialog is first shown.
 */
package constant.milk.periodapp.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.setting.ColorPalette;

import java.util.ArrayList;

public class ColorDialog extends androidx.appcompat.app.AppCompatDialog {

    /**
     * Root content view of the layout; tapping it dismisses the dialog without reporting a color.
     */
    private View backgroundView;
    private GridView colorGrid;
    /**
     * The same list object is handed to the adapter, so grid positions map straight onto these
     * palette entries.
     */
    private ArrayList<String> colors;
    private ColorAdapter colorAdapter;
    private ColorSelectListener selectListener;

    public ColorDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Relies on bindViews having set colorGrid; a null grid here would throw.
     */
    private void setupGrid() {
        this.colors = new ColorPalette().getColors();
        // The null check happens once, at creation; with no listener set by then, taps on cells do
        // nothing and the dialog stays open.
        if (this.selectListener != null) {
            this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returns the color string from ColorAdapter.getItem for the tapped cell.
                    String selectedColor = (String) parent.getItemAtPosition(position);
                    ColorDialog.this.selectListener.onColorSelected(selectedColor);
                    ColorDialog.this.dismiss();
                }
            });
        }
        this.colorAdapter = new ColorAdapter(getContext(), R.layout.list_item_color, this.colors);
        this.colorGrid.setNumColumns(5);
        this.colorGrid.setAdapter(this.colorAdapter);
    }

    /**
     * Must run before bindBackgroundClick and setupGrid, which dereference both fields.
     */
    private void bindViews() {
        this.backgroundView = (View) findViewById(R.id.dialogColorContentView);
        this.colorGrid = (GridView) findViewById(R.id.dialogColorGridView);
    }

    private void bindBackgroundClick() {
        this.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog.this.dismiss();
            }
        });
    }

    public void setSelectListener(ColorSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color);
        bindViews();
        bindBackgroundClick();
        setupGrid();
        // The app color is applied after the grid is built, so the palette cells themselves are
        // TextViews and are not recolored by tintImages.
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), preferenceStore.getColorApp());
        UiHelper.applyOutlineBackground(getContext(), (View) findViewById(R.id.dialogColorTeduriView1));
    }

    public interface ColorSelectListener {
        void onColorSelected(String colorHex);
    }

    /**
     * Grid adapter over the palette strings; each item id is its position.
     */
    private class ColorAdapter extends BaseAdapter {
        private ArrayList<String> colors;
        private LayoutInflater inflater;
        private int layoutId;

        public ColorAdapter(Context context, int layoutId, ArrayList<String> colors) {
            this.layoutId = layoutId;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.colors = colors;
        }

        @Override
        public int getCount() {
            return this.colors.size();
        }

        @Override
        public Object getItem(int position) {
            return this.colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled cell from the GridView is reused, and only a fresh one is inflated.
            if (view == null) {
                // Inflating with a null parent means the layout params of the item's root element
                // are ignored.
                view = this.inflater.inflate(this.layoutId, null);
            }
            TextView colorTextView = (TextView) view.findViewById(R.id.listItemColorTextView);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // each palette entry must be a color string it accepts.
            colorTextView.setBackgroundColor(Color.parseColor(this.colors.get(position)));
            // The tag keeps the color string on the cell for code that reads it from the view.
            colorTextView.setTag(this.colors.get(position));
            return view;
        }
    }

}
