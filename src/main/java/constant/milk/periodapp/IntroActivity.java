package constant.milk.periodapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import constant.milk.periodapp.alarm.AlarmScheduler;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.setting.PasswordActivity;

import java.util.ArrayList;

/**
 * Splash screen. After 100 ms it runs one-time database and alarm upkeep, then opens first setup,
 * the password screen or the main screen.
 */
public class IntroActivity extends AppCompatActivity {
	private void openFirstActivity() {
		Intent intent = new Intent(this, FirstActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private void openPasswordActivity() {
		Intent intent = new Intent(this, PasswordActivity.class);
		// PASSWORD_FLAG 1 marks the check made at launch. BaseActivity sends 2 when the app
		// returns from the background.
		intent.putExtra("PASSWORD_FLAG", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro_activity);
		PreferenceStore prefs = new PreferenceStore(this);
		// Color.parseColor throws IllegalArgumentException on text it cannot parse, so the stored
		// color must be a valid color string.
		findViewById(R.id.introBg).setBackgroundColor(Color.parseColor(prefs.getColorApp()));

		// 스플래시 화면 작성
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 데이터베이스 버전 확인 및 업그레이드
				DatabaseManager dbHelper = new DatabaseManager(IntroActivity.this);
				final PreferenceStore prefs = new PreferenceStore(IntroActivity.this);
				// Raise this to run createTables once more on the next launch. After that the
				// stored version equals the target, so later launches skip it.
				final int targetDbVer = 12;
				if (targetDbVer > prefs.getDbVer()) {
					// DB 버전 업그레이드 최초 1회만 수행
					dbHelper.createTables();
					prefs.setDbVer(targetDbVer);
				}

				// 앱 버전 확인 및 반영
				int appVersion = 1;
				// If the lookup fails, appVersion stays 1. A stored flag of 0 still triggers
				// rescheduling in that case.
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					appVersion = pInfo.versionCode;
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				// 알람 설정
				AlarmScheduler alarmScheduler = new AlarmScheduler();

				// 앱 버전이 올라간 경우 알람을 다시 설정
				if (prefs.getFirstAlarmFlag() < appVersion) {
					// The flag is written before rescheduling starts, so this block runs once per
					// installed version even if it stops partway.
					prefs.setFirstAlarmFlag(appVersion);

					alarmScheduler.scheduleNext(IntroActivity.this);

					// 새롭게 AlarmManager 적용
					CalendarDao calendarDao = new CalendarDao(dbHelper);
					constant.milk.periodapp.schedule.AlarmScheduler scheduleAlarm = new constant.milk.periodapp.schedule.AlarmScheduler();
					ArrayList<Yac> yacList = calendarDao.getAlarms();
					// Every stored alarm is cancelled and then rescheduled on each version bump.
					for (int index = 0; index < yacList.size(); index++) {
						Yac yac = yacList.get(index);
						scheduleAlarm.cancelAlarm(IntroActivity.this, yac);
						scheduleAlarm.rescheduleAlarm(IntroActivity.this, yac);
					}
				}

				// 지정된 알람이 없는 경우 알람을 설정한다.
				alarmScheduler.scheduleIfAbsent(IntroActivity.this);

				// 처음 생리기간 입력여부
				if (prefs.getFirstFlag() == 0) {
					// 처음 생리기간값을 입력한적이 없는 사람인 경우
					openFirstActivity();
				} else {
					// 이전에 생리기간값을 입력한적이 있는 사람인 경우
					if (!prefs.getPassword().equals("")) {
						// 비밀번호 로우가 있는 경우
						openPasswordActivity();
					} else {
						// 비밀번호 로우가 없는 경우
						openMainActivity();
					}
				}
			}
		}, 100);
	}
}
