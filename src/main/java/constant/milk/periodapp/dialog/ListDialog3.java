package constant.milk.periodapp.dialog;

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

import androidx.appcompat.app.AppCompatDialog;

import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.model.Alarm;
import constant.milk.periodapp.model.PeriodNote;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.List;

/*
    List Dialog - Yac kind Edition
 */
public class ListDialog3 extends AppCompatDialog {

    /**
     * Called by the bottom button, which is shown only when setButton gave non-empty text.
     */
    public interface ButtonClickListener {
        void onButtonClick();
    }

    public interface ItemSelectListener {
        void onItemSelected(PeriodNote item);
    }

    private Context context;
    private View contentView;
    private TextView titleView;
    private ListView listView;
    private TextView buttonView;

    private ArrayList<PeriodNote> items;
    private String title;
    private ItemSelectListener itemSelectListener;
    private ButtonClickListener buttonListener;
    private String buttonText;

    private CalendarDao recordStore;

    public ListDialog3(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        title = "";
        itemSelectListener = null;
        buttonText = "";
    }

    /*
        리스트뷰에 표시할 항목들을 표시하고 클릭 이벤트를 설정한다.
     */
    private void populateList() {
        DatabaseManager dbManager = new DatabaseManager(getContext());
        recordStore = new CalendarDao(dbManager);

        ArrayList<PeriodNote> countedItems = new ArrayList<>();
        /*
            각 항목의 이름과 일치하는 기록의 횟수와 개수 합계를 구해 새 항목을 만든다.
         */
        ArrayList<Alarm> yacs = recordStore.getYacs();
        // Each item is copied into a new PeriodNote, so the caller's list is left as is. The
        // copy's useCount holds how many pill records carry the item's name, and its doseTotal
        // holds the sum of their counts. For example, two records named like the item with counts
        // 2 and 1 give useCount 2 and doseTotal 3.
        for (int i = 0; i < items.size(); i++) {
            PeriodNote item = items.get(i);
            PeriodNote counted = new PeriodNote();
            counted.setCount(item.getCount());
            counted.setId(item.getId());
            counted.setName(item.getName());

            int subCount = 0;
            int dose = 0;
            for (int j = 0; j < yacs.size(); j++) {
                Alarm yac = yacs.get(j);
                // items must have been passed through setItems before the dialog is shown, and
                // every name must be non-null, since equals is called on it.
                if(item.getName().equals(yac.getName())) {
                    subCount++;
                    dose += yac.getCount();
                }
            }
            counted.setUseCount(subCount);
            counted.setDoseTotal(dose);
            countedItems.add(counted);
        }

        titleView.setText(title);
        // Empty button text hides the button, and any non-empty text shows it. The text only
        // drives visibility here.
        if(buttonText.equals("")) {
            buttonView.setVisibility(View.GONE);
        } else {
            buttonView.setVisibility(View.VISIBLE);
        }

        // 클릭 이벤트를 정의한다.
        listView.setOnItemClickListener(itemClickListener);

        // Array를 사용해 리스트 어댑터를 만든다.
        ArrayAdapter<PeriodNote> adapter = new ItemAdapter(context,
                R.layout.list_item_dialog, countedItems);
        // 어댑터를 리스트뷰에 설정한다
        listView.setAdapter(adapter);
        // 화면 갱신을 한다.
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 클릭한 항목을 가져온다
                    PeriodNote item = (PeriodNote) parent.getItemAtPosition(position);
                    // The listener gets the rebuilt copy, with the count in useCount and the total in
                    // doseTotal. It is called without a null check, and the constructor leaves it null,
                    // so setItems must be called first.
                    itemSelectListener.onItemSelected(item);    // 리스너 실행
                    dismiss();
                }
            };

    /*
        Bind starts
     */

    private void bindViews() {
        contentView = findViewById(R.id.dialogListContentView);
        titleView = findViewById(R.id.dialogListTitleTextView);
        listView = findViewById(R.id.dialogListView);
        buttonView = findViewById(R.id.dialogListButtonTextView);
    }

    private void setListeners() {
        // Tapping the background view closes the dialog without calling either listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button listener runs before dismiss, and it must be set whenever the button
                // is visible.
                buttonListener.onButtonClick();
                dismiss();
            }
        });
    }

    /*
        Bind ends
     */

    public void setButton(String str, ButtonClickListener listener) {
        buttonText = str;
        buttonListener = listener;
    }

    public void setItems(ItemSelectListener listener, ArrayList<PeriodNote> al) {
        itemSelectListener = listener;
        items = al;
    }

    public void setTitleText(String str) {
        title = str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        bindViews();
        setListeners();
        // populateList uses the bound views, so bindViews must run before it.
        populateList();

        PreferenceStore prefs = new PreferenceStore(
                getContext());

        // The divider and the line use the same app colour. Color.parseColor throws
        // IllegalArgumentException on an unparsable string.
        listView.setDivider(new ColorDrawable(
                Color.parseColor(prefs.getColorApp())));
        listView.setDividerHeight(
                UiHelper.dpToPx(getContext(), 1.0f));

        findViewById(R.id.dialogListLineTextView1).setBackgroundColor(
                Color.parseColor(prefs.getColorApp()));
        UiHelper.applyOutlineBackground(getContext(),
                findViewById(R.id.dialogListTeduriView1));
        UiHelper.applyPushBackground(getContext(),
                findViewById(R.id.dialogListButtonTextView));
    }

    private class ItemAdapter extends ArrayAdapter<PeriodNote> {
        public ItemAdapter(Context context, int resource,
                           List<PeriodNote> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout id given to the constructor only reaches ArrayAdapter; this method
                // always inflates list_item_yac_kind.
                view = inflater.inflate(R.layout.list_item_yac_kind,
                        null);
            }

            PeriodNote item = getItem(position);

            TextView textView = view.findViewById(R.id.listItemYacKindTextView1);
            TextView textView2 = view.findViewById(R.id.listItemYacKindTextView2);
            textView.setText(item.getName());

            String subCountStr = "";    // 횟수와 개수를 표시할 문자열
            // An item with no matching pill record gets an empty second line rather than zero counts.
            if(item.getUseCount() > 0) {
                subCountStr = "횟수 : " + item.getUseCount() + " 개수 : " + item.getDoseTotal();
            }
            textView2.setText(subCountStr);
            return view;
        }
    }
}
