/*
 * Shows a grid of 156 stickers with delete and cancel actions. onCreate binds the actions, themes
 * the layout, creates the icon resolver and starts a background task. The task builds the index
 * list 0 to 155, and its completion step on the main thread installs the adapter in a four-column
 * grid. Each cell's image comes from the resolver by position. A grid tap reports the sticker
 * index, and delete reports −1. The listener must be set before the dialog is shown, because the
 * grid's click handler is only attached in onCreate.
 */
package constant.milk.periodapp.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.IconResolver;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;

public class StickerDialog extends AppCompatDialog {

    private GridView gridView;
    private TextView deleteView;
    private TextView cancelView;

    private OnStickerSelectedListener stickerListener;

    private StickerAdapter adapter;

    /**
     * Created in onCreate before the task starts, so it is set by the time the adapter's getView
     * first asks it for a drawable.
     */
    private IconResolver stickerProvider;
    private PreferenceStore themeSettings;

    public StickerDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public void setStickerListener(OnStickerSelectedListener listener) {
        this.stickerListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sticker);

        gridView = (GridView) findViewById(R.id.dialogStickerGridView);
        deleteView = (TextView) findViewById(R.id.dialogStickerDeleteTextView);
        cancelView = (TextView) findViewById(R.id.dialogStickerCancelTextView);

        deleteView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is outside the grid's 0..155 range, so it marks a delete rather than a
                    // sticker. This handler is set whether or not a listener was given; without
                    // one it only closes the dialog.
                    if (stickerListener != null) {
                        stickerListener.onStickerSelected(-1);
                    }
                    dismiss();
                }
            }
        );

        cancelView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }
        );

        // If no listener was set by the time onCreate runs, grid taps do nothing, and setting one
        // later does not attach a handler.
        if (stickerListener != null) {
            gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int index, long id) {
                        stickerListener.onStickerSelected(index);
                        dismiss();
                    }
                }
            );
        }

        themeSettings = new PreferenceStore(getContext());
        // Tints the images under the content root with the stored app colour.
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), themeSettings.getColorApp());

        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogStickerTeduriView1));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogStickerDeleteTextView));
        UiHelper.applyPushBackground(getContext(), findViewById(R.id.dialogStickerCancelTextView));

        stickerProvider = new IconResolver(getContext());

        // The argument 0 is not read by doInBackground; execute simply needs a value for the
        // Integer varargs.
        LoadStickersTask task = new LoadStickersTask();
        task.execute(0);

    }

    public interface OnStickerSelectedListener {
        public abstract void onStickerSelected(int position);
    }

    private class StickerAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int layoutRes;
        private ArrayList<Integer> stickers;

        public StickerAdapter(Context ctx, int layoutResId, ArrayList<Integer> stickers) {
            layoutRes = layoutResId;
            // The inflater is taken from the context given here, which is the dialog's context.
            inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            this.stickers = stickers;
        }

        public int getCount() {
            return stickers.size();
        }

        public Object getItem(int index) {
            return stickers.get(index);
        }

        public long getItemId(int index) {
            // Item ids equal positions, so a grid tap's index and id are the same number.
            return index;
        }

        /**
         * A recycled convertView is reused, and only its image is replaced. This is enough because
         * the image is the only content a cell shows.
         */
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(layoutRes, null);
            }
            ImageView iv = (ImageView) convertView
                .findViewById(R.id.listItemStickerImageView);
            // The drawable is looked up by position, not by the list value. These agree because
            // the list holds 0 to 155 in order.
            Drawable drawable = stickerProvider.getDrawable(position);
            iv.setImageDrawable(drawable);
            return convertView;
        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the main thread, which is
     * why only onPostExecute touches gridView.
     */
    private class LoadStickersTask extends
        AsyncTask<Integer, Integer, ArrayList<Integer>> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(ArrayList<Integer> result) {
            super.onPostExecute(result);
            // The guard means that a null result leaves the grid without an adapter, so it stays
            // empty.
            if (result != null) {
                adapter = new StickerAdapter(getContext(), R.layout.list_item_sticker, result);
                gridView.setNumColumns(4); // 4x39
                gridView.setAdapter(adapter);
            }

        }

        @Override
        protected ArrayList<Integer> doInBackground(Integer... params) {
            ArrayList<Integer> result = new ArrayList<Integer>();
            // Builds 156 entries, where each value equals its index. This matches the 0 to 155
            // range that the delete handler's −1 lies outside.
            for (int id = 0; id < 156; id++) {
                result.add(id);
            }
            return result;
        }
    }
}
