/*
 * First-launch setup screen that shows period length, cycle length, fixed-or-average mode, the
 * average toggle and a first start date, and lets the user change each one before starting. Count
 * and toggle changes are written to PreferenceStore as soon as they are made. Tapping start sets
 * firstFlag, stores one period record in the database and replaces this screen with MainActivity.
 * onCreate finds the views, then attaches listeners, then binds data; the listeners read prefs
 * only when clicked, by which time bindData has assigned it.
 */
package constant.milk.periodapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.dialog.CountDialog;
import constant.milk.periodapp.dialog.DatePickerDialog;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import java.util.Calendar;
import java.util.HashMap;

/**
 * @ClassName FirstActivity
 * @Description 첫 실행 응답 클래스
 */
public class FirstActivity extends AppCompatActivity {

	private TextView backText;
	private TextView titleText;
	private View dateView;
	private TextView dateText;
	private View termView;
	private TextView termText;
	private View moveView;
	private TextView moveText;
	private View avgOnOffView;
	private TextView avgOnOffText;
	private View firstView;
	private TextView firstText;
	private View averageView;
	private TextView averageText;
	private TextView startText;

	/**
	 * year, month and day hold the first period start date. month is zero-based as in
	 * Calendar.MONTH, so the screen shows month + 1 while saveFirstPeriod stores it unchanged.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Mirrors getSengriDate and is shown in dateText.
	 */
	private int periodLength;
	/**
	 * Mirrors getSengriTerm and is shown in termText.
	 */
	private int cycleLength;
	/**
	 * 0 means fixed; any other value shows average. Loaded in bindData and read again from prefs
	 * after each toggle.
	 */
	private int averageMode;
	/**
	 * Assigned in bindData; the click listeners and saveFirstPeriod depend on that having run.
	 */
	private PreferenceStore prefs;

	/**
	 * Must run before setListeners and bindData, since both use these views.
	 */
	protected void findViews() {
		backText = (TextView) findViewById(R.id.sengriBackTextView);
		titleText = (TextView) findViewById(R.id.sengriTitleTextview);
		dateView = findViewById(R.id.sengriDateView);
		dateText = (TextView) findViewById(R.id.sengriDateTextView);
		termView = findViewById(R.id.sengriTermView);
		termText = (TextView) findViewById(R.id.sengriTermTextView);
		moveView = findViewById(R.id.sengriMoveView);
		moveText = (TextView) findViewById(R.id.sengriMoveTextView);
		avgOnOffView = findViewById(R.id.sengriAvgOnOffView);
		avgOnOffText = (TextView) findViewById(R.id.sengriAvgOnOffTextView);
		firstView = findViewById(R.id.sengriFirstView);
		firstText = (TextView) findViewById(R.id.sengriFirstTextView);
		averageView = findViewById(R.id.sengriAverageView);
		averageText = (TextView) findViewById(R.id.sengriAverageTextView);
		startText = (TextView) findViewById(R.id.sengriStartTextView);
	}

	protected void bindData() {
		// 생리주기설정값 추출
		prefs = new PreferenceStore(this);
		periodLength = prefs.getSengriDate();
		cycleLength = prefs.getSengriTerm();
		averageMode = prefs.getSengriType();

		// 상단 타이틀 문구 셋팅
		titleText.setText(getString(R.string.resetSetting));

		// 생리주기설정값을 화면에 셋팅
		firstView.setVisibility(View.VISIBLE);
		// The move row is hidden here, but its ON/OFF text is still set below from the stored
		// flag.
		moveView.setVisibility(View.GONE);
		avgOnOffView.setVisibility(View.VISIBLE);
		averageView.setVisibility(View.VISIBLE);
		startText.setVisibility(View.VISIBLE);
		// The start date always begins as today; no stored date is read.
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH);
		day = today.get(Calendar.DAY_OF_MONTH);
		firstText.setText(UiHelper.formatDottedDate(year, month + 1, day));
		if (averageMode == 0) {
			averageText.setText(getString(R.string.befixed));
		} else {
			averageText.setText(getString(R.string.average));
		}
		updateAvgOnOffText();
		if (prefs.isMoveFlag()) {
			moveText.setText("ON");
		} else {
			moveText.setText("OFF");
		}
		dateText.setText(periodLength + getString(R.string.day));
		termText.setText(cycleLength + getString(R.string.day));
	}

	protected void setListeners() {
		backText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		dateView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				new CountDialog(FirstActivity.this, getString(R.string.sengriDate), new CountDialog.CountListener() {
					@Override
					public void onCountSelected(int count) {
						// This receives the count picked in CountDialog. The new length is saved
						// at once, and RESULT_OK tells a caller that started this screen for a
						// result that a setting changed.
						periodLength = count;
						dateText.setText(periodLength + getString(R.string.day));
						prefs.setSengriDate(periodLength);
						setResult(android.app.Activity.RESULT_OK);
					}
				}, periodLength).show();
			}
		});
		termView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				new CountDialog(FirstActivity.this, getString(R.string.sengriTerm), new CountDialog.CountListener() {
					@Override
					public void onCountSelected(int count) {
						cycleLength = count;
						termText.setText(cycleLength + getString(R.string.day));
						prefs.setSengriTerm(cycleLength);
						setResult(android.app.Activity.RESULT_OK);
					}
				}, cycleLength).show();
			}
		});
		moveView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The state is read from prefs rather than from a field, so the text and the
				// stored flag switch together.
				if (prefs.isMoveFlag()) {
					prefs.setMoveFlag(false);
					moveText.setText("OFF");
					UiHelper.showToast(FirstActivity.this, getString(R.string.sengriMoveOff));
				} else {
					prefs.setMoveFlag(true);
					moveText.setText("ON");
					UiHelper.showToast(FirstActivity.this, getString(R.string.sengriMoveOn));
				}
			}
		});
		avgOnOffView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// For avgOnOff, a stored 0 means ON and 1 means OFF; this toggle switches between
				// those two values.
				if (prefs.getAvgOnOff() == 0) {
					prefs.setAvgOnOff(1);
					avgOnOffText.setText("OFF");
					UiHelper.showToast(FirstActivity.this, getString(R.string.avgOnOffSettingOff));
				} else {
					prefs.setAvgOnOff(0);
					avgOnOffText.setText("ON");
					UiHelper.showToast(FirstActivity.this, getString(R.string.avgOnOffSettingOn));
				}
			}
		});
		firstView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The dialog opens on the date currently held in the fields, which is today until
				// the user picks another.
				new DatePickerDialog(FirstActivity.this, new DatePickerDialog.DateSetListener() {
					@Override
					public void onDateSet(int dialogYear, int dialogMonth, int dialogDay) {
						// The picked date is kept only in these fields. It reaches the database
						// only through saveFirstPeriod when start is tapped.
						year = dialogYear;
						month = dialogMonth;
						day = dialogDay;
						firstText.setText(UiHelper.formatDottedDate(year, month + 1, day));
					}
				}, year, month, day).show();
			}
		});
		averageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (averageMode == 0) {
					// 고정 => 평균
					prefs.setSengriType(1);
					averageText.setText(getString(R.string.average));
					UiHelper.showToast(FirstActivity.this, getString(R.string.sengriAverage));
				} else {
					// 평균 => 고정
					prefs.setSengriType(0);
					averageText.setText(getString(R.string.befixed));
					UiHelper.showToast(FirstActivity.this, getString(R.string.sengriBefixed));
				}
				// Reading the value back keeps averageMode equal to the stored value, so the next
				// tap toggles correctly.
				averageMode = prefs.getSengriType();
				setResult(android.app.Activity.RESULT_OK);
			}
		});
		startText.setOnClickListener(new View.OnClickListener() {

			// Once firstFlag is 1, IntroActivity stops routing here. Navigation goes ahead
			// whatever saveFirstPeriod returns.
			public void onClick(View v) {
				// 시작하기 버튼 클릭
				// 0.첫 입력값 정보를 저장
				prefs.setFirstFlag(1);

				// 1.첫 입력값 정보를 DB 에 저장
				saveFirstPeriod();

				// 2.메인 화면으로 화면전환
				Intent intent = new Intent(FirstActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 평균 적용 ON/OFF 값을 화면에 표시한다.
	 */
	private void updateAvgOnOffText() {
		// Same 0-means-ON mapping as the avgOnOff toggle in setListeners.
		if (prefs.getAvgOnOff() == 0) {
			avgOnOffText.setText("ON");
		} else {
			avgOnOffText.setText("OFF");
		}
	}

	/**
	 * 첫 생리 시작일과 생리주기를 DB 에 기록한다.
	 * 마무리 처리에 실패하면 false 를 돌려준다.
	 */
	private boolean saveFirstPeriod() {
		// Writes the chosen first start date as one period record. Returns true only if the insert
		// and setTransactionSuccessful both ran without an exception.
		DatabaseManager dbHelper = new DatabaseManager(this);
		// Set to null first so the finally block can refer to it whether or not construction
		// succeeds.
		RecordInserter dao = null;
		try {
			dao = new RecordInserter(dbHelper);

			// The insert and the success mark happen inside one transaction, which endTransaction
			// closes in finally.
			dao.beginTransaction();

			// 0.첫 생리 시작일 기록
			HashMap<String, String> periodMap = new HashMap<String, String>();
			periodMap.put("year", "" + year);
			periodMap.put("month", "" + month);
			periodMap.put("day", "" + day);
			// The "term" key holds the period length from getSengriDate.
			periodMap.put("term", "" + prefs.getSengriDate());
			// The compact date is built from the same zero-based month that is stored under the
			// month key.
			periodMap.put("date", UiHelper.formatCompactDateParts(year, month, day));
			dao.insertPeriodDate(periodMap);
			// Without this mark, endTransaction would not commit the inserted row.
			dao.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// This runs whether or not the insert failed; if it throws, the false returned
				// here replaces an earlier true.
				dao.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set before findViews, which looks up views from it.
		setContentView(R.layout.sengri_activity);
		findViews();
		setListeners();
		bindData();
	}
}
