/*
 * Lists yac records (Alarm objects) for either one month or one day, chosen by the YAC_LIST_FLAG
 * extra, and lets the user move between periods, pick a date, and add, edit or delete entries. A
 * single Calendar field holds the period being shown. Every way of navigating (arrows, swipes,
 * date dialogs) moves that Calendar and then calls refreshList, which reloads from CalendarDao and
 * rebuilds the adapter. Adds and edits open YacInsertActivity with request code 0. An OK result
 * from there, or a delete done here, reloads the list and passes RESULT_OK back to whoever started
 * this screen.
 */
package constant.milk.periodapp.yac;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dialog.DatePickerDialog;
import constant.milk.periodapp.dialog.MonthDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Alarm;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.SwipeGestureListener;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YacActivity extends BaseActivity {

    /*
    view
     */

    private FloatingActionButton fab;
    /**
     * Used by applyTheme, refreshList and the touch and scroll listeners, so it must be found
     * before any of them run.
     */
    private ListView listView;

    private TextView
            backTextView,
            preTextView,
            nextTextView,
            dateTextView
    ;

    /*
    helper
     */

    private PopupWindow popupWindow;
    /**
     * Kept in a field only so the anonymous subclass built in setListeners stays attached to the
     * list as its touch listener.
     */
    private SwipeGestureListener swipeListener;
    /**
     * Held in a field because the dialog's own positive-button listener dismisses it through this
     * reference.
     */
    private YesNoDialog2 deleteDialog;
    /**
     * Supplies the app and top colours used for the popup icons and for the divider lines of each
     * list row.
     */
    private PreferenceStore themeHelper;
    private CalendarDao repository;

    /*
    data
     */

    private ArrayList<Alarm> items;
    /**
     * The period shown on screen. In month mode only YEAR and MONTH matter. Its MONTH is 0-based,
     * so it is shown as MONTH + 1 and passed to other screens as is.
     */
    private Calendar calendar;

    /**
     * listFlag 0 means month mode and any other value means day mode. selectedId is the id of the
     * row last tapped, read later by the popup's edit and delete actions.
     */
    private int
            listFlag,
            selectedId
    ;

    /*
    private method
     */

    private boolean deleteYac(int yacId) {

        // Declared outside the try so the finally block can end the transaction.
        RecordDeleter deleter = null;

        try {

            // If the constructor throws, deleter stays null. endTransaction then throws in
            // finally, which is caught, and the method returns false.
            deleter = new RecordDeleter(dbHelper);
            deleter.beginTransaction();

            deleter.deleteYac(yacId);

            // The deletion only takes effect if the transaction is marked successful before
            // endTransaction runs.
            deleter.setTransactionSuccessful();
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        } finally {

            try {
                // A return inside finally replaces the earlier return true, so a failure here also
                // makes the whole call report false.
                deleter.endTransaction();
            } catch (Exception e1) {

                e1.printStackTrace();
                return false;
            }
        }
    }

    private void animateSlide(int direction) {
        // direction = 0: 왼쪽에서 들어오기 (다음)
        // direction = 1: 오른쪽에서 들어오기 (이전)

        int animRes = direction == 0 ? R.anim.in_left : R.anim.in_right;

        // Only the list view is animated, so the header and date text stay still while the rows
        // slide in.
        Animation animation = AnimationUtils.loadAnimation(this, animRes);
        listView.startAnimation(animation);
    }

    private void applyTheme() {
        // A fresh PreferenceStore is read here because applyTheme runs inside initData before
        // themeHelper is used anywhere else.
        PreferenceStore helper = new PreferenceStore(context);

        // toolbar 색상
        findViewById(R.id.yacTitleView).setBackgroundColor(
                Color.parseColor(helper.getColorTop())
        );

        // ListView divider
        listView.setDivider(
                new ColorDrawable(
                        Color.parseColor(helper.getColorApp())
                )
        );
        // The divider height is converted from 1 dp to pixels, so it keeps the same physical size
        // across screen densities.
        listView.setDividerHeight(
                UiHelper.dpToPx(this, 1.0F)
        );

        // 버튼 색상
        UiHelper.applyOutlineBackground(this, findViewById(R.id.yacTeduriView1));
        // These two views get their backgrounds from UiHelper instead of from the stored colour
        // strings directly.
        UiHelper.applyTopBackground(this, findViewById(R.id.yacBanwonView1));

        // FAB 색상
        fab.setBackgroundTintList(
                ColorStateList.valueOf(
                        Color.parseColor(helper.getColorApp())
                )
        );
    }


    /**
     * Builds the edit/delete popup once. Both actions act on whatever selectedId holds when they
     * are tapped, because the item click listener sets selectedId just before showing the popup.
     */
    private void showPopup() {

        LayoutInflater inflater = (LayoutInflater)this.getSystemService(
                LAYOUT_INFLATER_SERVICE
        );

        // A null parent is passed, so the PopupWindow supplies the layout size instead.
        View v = inflater.inflate(R.layout.popup_window_ud, null);

        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touch plus a background drawable let a tap outside the popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.drawable.shape_nemo_white)
        );

        // apply colors
        UiHelper.tintImages(
                (ViewGroup) v.findViewById(R.id.popupUdVg),
                themeHelper.getColorTop()
        );

        // Both actions dismiss the popup first, so it is not left open over the next screen or
        // dialog.
        View update = v.findViewById(R.id.popupUdUpdateView);
        View del = v.findViewById(R.id.popupUdDeleteView);

        update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                Intent intent = new Intent(context, YacInsertActivity.class);
                // An edit passes only YAC_ID. An add passes YAC_YEAR/MONTH/DAY instead.
                intent.putExtra("YAC_ID", selectedId);
                startActivityForResult(intent, 0);
            }
        });

        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                deleteDialog = new YesNoDialog2(context, getString(R.string.notice), getString(R.string.yacDeleteQuestion), new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // On success the caller is told that data changed and the list is
                        // reloaded. On failure the list is left as it was.
                        if (deleteYac(selectedId)) {
                            setResult(RESULT_OK);
                            UiHelper.showToast(context, getString(R.string.yacDeleteOk));
                            refreshList();
                        } else {
                            UiHelper.showToast(context, getString(R.string.yacDeleteNo));
                        }
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setNegativeText("취소");
                deleteDialog.setPositiveText("삭제");
                deleteDialog.show();



            }
        });

    }

    /**
     * Replaces the adapter on every call rather than updating the old one. It must run after
     * calendar and listFlag are set, and after findViews.
     */
    private void refreshList() {

        items = new ArrayList<Alarm>();

        // Month mode queries by year and 0-based month. The header shows the month 1-based, so a
        // Calendar MONTH of 0 is shown as 1.
        if (listFlag == 0) {
            /* 월별 */
            items = this.repository.getYacsInMonth(
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
            );
            dateTextView.setText(
                    UiHelper.formatDotPair(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1
                    )
            );
        } else {

            /* 일별 */
            items = this.repository.getYacsOn(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            // Day mode shows the full date, with the month also moved to 1-based for display.
            dateTextView.setText(
                    UiHelper.formatDottedDate(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH)
                    )
            );
        }

        // The adapter wraps the list returned by the DAO. The empty list created above only
        // survives if neither branch runs.
        ArrayAdapter<Alarm> adapter = new YacItemAdapter(context, R.layout.list_item_yac, items);
        this.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /*
    override
     */

    protected void initData() {
        // The Calendar starts at the current moment, and its date fields are then overwritten from
        // the extras. Time-of-day fields keep their current values because set(y, m, d) leaves
        // them alone.
        this.repository = new CalendarDao(this.dbHelper);
        this.themeHelper = new PreferenceStore(this);
        this.calendar = Calendar.getInstance();

        Intent intent = getIntent();

        // The extras default to today, so a caller that passes only the flag gets the current
        // month or day.
        this.listFlag = intent.getIntExtra("YAC_LIST_FLAG", 0);

        int
                defYear = calendar.get(Calendar.YEAR),
                defMonth = calendar.get(Calendar.MONTH),
                defDay = calendar.get(Calendar.DAY_OF_MONTH)
                ;

        int
                rYear = intent.getIntExtra("YAC_YEAR", defYear),
                rMonth = intent.getIntExtra("YAC_MONTH", defMonth),
                rDay = intent.getIntExtra("YAC_DAY", defDay)
                ;

        // YAC_MONTH is read as a 0-based Calendar month, matching what this screen itself sends to
        // YacInsertActivity.
        this.calendar.set(rYear, rMonth, rDay);

        // The theme is applied before the first load, and both need the views found by findViews.
        applyTheme();
        refreshList();

        // The null check guards the size call. The automatic add only happens in day mode, never
        // in month mode.
        if(listFlag != 0 && items != null && items.size() < 1) {
            // day 에서 접근했는데 추가된 내용이 없으면
            // 자동으로 추가하기 창을 띄운다.
            Intent intent1 = new Intent(context, YacInsertActivity.class);
            // The month goes out 0-based, exactly as calendar.get returns it.
            intent1.putExtra("YAC_YEAR", calendar.get(Calendar.YEAR));
            intent1.putExtra("YAC_MONTH", calendar.get(Calendar.MONTH));
            intent1.putExtra("YAC_DAY", calendar.get(Calendar.DAY_OF_MONTH));
            startActivityForResult(intent1, 0);
        }

    }

    protected void findViews() {
        this.backTextView = (TextView) findViewById(R.id.yacBackTextView);
        this.preTextView = (TextView) findViewById(R.id.yacPreTextView);
        this.nextTextView = (TextView) findViewById(R.id.yacNextTextView);
        this.dateTextView = (TextView) findViewById(R.id.yacDateTextView);
        this.listView = (ListView) findViewById(R.id.yacListView);
        this.fab = (FloatingActionButton) findViewById(R.id.yacListFab);
    }

    /**
     * Every navigation listener follows the same order: move the calendar by a month in month mode
     * or by a day in day mode, then reload.
     */
    protected void setListeners() {

        this.backTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        this.preTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (listFlag == 0) {
                    // Calendar.add rolls across year boundaries. For example, going back one month
                    // from MONTH 0 gives MONTH 11 of the previous year.
                    calendar.add(Calendar.MONTH, - 1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, - 1);
                }
                refreshList();
            }
        });

        this.nextTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (listFlag == 0) {
                    calendar.add(Calendar.MONTH, + 1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, + 1);
                }
                refreshList();

            }
        });

        // The date header opens a month picker in month mode and a full date picker in day mode.
        this.dateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listFlag == 0) {
                    new MonthDialog(YacActivity.this.context, new MonthDialog.DateListener() {
                        // The chosen year and month become one month offset. Going from MONTH 10
                        // to MONTH 1 of the next year gives (1) * 12 + 1 - 10 = 3 months forward.
                        @Override
                        public void onDateSelected(int c_year, int c_month) {
                            // The month dialog only picks a year and a month, so the current day
                            // of the month is kept, cut down to the chosen month's last day as the
                            // previous and next arrows do.
                            calendar.add(Calendar.MONTH, (c_year - calendar.get(Calendar.YEAR)) * 12 + c_month - calendar.get(Calendar.MONTH));
                            refreshList();
                        }
                    }, calendar.get(Calendar.YEAR)).show();
                } else {
                    new DatePickerDialog(context, new DatePickerDialog.DateSetListener() {
                        @Override
                        public void onDateSet(int c_year, int c_month, int c_day) {
                            // Here set is used instead of add, because a full date is picked and
                            // no day clamping is needed.
                            calendar.set(c_year, c_month, c_day);
                            refreshList();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });


        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row comes from the adapter's current list, so it matches the data from the
                // latest refreshList.
                Alarm yac = (Alarm) adapterView.getItemAtPosition(position);
                // The row's id is passed on as YAC_ID for editing and as the id for deletion.
                selectedId = yac.getId();
                // showAsDropDown anchors below the row's left edge. The x offset of the row width
                // and the y offset of minus its height move the popup to the row's right edge and
                // up to its top.
                popupWindow.showAsDropDown(view, view.getWidth(), -view.getHeight());
            }
        });

        this.fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new entry is pre-dated to the period on screen. In month mode that uses
                // whatever day the calendar currently holds.
                Intent intent = new Intent(context, YacInsertActivity.class);
                intent.putExtra("YAC_YEAR", calendar.get(Calendar.YEAR));
                intent.putExtra("YAC_MONTH", calendar.get(Calendar.MONTH));
                intent.putExtra("YAC_DAY", calendar.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, 0);
            }
        });

        this.listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The button hides while the list is being dragged or flung and comes back once
                // scrolling goes idle.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    // 스크롤 중
                    fab.hide();
                } else {
                    // 스크롤 멈춤
                    fab.show();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A left swipe moves forward, like the next arrow, and slides in from the left. A right
        // swipe moves back, like the previous arrow.
        swipeListener = new SwipeGestureListener(context, true) {

            @Override
            public void onSwipeLeft(View v) {
                if (listFlag == 0) {
                    calendar.add(Calendar.MONTH, 1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                // The animation starts before the reload, so the new rows appear as part of the
                // slide.
                animateSlide(0);
                refreshList();
            }

            @Override
            public void onSwipeRight(View v) {
                if (listFlag == 0) {
                    calendar.add(Calendar.MONTH, -1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }

                animateSlide(1);
                refreshList();
            }

        };
        // The gesture listener takes over the list's touch events, so swipes on the rows change
        // the period.
        this.listView.setOnTouchListener(swipeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 is used for both the add and edit launches. A cancelled child screen
        // leaves the list untouched.
        if(resultCode == RESULT_OK && requestCode == 0) {
            // RESULT_OK is passed on so the screen that opened this one knows data changed.
            setResult(resultCode);
            refreshList();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open row popup first, and only leaves the screen when no popup is
        // showing.
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are found, listeners are attached to them, data is loaded into
        // them, and the popup is built last. The popup is needed only by a later tap or back
        // press.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yac_activity);
        findViews();
        setListeners();
        initData();
        showPopup();
    }

    /*
    adapter
     */

    private class YacItemAdapter extends ArrayAdapter<Alarm> {

        public YacItemAdapter(Context context, int resource, List<Alarm> objects) {
            super(context, resource, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Rows are recycled, so a new row is inflated only when there is no old one to reuse.
            // Every field below is reset on each call.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_item_yac, null);
            }

            Alarm yac = getItem(position);

            TextView
                    date = (TextView) view.findViewById(R.id.listItemYacDateTextView),
                    time = (TextView) view.findViewById(R.id.listItemYacTimeTextView),
                    name = (TextView) view.findViewById(R.id.listItemYacNameTextView),
                    count = (TextView) view.findViewById(R.id.listItemYacCountTextView)
                    ;

            /* apply color */
            View line1, line2, line3;

            line1 = view.findViewById(R.id.listItemYacLineTextView1);
            line2 = view.findViewById(R.id.listItemYacLineTextView2);
            line3 = view.findViewById(R.id.listItemYacLineTextView3);

            // The divider colours are set on every bind, so recycled rows always carry the current
            // theme colour.
            line1.setBackgroundColor(Color.parseColor(themeHelper.getColorApp()));
            line2.setBackgroundColor(Color.parseColor(themeHelper.getColorApp()));
            line3.setBackgroundColor(Color.parseColor(themeHelper.getColorApp()));


            /* sets text */

            /* date */
            date.setText(
                    UiHelper.formatDottedDate(
                            yac.getYear(),
                            yac.getMonth() + 1,
                            yac.getDay()
                    )
            );

            /* time */
            if(yac.getHour() == -1 || yac.getMinute() == -1) {
                // An hour or minute of -1 marks an entry with no time, and its time cell is
                // cleared so a recycled row shows no old time.
                time.setText("");
            }
            else {
                time.setText(
                        UiHelper.formatHourMinute(yac.getHour(), yac.getMinute())
                );
            }

            /* name */
            name.setText(yac.getName());

            /* count */
            count.setText(yac.getCount() + "");

            // Concatenating with an empty string makes a CharSequence; passing the int directly
            // would make setText treat it as a string resource id.
            return view;
        }

    }
}
