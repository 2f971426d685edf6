/*
 * Shows the period records saved for one calendar year, with a header holding the average period
 * length, the average cycle and a day countdown. The year buttons and sort radios change
 * `calendar` and `sortOrder`, and each then calls refreshList, which rebuilds the header and sets
 * a new InfoListAdapter. Tapping a row stores its id in selectedId and opens a popup whose edit
 * and delete actions go through CountDialog or YesNoDialog2, write inside a transaction, refresh,
 * and set RESULT_OK. onCreateView must set preferences, calendar and periodDao before the first
 * refreshList, because both the header and the adapter read them.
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
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dao.RecordUpdater;
import constant.milk.periodapp.dialog.CountDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment showing all period dates saved for a year.
 */
public class PeriodInfoFragment extends Fragment {
    /**
     * Shared by periodDao and by the RecordDeleter and RecordUpdater created for each write, so
     * reads and writes use one database helper.
     */
    private constant.milk.periodapp.dao.DatabaseManager dbHelper;
    private CalendarDao periodDao;
    private YesNoDialog2 confirmDialog;
    private PreferenceStore preferences;
    /**
     * Only its YEAR field is read or changed; it selects the year whose records are listed.
     */
    private Calendar calendar;
    private PopupWindow popupWindow;
    /**
     * 0 when the ascending radio is chosen and 1 for descending; passed to getPeriodDatesInYear
     * and also read by the adapter to pick which neighbouring row a gap is measured against.
     */
    private int sortOrder;
    /**
     * Set when a row is tapped and read later by the popup actions and their dialog callbacks, so
     * those act on the most recently tapped row.
     */
    private int selectedId;

    private TextView leftTitleTextView;
    private TextView sengriSaveDateTextView;
    private TextView dateTextView;
    private TextView termTextView;
    private TextView messageTipTextView;
    private TextView preTextView;
    private TextView nextTextView;
    private TextView yearTextView;
    private View ascRadioView;
    private TextView ascRadioTextView;
    private View descRadioView;
    private TextView descRadioTextView;
    private ListView listView;
    private View updateView;
    private View deleteView;

    /**
     * Returns the countdown text "N일" and also sets the label in leftTitleTextView as a side
     * effect. If a baby date applies to today, it counts down to that entry's end date; otherwise
     * it counts down to the next expected period start. The "--일" placeholder returns without
     * touching the label, so the label keeps its previous text.
     */
    private String buildCycleInfoText() {
        Calendar today = Calendar.getInstance();
        ArrayList<BabyDate> babyDates = periodDao.getBabyDatesOn(
                today.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DATE));
        PeriodAmount latestPeriod = null;
        // Only the first entry returned for today is used.
        if (babyDates.size() > 0) {
            BabyDate babyDate = babyDates.get(0);
            Calendar targetCal = Calendar.getInstance();
            targetCal.set(babyDate.getEndYear(), babyDate.getEndMonth(), babyDate.getEndDay(), 0, 0, 0);
            // A copy keeps the same milliseconds, so the difference is whole days.
            Calendar todayCal = (Calendar) targetCal.clone();
            todayCal.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // A zero difference skips the division and gives 0. Otherwise the quotient is
            // truncated toward zero; for example, an end date 5 days ahead gives 432000000 ms /
            // 86400000 = 5.
            BigDecimal diffMillis = new BigDecimal(targetCal.getTimeInMillis())
                    .subtract(new BigDecimal(todayCal.getTimeInMillis()));
            // Divides by 86400000 ms, which is one day.
            BigDecimal daysRemaining = diffMillis.compareTo(BigDecimal.ZERO) != 0
                    ? diffMillis.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN)
                    : BigDecimal.ZERO;
            leftTitleTextView.setText("출산까지");
            return daysRemaining.intValue() + "일";
        }
        // When any baby dates exist, the reference start is whichever is newer by date: the latest
        // period or the latest baby end date. The baby end values are copied into the date, year,
        // month and day fields.
        if (periodDao.getBabyDates().size() > 0) {
            latestPeriod = periodDao.getLatestPeriodDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
            BabyDate latestBabyDate = periodDao.getLatestBabyDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
            if (latestPeriod == null && latestBabyDate != null) {
                latestPeriod = new PeriodAmount();
                latestPeriod.setDate(latestBabyDate.getEndDate());
                latestPeriod.setYear(latestBabyDate.getEndYear());
                latestPeriod.setMonth(latestBabyDate.getEndMonth());
                latestPeriod.setDay(latestBabyDate.getEndDay());
            } else if (latestPeriod != null && latestBabyDate != null && latestBabyDate.getEndDate() > latestPeriod.getDate()) {
                latestPeriod.setDate(latestBabyDate.getEndDate());
                latestPeriod.setYear(latestBabyDate.getEndYear());
                latestPeriod.setMonth(latestBabyDate.getEndMonth());
                latestPeriod.setDay(latestBabyDate.getEndDay());
            }
        } else {
            latestPeriod = periodDao.getLatestPeriodDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        }
        // Both a null result and an id of 0 end here with the placeholder, before any cycle length
        // is read.
        if (latestPeriod == null || latestPeriod.getId() == 0) {
            return "--일";
        }
        PreferenceStore prefs = new PreferenceStore(getActivity());
        int cycleLength;
        // A sengri type of 0 uses the fixed term from preferences; any other value uses the
        // average cycle computed by UiHelper from periodDao's records.
        if (prefs.getSengriType() == 0) {
            cycleLength = prefs.getSengriTerm();
        } else {
            cycleLength = UiHelper.averageCycleDays(getActivity(), periodDao);
        }
        Calendar cycleCal = Calendar.getInstance();
        // The start is set to noon while today is set to midnight, so the 12-hour offset keeps
        // truncation on whole days. A start of today gives +43200000 ms, which is not negative, so
        // no cycle is added, and it truncates to 0. A start of tomorrow gives 36 hours, which
        // truncates to 1.
        cycleCal.set(latestPeriod.getYear(), latestPeriod.getMonth(), latestPeriod.getDay(), 12, 0, 0);
        Calendar todayCal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        todayCal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        BigDecimal daysBetween = BigDecimal.ZERO;
        BigDecimal diffMillis = new BigDecimal(cycleCal.getTimeInMillis())
                .subtract(new BigDecimal(todayCal.getTimeInMillis()));
        // Only a start date in the past is moved forward by whole cycles; a start today or later
        // is counted down directly.
        if (diffMillis.compareTo(BigDecimal.ZERO) < 0) {
            // The difference is negative here, so its absolute value is divided by the cycle
            // length in milliseconds.
            BigDecimal absDiffMillis = new BigDecimal(Math.abs(diffMillis.longValue()));
            BigDecimal divisor = new BigDecimal(cycleLength).multiply(new BigDecimal(86400000));
            // k is elapsedCycles, the complete cycles passed. Both branches below
            // add cycleLength * (k + 1) days. For example, with a start 40 days ago and a 28-day
            // cycle, k = 1, so 56 days are added and about 16 days remain. With a start 10 days
            // ago, k = 0, so 28 days are added and 18 remain.
            BigDecimal elapsedCycles = absDiffMillis.divide(divisor, 0, BigDecimal.ROUND_DOWN);
            if (elapsedCycles.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal daysToAdd = new BigDecimal(cycleLength).multiply(elapsedCycles.add(BigDecimal.ONE));
                cycleCal.add(Calendar.DATE, daysToAdd.intValue());
            } else {
                cycleCal.add(Calendar.DATE, cycleLength);
            }
            // The difference is measured again from the advanced start, which now lies after
            // today.
            diffMillis = new BigDecimal(cycleCal.getTimeInMillis())
                    .subtract(new BigDecimal(todayCal.getTimeInMillis()));
        }
        // Truncation toward zero applies as above; for example, 16.5 days of milliseconds (noon
        // start, midnight today) becomes 16.
        BigDecimal daysRemaining = diffMillis.compareTo(BigDecimal.ZERO) != 0
                ? diffMillis.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN)
                : BigDecimal.ZERO;
        leftTitleTextView.setText("그 날까지");
        return daysRemaining.intValue() + "일";
    }

    /**
     * Builds each row from a PeriodAmount. The first line shows the start-to-end span and its
     * length. The second shows the gap in days to a neighbouring record, and which neighbour is
     * used depends on the fragment's sortOrder. It reads the fragment's preferences, periodDao and
     * sortOrder at bind time.
     */
    private class InfoListAdapter extends ArrayAdapter<PeriodAmount> {
        public InfoListAdapter(Context context, int resource, List<PeriodAmount> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a new row is inflated with no parent.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_info, null);
            }
            PeriodAmount periodDate = getItem(position);
            TextView dateTextView = (TextView) rowView.findViewById(R.id.listItemDateTextView);
            TextView termTextView = (TextView) rowView.findViewById(R.id.listItemTermTextView);

            View lineTextView = rowView.findViewById(R.id.listItemLineTextView1);
            // The divider line is recoloured on every bind, so a reused row also picks up the
            // current app color.
            lineTextView.setBackgroundColor(Color.parseColor(preferences.getColorApp()));

            Calendar periodCal = Calendar.getInstance();
            // Only month and day are read back, so the time of day from getInstance does not matter.
            periodCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay());
            Calendar rangeCal = Calendar.getInstance();
            rangeCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay());
            // getTerm() is the inclusive length of the span. For example, a start of 3.10 with a
            // length of 5 ends on 3.14 and shows "(5" + day + ")".
            rangeCal.add(Calendar.DATE, periodDate.getTerm() - 1);
            String dateText = UiHelper.formatPaddedMonthDot(periodCal.get(Calendar.MONTH) + 1, periodCal.get(Calendar.DAY_OF_MONTH))
                    + " ~ "
                    + UiHelper.formatPaddedMonthDot(rangeCal.get(Calendar.MONTH) + 1, rangeCal.get(Calendar.DAY_OF_MONTH))
                    + " (" + periodDate.getTerm() + getString(R.string.day) + ")";
            dateTextView.setText(dateText);

            // With ascending order, each row is compared with the row above it. For example, a
            // previous start of 1.3 and a current start of 1.31 give -28 days, which Math.abs
            // shows as 28. The sign is dropped, so the order of subtraction does not affect the
            // text.
            BigDecimal diffDays = BigDecimal.ZERO;
            if (sortOrder == 0) {
                if (position >= 1) {
                    PeriodAmount previousItem = getItem(position - 1);
                    Calendar previousCal = Calendar.getInstance();
                    previousCal.set(previousItem.getYear(), previousItem.getMonth(), previousItem.getDay(), 0, 0, 0);
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay(), 0, 0, 0);
                    diffDays = new BigDecimal(previousCal.getTimeInMillis()).subtract(new BigDecimal(currentCal.getTimeInMillis()));
                    diffDays = diffDays.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN);
                    termTextView.setText(Math.abs(diffDays.intValue()) + getString(R.string.day));
                } else {
                    // The first ascending row has no row above it, so it is compared with the last
                    // record of the year before its own, as returned by the query.
                    Calendar previousYearCal = Calendar.getInstance();
                    previousYearCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay());
                    previousYearCal.add(Calendar.YEAR, -1);
                    ArrayList<PeriodAmount> previousYearItems = periodDao.getPeriodDatesInYear(previousYearCal.get(Calendar.YEAR), sortOrder);
                    // When there is no record in that year, the gap text is cleared and the row is
                    // returned early.
                    if (previousYearItems.size() < 1) {
                        termTextView.setText("");
                        return rowView;
                    }
                    PeriodAmount lastPreviousItem = previousYearItems.get(previousYearItems.size() - 1);
                    Calendar lastPreviousCal = Calendar.getInstance();
                    lastPreviousCal.set(lastPreviousItem.getYear(), lastPreviousItem.getMonth(), lastPreviousItem.getDay(), 0, 0, 0);
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay(), 0, 0, 0);
                    diffDays = new BigDecimal(lastPreviousCal.getTimeInMillis()).subtract(new BigDecimal(currentCal.getTimeInMillis()));
                    diffDays = diffDays.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN);
                    termTextView.setText(Math.abs(diffDays.intValue()) + getString(R.string.day));
                }
            } else if (position != getCount() - 1) {
                PeriodAmount nextItem = getItem(position + 1);
                Calendar nextCal = Calendar.getInstance();
                nextCal.set(nextItem.getYear(), nextItem.getMonth(), nextItem.getDay(), 0, 0, 0);
                Calendar currentCal = Calendar.getInstance();
                currentCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay(), 0, 0, 0);
                diffDays = new BigDecimal(nextCal.getTimeInMillis()).subtract(new BigDecimal(currentCal.getTimeInMillis()));
                diffDays = diffDays.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN);
                termTextView.setText(Math.abs(diffDays.intValue()) + getString(R.string.day));
            } else {
                // The last descending row queries the year one before the row's own year and
                // compares against the first record that query returns.
                Calendar nextYearCal = Calendar.getInstance();
                nextYearCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay());
                nextYearCal.add(Calendar.YEAR, -1);
                ArrayList<PeriodAmount> nextYearItems = periodDao.getPeriodDatesInYear(nextYearCal.get(Calendar.YEAR), sortOrder);
                // When there is no record, the text is cleared and the method returns early, as in
                // the ascending case.
                if (nextYearItems.size() < 1) {
                    termTextView.setText("");
                    return rowView;
                }
                PeriodAmount firstNextItem = nextYearItems.get(0);
                Calendar firstNextCal = Calendar.getInstance();
                firstNextCal.set(firstNextItem.getYear(), firstNextItem.getMonth(), firstNextItem.getDay(), 0, 0, 0);
                Calendar currentCal = Calendar.getInstance();
                currentCal.set(periodDate.getYear(), periodDate.getMonth(), periodDate.getDay(), 0, 0, 0);
                diffDays = new BigDecimal(firstNextCal.getTimeInMillis()).subtract(new BigDecimal(currentCal.getTimeInMillis()));
                diffDays = diffDays.divide(new BigDecimal(86400000), 0, BigDecimal.ROUND_DOWN);
                termTextView.setText(Math.abs(diffDays.intValue()) + getString(R.string.day));
            }
            return rowView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_info, container, false);
        leftTitleTextView = (TextView) fragmentView.findViewById(R.id.fragInfoLeftTitleTextView);
        sengriSaveDateTextView = (TextView) fragmentView.findViewById(R.id.fragInfoSengriSaveDateTextView);
        dateTextView = (TextView) fragmentView.findViewById(R.id.fragInfoDateTextView);
        termTextView = (TextView) fragmentView.findViewById(R.id.fragInfoTermTextView);
        messageTipTextView = (TextView) fragmentView.findViewById(R.id.fragInfoMessageTipTextView);
        preTextView = (TextView) fragmentView.findViewById(R.id.fragInfoPreTextView);
        nextTextView = (TextView) fragmentView.findViewById(R.id.fragInfoNextTextView);
        yearTextView = (TextView) fragmentView.findViewById(R.id.fragInfoYearTextView);
        ascRadioView = fragmentView.findViewById(R.id.fragInfoAscRadioView);
        ascRadioTextView = (TextView) fragmentView.findViewById(R.id.fragInfoAscRadioTextView);
        descRadioView = fragmentView.findViewById(R.id.fragInfoDescRadioView);
        descRadioTextView = (TextView) fragmentView.findViewById(R.id.fragInfoDescRadioTextView);
        listView = (ListView) fragmentView.findViewById(R.id.fragInfoListView);

        preTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the year changes; the month and day already in calendar are kept, and the
                // list and header are rebuilt.
                calendar.add(Calendar.YEAR, -1);
                yearTextView.setText(calendar.get(Calendar.YEAR) + "");
                refreshList();
            }
        });
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.YEAR, 1);
                yearTextView.setText(calendar.get(Calendar.YEAR) + "");
                refreshList();
            }
        });
        ascRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the sort flag and swaps the two radio images before refreshing, so the list
                // query and the adapter's gap logic both use the new order.
                sortOrder = 0;
                ascRadioTextView.setBackgroundResource(R.drawable.ic_radio_push);
                descRadioTextView.setBackgroundResource(R.drawable.ic_radio_def);
                refreshList();
            }
        });
        descRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = 1;
                ascRadioTextView.setBackgroundResource(R.drawable.ic_radio_def);
                descRadioTextView.setBackgroundResource(R.drawable.ic_radio_push);
                refreshList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeriodAmount selectedItem = (PeriodAmount) parent.getItemAtPosition(position);
                selectedId = selectedItem.getId();
                // The x offset of the row's width and the y offset of minus its height place the
                // popup to the right of the tapped row, level with its top, rather than below it.
                popupWindow.showAsDropDown(view, view.getWidth(), -view.getHeight());
            }
        });

        preferences = new PreferenceStore(getActivity());
        calendar = Calendar.getInstance();
        // The launching intent may pass INFO_YEAR; when it is absent, the current year is kept.
        // Only YEAR is replaced.
        int requestedYear = getActivity().getIntent().getIntExtra("INFO_YEAR", calendar.get(Calendar.YEAR));
        calendar.set(Calendar.YEAR, requestedYear);
        dbHelper = new constant.milk.periodapp.dao.DatabaseManager(getActivity());
        periodDao = new CalendarDao(dbHelper);

        yearTextView.setText(calendar.get(Calendar.YEAR) + "");
        sortOrder = 0;
        ascRadioTextView.setBackgroundResource(R.drawable.ic_radio_push);
        descRadioTextView.setBackgroundResource(R.drawable.ic_radio_def);

        // setupPopup reads preferences for its tint, and refreshList needs periodDao and calendar,
        // so these calls come after the assignments above.
        setupPopup();
        styleViews(fragmentView);
        refreshList();

        return fragmentView;
    }

    /** Applies the selected colors after the view hierarchy has been inflated. */
    private void styleViews(View fragmentView) {
        PreferenceStore prefs = new PreferenceStore(getActivity());
        fragmentView.findViewById(R.id.fragInfoLineTextView1)
                .setBackgroundColor(Color.parseColor(prefs.getColorApp()));
        listView.setDivider(new ColorDrawable(Color.parseColor(prefs.getColorApp())));
        // The 1 dp divider height is converted to pixels for the current screen density.
        listView.setDividerHeight(UiHelper.dpToPx(getActivity(), 1.0F));
        UiHelper.applyAppBackground(getActivity(), fragmentView.findViewById(R.id.fragInfoTawonView1));
        UiHelper.applyOutlineBackground(getActivity(), fragmentView.findViewById(R.id.fragInfoTeduriView1));
        UiHelper.applyTopBackground(getActivity(), fragmentView.findViewById(R.id.fragInfoBanwonView1));
    }

    /**
     * Returns true only when deletePeriodDate and endTransaction both complete without throwing.
     * setTransactionSuccessful is reached only when the delete did not throw. If the constructor
     * throws, recordDeleter stays null, so endTransaction fails in the finally block, that failure
     * is caught, and the result is false.
     */
    private boolean deletePeriod(int id) {
        RecordDeleter recordDeleter = null;
        boolean deleted = true;
        try {
            recordDeleter = new RecordDeleter(dbHelper);
            recordDeleter.beginTransaction();
            recordDeleter.deletePeriodDate(id);
            recordDeleter.setTransactionSuccessful();
        } catch (Exception e) {
            deleted = false;
            e.printStackTrace();
        } finally {
            try {
                recordDeleter.endTransaction();
            } catch (Exception e) {
                deleted = false;
                e.printStackTrace();
            }
        }
        return deleted;
    }

    /**
     * Rebuilds the countdown, the average length, the tip text and the average cycle, then
     * replaces the adapter with a fresh query for the selected year and order. It is called after
     * every year, sort, edit or delete change.
     */
    private void refreshList() {
        sengriSaveDateTextView.setText(buildCycleInfoText());
        int averageDate = periodDao.getAverageTerm();
        // When no average term comes back as 0, the saved default length is shown instead. For
        // example, with no records and a default of 5, the header shows 5 plus the day suffix.
        if (averageDate == 0) {
            averageDate = preferences.getSengriDate();
        }
        // An avgOnOff value of 0 selects the tip saying that cycles which are too long or too
        // short are left out of the average; any other value selects the tip saying they are
        // included.
        if (preferences.getAvgOnOff() == 0) {
            messageTipTextView.setText("(생리주기가 너무 길거나 짧을 경우 평균에서 제외됩니다.)");
        } else {
            messageTipTextView.setText("(생리주기가 너무 길거나 짧아도 평균에 포함됩니다.)");
        }
        dateTextView.setText(averageDate + getString(R.string.day));
        termTextView.setText(UiHelper.averageCycleDays(getActivity(), periodDao) + getString(R.string.day));
        ArrayList<PeriodAmount> periodList = periodDao.getPeriodDatesInYear(calendar.get(Calendar.YEAR), sortOrder);
        // A new adapter is created on every refresh rather than updating the old one, so rows are
        // rebuilt with the current sortOrder.
        ArrayAdapter<PeriodAmount> adapter = new InfoListAdapter(getActivity(), R.layout.list_item_info, periodList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes a new period length for record id under the "term" key as a string. A count of -1 is
     * replaced by the saved default length from preferences; for example, -1 with a default of 5
     * stores "5". The success rule matches deletePeriod: both the update and endTransaction must
     * complete without throwing.
     */
    private boolean updatePeriod(int id, int count) {
        RecordUpdater updater = null;
        boolean updated = true;
        try {
            updater = new RecordUpdater(dbHelper);
            updater.beginTransaction();
            HashMap<String, String> values = new HashMap<>();
            int periodDays = count;
            if (periodDays == -1) {
                PreferenceStore prefs = new PreferenceStore(getActivity());
                periodDays = prefs.getSengriDate();
            }
            values.put("term", periodDays + "");
            updater.updatePeriodDate(id, values);
            updater.setTransactionSuccessful();
        } catch (Exception e) {
            updated = false;
            e.printStackTrace();
        } finally {
            try {
                updater.endTransaction();
            } catch (Exception e) {
                updated = false;
                e.printStackTrace();
            }
        }
        return updated;
    }

    /**
     * Creates a single popup that is reused for every row tap. With setOutsideTouchable and a
     * background drawable set, a touch outside the popup dismisses it. Its images are tinted with
     * the top color from preferences, so preferences must already be set.
     */
    private void setupPopup() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_window_info, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_nemo_white));
        UiHelper.tintImages((ViewGroup) popupView.findViewById(R.id.popupInfoVg), preferences.getColorTop());

        updateView = popupView.findViewById(R.id.popupInfoUpdateView);
        deleteView = popupView.findViewById(R.id.popupInfoDeleteView);

        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the dialog opens, and selectedId is read again
                // when a count is chosen.
                popupWindow.dismiss();
                // The dialog starts from the row's current span length, getTerm().
                final PeriodAmount periodDate = periodDao.getPeriodDateById(selectedId);
                new CountDialog(getActivity(), getString(R.string.sengriDate), new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int count) {
                        // On success, refreshList updates both the rows and the countdown header,
                        // since the header also depends on saved records.
                        if (updatePeriod(selectedId, count)) {
                            UiHelper.showToast(getActivity(), getString(R.string.sengriUpdateOk));
                            refreshList();
                            // RESULT_OK tells the calling screen that saved data changed.
                            getActivity().setResult(Activity.RESULT_OK);
                        } else {
                            UiHelper.showToast(getActivity(), getString(R.string.sengriUpdateNo));
                        }
                    }
                }, periodDate.getTerm()).show();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The dialog is kept in a field so its own yes-callback can dismiss it once the
                // delete attempt finishes.
                confirmDialog = new YesNoDialog2(getActivity(), getString(R.string.notice),
                        getString(R.string.sengriDeleteQuestion), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deletePeriod(selectedId)) {
                            UiHelper.showToast(getActivity(), getString(R.string.sengriDeleteOk));
                            refreshList();
                            getActivity().setResult(Activity.RESULT_OK);
                        } else {
                            UiHelper.showToast(getActivity(), getString(R.string.deleteNo));
                        }
                        // The dialog is dismissed whether or not the delete succeeded; only the
                        // toast text differs.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });
    }
}
