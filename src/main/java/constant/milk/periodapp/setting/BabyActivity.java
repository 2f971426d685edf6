/*
 * Records expected due dates and the pregnancy span before each one, and stores each span as a row
 * with start and end parts plus compact date strings. onCreate binds the views, attaches
 * listeners, loads data and theme, and then builds the row popup. Saving a new date sets a start
 * 280 days before the chosen day, refuses the save when checkOverlap finds a clash, and otherwise
 * inserts the row through RecordInserter. Tapping a row stores it in selectedBaby and opens a
 * popup whose actions change the period length, move the end date while keeping the length, or
 * delete the row. Each success calls setResult(RESULT_OK) and rebuilds the list.
 */
package constant.milk.periodapp.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordDeleter;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.dao.RecordUpdater;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.CountDialog;
import constant.milk.periodapp.dialog.DatePickerDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BabyActivity extends BaseActivity {
	private CalendarDao repository;
	private PreferenceStore themeColors;
	/**
	 * Row last tapped in the list. Every popup action reads it, so the item click must set it
	 * before the popup opens.
	 */
	private BabyDate selectedBaby;
	/**
	 * Kept in a field so each anonymous click listener can dismiss the dialog it belongs to. Each
	 * new message replaces the reference.
	 */
	private ConfirmDialog messageDialog;
	private YesNoDialog2 confirmDialog;
	/**
	 * Built once in showPopup and reused for every row tap. The item click listener and
	 * onBackPressed both read it, so showPopup must have run before either can fire.
	 */
	private PopupWindow popupWindow;
	private TextView backButton;
	private TextView saveView;
	private TextView dateView;
	private ListView listView;
	/**
	 * Due date chosen for a new record, with the month zero-based as Calendar uses it. initData
	 * sets it to today and the date picker overwrites it.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Re-reads every row from the DAO and installs a new adapter each time. After an insert,
	 * update or delete, the list therefore shows the stored state instead of patching the old
	 * adapter.
	 */
	private void refreshList() {
		ArrayList<BabyDate> babyDates = repository.getBabyDates();
		ArrayAdapter adapter = new BabyAdapter(this, R.layout.list_item_info, babyDates);
		listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
	}

	/**
	 * Color.parseColor throws IllegalArgumentException when a stored color string does not parse,
	 * which would stop initData partway.
	 */
	private void applyTheme() {
		PreferenceStore prefs = new PreferenceStore(context);
		findViewById(R.id.babyTitleView).setBackgroundColor(Color.parseColor(prefs.getColorTop()));
		ColorDrawable divider = new ColorDrawable(Color.parseColor(prefs.getColorApp()));
		listView.setDivider(divider);
		listView.setDividerHeight(UiHelper.dpToPx(this, 1.0F));
		UiHelper.applyOutlineBackground(this, findViewById(R.id.babyTeduriTextView1));
		UiHelper.applyOutlineBackground(this, findViewById(R.id.babyTeduriView1));
		UiHelper.applyTopBackground(this, findViewById(R.id.babyBanwonView1));
		UiHelper.applyPushBackground(this, findViewById(R.id.babyDateTextView));
		UiHelper.applyPushBackground(this, findViewById(R.id.babySaveTextView));
	}

	/**
	 * Returns "" when the span from the start 280 days earlier to the chosen due date shares no
	 * day with an existing row's range; callers test for "" rather than null.
	 */
	private String checkOverlap() {
		final ArrayList<BabyDate> babyDates = repository.getBabyDates();
		// The due date and start date are compared as integers parsed from the compact strings.
		// These are the same strings saveNewBaby writes into sdate and edate.
		final int compactSelectedDate = Integer.parseInt(UiHelper.formatCompactDateParts(year, month, day));

		// a pregnancy is taken to start 280 days before the due date
		Calendar calendar = Calendar.getInstance();
		// set replaces only the date fields and keeps the current time of day. add then rolls
		// across month and year ends, so a due date on day 284 of a leap year gives a start on day
		// 4 of that year.
		calendar.set(year, month, day);
		calendar.add(Calendar.DAY_OF_MONTH, -280);
		final int compactStartDate = Integer.parseInt(UiHelper.formatCompactDateParts(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));

		for (int i = 0; i < babyDates.size(); i++) {
			BabyDate baby = babyDates.get(i);
			// Each stored row's range runs from getStartDate to getEndDate as compact integers,
			// with both ends inclusive. The two spans overlap when each starts before the other ends,
			// which also catches a stored range lying wholly inside the new one.
			if (baby.getStartDate() <= compactSelectedDate && baby.getEndDate() >= compactStartDate) {
				return "임신기간이 겹칩니다.";
			}
		}
		return "";
	}

	/**
	 * Same test as checkOverlap for an edited record. The start is the end date minus periodDays,
	 * and the row whose getId equals babyId is skipped.
	 */
	private String checkUpdateOverlap(int babyId, int endYear, int endMonth, int endDay, int periodDays) {
		// The caller fixes the end date and periodDays is the new length, so the span checked is
		// exactly the one updateBaby would write.
		final int compactEndDate = Integer.parseInt(UiHelper.formatCompactDateParts(endYear, endMonth, endDay));

		Calendar calendar = Calendar.getInstance();
		calendar.set(endYear, endMonth, endDay);
		// With periodDays at 280 this gives the same start as checkOverlap. A smaller count moves
		// the start later and can clear an overlap with an earlier row.
		calendar.add(Calendar.DAY_OF_MONTH, -periodDays);
		final int compactPeriodStart = Integer.parseInt(UiHelper.formatCompactDateParts(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));

		ArrayList<BabyDate> babyDates = repository.getBabyDates();
		for (int i = 0; i < babyDates.size(); i++) {
			BabyDate baby = babyDates.get(i);
			// the record being edited does not overlap itself
			if (baby.getId() == babyId) {
				continue;
			}
			if (baby.getStartDate() <= compactEndDate && baby.getEndDate() >= compactPeriodStart) {
				return "임신기간이 겹칩니다.";
			}
		}
		return "";
	}

	/**
	 * Returns false if the delete throws. The return inside finally also turns an earlier true
	 * into false when endTransaction throws. A failed constructor leaves deleter null, so the
	 * finally block's catch returns false.
	 */
	private boolean deleteBaby(final int babyId) {
		RecordDeleter deleter = null;
		try {
			deleter = new RecordDeleter(dbHelper);
			deleter.beginTransaction();
			deleter.deleteBabyDate(babyId);
			deleter.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				deleter.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Rewrites both ends of an existing row. The end parts come from the arguments and the start
	 * is recomputed as the end minus periodDays, so changing the length and moving the end date
	 * both go through this one path. Transaction handling and the false result on an exception
	 * follow deleteBaby.
	 */
	private boolean updateBaby(final int existingId, final int endYear, final int endMonth, final int endDay, final int periodDays) {
		RecordUpdater updater = null;
		try {
			updater = new RecordUpdater(dbHelper);
			updater.beginTransaction();

			HashMap<String, String> fields = new HashMap<>();
			Calendar calendar = Calendar.getInstance();
			calendar.set(endYear, endMonth, endDay);
			calendar.add(Calendar.DAY_OF_MONTH, -periodDays);
			int startYear = calendar.get(Calendar.YEAR);
			int startMonth = calendar.get(Calendar.MONTH);
			int startDay = calendar.get(Calendar.DAY_OF_MONTH);
			// Each part is stored as a decimal string and the month stays zero-based. sdate and
			// edate hold the compact form that the overlap checks parse back into integers.
			fields.put("syear", "" + startYear);
			fields.put("smonth", "" + startMonth);
			fields.put("sday", "" + startDay);
			fields.put("sdate", UiHelper.formatCompactDateParts(startYear, startMonth, startDay));
			fields.put("eyear", "" + endYear);
			fields.put("emonth", "" + endMonth);
			fields.put("eday", "" + endDay);
			fields.put("edate", UiHelper.formatCompactDateParts(endYear, endMonth, endDay));
			updater.updateBabyDate(existingId, fields);
			updater.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				updater.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Inserts a row for the due date held in year, month and day, with a start 280 days earlier.
	 * This is the same span checkOverlap tested just before. Returns false on any exception, as
	 * deleteBaby does.
	 */
	private boolean saveNewBaby() {
		RecordInserter inserter = null;
		try {
			inserter = new RecordInserter(dbHelper);
			inserter.beginTransaction();

			HashMap<String, String> fields = new HashMap<>();
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			calendar.add(Calendar.DAY_OF_MONTH, -280);

			int startYear = calendar.get(Calendar.YEAR);
			int startMonth = calendar.get(Calendar.MONTH);
			int startDay = calendar.get(Calendar.DAY_OF_MONTH);
			fields.put("syear", "" + startYear);
			fields.put("smonth", "" + startMonth);
			fields.put("sday", "" + startDay);
			fields.put("sdate", UiHelper.formatCompactDateParts(startYear, startMonth, startDay));
			fields.put("eyear", "" + year);
			fields.put("emonth", "" + month);
			fields.put("eday", "" + day);
			fields.put("edate", UiHelper.formatCompactDateParts(year, month, day));
			inserter.insertBabyDate(fields);
			inserter.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				inserter.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Must run after findViews because it writes to dateView and listView. It must also run before
	 * any list row is built, because BabyItemView reads themeColors.
	 */
	protected void initData() {
		repository = new CalendarDao(dbHelper);
		themeColors = new PreferenceStore(context);

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// month + 1 turns Calendar's zero-based month into the displayed month. The field keeps
		// the zero-based value that set and the save path use.
		dateView.setText(UiHelper.formatDottedDate(year, month + 1, day) + " " + UiHelper.weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));

		applyTheme();
		refreshList();
	}

	protected void findViews() {
		backButton = findViewById(R.id.babyBackTextView);
		dateView = findViewById(R.id.babyDateTextView);
		saveView = findViewById(R.id.babySaveTextView);
		listView = findViewById(R.id.babyListView);
	}

	/**
	 * Only attaches listeners and none of them runs until the user acts. Fields they read, such as
	 * popupWindow, can therefore be assigned later in onCreate.
	 */
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.DateSetListener() {
					@Override
					public void onDateSet(int _year, int _month, int _day) {
						// Stores the picked date so the next save uses it. The dialog is seeded
						// from these fields, so reopening it shows the last choice.
						year = _year;
						month = _month;
						day = _day;

						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month, day);
						dateView.setText(UiHelper.formatDottedDate(year, month + 1, day) + " " + UiHelper.weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
					}
				}, year, month, day);
				datePickerDialog.show();
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlap check runs before any write, so a clashing date never reaches
				// saveNewBaby.
				String check = checkOverlap();
				if (!check.equals("")) {
					messageDialog = new ConfirmDialog(context, getString(R.string.notice), check, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							messageDialog.dismiss();
						}
					});
					messageDialog.show();
				} else {
					if (saveNewBaby()) {
						messageDialog = new ConfirmDialog(context, getString(R.string.notice), "출산 예정일 저장에 성공하였습니다.", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
								// The result and the list refresh happen only when the success
								// message is dismissed, not when the insert finishes.
								setResult(RESULT_OK);
								refreshList();
							}
						});
					} else {
						messageDialog = new ConfirmDialog(context, getString(R.string.notice), "출산 예정일 저장에 실패하였습니다. 개발자에게 문의해주세요.", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
							}
						});
					}
					messageDialog.show();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedBaby = (BabyDate) parent.getItemAtPosition(position);
				// The offsets shift the popup right by the row width and up by the row height, so
				// it sits level with the tapped row's top instead of below it.
				popupWindow.showAsDropDown(view, view.getWidth(), -view.getHeight());
			}
		});
	}

	/**
	 * Fills each row with its start date, its due date, and the span between them in weeks and
	 * days.
	 */
	private class BabyAdapter extends ArrayAdapter<BabyDate> {
		public BabyAdapter(Context context, int resource, List<BabyDate> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BabyItemView itemView;

			if (convertView == null) {
				itemView = new BabyItemView(getContext(), getItem(position));
			} else {
				// A reused row is cast back to BabyItemView. Every text is set again below, so
				// content from an earlier position never stays.
				itemView = (BabyItemView) convertView;
			}

			BabyDate babyDate = getItem(position);
			Calendar calendar = Calendar.getInstance();

			// The month is zero-based, as Calendar takes it; the same getters feed the displayed
			// date.
			calendar.set(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay(), 0, 0, 0);
			itemView.getStartDateView().setText(UiHelper.formatDottedDate(babyDate.getStartYear(), babyDate.getStartMonth() + 1, babyDate.getStartDay()) + " " + UiHelper.weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.set(babyDate.getEndYear(), babyDate.getEndMonth(), babyDate.getEndDay(), 0, 0, 0);
			itemView.getEndDateView().setText(UiHelper.formatDottedDate(babyDate.getEndYear(), babyDate.getEndMonth() + 1, babyDate.getEndDay()) + " " + UiHelper.weekdayName(endCalendar.get(Calendar.DAY_OF_WEEK)));

			// Both calendars are set to midnight. Dividing the millisecond difference by one day's
			// milliseconds and rounding down therefore gives whole days.
			BigDecimal bigStartDate = new BigDecimal(calendar.getTimeInMillis());
			BigDecimal bigEndDate = new BigDecimal(endCalendar.getTimeInMillis());
			BigDecimal dayMillis = new BigDecimal(1000 * 60 * 60 * 24);

			// For example, 283 days gives 40 weeks and 3 days, 280 gives 40 weeks, and 5 gives 5
			// days.
			int days = (bigEndDate.subtract(bigStartDate).divide(dayMillis, 0, BigDecimal.ROUND_DOWN)).intValue();
			int weeks = days / 7;
			int remain = days % 7;

			// A zero-day span falls through to the last branch and shows an empty string. A
			// negative span does too, because weeks or remain is then negative and no earlier test
			// matches.
			if (weeks > 0 && remain > 0) {
				itemView.getDurationView().setText(weeks + "주 " + remain + "일");
			} else if (weeks > 0 && remain == 0) {
				itemView.getDurationView().setText(weeks + "주");
			} else if (weeks == 0 && remain > 0) {
				itemView.getDurationView().setText(remain + "일");
			} else {
				itemView.getDurationView().setText("");
			}

			return itemView;
		}
	}

	/**
	 * Row view inflated into itself with attachToRoot true, so this LinearLayout is the row root.
	 * Its getters expose the three text fields that getView fills, and the two line views take the
	 * app color from themeColors.
	 */
	private class BabyItemView extends LinearLayout {
		private TextView startDateView;
		private TextView endDateView;
		private TextView durationView;

		public BabyItemView(Context context, BabyDate babyDate) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_item_baby, this, true);

			startDateView = findViewById(R.id.listItemBabyDateTextView1);
			endDateView = findViewById(R.id.listItemBabyDateTextView2);
			durationView = findViewById(R.id.listItemBabyDateTextView3);

			findViewById(R.id.listItemBabyLineTextView1).setBackgroundColor(Color.parseColor(themeColors.getColorApp()));
			findViewById(R.id.listItemBabyLineTextView2).setBackgroundColor(Color.parseColor(themeColors.getColorApp()));
		}

		public TextView getStartDateView() {
			return startDateView;
		}

		public TextView getEndDateView() {
			return endDateView;
		}

		public TextView getDurationView() {
			return durationView;
		}
	}

	/**
	 * Builds the single row popup and its three actions. selectedBaby is read only when an action
	 * is clicked, so one popup serves every row.
	 */
	private void showPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_window_baby, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A touch outside the popup closes it.
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_nemo_white));
		UiHelper.tintImages((ViewGroup) popupView.findViewById(R.id.popupBabyVg), themeColors.getColorTop());

		View termView = popupView.findViewById(R.id.popupBabyTermView);
		View updateView = popupView.findViewById(R.id.popupBabyUpdateView);
		View deleteView = popupView.findViewById(R.id.popupBabyDeleteView);

		termView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				Calendar startDate = Calendar.getInstance();
				Calendar endDate = Calendar.getInstance();
				startDate.set(selectedBaby.getStartYear(), selectedBaby.getStartMonth(), selectedBaby.getStartDay(), 0, 0, 0);
				endDate.set(selectedBaby.getEndYear(), selectedBaby.getEndMonth(), selectedBaby.getEndDay(), 0, 0, 0);

				BigDecimal bigStartDate = new BigDecimal(startDate.getTimeInMillis());
				BigDecimal bigEndDate = new BigDecimal(endDate.getTimeInMillis());
				BigDecimal dayMillis = new BigDecimal(1000 * 60 * 60 * 24);

				// Current span in whole days, passed to CountDialog as its starting count so the
				// user edits from the stored length.
				int days = (bigEndDate.subtract(bigStartDate).divide(dayMillis, 0, BigDecimal.ROUND_DOWN)).intValue();

				new CountDialog(context, "임신기간", new CountDialog.CountListener() {
					@Override
					public void onCountSelected(int count) {
						// The end date stays fixed and the chosen count becomes the new length, so
						// only the start moves.
						String check = checkUpdateOverlap(selectedBaby.getId(), selectedBaby.getEndYear(), selectedBaby.getEndMonth(), selectedBaby.getEndDay(), count);
						if (!check.equals("")) {
							messageDialog = new ConfirmDialog(context, getString(R.string.notice), check, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									messageDialog.dismiss();
								}
							});
							messageDialog.show();
						} else {
							if (updateBaby(selectedBaby.getId(), selectedBaby.getEndYear(), selectedBaby.getEndMonth(), selectedBaby.getEndDay(), count)) {
								UiHelper.showToast(context, "임신기간 수정에 성공 하였습니다.");
								setResult(RESULT_OK);
								refreshList();
							} else {
								UiHelper.showToast(context, "임신기간 수정에 실패 하였습니다. 개발자에게 문의해주세요.");
							}
						}
					}
				}, days).show();
			}
		});

		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				// The picker opens on the row's current end date.
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.DateSetListener() {
					@Override
					public void onDateSet(int _year, int _month, int _day) {
						Calendar startDate = Calendar.getInstance();
						Calendar endDate = Calendar.getInstance();
						startDate.set(selectedBaby.getStartYear(), selectedBaby.getStartMonth(), selectedBaby.getStartDay(), 0, 0, 0);
						endDate.set(selectedBaby.getEndYear(), selectedBaby.getEndMonth(), selectedBaby.getEndDay(), 0, 0, 0);
						BigDecimal bigStartDate = new BigDecimal(startDate.getTimeInMillis());
						BigDecimal bigEndDate = new BigDecimal(endDate.getTimeInMillis());
						BigDecimal dayMillis = new BigDecimal(1000 * 60 * 60 * 24);
						// The existing length is carried over, so moving the end date shifts the
						// start by the same amount. checkUpdateOverlap then tests the span at its
						// new position.
						int days = (bigEndDate.subtract(bigStartDate).divide(dayMillis, 0, BigDecimal.ROUND_DOWN)).intValue();

						String check = checkUpdateOverlap(selectedBaby.getId(), _year, _month, _day, days);
						if (!check.equals("")) {
							messageDialog = new ConfirmDialog(context, getString(R.string.notice), check, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									messageDialog.dismiss();
								}
							});
							messageDialog.show();
						} else {
							if (updateBaby(selectedBaby.getId(), _year, _month, _day, days)) {
								UiHelper.showToast(context, "출산예정일 수정에 성공 하였습니다.");
								setResult(RESULT_OK);
								refreshList();
							} else {
								UiHelper.showToast(context, "출산예정일 수정에 실패 하였습니다. 개발자에게 문의해주세요.");
							}
						}
					}
				}, selectedBaby.getEndYear(), selectedBaby.getEndMonth(), selectedBaby.getEndDay());
				datePickerDialog.show();
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				confirmDialog = new YesNoDialog2(context, getString(R.string.notice), "삭제 하시겠습니까?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the toast on both outcomes. Only a
						// successful delete sets the result and reloads the list.
						if (deleteBaby(selectedBaby.getId())) {
							confirmDialog.dismiss();
							UiHelper.showToast(context, "삭제에 성공 하였습니다.");
							setResult(RESULT_OK);
							refreshList();
						} else {
							confirmDialog.dismiss();
							UiHelper.showToast(context, "삭제에 실패 하였습니다. 개발자에게 문의해주세요.");
						}
					}
				});
				// The button labels are set after construction and before show.
				confirmDialog.setNegativeText("취소");
				confirmDialog.setPositiveText("삭제");
				confirmDialog.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A back press first closes an open row popup. It leaves the screen only when no popup is
		// showing.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_activity);

		// Views must exist before listeners and data use them. The popup is built last because it
		// tints with themeColors, which initData assigns.
		findViews();
		setListeners();
		initData();
		showPopup();
	}
}
