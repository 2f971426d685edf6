/*
 * Lists the stored alarm schedules and lets the user add, edit or delete one. A single popup menu
 * is built once and reused for every row. An item click stores the row's id in selectedScheduleId
 * and shows the popup, and the popup's edit and delete actions read that id. Adding and editing go
 * to ScheduleInsertActivity with request code 0, and a successful result reloads the list.
 * onCreate must run loadSchedules before showPopupMenu, since the popup reads themeColors, which
 * loadSchedules sets.
 */
package constant.milk.periodapp.schedule;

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
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends BaseActivity {
    private TextView backTextView;
    private ListView listView;
    private FloatingActionButton addFab;
    private PopupWindow popupWindow;
    /**
     * Id of the row last clicked; reset to -1 on every reload.
     */
    private int selectedScheduleId;
    private YesNoDialog2 deleteDialog;
    /**
     * Theme colors, created in loadSchedules and read by the popup and by every list row.
     */
    private PreferenceStore themeColors;

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so each stored
     * color must be a valid color string. This needs listView and addFab, which bindViews sets.
     */
    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        this.findViewById(R.id.scheduleTitleView).setBackgroundColor(Color.parseColor(preferenceStore.getColorTop()));
        this.listView.setDivider(new ColorDrawable(Color.parseColor(preferenceStore.getColorApp())));
        this.listView.setDividerHeight(UiHelper.dpToPx(this, 1.0F));
        UiHelper.applyOutlineBackground(this, this.findViewById(R.id.scheduleTeduriView1));
        UiHelper.applyTopBackground(this, this.findViewById(R.id.scheduleBanwonView1));
        this.addFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preferenceStore.getColorApp())));
    }

    /**
     * Returns true only when deleteAlarm ran, the transaction was marked successful, and
     * endTransaction did not throw. A throw from endTransaction returns false even after a
     * successful delete. If deleteAlarm throws, the transaction ends without being marked
     * successful.
     */
    private boolean deleteSchedule(int scheduleId) {
        boolean deleted = false;
        RecordDeleter recordDeleter = null;
        try {
            recordDeleter = new RecordDeleter(this.dbHelper);
            recordDeleter.beginTransaction();
            recordDeleter.deleteAlarm(scheduleId);
            recordDeleter.setTransactionSuccessful();
            deleted = true;
        } catch (Exception ex1) {
            ex1.printStackTrace();
        } finally {
            try {
                recordDeleter.endTransaction();
            } catch (Exception ex2) {
                ex2.printStackTrace();
                return false;
            }
        }
        return deleted;
    }

    /**
     * Both popup actions dismiss the popup first, then act on selectedScheduleId as set by the
     * most recent row click.
     */
    private void showPopupMenu() {
        View popupView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window_ud, null);
        // Touches outside the popup dismiss it.
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.shape_nemo_white));
        UiHelper.tintImages((ViewGroup)popupView.findViewById(R.id.popupUdVg), this.themeColors.getColorTop());
        View updateView = popupView.findViewById(R.id.popupUdUpdateView);
        View deleteView = popupView.findViewById(R.id.popupUdDeleteView);
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleActivity.this.popupWindow.dismiss();
                Intent intent = new Intent(ScheduleActivity.this.context, ScheduleInsertActivity.class);
                // The SCHEDULE_ID extra tells the insert screen which schedule to edit. Request
                // code 0 is the only one onActivityResult handles.
                intent.putExtra("SCHEDULE_ID", ScheduleActivity.this.selectedScheduleId);
                ScheduleActivity.this.startActivityForResult(intent, 0);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleActivity.this.popupWindow.dismiss();
                // The listener runs on confirmation. The dialog is kept in deleteDialog so the
                // listener can dismiss it whatever the outcome.
                ScheduleActivity.this.deleteDialog = new YesNoDialog2(ScheduleActivity.this.context, ScheduleActivity.this.getString(R.string.notice), ScheduleActivity.this.getString(R.string.alarmDeleteQuestion), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The system alarm is cancelled only after the row is gone from the
                        // database. The schedule id is carried in the Yac id field, the same
                        // field the item click reads.
                        if (ScheduleActivity.this.deleteSchedule(ScheduleActivity.this.selectedScheduleId)) {
                            AlarmScheduler alarmScheduler = new AlarmScheduler();
                            Yac yac = new Yac();
                            yac.setId(ScheduleActivity.this.selectedScheduleId);
                            alarmScheduler.cancelAlarm(ScheduleActivity.this.context, yac);
                            UiHelper.showToast(ScheduleActivity.this.context, ScheduleActivity.this.getString(R.string.alarmDeleteOk));
                            // Reloading builds a new adapter from the database and resets
                            // selectedScheduleId to -1.
                            ScheduleActivity.this.loadSchedules();
                        } else {
                            UiHelper.showToast(ScheduleActivity.this.context, ScheduleActivity.this.getString(R.string.deleteNo));
                        }
                        ScheduleActivity.this.deleteDialog.dismiss();
                    }
                });
                ScheduleActivity.this.deleteDialog.setNegativeText("취소");
                ScheduleActivity.this.deleteDialog.setPositiveText("삭제");
                ScheduleActivity.this.deleteDialog.show();
            }
        });
    }

    /**
     * Binds each Yac to a list_item_schedule row, reusing convertView when the list passes one in.
     */
    private class ScheduleItemAdapter extends ArrayAdapter<Yac> {
        public ScheduleItemAdapter(Context context, int textViewResourceId, List<Yac> list) {
            super(context, textViewResourceId, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item_schedule, null);
            }
            Yac alarm = getItem(position);


            TextView nameTextView = (TextView)convertView.findViewById(R.id.listItemScheduleNameTextView);
            TextView dateTextView = (TextView)convertView.findViewById(R.id.listItemScheduleDateTextView);
            TextView timeTextView = (TextView)convertView.findViewById(R.id.listItemScheduleTimeTextView);
            TextView repeatTextView = (TextView)convertView.findViewById(R.id.listItemScheduleRepeatTextView);
            convertView.findViewById(R.id.listItemScheduleLineTextView1).setBackgroundColor(Color.parseColor(themeColors.getColorApp()));
            convertView.findViewById(R.id.listItemScheduleLineTextView2).setBackgroundColor(Color.parseColor(themeColors.getColorApp()));
            convertView.findViewById(R.id.listItemScheduleLineTextView3).setBackgroundColor(Color.parseColor(themeColors.getColorApp()));
            nameTextView.setText(alarm.getName());
            // The month is read as zero-based.
            dateTextView.setText(UiHelper.formatDottedDate(alarm.getYear(), alarm.getMonth() + 1, alarm.getDay()));
            timeTextView.setText(UiHelper.formatHourMinute(alarm.getHour(), alarm.getMinute()));
            // A repeat of 0 shows "안함"; any other value n shows n followed by "일", so 3 gives
            // "3일".
            repeatTextView.setText(alarm.getRepeat() == 0 ? "안함" : alarm.getRepeat() + "일");
            return convertView;
        }
    }

    /**
     * Called from onCreate, after a delete, and after a successful add or edit. Each call reads
     * the schedules from CalendarDao again and re-reads the theme colors, so rows pick up the
     * current preferences.
     */
    protected void loadSchedules() {
        this.themeColors = new PreferenceStore(this);
        this.selectedScheduleId = -1;
        CalendarDao calendarDao = new CalendarDao(this.dbHelper);
        ArrayList<Yac> alarmList = calendarDao.getAlarms();
        this.listView.setOnItemClickListener(this.itemClickListener);
        ArrayAdapter adapter = new ScheduleItemAdapter(this.context, R.layout.list_item_schedule, alarmList);
        this.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Yac yac = (Yac) parent.getItemAtPosition(position);
            ScheduleActivity.this.selectedScheduleId = yac.getId();
            // The offsets move the popup from the row's bottom-left corner right by the row's
            // width and up by its height, so it opens at the row's top-right edge. For a 1080 x
            // 150 px row the offset is (1080, -150).
            popupWindow.showAsDropDown(view, view.getWidth(), -view.getHeight());
        }
    };

    protected void bindViews() {
        this.backTextView = (TextView)findViewById(R.id.scheduleBackTextView);
        this.listView = (ListView)findViewById(R.id.scheduleListView);
        this.addFab = (FloatingActionButton)findViewById(R.id.scheduleListFab);
    }

    /**
     * Must run after bindViews, since it sets listeners on the views bindViews looks up.
     */
    protected void setListeners() {
        this.backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleActivity.this.finish();
            }
        });
        this.addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScheduleActivity.this.context, ScheduleInsertActivity.class);
                // Unlike the edit action, no SCHEDULE_ID extra is sent. The same request code 0
                // still leads to a reload on success.
                ScheduleActivity.this.startActivityForResult(intent, 0);
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The add button hides while the list is dragged or flung and comes back when
                // scrolling goes idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ScheduleActivity.this.addFab.hide();
                } else {
                    ScheduleActivity.this.addFab.show();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled, so a cancelled add or edit leaves the
        // list as it is. Setting RESULT_OK here means this activity also ends with RESULT_OK once
        // a schedule has been added or edited.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    setResult(RESULT_OK);
                    loadSchedules();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press closes an open popup first, and only a later one leaves the screen. This
        // relies on onCreate having created popupWindow.
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity);
        bindViews();
        setListeners();
        loadSchedules();
        // applyTheme runs last because it styles the views bindViews looked up.
        showPopupMenu();
        applyTheme();
    }
}
