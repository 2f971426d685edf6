/*
 * Runs the screen that backs up and restores the app's database, either on Google Drive through
 * DriveActivity (started for a result) or as .db copies in local storage. onCreate checks the
 * storage and accounts permissions first. Once they are granted, initMode picks Drive mode, which
 * starts DriveActivity right away, and onActivityResult handles each request code, filling the
 * list with Drive files. Local mode lists .db files from two folders. Tapping a row stores it in
 * selectedFile or selectedFileId, then a popup offers restore or delete, each confirmed in a
 * dialog. A restore first copies the current alarms into oldAlarms and cancels them only once the
 * new data is in place.
 */
package constant.milk.periodapp.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.PeriodDatabase;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.schedule.AlarmScheduler;
import constant.milk.periodapp.setting.hsdrive.DriveActivity;
import constant.milk.periodapp.setting.hsdrive.DriveFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Most prompts share the dialog field. Each click listener reads that field at click time, so it
 * dismisses whichever YesNoDialog2 was created last.
 */
public class DataActivity extends BaseActivity {

	/**
	 * Reused by backups, restores, deletes and the permission-settings prompt. Only one of them is
	 * expected on screen at a time.
	 */
	private YesNoDialog2 dialog;

	/**
	 * Alarms read from the database just before a restore replaces it. It is reset to null when a
	 * restore fails, and cancelOldAlarms does nothing while it is null.
	 */
	private ArrayList<Yac> oldAlarms;

	private TextView backTextView;

	/**
	 * Scratch array that refreshFileList reuses, first for the app-name folder and then for the
	 * app-specific backup folder.
	 */
	private File[] listedFiles;
	/**
	 * Filled from R.string.appname by refreshFileList and used by backupDatabase as the file-name
	 * prefix, so it stays empty until the list has been refreshed once.
	 */
	private String appName = "";

	/**
	 * 0 means Google Drive and 1 means local files. It decides what a tap on backUpTitleText does.
	 */
	private int backupMode;
	private View googleRadioView, sdCardRadioView;
	private TextView googleRadioText, sdCardRadioText;

	private View autoDateView;
	private TextView autoDateText;

	private TextView backUpTitleText;
	private ListView listView;
	private TextView signInText;
	private View photoView;
	private TextView photoBackUpText, photoRollBackText;

	private String selectedFileId; // 선택한 드라이브 파일 ID
	private File selectedFile; // 선택한 백업 파일

	/**
	 * Both popups are inflated from the same layout. The one shown depends on which item listener
	 * handled the tap.
	 */
	private PopupWindow drivePopup;
	private PopupWindow filePopup;

	/**
	 * Built in onCreate and read back inside its own click listener to dismiss itself.
	 */
	private ConfirmDialog permissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean neverAskAgain;
		// The view setup runs before any permission check, so the screen can be drawn while the
		// permission dialog is up. The Drive radio starts out marked as selected.
		setContentView(R.layout.data_activity);
		findViews();
		setListeners();
		setupPopups();
		applyTheme();
		googleRadioText.setBackgroundResource(R.drawable.ic_radio_push);
		sdCardRadioText.setBackgroundResource(R.drawable.ic_radio_def);
		backupMode = 0;

		// Runtime permissions exist only from API 23. Below that, permissions are granted at
		// install time, so initMode runs directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PreferenceStore ps = new PreferenceStore(context);
			String[] permissions = filterUngrantedPermissions(this, Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permissions.length > 0) {
				// A stored value of 0 means the explanation has not been shown yet. The click sets
				// it to 1 before requesting, so the next visit takes the else branch.
				if (ps.getDataPermission() == 0) {
					permissionDialog = new ConfirmDialog(context, "확인",
							"데이터 백업 복구를 사용하기 위해서는 저장공간과, "
									+ "주소록(구글 아이디) 관련 권한이 필요합니다.",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									permissionDialog.dismiss();
									PreferenceStore p = new PreferenceStore(DataActivity.this);
									p.setDataPermission(1);
									requestPermissionsIfNeeded(DataActivity.this, 0, permissions);
								}
							});
				} else {
					// After an earlier request, shouldShowRequestPermissionRationale returns false
					// for a permission denied with "don't ask again". For example, storage
					// answering true and accounts answering false still sets the flag, which sends
					// the user to the settings dialog instead.
					neverAskAgain = false;
					for (String p : permissions) {
						if (!ActivityCompat.shouldShowRequestPermissionRationale(DataActivity.this, p))
							neverAskAgain = true;
					}
					if (neverAskAgain) {
						showPermissionSettingsDialog();
						// Returning here skips permissionDialog.show(), because no confirm dialog
						// was built on this path.
						return;
					} else {
						permissionDialog = new ConfirmDialog(context, "확인",
								"데이터 백업 복구를 사용하기 위해서는 저장공간과, "
										+ "주소록(구글 아이디) 관련 권한이 필요합니다.",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										permissionDialog.dismiss();
										PreferenceStore p = new PreferenceStore(DataActivity.this);
										p.setDataPermission(1);
										requestPermissionsIfNeeded(DataActivity.this,
												0, permissions);
									}
								});
					}
				}
				// Nothing else is set up here. initMode runs later, from
				// onRequestPermissionsResult, and only if every permission is granted.
				permissionDialog.show();
			} else
				initMode();
		} else
			initMode();
	}

	/**
	 * Code 0 matches the requestPermissionsIfNeeded calls in onCreate. If any permission is
	 * denied, or the result array is empty because the request was interrupted, the screen
	 * finishes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0: {
				if (allPermissionsGranted(grantResults))
					initMode();
				else
					finish();
			}
		}
	}

	/**
	 * Request codes: 0 is sign-in or listing, 1 backup, 2 delete, 3 Drive restore, 4 photo upload
	 * and 5 photo download, as sent by startDriveActivity, the sign-in button and
	 * confirmDriveAction. A result of 100 is treated as a failure. Other non-OK results, such as a
	 * cancel, show nothing, except for code 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0: // Google Sign In
				if (resultCode == Activity.RESULT_OK) {
					showDriveList(data);
				} else {
					if (resultCode == 100) {
						final ConfirmDialog failDialog = new ConfirmDialog(context, "알림",
								"구글 드라이브 접속에 실패 하였습니다." +
										" 인터넷이나 와이파이(Wi-Fi) 연결을 확인하고," +
										" 구글 아이디가 맞는지 확인해주세요." +
										" 그래도 연결이 실패하면 아래의 해결방법을 참고해주세요.",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						failDialog.show();
					} else {
						UiHelper.showToast(this, "구글 드라이브 로그인 실패! 개발자에게 문의해주세요.");
					}
					// Any non-OK sign-in result, including a plain cancel, resets the button to
					// its not-connected label.
					signInText.setText("구글 드라이브 연결");
				}
				break;
			case 1: // 데이터 백업
				// A successful backup or delete returns the refreshed file list and account in the
				// same DRIVE_ARR and DRIVE_EMAIL extras, so the list is rebuilt from them.
				if (resultCode == Activity.RESULT_OK) {
					showDriveList(data);
				} else if (resultCode == 100) {
					UiHelper.showToast(context, "백업 실패! 개발자에게 문의해주세요.");
				}
				break;
			case 2: // 데이터 삭제
				if (resultCode == Activity.RESULT_OK) {
					showDriveList(data);
				} else if (resultCode == 100) {
					UiHelper.showToast(context, "삭제 실패! 개발자에게 문의해주세요.");
				}
				break;
			case 3: // 데이터 복구
				if (resultCode == RESULT_OK) {
					// Cancels alarms for oldAlarms, loaded before DriveActivity was started.
					cancelOldAlarms();
					UiHelper.showToast(context, getString(R.string.rollbackOk));
					// Sets RESULT_OK before finishing, so the activity that opened this screen
					// learns that the data was replaced.
					setResult(RESULT_OK);
					finish();
				} else if (resultCode == 100) {
					// The failed restore left the current data in place, so the saved alarms are
					// dropped and must not be cancelled.
					oldAlarms = null;
					UiHelper.showToast(context, getString(R.string.rollbackNo));
				}
				break;
			case 4: // 사진 업로드
				if (resultCode == Activity.RESULT_OK) {
					UiHelper.showToast(context, "사진 업로드에 성공하였습니다.");
				} else if (resultCode == 100) {
					UiHelper.showToast(context, "사진 업로드 실패! 개발자에게 문의해주세요.");
				}
				break;
			case 5: // 사진 복구
				if (resultCode == Activity.RESULT_OK) {
					UiHelper.showToast(context, "사진 다운로드에 성공하였습니다.");
					setResult(Activity.RESULT_OK);
					finish();
				} else if (resultCode == 100) {
					UiHelper.showToast(context, "사진 다운로드 실패! 개발자에게 문의해주세요.");
				}
				break;
			default:
		}
	}

	/**
	 * Reads the alarms through the database handle from BaseActivity. It has to run before the
	 * database file is overwritten, because afterwards the DAO would return the restored rows
	 * instead.
	 */
	private void loadOldAlarms() {
		CalendarDao dao = new CalendarDao(dbHelper);
		oldAlarms = dao.getAlarms();
	}

	/**
	 * Runs only once the permissions are in place. It enters Drive mode, which starts
	 * DriveActivity.
	 */
	protected void initMode() {
		selectBackupMode(0);
	}

	protected void findViews() {
		backTextView = (TextView) findViewById(R.id.dataBackTextView);
		googleRadioView = findViewById(R.id.dataGoogleRadioView);
		sdCardRadioView = findViewById(R.id.dataSdCardRadioView);
		googleRadioText = (TextView) findViewById(R.id.dataGoogleRadioTextView);
		sdCardRadioText = (TextView) findViewById(R.id.dataSdCardRadioTextView);
		autoDateView = findViewById(R.id.dataSdCardAutoDateView);
		autoDateText = (TextView) findViewById(R.id.dataSdCardAutoDateTextView);
		backUpTitleText = (TextView) findViewById(R.id.dataBackUpTitleTextView);
		listView = (ListView) findViewById(R.id.dataListView);
		signInText = (TextView) findViewById(R.id.dataSignInTextView);
		photoView = findViewById(R.id.dataPhotoView);
		photoBackUpText = (TextView) findViewById(R.id.dataPhotoBackUpTextView);
		photoRollBackText = (TextView) findViewById(R.id.dataPhotoRollBackTextView);
	}

	protected void setListeners() {
		backTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		googleRadioView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBackupMode(0);
			}
		});
		sdCardRadioView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBackupMode(1);
			}
		});
		autoDateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceStore ps = new PreferenceStore(context);
				int backupFlag = ps.getAutoBackUpFlag();
				// Steps the auto-backup setting around the cycle -1, 0, 1, 2, -1. For example, 2
				// becomes -1 and 0 becomes 1. The label and toast are then chosen from the stored
				// value.
				if (backupFlag == 2)
					backupFlag = -1; // 시작과 끝을 연결
				else
					backupFlag++;
				ps.setAutoBackUpFlag(backupFlag);

				// 텍스트 변경
				if (ps.getAutoBackUpFlag() == -1) {
					autoDateText.setText(getString(R.string.autoBackupNo));
					UiHelper.showToast(context, getString(R.string.autoBackupNoMessage));
				} else if (ps.getAutoBackUpFlag() == 0) {
					autoDateText.setText(getString(R.string.autoBackupAll));
					UiHelper.showToast(context, getString(R.string.autoBackupAllMessage));
				} else if (ps.getAutoBackUpFlag() == 1) {
					autoDateText.setText(getString(R.string.autoBackupWeekday));
					UiHelper.showToast(context, getString(R.string.autoBackupWeekdayMessage));
				} else if (ps.getAutoBackUpFlag() == 2) {
					autoDateText.setText(getString(R.string.autoBackupMonth));
					UiHelper.showToast(context, getString(R.string.autoBackupMonthMessage));
				}
			}
		});
		backUpTitleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In Drive mode the backup goes through confirmDriveAction(0), which sends request
				// code 1. In local mode the copy runs on the spot, and the list is reloaded so the
				// new file shows up.
				if (backupMode == 0) {
					confirmDriveAction(0);
				} else {
					if (backupDatabase()) {
						UiHelper.showToast(context, getString(R.string.backupOk));
						refreshFileList();
					} else {
						UiHelper.showToast(context, getString(R.string.backupNo));
					}
				}
			}
		});
		signInText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds RESET_FLAG true, unlike startDriveActivity. Otherwise it sends the same
				// DRIVE_TYPE 3 and request code 0, so the result is handled the same way.
				Intent intent = new Intent(context, DriveActivity.class);
				intent.putExtra("RESET_FLAG", true);
				intent.putExtra("DRIVE_TYPE", 3);
				startActivityForResult(intent, 0);
			}
		});
		photoBackUpText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Photo types 5 and 6 are sent back to onActivityResult as request codes 4 and 5.
				confirmDriveAction(5);
			}
		});
		photoRollBackText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDriveAction(6);
			}
		});
	}

	/**
	 * Called by initMode and by both radio views. Choosing Drive starts DriveActivity every time,
	 * even when Drive is already selected. Local mode reads the file list synchronously. A flag
	 * outside -1..2 leaves autoDateText unchanged.
	 */
	private void selectBackupMode(int mode) {
		PreferenceStore ps = new PreferenceStore(context);
		if (mode == 0) { // 구글 드라이브 선택
			googleRadioText.setBackgroundResource(R.drawable.ic_radio_push);
			sdCardRadioText.setBackgroundResource(R.drawable.ic_radio_def);
			backUpTitleText.setText("눌러서 구글 드라이브 백업");
			signInText.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.VISIBLE);
			startDriveActivity();
			backupMode = 0;
		} else if (mode == 1) { // SD카드 선택
			googleRadioText.setBackgroundResource(R.drawable.ic_radio_def);
			sdCardRadioText.setBackgroundResource(R.drawable.ic_radio_push);
			backUpTitleText.setText("눌러서 백업파일 생성");
			signInText.setVisibility(View.GONE);
			photoView.setVisibility(View.GONE);
			refreshFileList();

			if (ps.getAutoBackUpFlag() == -1) {
				autoDateText.setText(getString(R.string.autoBackupNo));
			} else if (ps.getAutoBackUpFlag() == 0) {
				autoDateText.setText(getString(R.string.autoBackupAll));
			} else if (ps.getAutoBackUpFlag() == 1) {
				autoDateText.setText(getString(R.string.autoBackupWeekday));
			} else if (ps.getAutoBackUpFlag() == 2) {
				autoDateText.setText(getString(R.string.autoBackupMonth));
			}
			backupMode = 1;
		}
	}

	/**
	 * The result comes back on request code 0. On RESULT_OK it fills the list through
	 * showDriveList.
	 */
	private void startDriveActivity() {
		Intent intent = new Intent(context, DriveActivity.class);
		intent.putExtra("DRIVE_TYPE", 3);
		startActivityForResult(intent, 0);
	}

	/**
	 * Returns false when no file has been tapped, so the caller shows the delete-failed toast.
	 */
	private boolean deleteFile(File src) {
		if (src == null)
			return false;
		return src.delete();
	}

	/**
	 * Overwrites the live database file at dbHelper.getDatabasePath() with src, copied in
	 * 1024-byte chunks. It returns false when src is null or on any exception, and true once the
	 * copy has been flushed. Errors while closing the streams are only logged.
	 */
	private boolean restoreFromFile(File src) {
		if (src == null)
			return false;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		String destination = dbHelper.getDatabasePath();
		try {
			// Opening the source read-only and reading its version first checks that it is a SQLite
			// database (SQLite reads lazily). A file that is not throws here and returns false
			// before the live database is touched.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(src.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
			if (db == null)
				return true;
			else {
				db.getVersion();
				db.close();
			}

			// The live handle is closed first, so its journal (-wal) is not applied to the copy; the
			// next query opens the restored file afresh.
			PeriodDatabase.getInstance(context).closeDatabase();
			inputStream = new FileInputStream(src);
			outputStream = new FileOutputStream(new File(destination));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				// buffer에 있는 값을 output에 쓴다.
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Copies the live database file into the "백업" folder under the app's external files directory.
	 * The name is appName_date_time.db, with spaces removed from both formatted parts. It returns
	 * false on any exception, for example when getExternalFilesDir returns null because storage is
	 * unavailable.
	 */
	private boolean backupDatabase() {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		String srcStr = dbHelper.getDatabasePath();

		try {
			Calendar c = Calendar.getInstance();
			String date = UiHelper.formatCompactDate(c).replace(" ", "");
			String time = UiHelper.formatTimeStamp(c).replace(" ", "");
			String fileName = appName + "_" + date + "_" + time;
			// Closing moves what the journal (-wal) still holds into the file before it is copied.
			PeriodDatabase.getInstance(context).closeDatabase();
			inputStream = new FileInputStream(new File(srcStr));

			File dir = new File(getExternalFilesDir(null).getAbsolutePath() + "/백업");
			// mkdir creates only this last folder level. The parent is the app's own files
			// directory.
			if (!dir.exists())
				dir.mkdir();

			String dirName = dir.getAbsolutePath();
			// Two backups made within the same timestamp get the same name, and FileOutputStream
			// truncates the existing file, so the later backup replaces the earlier one.
			outputStream = new FileOutputStream(new File(dirName + "/" + fileName + ".db"));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				// buffer에 있는 값을 output에 쓴다.
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Collects .db files from <external storage>/<appName> and from the app-specific backup
	 * folder, then sorts and shows them. listFiles returns null for a missing folder, and that
	 * folder is then skipped.
	 */
	private void refreshFileList() {
		appName = getString(R.string.appname);
		List<File> fileList = new ArrayList<File>();

		// /appName 폴더
		try {
			listedFiles = new File(Environment.getExternalStorageDirectory()
					+ "/" + appName).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".db");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		int i;
		if (listedFiles != null) {
			// Rows are appended in reverse listFiles order, but the sort below fixes the final
			// order anyway.
			for (i = listedFiles.length - 1; i > -1; --i) {
				fileList.add(listedFiles[i]);
			}
		}

		// 외부 폴더
		try {
			listedFiles = new File(getExternalFilesDir(null).getAbsolutePath()
					+ "/백업").listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".db");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (listedFiles != null) {
			for (i = listedFiles.length - 1; i > -1; --i) {
				fileList.add(listedFiles[i]);
			}
		}

		// 정렬
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				String name1, name2;
				name1 = o1.getName();
				name2 = o2.getName();
				name1 = name1.replace("자동백업_", "");
				name1 = name1.replace("자동_", "");
				name2 = name2.replace("자동백업_", "");
				name2 = name2.replace("자동_", "");
				return name2.compareTo(name1);
			}
		});

		// The same ListView also shows Drive files, so the listener is swapped here. That way a
		// tap sets selectedFile and not selectedFileId.
		listView.setOnItemClickListener(fileItemClickListener);
		BackupFileAdapter adapter = new BackupFileAdapter(context,
				R.layout.list_item_data, fileList);
		listView.setAdapter(adapter);
	}

	/**
	 * Runs only after a successful restore, so the alarms of the replaced data are removed. The
	 * restored data's alarms are not rescheduled here.
	 */
	private void cancelOldAlarms() {
		if (oldAlarms == null)
			return;
		AlarmScheduler scheduler = new AlarmScheduler();
		for (int i = 0; i < oldAlarms.size(); i++) {
			Yac r = oldAlarms.get(i);
			scheduler.cancelAlarm(context, r);
		}
	}

	/**
	 * Sorts the returned Drive files with the same prefix-stripping rule as local files and shows
	 * them. When DRIVE_ARR is missing, the previous list stays. An empty or missing email shows
	 * the not-connected label.
	 */
	private void showDriveList(Intent data) {
		String email = data.getStringExtra("DRIVE_EMAIL");
		@SuppressWarnings("unchecked")
		ArrayList<DriveFile> resultArr = data.getParcelableArrayListExtra("DRIVE_ARR");

		if (resultArr != null) {
			// 정렬
			Collections.sort(resultArr, new Comparator<DriveFile>() {
				@Override
				public int compare(DriveFile o1, DriveFile o2) {
					String name1, name2;
					name1 = o1.getName();
					name2 = o2.getName();
					name1 = name1.replace("자동백업_", "");
					name1 = name1.replace("자동_", "");
					name2 = name2.replace("자동백업_", "");
					name2 = name2.replace("자동_", "");
					return name2.compareTo(name1);
				}
			});

			listView.setOnItemClickListener(driveItemClickListener);
			DriveAccountAdapter adapter = new DriveAccountAdapter(context,
					R.layout.list_item_data, resultArr);
			listView.setAdapter(adapter);
		}
		if (email != null && !email.equals("")) signInText.setText(email);
		else signInText.setText("구글 드라이브 연결");
	}

	/**
	 * The colours come from stored strings parsed with Color.parseColor, which throws on a
	 * malformed value. The list divider is drawn 1dp high in the app colour.
	 */
	private void applyTheme() {
		PreferenceStore ps = new PreferenceStore(context);
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		UiHelper.tintImages(root, ps.getColorApp());
		findViewById(R.id.dataTitleView)
				.setBackgroundColor(Color.parseColor(ps.getColorTop()));
		listView.setDivider(new ColorDrawable(Color.parseColor(ps.getColorApp())));
		listView.setDividerHeight(UiHelper.dpToPx(this, 1.0F));

		UiHelper.applyOutlineBackground(this, findViewById(R.id.dataTeduriView1));
		UiHelper.applyOutlineBackground(this, findViewById(R.id.dataTeduriView3));
		UiHelper.applyOutlinedPushBackground(this, photoBackUpText);
		UiHelper.applyOutlinedPushBackground(this, photoRollBackText);
		UiHelper.applyPushBackground(this, signInText);
		UiHelper.applyPushBackground(this, findViewById(R.id.dataBackUpTitleTextView));
	}

	/**
	 * Builds two popups from one layout with the same view ids, differing only in their wiring.
	 * The Drive popup maps delete to type 4 and restore to type 2. The file popup deletes or
	 * restores the local selectedFile after a yes/no prompt. A background drawable is set along
	 * with outside-touchable, so a tap outside the popup closes it.
	 */
	private void setupPopups() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 구글 드라이브 관련
		View driveView = inflater.inflate(R.layout.popup_window_data, null);
		drivePopup = new PopupWindow(driveView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		drivePopup.setOutsideTouchable(true);
		drivePopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_nemo_white));
		PreferenceStore ps = new PreferenceStore(context);
		ViewGroup root = (ViewGroup) driveView.findViewById(R.id.popupDataVg);
		UiHelper.tintImages(root, ps.getColorTop());
		final View deleteView = driveView.findViewById(R.id.popupDataDeleteView);
		final View driveRollBackView = driveView
				.findViewById(R.id.popupDataRollBackView);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drivePopup.dismiss();
				confirmDriveAction(4);
			}
		});
		driveRollBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drivePopup.dismiss();
				confirmDriveAction(2);
			}
		});

		// 백업 파일 관련
		View fileView = inflater.inflate(R.layout.popup_window_data, null);
		filePopup = new PopupWindow(fileView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		filePopup.setOutsideTouchable(true);
		filePopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_nemo_white));
		root = (ViewGroup) fileView.findViewById(R.id.popupDataVg);
		UiHelper.tintImages(root, ps.getColorTop());
		final View rollBackView = fileView.findViewById(R.id.popupDataRollBackView);
		final View fileDeleteView = fileView.findViewById(R.id.popupDataDeleteView);
		fileDeleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filePopup.dismiss();
				dialog = new YesNoDialog2(context, getString(R.string.notice),
						getString(R.string.deleteQuestion), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (deleteFile(selectedFile)) {
							UiHelper.showToast(context, getString(R.string.deleteOk));
							refreshFileList();
						} else {
							UiHelper.showToast(context, getString(R.string.deleteNo));
						}
					}
				});
				dialog.show();
			}
		});
		rollBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filePopup.dismiss();
				dialog = new YesNoDialog2(context, getString(R.string.notice),
						getString(R.string.rollbackQuestion), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The current alarms are captured before restoreFromFile overwrites the
						// database. They are cancelled only if the restore succeeds.
						loadOldAlarms();

						if (restoreFromFile(selectedFile)) {
							cancelOldAlarms();
							UiHelper.showToast(context, getString(R.string.rollbackOk));
							setResult(RESULT_OK);
							finish();
						} else {
							oldAlarms = null;
							UiHelper.showToast(context, getString(R.string.rollbackNo));
						}
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Remembers the tapped Drive file's id for confirmDriveAction. The popup opens at the row's
	 * right edge, moved up by the row's height so it lines up with the row rather than below it.
	 */
	private OnItemClickListener driveItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			DriveFile df = (DriveFile) parent.getItemAtPosition(position);
			selectedFileId = df.getId();
			drivePopup.showAsDropDown(view, view.getWidth(), -view.getHeight());
		}
	};

	private OnItemClickListener fileItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			selectedFile = (File) parent.getItemAtPosition(position);
			filePopup.showAsDropDown(view, view.getWidth(), -view.getHeight());
		}
	};

	/**
	 * Shows a data-usage warning and, on confirm, starts DriveActivity with DRIVE_TYPE set to the
	 * type passed in. Types are 0 or 1 for backup, 2 restore, 4 delete, 5 photo upload and 6 photo
	 * download. Any other type gets an empty message, and confirming it only closes the dialog.
	 */
	private void confirmDriveAction(final int type) {
		String message = "";
		String possitive = "";
		switch (type) {
			case 0:
			case 1:
				message = "구글 드라이브 백업을 하시려면 데이터가 사용됩니다."
						+ " 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 백업을 계속하시겠습니까?";
				possitive = "백업";
				break;
			case 4:
				message = "구글 드라이브 삭제를 하시려면 데이터가 사용됩니다."
						+ " 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 삭제를 계속하시겠습니까?";
				possitive = "삭제";
				break;
			case 2:
				message = "구글 드라이브 복구를 하시려면 데이터가 사용됩니다."
						+ " 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 복구를 계속하시겠습니까?";
				possitive = "복구";
				break;
			case 5:
				message = "구글 드라이브에 사진을 업로드 하시려면 데이터가 사용됩니다."
						+ " 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 계속하시겠습니까?";
				possitive = "업로드";
				break;
			case 6:
				message = "구글 드라이브에 사진을 다운로드 하시려면 데이터가 사용됩니다."
						+ " 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 계속하시겠습니까?";
				possitive = "다운로드";
				break;
		}
		dialog = new YesNoDialog2(context, "알림", message,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(context, DriveActivity.class);
						intent.putExtra("DRIVE_TYPE", type);
						// Restore and delete act on one Drive file, so they alone carry the id of
						// the last tapped row.
						if (type == 2 || type == 4)
							intent.putExtra("FILE_ID", selectedFileId);
						// 작업 종류별 요청 코드: 복구 3, 백업 1, 삭제 2, 사진 업로드 4, 사진 다운로드 5
						// The current rows are loaded before DriveActivity replaces the file, as the
						// local restore does, so their alarms can still be found afterwards.
						if (type == 2) {
							loadOldAlarms();
							startActivityForResult(intent, 3);
						}
						else if (type == 1 || type == 0)
							startActivityForResult(intent, 1);
						else if (type == 4)
							startActivityForResult(intent, 2);
						else if (type == 5)
							startActivityForResult(intent, 4);
						else if (type == 6)
							startActivityForResult(intent, 5);
					}
				}
		);
		dialog.setNegativeText("취소");
		dialog.setPositiveText(possitive);
		dialog.show();
	}

	/**
	 * Both buttons close this screen. "설정" opens this app's details page and falls back to the
	 * general application list when that page cannot be opened.
	 */
	private void showPermissionSettingsDialog() {
		dialog = new YesNoDialog2(context, "알림",
				"데이터 백업 복구를 사용하기 위해서는 저장공간, " +
						"주소록(구글 아이디) 권한이 필요합니다." +
						" 어플리케이션 관리자 설정에 가셔서" +
						" 저장공간, 주소록(구글 아이디) 권한을 허용으로 변경해주세요.",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						try {
							Intent intent = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
									.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
							startActivity(intent);
						}
						finish();
					}
				});
		dialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setNegativeText("닫기");
		dialog.setPositiveText("설정");
		dialog.show();
	}

	/**
	 * An empty array, as delivered when the request is interrupted, counts as not granted.
	 */
	public boolean allPermissionsGranted(int[] grantResults) {
		if (grantResults.length < 1) return false;
		for (int i : grantResults) {
			if (i != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/**
	 * Asks only for the permissions still missing and returns true only when nothing needs asking.
	 * Otherwise the answer arrives later in onRequestPermissionsResult under the given code.
	 */
	public boolean requestPermissionsIfNeeded(Activity activity, int code, String... permissions) {
		String[] ungranted = filterUngrantedPermissions(activity, permissions);
		if (ungranted.length > 0) {
			ActivityCompat.requestPermissions(activity, ungranted, code);
			return false;
		}
		return true;
	}

	/**
	 * Keeps only the permissions that checkSelfPermission reports as not granted, in the order
	 * given.
	 */
	public String[] filterUngrantedPermissions(Context context, String... permissions) {
		List<String> filter = new ArrayList<>();
		if (context == null) return filter.toArray(new String[1]);
		for (String s : permissions) {
			if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) filter.add(s);
		}
		return filter.toArray(new String[filter.size()]);
	}

	/**
	 * Shows each backup file by its name. getView inflates list_item_data itself when there is no
	 * recycled view to reuse.
	 */
	public class BackupFileAdapter extends ArrayAdapter<File> {
		public BackupFileAdapter(Context context, int resource, List<File> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_data, null);
			}
			File file = getItem(position);
			((TextView) v.findViewById(R.id.listItemFileTextView)).setText(file.getName());
			return v;
		}
	}

	/**
	 * Shows each Drive file by its name. driveItemClickListener later reads the same DriveFile
	 * objects through getItemAtPosition.
	 */
	private class DriveAccountAdapter extends ArrayAdapter<DriveFile>{
		public DriveAccountAdapter(Context context, int resource, List<DriveFile> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_data, null);
			}
			DriveFile df = getItem(position);
			((TextView) v.findViewById(R.id.listItemFileTextView)).setText(df.getName());
			return v;
		}
	}
}
