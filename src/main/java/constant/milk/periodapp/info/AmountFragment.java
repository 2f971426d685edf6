/*
 * Lists one year's period-amount records and lets the user step between years, switch the sort
 * order, and edit or delete a record through a popup menu. onCreateView binds the views, attaches
 * the click handlers, creates the database manager, DAO and theme store, reads the starting year
 * from the host activity's intent, builds the popup, and fills the list. Every year step, sort
 * switch, edit or delete ends in refreshList, which queries amountDao again for the calendar's
 * year and sortOrder and installs a new adapter. A row tap stores that record's id in selectedId,
 * which the popup's update and delete handlers read later. A successful change sets RESULT_OK on
 * the host activity.
 */
package constant.milk.periodapp.info;

import android.app.Activity;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dao.RecordUpdater;
import constant.milk.periodapp.dialog.CountDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.PeriodDate;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * All fields below are assigned in onCreateView, and the click handlers and refreshList rely on
 * that having run first.
 */
public class AmountFragment extends Fragment {

    private TextView prevYearView;  // 이전 해
    private TextView dateView;  // 년도
    private TextView nextYearView;  // 다음 해
    private View ascRadioView;  // 날짜순 라디오 선택버튼 겸 버튼
    private TextView ascRadioText;  // 날짜순 라디오 선택버튼
    private View descRadioView;  // 양 라디오 선택버튼 겸 버튼
    private TextView descRadioText;  // 양 라디오 선택버튼
    private ListView listView;

    /**
     * Created once in setupPopupMenu and reused for every tapped row.
     */
    private PopupWindow popupWindow;  // 수정,삭제 팝업
    private View popupUpdateView,
            popupDeleteView;

    /**
     * Only the YEAR field is read or changed; the arrow handlers step it and refreshList queries
     * by it.
     */
    private Calendar calendar;
    private DatabaseManager dbHelper;
    private CalendarDao amountDao;
    private PreferenceStore themeSettings;

    private int sortOrder;  // 정렬: 날짜순(0)/양(1)
    /**
     * Set on each row tap and read later by the popup handlers, so it always holds the id of the
     * last tapped row; it is 0 until the first tap.
     */
    private int selectedId;
    /**
     * Kept in a field so that its own confirm listener can dismiss it after the delete finishes.
     */
    private YesNoDialog2 deleteDialog;

    /**
     * Stores newAmount as the string value of "count". Returns true only if both the update and
     * endTransaction succeed. If the constructor throws, endTransaction runs on null, that throw is
     * caught, and false is returned.
     */
    private boolean updateAmount(int id, int newAmount) {
        boolean result;
        RecordUpdater recordUpdater = null;

        try {
            recordUpdater = new RecordUpdater(dbHelper);
            recordUpdater.beginTransaction();
            HashMap<String, String> map = new HashMap<>();
            // The count is stored as text, so an amount of 3 is written as "3".
            map.put("count", newAmount + "");
            recordUpdater.updatePeriodAmount(id, map);
            // setTransactionSuccessful runs only on the success path, but endTransaction in the finally
            // block runs either way.
            recordUpdater.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                recordUpdater.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return result;
    }

    /**
     * Colors the list divider with the theme's app color at a height of 1dp converted to pixels,
     * then applies the outline and top backgrounds to two views of the fragment layout.
     */
    private void setupListView(View fragItemView) {
        listView.setDivider(new ColorDrawable(Color.parseColor(themeSettings.getColorApp())));
        listView.setDividerHeight(UiHelper.dpToPx(getActivity(), 1));

        UiHelper.applyOutlineBackground(getActivity(), (View) fragItemView.findViewById(R.id.fragAmountTeduriView1));
        UiHelper.applyTopBackground(getActivity(), (View) fragItemView.findViewById(R.id.fragAmountBanwonView1));
    }

    /**
     * Reloads the whole list. Each call builds a new adapter from a fresh query, so the list
     * always reflects the current calendar year and sortOrder.
     */
    private void refreshList() {
        dateView.setText(calendar.get(Calendar.YEAR) + "");

        ArrayList<PeriodDate> amounts = amountDao.getPeriodAmountsInYear(calendar.get(Calendar.YEAR), sortOrder);

        ArrayAdapter<PeriodDate> adapter = new AmountAdapter(getActivity(), R.layout.list_item_amount, amounts);
        // Bind to our new adapter.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Follows the same transaction pattern as updateAmount: it returns true only if both
     * deletePeriodAmount and endTransaction succeed. An exception from the constructor leaves
     * recordDeleter null, so endTransaction throws, and that is caught and returns false.
     */
    private boolean deleteAmount(int id) {
        boolean result;
        RecordDeleter recordDeleter = null;

        try {
            recordDeleter = new RecordDeleter(dbHelper);
            recordDeleter.beginTransaction();
            recordDeleter.deletePeriodAmount(id);
            recordDeleter.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                recordDeleter.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return result;
    }

    /**
     * Inflates the update/delete popup once and tints its images with the theme's top color. Both
     * handlers act on whatever selectedId holds when they are clicked.
     */
    private void setupPopupMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window_ud, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_nemo_white));

        ViewGroup popupVg = (ViewGroup) popupView.findViewById(R.id.popupUdVg);
        UiHelper.tintImages(popupVg, themeSettings.getColorTop());

        popupUpdateView = (View) popupView.findViewById(R.id.popupUdUpdateView);
        popupDeleteView = (View) popupView.findViewById(R.id.popupUdDeleteView);

        popupUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the count dialog opens.
                popupWindow.dismiss();

                // Loads the record for the tapped id; its current count is passed as the dialog's
                // last argument, so the dialog opens on that value.
                PeriodDate amount = amountDao.getLatestPeriodAmount(selectedId);
                CountDialog countDialog = new CountDialog(getActivity(), "생리양",
                        new CountDialog.CountListener() {
                            @Override
                            public void onCountSelected(int newAmount) {
                                // Picking 0 removes the row instead of storing a zero, so this
                                // handler never writes a count of 0.
                                if (newAmount == 0) {  // 행 삭제
                                    if (deleteAmount(selectedId)) {
                                        refreshList();
                                        UiHelper.showToast(getActivity(), "생리양 삭제에 성공하였습니다.");
                                        // Marks the host activity's result as RESULT_OK so that
                                        // whatever started it can tell that data changed.
                                        getActivity().setResult(Activity.RESULT_OK);
                                    } else {
                                        UiHelper.showToast(getActivity(), "삭제 실패! 개발자에게 문의해주세요.");
                                    }
                                } else {  // 수정
                                    // The update is keyed by the id of the record fetched for
                                    // selectedId, while the delete above uses selectedId directly.
                                    if (updateAmount(amount.getId(), newAmount)) {
                                        refreshList();
                                        UiHelper.showToast(getActivity(), "생리양 수정에 성공하였습니다.");
                                        getActivity().setResult(Activity.RESULT_OK);
                                    } else {
                                        UiHelper.showToast(getActivity(), "수정 실패! 개발자에게 문의해주세요.");
                                    }
                                }
                            }
                        }, amount.getCount());
                countDialog.show();
            }
        });
        popupDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                // The delete runs only from the confirm listener; the dialog is dismissed after
                // the outcome toast whether the delete succeeded or failed.
                deleteDialog = new YesNoDialog2(getActivity(), getString(R.string.notice),
                        getString(R.string.sengriDeleteQuestion), new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        if (deleteAmount(selectedId)) {
                            refreshList();
                            UiHelper.showToast(getActivity(), "생리양 삭제에 성공하였습니다.");
                            getActivity().setResult(Activity.RESULT_OK);
                        } else {
                            UiHelper.showToast(getActivity(), "삭제 실패! 개발자에게 문의해주세요.");
                        }
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.show();
            }
        });
    }

    /**
     * The listeners are attached before calendar, amountDao and themeSettings exist, which works
     * because they only run on later clicks. refreshList must come after calendar, amountDao and
     * sortOrder are set, and setupPopupMenu needs themeSettings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragItemView = inflater.inflate(R.layout.fragment_amount, container, false);

        prevYearView = (TextView) fragItemView.findViewById(R.id.fragAmountPreTextView);
        dateView = (TextView) fragItemView.findViewById(R.id.fragAmountDateTextView);
        nextYearView = (TextView) fragItemView.findViewById(R.id.fragAmountNextTextView);
        ascRadioView = (View) fragItemView.findViewById(R.id.fragAmountAscRadioView);
        ascRadioText = (TextView) fragItemView.findViewById(R.id.fragAmountAscRadioTextView);
        descRadioView = (View) fragItemView.findViewById(R.id.fragAmountDescRadioView);
        descRadioText = (TextView) fragItemView.findViewById(R.id.fragAmountDescRadioTextView);
        listView = (ListView) fragItemView.findViewById(R.id.fragAmountListView);

        prevYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add moves the year by one and handles any date rollover; the label is
                // set here and set again inside refreshList.
                calendar.add(Calendar.YEAR, -1);
                dateView.setText(calendar.get(Calendar.YEAR) + "");

                refreshList();
            }
        });
        nextYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.YEAR, +1);
                dateView.setText(calendar.get(Calendar.YEAR) + "");

                refreshList();
            }
        });

        ascRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to date order updates the radio images by hand, since the two views
                // are plain views and not a RadioGroup.
                sortOrder = 0;
                ascRadioText.setBackgroundResource(R.drawable.ic_radio_push);
                descRadioText.setBackgroundResource(R.drawable.ic_radio_def);

                refreshList();
            }
        });
        descRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 1 selects the amount ordering passed to getPeriodAmountsInYear.
                sortOrder = 1;
                ascRadioText.setBackgroundResource(R.drawable.ic_radio_def);
                descRadioText.setBackgroundResource(R.drawable.ic_radio_push);

                refreshList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View yearItemView, int i, long id) {
                // The list items are the PeriodDate objects held by the current adapter, so this
                // id matches the row as it is shown.
                PeriodDate dateItem = (PeriodDate) parent.getItemAtPosition(i);
                selectedId = dateItem.getId();

                // showAsDropDown places the popup below the anchor's left edge. An x offset of the
                // row's width moves it to the row's right edge, and a y offset of minus the row's
                // height lifts it to the row's top. For a 1080×150 row, the popup appears 1080
                // pixels right of the row's left edge, level with its top.
                popupWindow.showAsDropDown(yearItemView, yearItemView.getWidth(), -yearItemView.getHeight());
            }
        });

        calendar = Calendar.getInstance();
        dbHelper = new DatabaseManager(getActivity());
        amountDao = new CalendarDao(dbHelper);
        themeSettings = new PreferenceStore(getActivity());

        // The fragment opens in date order, with the radio images set to match.
        sortOrder = 0;  // 날짜순(0) 또는 양(1)
        ascRadioText.setBackgroundResource(R.drawable.ic_radio_push);
        descRadioText.setBackgroundResource(R.drawable.ic_radio_def);

        // The host activity can pass the year to show as INFO_YEAR; without it, the current year
        // is used. Only the year is replaced, and month and day stay at today's values.
        int selectedYear = getActivity().getIntent().getIntExtra("INFO_YEAR", calendar.get(Calendar.YEAR));
        calendar.set(Calendar.YEAR, selectedYear);

        setupPopupMenu();

        refreshList();
        setupListView(fragItemView);
        return fragItemView;
    }

    /**
     * Renders each record as a dotted date, up to five bars filled with the theme's sengri color,
     * and a text label for the level.
     */
    private class AmountAdapter extends ArrayAdapter<PeriodDate> {
        public AmountAdapter(Context context, int textViewResourceId, List<PeriodDate> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every property set below has to be set again on each call.
            View v = convertView;

            // If there is no view to reuse, inflate one from the layout file.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, because the ListView attaches the returned view itself.
                v = inflater.inflate(R.layout.list_item_amount, null);
            }

            PeriodDate amount = getItem(position);

            TextView dateText = (TextView) v.findViewById(R.id.listItemAmountDateTextView);
            TextView amountText1 = (TextView) v.findViewById(R.id.listItemAmountTextView1);
            TextView amountText2 = (TextView) v.findViewById(R.id.listItemAmountTextView2);
            TextView amountText3 = (TextView) v.findViewById(R.id.listItemAmountTextView3);
            TextView amountText4 = (TextView) v.findViewById(R.id.listItemAmountTextView4);
            TextView amountText5 = (TextView) v.findViewById(R.id.listItemAmountTextView5);
            TextView yangText = (TextView) v.findViewById(R.id.listItemAmountYangTextView);

            // Both separator lines are recolored on every call with the theme's app color.
            View line1View = (View) v.findViewById(R.id.listItemAmountLineTextView1);
            line1View.setBackgroundColor(Color.parseColor(themeSettings.getColorApp()));
            View line2View = (View) v.findViewById(R.id.listItemAmountLineTextView2);
            line2View.setBackgroundColor(Color.parseColor(themeSettings.getColorApp()));

            amountText1.setBackgroundColor(Color.parseColor(themeSettings.getColorSengri()));
            amountText2.setBackgroundColor(Color.parseColor(themeSettings.getColorSengri()));
            amountText3.setBackgroundColor(Color.parseColor(themeSettings.getColorSengri()));
            amountText4.setBackgroundColor(Color.parseColor(themeSettings.getColorSengri()));
            amountText5.setBackgroundColor(Color.parseColor(themeSettings.getColorSengri()));

            // The stored month is zero-based, so it is passed one higher: a stored 2 shows as 03.
            String showingStr = UiHelper.formatDottedDate(amount.getYear(), amount.getMonth() + 1, amount.getDay());
            dateText.setText(showingStr);

            // The level, 1 to 5, is read from getCount(), and it sets how many of the five bars
            // show. Any other value returns early, after the date is set but before the bars or
            // the label are touched.
            switch (amount.getCount()) {
                case 1:  // 적음
                    // Each case sets all five bars explicitly, so a recycled row that showed more
                    // bars is trimmed back to this level.
                    amountText1.setVisibility(View.VISIBLE);
                    amountText2.setVisibility(View.GONE);
                    amountText3.setVisibility(View.GONE);
                    amountText4.setVisibility(View.GONE);
                    amountText5.setVisibility(View.GONE);
                    showingStr = "적음";
                    break;
                case 2:  // 조금적음
                    amountText1.setVisibility(View.VISIBLE);
                    amountText2.setVisibility(View.VISIBLE);
                    amountText3.setVisibility(View.GONE);
                    amountText4.setVisibility(View.GONE);
                    amountText5.setVisibility(View.GONE);
                    showingStr = "조금적음";
                    break;
                case 3:  // 보통
                    amountText1.setVisibility(View.VISIBLE);
                    amountText2.setVisibility(View.VISIBLE);
                    amountText3.setVisibility(View.VISIBLE);
                    amountText4.setVisibility(View.GONE);
                    amountText5.setVisibility(View.GONE);
                    showingStr = "보통";
                    break;
                case 4:  // 조금많음
                    amountText1.setVisibility(View.VISIBLE);
                    amountText2.setVisibility(View.VISIBLE);
                    amountText3.setVisibility(View.VISIBLE);
                    amountText4.setVisibility(View.VISIBLE);
                    amountText5.setVisibility(View.GONE);
                    showingStr = "조금많음";
                    break;
                case 5:  // 많음
                    amountText1.setVisibility(View.VISIBLE);
                    amountText2.setVisibility(View.VISIBLE);
                    amountText3.setVisibility(View.VISIBLE);
                    amountText4.setVisibility(View.VISIBLE);
                    amountText5.setVisibility(View.VISIBLE);
                    showingStr = "많음";
                    break;
                default:
                    return v;
            }

            // showingStr held the date text before the switch; by here it holds the level label
            // chosen by the matching case.
            yangText.setText(showingStr);

            return v;
        }
    }
}
