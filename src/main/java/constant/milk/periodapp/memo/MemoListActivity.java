/*
 * Shows a list of memos, either all of them or those in one year, month or day, with an optional
 * keyword filter, and lets the user page between periods and open, edit, delete or add memos.
 * onCreate binds the views and wires the listeners, then initData reads the scope and date from
 * the launching intent and builds the list once with reloadList. Every later change goes through
 * refreshList, which refills the same adapter. The fields keyword, listFlag and calendar are the
 * shared state: the search dialog, the period arrows, the pickers and the swipes change them and
 * then call refreshList. Child screens are started with request code 0, and a successful result
 * reloads the list and passes RESULT_OK back to this screen's caller.
 */
package constant.milk.periodapp.memo;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dialog.DatePickerDialog;
import constant.milk.periodapp.dialog.MemoSearchDialog;
import constant.milk.periodapp.dialog.MonthDialog;
import constant.milk.periodapp.dialog.MonthPickerDialog;
import constant.milk.periodapp.dialog.PhotoTabActivity;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Memo;
import constant.milk.periodapp.model.PhotoPath;
import constant.milk.periodapp.model.YacKind;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.SwipeGestureListener;
import constant.milk.periodapp.pref.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * listFlag picks the scope (1 all memos, 2 one year, 3 one month, 4 one day), calendar picks the
 * period inside that scope, and keyword narrows either of them.
 */
public class MemoListActivity extends BaseActivity {
    // dao
    private CalendarDao memoDb;
    // ui
    private TextView backTextView;
    /**
     * Shows the current keyword. Both reloadList and refreshList set it from keyword before they
     * query.
     */
    private TextView searchMessageTextView;
    private TextView searchTextView;
    private TextView search2TextView;

    /**
     * Holds the previous, middle and next controls. It is hidden when listFlag is 1, because that
     * scope has no period.
     */
    private View dateView;
    private TextView preTextView;
    private TextView todayTextView;
    private TextView nextTextView;

    private ListView listView;
    private FloatingActionButton listFab;
    // value
    private String keyword;
    /**
     * Only its year, month and day are used. The scope decides which of them narrow the query and
     * which field the arrows and swipes step.
     */
    private Calendar calendar;
    /**
     * The intent default of 0 matches no branch in the loaders, so with that value the list stays
     * empty and the period bar keeps its layout visibility.
     */
    private int listFlag;
    /**
     * Backing list given to the adapter in reloadList. refreshList refills the adapter and does
     * not assign this field.
     */
    private ArrayList<Memo> memos;
    private MemoAdapter adapter;
    /**
     * Shared by every row. cancelAll is called before each refill and again in onDestroy.
     */
    private BitmapLoader imageLoader;
    // dialog
    YesNoDialog2 dialog;


    // gesture
    private SwipeGestureListener touchListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo_list_activity);
        // The order matters: the listeners and initData use the views found here, and reloadList
        // inside initData creates the adapter that refreshList later reuses.
        bindViews();
        bindListeners();
        initData();
    }

    protected void bindViews() {
        backTextView = findViewById(R.id.memoBackTextView);
        searchMessageTextView = findViewById(R.id.memoSearchMessageTextView);
        searchTextView = findViewById(R.id.memoSearchTextView);
        search2TextView = findViewById(R.id.memoSearch2TextView);
        dateView = findViewById(R.id.memoDateView);
        preTextView = findViewById(R.id.memoPreTextView);
        todayTextView = findViewById(R.id.memoTodayTextView);
        nextTextView = findViewById(R.id.memoNextTextView);

        listView = findViewById(R.id.memoListView);
        listFab = findViewById(R.id.memoListFab);
    }

    protected void bindListeners() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the search dialog seeded with the current keyword and scope. Its result replaces
        // both, so one search can also switch the scope, for example from one day to all memos.
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoSearchDialog dialog = new MemoSearchDialog(context);
                dialog.setTitleText("메모 검색");
                dialog.setHint("검색내용을 입력하고 확인을 눌러주세요.");
                dialog.setText(keyword);
                dialog.setSelectedType(listFlag);
                dialog.setListener(new MemoSearchDialog.OnSearchListener() {
                    @Override
                    public void onSearch(int memoType, String memoKeyword) {
                        keyword = memoKeyword;
                        listFlag = memoType;
                        refreshList();
                    }
                });
                dialog.setNoButtonText("닫기");
                dialog.setYesButtonText("확인");
                dialog.show();
            }
        });

        // A second trigger that opens the same dialog with the same effect as the one above.
        search2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemoSearchDialog dialog = new MemoSearchDialog(context);
                dialog.setTitleText("메모 검색");
                dialog.setHint("검색내용을 입력하고 확인을 눌러주세요.");
                dialog.setText(keyword);
                dialog.setSelectedType(listFlag);
                dialog.setListener(new MemoSearchDialog.OnSearchListener() {
                    @Override
                    public void onSearch(int memoType, String memoKeyword) {
                        keyword = memoKeyword;
                        listFlag = memoType;
                        refreshList();
                    }
                });
                dialog.setNoButtonText("닫기");
                dialog.setYesButtonText("확인");
                dialog.show();
            }
        });

        // Steps the period back by one unit of the current scope. For listFlag 1 nothing moves,
        // but the list is still reloaded.
        preTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listFlag == 2) {
                    calendar.add(Calendar.YEAR, -1);
                } else if (listFlag == 3) {
                    calendar.add(Calendar.MONTH, -1);
                } else if (listFlag == 4) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                refreshList();
            }
        });

        todayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The middle label opens a picker that fits the scope. listFlag 1 has no picker,
                // and the bar is hidden in that case.
                if (listFlag == 2) {
                    MonthPickerDialog dialog = new MonthPickerDialog(context, new MonthPickerDialog.OnMonthSelectedListener() {
                        @Override
                        public void onYearSelected(int year) {
                            // Only the year is replaced. The month and day stay as they were
                            // before the list is reloaded.
                            calendar.set(year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            refreshList();
                        }
                    }, calendar.get(Calendar.YEAR));
                    dialog.show();
                } else if (listFlag == 3) {
                    MonthDialog dialog = new MonthDialog(context, new MonthDialog.DateListener() {
                        // The change in months is applied as one add. For example, from November
                        // 2023 (MONTH 10) choosing 2024 with month 1 gives (2024 - 2023) * 12 + 1
                        // - 10 = 3, and November plus 3 months is February 2024.
                        @Override
                        public void onDateSelected(int year, int month) {
                            // The current day is kept. Stepping by whole months, as the previous
                            // and next arrows do, cuts day 31 down to the chosen month's last day
                            // rather than rolling into the month after.
                            calendar.add(Calendar.MONTH, (year - calendar.get(Calendar.YEAR)) * 12 + month - calendar.get(Calendar.MONTH));
                            refreshList();
                        }
                    }, calendar.get(Calendar.YEAR));
                    dialog.show();
                } else if (listFlag == 4) {
                    DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.DateSetListener() {
                        @Override
                        public void onDateSet(int year, int month, int day) {
                            // month goes straight into Calendar.set, so it is zero-based, like the
                            // MONTH value the dialog was opened with.
                            calendar.set(year, month, day);
                            refreshList();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            }
        });

        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous arrow and moves one unit forward.
                if (listFlag == 2) {
                    calendar.add(Calendar.YEAR, 1);
                } else if (listFlag == 3) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (listFlag == 4) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                refreshList();
            }
        });


        listFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the insert screen for the date now shown. Flag 1 with a date is sent here,
                // while a row's edit button sends flag 2 with the memo id.
                Intent intent = new Intent(context, MemoInsertActivity.class);
                intent.putExtra("MEMO_FLAG", 1);
                intent.putExtra("MEMO_YEAR", calendar.get(Calendar.YEAR));
                intent.putExtra("MEMO_MONTH", calendar.get(Calendar.MONTH));
                intent.putExtra("MEMO_DAY", calendar.get(Calendar.DAY_OF_MONTH));
                // Request code 0 is shared by every child screen, and onActivityResult handles
                // only that code.
                startActivityForResult(intent, 0);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The button hides while the finger drags or the list flings, and it shows again
                // once scrolling stops.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    listFab.hide();
                } else {
                    listFab.show();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        touchListener = new SwipeGestureListener(context, true) {
            @Override
            public void onSwipeLeft(View v) {
                // Swiping left moves one unit forward, like the next arrow, and slides the list in
                // with in_left. Swiping right moves back and uses in_right.
                if (listFlag == 2) {
                    calendar.add(Calendar.YEAR, 1);
                } else if (listFlag == 3) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (listFlag == 4) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                // With all memos shown there is no period, so the swipe neither animates nor
                // reloads.
                if (listFlag != 1) {
                    animateList(0);
                    refreshList();
                }
            }

            @Override
            public void onSwipeRight(View v) {
                if (listFlag == 2) {
                    calendar.add(Calendar.YEAR, -1);
                } else if (listFlag == 3) {
                    calendar.add(Calendar.MONTH, -1);
                } else if (listFlag == 4) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }

                if (listFlag != 1) {
                    animateList(1);
                    refreshList();
                }
            }
        };

        listView.setOnTouchListener(touchListener);
    }

    /**
     * 0 picks in_left, and any other value picks in_right.
     */
    private void animateList(int direction) {
        Animation animation = null;
        if (direction == 0) {
            animation = AnimationUtils.loadAnimation(MemoListActivity.this, R.anim.in_left);
        } else {
            animation = AnimationUtils.loadAnimation(MemoListActivity.this, R.anim.in_right);
        }
        listView.startAnimation(animation);
    }

    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored colors must be in a form it accepts.
        findViewById(R.id.memoTitleView).setBackgroundColor(Color.parseColor(preferenceStore.getColorTop()));
        listFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preferenceStore.getColorApp())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the list as it is.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 0) {
            refreshList();
            // Passes the change on, so the screen that opened this list learns that memos changed.
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending photo loads that target rows of this closing screen.
        imageLoader.cancelAll();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    // init data
    ////////////////////////////////////////////////////////////////////////////////////////////
    protected void initData() {
        // An empty keyword selects the unfiltered query in each scope.
        keyword = "";
        memoDb = new CalendarDao(dbHelper);
        imageLoader = new BitmapLoader();
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        listFlag = intent.getIntExtra("MEMO_LIST_FLAG", 0);
        // Missing date extras fall back to today's fields, which are read before calendar is
        // changed.
        int year = intent.getIntExtra("MEMO_YEAR", calendar.get(Calendar.YEAR));
        int month = intent.getIntExtra("MEMO_MONTH", calendar.get(Calendar.MONTH));
        int day = intent.getIntExtra("MEMO_DAY", calendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(year, month, day);

        // applyTheme needs listFab bound, and reloadList needs calendar, listFlag and memoDb set
        // above.
        applyTheme();
        reloadList();

        // With a dated scope and nothing found, the add screen opens at once for the shown date.
        // Flag 0 also leaves the list empty, so it reaches this branch as well.
        if (listFlag != 1 && memos != null && memos.size() < 1) {
            Intent memoIntent = new Intent(context, MemoInsertActivity.class);
            memoIntent.putExtra("MEMO_FLAG", 1);
            memoIntent.putExtra("MEMO_YEAR", calendar.get(Calendar.YEAR));
            memoIntent.putExtra("MEMO_MONTH", calendar.get(Calendar.MONTH));
            memoIntent.putExtra("MEMO_DAY", calendar.get(Calendar.DAY_OF_MONTH));
            startActivityForResult(memoIntent, 0);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    // reload mode
    // refresh mode
    ////////////////////////////////////////////////////////////////////////////////////////////
    private void reloadList() {
        // Runs once, from initData. Each scope runs either the plain query or the keyword query
        // and sets the middle label. Year uses the plain number, and month and day use UiHelper's
        // dotted forms with the zero-based month plus 1, so MONTH 0 is shown as 1.
        searchMessageTextView.setText(keyword);
        memos = new ArrayList<Memo>();
        if (listFlag == 1) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosDescending();
            } else {
                memos = memoDb.searchMemos(keyword);
            }
            dateView.setVisibility(View.GONE);
        } else if (listFlag == 2) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosInYear(calendar.get(Calendar.YEAR));
            } else {
                memos = memoDb.searchMemosInYear(calendar.get(Calendar.YEAR), keyword);
            }
            dateView.setVisibility(View.VISIBLE);
            // Adding "" turns the year int into its text.
            todayTextView.setText(calendar.get(Calendar.YEAR) + "");
        } else if (listFlag == 3) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            } else {
                memos = memoDb.searchMemosInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), keyword);
            }
            dateView.setVisibility(View.VISIBLE);
            todayTextView.setText(UiHelper.formatDotPair(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1)));
        } else if (listFlag == 4) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosOn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                memos = memoDb.searchMemosOn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), keyword);
            }
            dateView.setVisibility(View.VISIBLE);
            todayTextView.setText(UiHelper.formatDottedDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
        }

        // The click listener is a field built with the activity object, so it already exists when
        // the first adapter is set.
        listView.setOnItemClickListener(itemClickListener);
        adapter = new MemoAdapter(context, R.layout.list_item_memo, memos);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs the same queries as reloadList, then empties and refills the existing adapter. It
     * therefore needs reloadList to have created adapter first.
     */
    final void refreshList() {
        searchMessageTextView.setText(keyword);
        // This local list shadows the field of the same name and only carries the query result
        // into addAll.
        ArrayList<Memo> memos = new ArrayList<Memo>();
        if (listFlag == 1) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosDescending();
            } else {
                memos = memoDb.searchMemos(keyword);
            }
            dateView.setVisibility(View.GONE);
        } else if (listFlag == 2) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosInYear(calendar.get(Calendar.YEAR));
            } else {
                memos = memoDb.searchMemosInYear(calendar.get(Calendar.YEAR), keyword);
            }
            dateView.setVisibility(View.VISIBLE);
            todayTextView.setText(calendar.get(Calendar.YEAR) + "");
        } else if (listFlag == 3) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            } else {
                memos = memoDb.searchMemosInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), keyword);
            }
            dateView.setVisibility(View.VISIBLE);
            todayTextView.setText(UiHelper.formatDotPair(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1)));
        } else if (listFlag == 4) {
            if (keyword.equals("")) {
                memos = memoDb.getMemosOn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                memos = memoDb.searchMemosOn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), keyword);
            }
            dateView.setVisibility(View.VISIBLE);
            todayTextView.setText(UiHelper.formatDottedDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
        }

        // Pending photo loads for the old rows are dropped before the rows change. Then the
        // adapter is cleared and given the new memos.
        imageLoader.cancelAll();
        adapter.notifyDataSetInvalidated();
        adapter.clear();
        adapter.addAll(memos);
        adapter.notifyDataSetChanged();
        // Shows the button again in case a scroll left it hidden.
        listFab.show();
    }

    // listener
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The memo comes from the adapter at the tapped position. keyword is passed on as STR
            // together with the memo id.
            Memo memo = (Memo) parent.getItemAtPosition(position);
            Intent intent = new Intent(context, MemoTabActivity.class);
            intent.putExtra("MEMO_ID", memo.getId());
            intent.putExtra("STR", keyword);
            startActivityForResult(intent, 0);
        }
    };


    ////////////////////////////////////////////////////////////////////////////////////////////
    // adapter
    ////////////////////////////////////////////////////////////////////////////////////////////
    class MemoAdapter extends ArrayAdapter<Memo> {
        private LayoutInflater inflater;

        /**
         * The inflater comes from the activity's getSystemService.
         */
        public MemoAdapter(Context context, int resource, List<Memo> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView when one is given. Because of that, it sets every text, image state
         * and click listener on each call, since a recycled row still holds the previous memo's
         * values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            if (listItem == null) {
                listItem = inflater.inflate(R.layout.list_item_memo, null);
            }

            final Memo memo = getItem(position);
            TextView dateTextView = (TextView) listItem.findViewById(R.id.listItemDateTextView);
            TextView updateTextView = (TextView) listItem.findViewById(R.id.listItemUpdateTextView);
            TextView deleteTextView = (TextView) listItem.findViewById(R.id.listItemDeleteTextView);
            TextView memoTextView = (TextView) listItem.findViewById(R.id.listItemMemoTextView);
            View photoView = listItem.findViewById(R.id.itemMemoListNoView);
            ImageView photoImageView = (ImageView) listItem.findViewById(R.id.itemMemoListImageView);
            ImageView photoImageViewNo = (ImageView) listItem.findViewById(R.id.itemMemoListNoImageView);
            ProgressBar photoProgressBar = (ProgressBar) listItem.findViewById(R.id.itemMemoListoProgressBar);
            TextView photoCountTextView = (TextView) listItem.findViewById(R.id.itemMemoListCountTextView);

            // The row backgrounds are applied again on every bind through UiHelper.
            UiHelper.applyOutlineBackground(getContext(), listItem.findViewById(R.id.listItemMemoTeduriView1));
            UiHelper.applyTopBackground(getContext(), listItem.findViewById(R.id.listItemMemoBanwonView1));

            // A separate Calendar for each row gives the weekday of the memo's own date. Its
            // DAY_OF_WEEK value is passed to UiHelper.weekdayName.
            final Calendar cal = Calendar.getInstance();
            // The month is zero-based, as Calendar takes it, and shown with +1 below.
            cal.set(memo.getYear(), memo.getMonth(), memo.getDay());

            dateTextView.setText(UiHelper.formatDottedDate(memo.getYear(), memo.getMonth() + 1, memo.getDay()) + " " + UiHelper.weekdayName(cal.get(Calendar.DAY_OF_WEEK)));

            String memoText = memo.getMemo();

            // highlight the search keyword
            if (!keyword.equals("")) {
                // The keyword is swapped in before the outer wrapper is added. It closes the black
                // font, opens a pink one, then reopens black so the outer closing tag still pairs
                // up. For example, "abc" with keyword "b" becomes black "a", pink "b", black "c".
                // The text around each match is escaped, so its <, > and & stay plain text.
                String[] parts = memoText.split(Pattern.quote(keyword), -1);
                // The split above uses Pattern.quote, so characters such as "." in the keyword
                // match literally. Its limit of -1 keeps trailing empty parts: "ab" with keyword
                // "b" gives "a" and "", so the join still puts the pink "b" at the end.
                for (int i = 0; i < parts.length; i++) parts[i] = TextUtils.htmlEncode(parts[i]);
                memoText = TextUtils.join("</font><font color=\"#ff4081\">" + TextUtils.htmlEncode(keyword) + "</font><font color=\"#000000\">", parts);
            } else {
                // Without a keyword the whole text is still escaped, so a "<" in a memo is shown
                // as typed and not read as markup.
                memoText = TextUtils.htmlEncode(memoText);
            }

            // Newlines are turned into <br> only after highlighting. The HTML is built from the
            // escaped memo text, so newlines would otherwise collapse when rendered.
            memoText = memoText.replace("\n", "<br>");
            // The outer black font wraps everything and pairs with the tags opened and closed
            // inside the joined text.
            memoText = "<font color=\"#000000\">" + memoText + "</font>";
            // UiHelper.fromHtml turns the markup into styled text for the TextView.
            memoTextView.setText(UiHelper.fromHtml(memoText));

            // Queries the photo records for this memo each time a row is bound.
            ArrayList<YacKind> images = memoDb.getPhotoRecordsByLinkId(memo.getId());
            if (images.size() > 0) {
                boolean noneShown = true;
                // The first entry with a non-empty name and a choice of at least 0 is shown. The
                // count still reports every entry, including ones that were skipped.
                for (int i = 0; ((i < images.size()) && noneShown); i++) {
                    YacKind image = images.get(i);
                    if (image != null && image.getUriPath() != null && !image.getUriPath().equals("") && image.getChoice() > -1) {
                        // The tag is set to 1 before each load here and to 0 wherever the photo
                        // area is hidden.
                        photoImageView.setTag(Integer.valueOf(1));
                        imageLoader.load(context, image.getUriPath(), photoImageView, photoProgressBar, photoImageViewNo, true, 7);
                        photoCountTextView.setText("(" + images.size() + ")");
                        photoView.setVisibility(View.VISIBLE);
                        noneShown = false;
                    }
                }
                // no chosen entry: fall back to the first one
                if (noneShown) {
                    // Falls back to entry 0 even when its choice is below 0. If that entry has no
                    // path, the photo area is hidden.
                    YacKind image = images.get(0);
                    if (image != null && image.getUriPath() != null && !image.getUriPath().equals("")) {
                        photoImageView.setTag(Integer.valueOf(1));
                        imageLoader.load(context, image.getUriPath(), photoImageView, photoProgressBar, photoImageViewNo, true, 7);
                        photoCountTextView.setText("(" + images.size() + ")");
                        photoView.setVisibility(View.VISIBLE);
                    } else {
                        photoImageView.setTag(Integer.valueOf(0));
                        photoView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without any photo records the photo area is hidden.
                photoImageView.setTag(Integer.valueOf(0));
                photoView.setVisibility(View.GONE);
            }

            // New listeners are made on every bind, and each one captures the memo of this
            // position, so a recycled row acts on its current memo.
            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoTabActivity.class);
                    intent.putExtra("ID", memo.getId());
                    startActivityForResult(intent, 0);
                    // overridePendingTransition(0, 0) turns off the transition animation for the
                    // photo screen.
                    overridePendingTransition(0, 0);
                }
            });

            updateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MemoInsertActivity.class);
                    // Opens the insert screen with flag 2 and the memo id, in contrast to the add
                    // button's flag 1 with a date.
                    intent.putExtra("MEMO_FLAG", 2);
                    intent.putExtra("MEMO_ID", memo.getId());
                    startActivityForResult(intent, 0);
                }
            });

            deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is kept in the activity field so the confirm handler can dismiss
                    // it after deleting.
                    dialog = new YesNoDialog2(context, getString(R.string.notice), getString(R.string.memoDeleteQuestion), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list is reloaded and RESULT_OK is set whether deleteMemo returns
                            // true or false.
                            deleteMemo(memo.getId());
                            refreshList();
                            setResult(RESULT_OK);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            return listItem;
        }
    }

    /**
     * Deletes a memo's photo records and the memo inside one transaction, then removes the photo
     * files that no other record uses. It returns false when any step throws.
     */
    final boolean deleteMemo(int memoId) {
        RecordDeleter deleter = null;
        ArrayList<String> unusedFiles = new ArrayList<String>();
        try {
            deleter = new RecordDeleter(dbHelper);
            deleter.beginTransaction();

            // Photo paths are read before their records are deleted, because afterwards they could
            // no longer be found by memo id.
            ArrayList<PhotoPath> images = memoDb.getPhotosByLinkIdDescending(memoId);

            deleter.deletePhoto(memoId);

            // remove photo files no longer referenced by any record
            for (PhotoPath image : images) {
                // Checked after this memo's photo records were removed, so a path that another
                // record still uses keeps its file.
                if (memoDb.getPhotosByPath(image.getUriPath()).size() < 1) {
                    // Photo paths are names relative to the app's files directory.
                    File file = new File(this.getFilesDir(), image.getUriPath());
                    if (file.exists()) {
                        // The file goes only after the commit below, so a rollback keeps every
                        // file that its restored photo records point at.
                        unusedFiles.add(image.getUriPath());
                    }
                }
            }

            // The memo row is deleted last, after its photo records.
            deleter.deleteMemo(memoId);

            // This is reached only when every photo and memo step above returned without
            // throwing. Any exception skips it and goes straight to endTransaction.
            deleter.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the list means the finally block removes no files after a failure.
            unusedFiles.clear();
            return false;
        } finally {
            try {
                // Files are removed only after endTransaction returns, through Context.deleteFile,
                // which works on names in the same files directory that the existence check above
                // used.
                deleter.endTransaction();
                for (String name : unusedFiles) deleteFile(name);
            } catch (Exception e) {
                e.printStackTrace();
                // A return here replaces the true from the try block, so an error while ending the
                // transaction or removing a file makes the method report false.
                return false;
            }
        }
    }
}
