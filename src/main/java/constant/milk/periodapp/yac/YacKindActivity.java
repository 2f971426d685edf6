/*
 * Lists the stored yac kinds and manages them through a row popup. reloadList reads kinds and yacs
 * from CalendarDao, totals the matching yacs for each kind and hands the rows to YacKindAdapter.
 * Tapping a row records its id in selectedId and opens the single popup built in showPopup. Its
 * update action and the add button both open YacKindInsertActivity with request code 0, and its
 * delete action confirms, then calls deleteKind. onCreate must bind views, set listeners, create
 * the repository and build the popup before any row can be tapped. When an editor result of
 * RESULT_OK comes back, the list is rebuilt and the result is passed on to this activity's caller.
 */
package constant.milk.periodapp.yac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.model.Alarm;
import constant.milk.periodapp.model.PeriodNote;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.dialog.YesNoDialog2;

import java.util.ArrayList;
import java.util.List;

public class YacKindActivity extends BaseActivity {

    private FloatingActionButton addButton;
    /**
     * Built once in showPopup and reused for every row. The item click and onBackPressed both read
     * it, so it must exist before the list takes input.
     */
    private PopupWindow popupWindow;
    /**
     * Kept as a field so the dialog's own positive-button listener can dismiss it.
     */
    private YesNoDialog2 deleteDialog;

    private TextView backTextView;
    private ListView kindListView;

    private CalendarDao repository;
    /**
     * Kind id of the most recently tapped row. The popup's update and delete actions both read it,
     * so it must be set before the popup is shown.
     */
    private int selectedId;

    /**
     * Deletes the kind with the given id inside one transaction. It returns true only when no step
     * throws. If deleteYacKind throws, setTransactionSuccessful is skipped and false is returned.
     */
    private boolean deleteKind(int id) {
        // Database
        boolean success = true;
        RecordDeleter deleter = null;

        try {
            deleter = new RecordDeleter(dbHelper);

            // Begin Transaction
            deleter.beginTransaction();

            // Delete
            deleter.deleteYacKind(id);

            // Set Successful
            deleter.setTransactionSuccessful();

        } catch(Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                // Runs whether or not the delete succeeded. An exception here also makes the
                // method return false.
                deleter.endTransaction();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Builds the update/delete popup once and wires its two actions. Both actions act on whatever
     * selectedId holds at click time, not on the row that was tapped when the popup was built.
     */
    private void showPopup() {
        // 팝업을 띄우기 위하여 inflater를 설정한다.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 팝업으로 사용할 layout 설정
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.popup_window_ud, null);

        // 팝업 window생성
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside-touchable popup with a background drawable is dismissed when the user touches
        // outside it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_nemo_white));

        // App Preference를 초기화 한다.
        PreferenceStore preferenceStore = new PreferenceStore(context);

        // Tints the popup's images with the stored top color.
        UiHelper.tintImages((ViewGroup) v.findViewById(R.id.popupUdVg), preferenceStore.getColorTop());

        View updateView = v.findViewById(R.id.popupUdUpdateView);
        View deleteView = v.findViewById(R.id.popupUdDeleteView);

        // Popup Click
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first so the popup does not remain over the list while the editor is
                // open.
                popupWindow.dismiss();
                Intent intent = new Intent(context, YacKindInsertActivity.class);
                // Passing the id puts the editor into edit mode. Request code 0 is the one
                // onActivityResult checks.
                intent.putExtra("YACKIND_ID", selectedId);
                startActivityForResult(intent, 0);
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                deleteDialog = new YesNoDialog2(context, getString(R.string.notice), getString(R.string.yackindDeleteQuestion),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On success the list is rebuilt from the database rather than
                                // edited in place, so the removed row disappears. On failure the
                                // list is left as it was.
                                if (deleteKind(selectedId)) {
                                    UiHelper.showToast(context, getString(R.string.yackindDeleteOk));
                                    reloadList();
                                } else {
                                    UiHelper.showToast(context, getString(R.string.yackindDeleteNo));
                                }

                                // Runs for both outcomes, so the dialog closes after either toast.
                                deleteDialog.dismiss();
                            }
                        });
                deleteDialog.setNegativeText("취소");
                deleteDialog.setPositiveText("삭제");
                deleteDialog.show();
            }
        });
    }

    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(context);

        // Color.parseColor throws IllegalArgumentException if a stored color string cannot be
        // parsed.
        findViewById(R.id.yacKindTitleView).setBackgroundColor(Color.parseColor(preferenceStore.getColorTop()));
        kindListView.setDivider(new ColorDrawable(Color.parseColor(preferenceStore.getColorApp())));
        // Divider height is 1dp converted to pixels, so it has the same physical thickness on any
        // screen density.
        kindListView.setDividerHeight(UiHelper.dpToPx(this, 1.0F));

        UiHelper.applyOutlineBackground(this, findViewById(R.id.yacKindTeduriView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.yacKindBanwonView1));

        addButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preferenceStore.getColorApp())));
    }

    /**
     * Must run before setListeners, reloadList and applyTheme, because all of them use these
     * fields.
     */
    protected void bindViews() {
        backTextView    = findViewById(R.id.yackindBackTextView);
        kindListView    = findViewById(R.id.yackindListView);
        addButton     = findViewById(R.id.yackindListFab);
    }

    /**
     * Builds the display rows again from the database. For each kind, useCount counts the yacs whose
     * name equals the kind's name, and doseTotal sums those yacs' counts. For example, two matching yacs
     * with counts 2 and 3 give useCount 2 and doseTotal 5. Count, id and name are copied unchanged.
     */
    protected void reloadList() {
        ArrayList<Alarm> yacs;

        // ================================ Read From Database ================================

        // List Data from Database
        ArrayList<PeriodNote> kinds = repository.getYacKinds();
        ArrayList<PeriodNote> items = new ArrayList<>();

        // Yak Data from Database
        yacs = repository.getYacs();

        // Each kind scans every yac, so the work grows with kinds × yacs.
        for (int i = 0; i < kinds.size(); i ++) {
            PeriodNote kind = kinds.get(i);

            PeriodNote item = new PeriodNote();
            item.setCount(kind.getCount());
            item.setId(kind.getId());
            item.setName(kind.getName());

            int useCount = 0;
            int doseTotal = 0;

            for (int j = 0; j < yacs.size(); j++) {
                Alarm yac = yacs.get(j);

                // Matching is by exact name, not by id, so kinds with equal names would
                // share the same totals.
                if (kind.getName().equals(yac.getName())) {
                    useCount++;
                    doseTotal += yac.getCount();
                }
            }

            item.setUseCount(useCount);
            item.setDoseTotal(doseTotal);

            items.add(item);
        }

        // ================================ Reflect To Listview ================================

           YacKindAdapter listItemAdapter = new YacKindAdapter(context, R.layout.list_item_dialog, items);
        // A new adapter replaces the old rows on every reload.
        kindListView.setAdapter(listItemAdapter);
        listItemAdapter.notifyDataSetChanged();
    }

    protected void setListeners() {
        // Back Button
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The clicked item is a row built in reloadList, so its id is the stored kind id.
        kindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // DB Id 넘기기
                PeriodNote kind = (PeriodNote) adapterView.getItemAtPosition(position);
                // The id is the kind id used by both update and delete.
                selectedId = kind.getId();

                // The popup is offset right by the row's width and up by its height, so its
                // requested top-left corner is the row's top-right corner. For example, a 1080×150
                // row gives offsets (1080, -150).
                popupWindow.showAsDropDown(view, view.getWidth(), -view.getHeight());
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YacKindInsertActivity.class);
                // No id extra is sent, so the editor receives the default -1 and opens in insert
                // mode.
                startActivityForResult(intent, 0);
            }
        });
        kindListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide() runs while the list is being dragged or flung, and show() runs once it goes
                // idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    addButton.hide();
                } else {
                    addButton.show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 저장이 되었을 경우 리스트 다시 불러오기.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Forwards RESULT_OK to this activity's own caller so it can tell that the kinds
            // changed.
            setResult(resultCode);
            reloadList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and only leaves the screen when none is showing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yackind_activity);

        bindViews();
        setListeners();

        // Created before reloadList, which reads from it.
        repository = new CalendarDao(dbHelper);

        reloadList();
        // Must run before any row tap, because the item click shows this popup.
        showPopup();
        applyTheme();
    }

    /**
     * Shows each kind's name and, when it has matching yacs, its usage totals.
     */
    private class YacKindAdapter extends ArrayAdapter<PeriodNote> {
        public YacKindAdapter(Context context, int textViewResourceId, List<PeriodNote> list) {
            super(context, textViewResourceId, list);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses a recycled row view and inflates a new one only when none is given.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // getView inflates its own row layout, so the resource passed to the constructor
                // is not used to build rows here.
                v = vi.inflate(R.layout.list_item_yac_kind, null);
            }

            // 설정한 List Item 객체값들을 가져온다.
            final PeriodNote item = getItem(position);

            @SuppressLint("CutPasteId")
            TextView textView1 = v.findViewById(R.id.listItemYacKindTextView1);
            TextView textView2 = v.findViewById(R.id.listItemYacKindTextView2);

            textView1.setText(item.getName());
            // Rows with no matching yacs get an empty second line. Otherwise useCount is shown as the
            // count of yacs and doseTotal as their summed total.
            textView2.setText(item.getUseCount() > 0 ? "횟수 : " + item.getUseCount() + " 개수 : " + item.getDoseTotal() : "");

            return v;
        }
    }
}
