/*
 * Shows the spreadsheet (.xls) files the app has written and lets the user create, email or delete
 * them. onCreate finds the views, wires the buttons, applies theme colours and fills the list. On
 * Android M and later it then checks the accounts and storage permissions; the result handler
 * reloads the list or closes the screen. Two buttons build spreadsheets with jxl: memos get one
 * sheet per month, period records one sheet per year with cycle lengths. Both write into the app's
 * external files directory and return a code that the button handlers turn into a dialog. Tapping
 * a row saves it in selectedFile and opens a popup whose email and delete actions act on that
 * file.
 */
package constant.milk.periodapp.setting;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.ListDialog2;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.model.Memo;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemoExcelActivity extends BaseActivity {
    private TextView backTextView;
    private TextView backUpTextView;
    private TextView excelBackUpTextView;
    private ListView listView;
    private ConfirmDialog noticeDialog;
    private YesNoDialog2 confirmDialog;
    private PopupWindow popupWindow;
    private View emailView, deleteView;
    /**
     * Used both as a folder name under external storage and as the first part of exported file
     * names; it stays empty until initData reads the string resource.
     */
    private String appName = "";
    private CalendarDao dataRepository;
    /**
     * Set by the list's item click and read later by the popup's email and delete handlers, so it
     * always refers to the row tapped last. It is null until a row is tapped, which deleteFile
     * handles by returning false.
     */
    private File selectedFile;

    /**
     * Row taps do not act on the file directly; they save it and open the shared popup.
     * popupWindow must already exist, which loadExcelFiles makes sure of by calling
     * showPopupWindow before it attaches this listener.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedFile = (File) adapterView.getItemAtPosition(i);
            // showAsDropDown anchors at the row's bottom-left corner. Shifting right by the row's
            // width and up by its height places the popup at the row's top-right corner.
            popupWindow.showAsDropDown(view, view.getWidth(), -view.getHeight());
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.memo_excel_activity);
        // Order matters: setListeners and initData (through applyTheme and loadExcelFiles) use the
        // views that initViews looks up, so initViews must run first.
        initViews();
        setListeners();
        // The list is filled here before any permission answer. If permissions are granted later,
        // onRequestPermissionsResult loads it again.
        initData();


        // Runtime permissions exist only from Android M. Older versions grant them at install, so
        // the whole check is skipped there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PreferenceStore preferenceStore = new PreferenceStore(context);
            String[] deniedPermissions;
            String[] permissions = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE};
            // deniedPermissions is assigned only once, so it is effectively final and the
            // anonymous click listeners below can capture it.
            deniedPermissions = filterDeniedPermissions(MemoExcelActivity.this, permissions);

            if (deniedPermissions.length > 0) {
                // A stored value of 0 means the explanation has not been accepted yet. Tapping the
                // notice saves 1 and starts the system request with request code 0, which
                // onRequestPermissionsResult checks for.
                if (preferenceStore.getDataPermission() == 0) {
                    noticeDialog = new ConfirmDialog(context, "확인", "엑셀 만들기와 이메일 보내기를 사용하기 위해서는 저장공간과, 주소록(구글 아이디) 관련 권한이 필요합니다.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noticeDialog.dismiss();
                            new PreferenceStore(MemoExcelActivity.this).setDataPermission(1);
                            requestPermissionsIfNeeded(MemoExcelActivity.this, 0, deniedPermissions);
                        }
                    });
                } else {
                    // On later visits Android reports false from
                    // shouldShowRequestPermissionRationale for a permission the user has blocked
                    // from being asked again. One such permission is enough to send the user to
                    // the settings notice, because a new request would not show a prompt.
                    boolean neverAskAgain = false;
                    for (int i = 0, k = deniedPermissions.length; i < k; i++)
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(MemoExcelActivity.this, deniedPermissions[i]))
                            neverAskAgain = true;
                    if (neverAskAgain) {
                        showPermissionNotice();
                        // Returning here skips noticeDialog.show() below, since this branch never
                        // creates a ConfirmDialog.
                        return;
                    } else {
                        noticeDialog = new ConfirmDialog(context, "확인", "엑셀 만들기와 이메일 보내기를 사용하기 위해서는 저장공간과, 주소록(구글 아이디) 관련 권한이 필요합니다.", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                noticeDialog.dismiss();
                                new PreferenceStore(MemoExcelActivity.this).setDataPermission(1);
                                requestPermissionsIfNeeded(MemoExcelActivity.this, 0, deniedPermissions);
                            }
                        });
                    }
                }
                // Reached from both notice branches. Each has just built a new ConfirmDialog whose
                // tap requests only the permissions still denied.
                noticeDialog.show();
            }
        }
    }

    /**
     * Both buttons finish the activity, so the screen closes whether the user opens settings or
     * not. On return it is built again and the permission check runs afresh.
     */
    private void showPermissionNotice() {
        confirmDialog = new YesNoDialog2(context, "알림", "엑셀 만들기와 이메일 보내기를 사용하기 위해서는 저장공간과, 주소록(구글 아이디) 관련 권한이 필요합니다. 어플리케이션 관리자 설정에 가셔서 저장공간, 주소록(구글 아이디) 권한을 허용으로 변경해주세요.", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                try {
                    // Opens this app's own details page in system settings, where permissions can
                    // be changed. If no activity handles that action, the catch falls back to the
                    // general application list.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                finish();
            }
        });
        confirmDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                finish();
            }
        });
        confirmDialog.setNegativeText("닫기");
        confirmDialog.setPositiveText("설정");
        confirmDialog.show();
    }


    /**
     * 권한 요청 결과 처리
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the only one this class sends. A denial of either permission closes
        // the screen, and so does an empty result from an interrupted request, because allGranted
        // treats an empty array as not granted.
        if (requestCode == 0) {
            if (allGranted(grantResults)) {
                loadExcelFiles();
            } else {
                finish();
            }
        }
    }

    /**
     * 허용되지 않은 권한이 있으면 요청하고 false 반환
     */
    public boolean requestPermissionsIfNeeded(Activity activity, int requestCode, String... permissions) {
        // Asks only for the permissions still denied. Returns false when a request was started, in
        // which case the answer arrives later in onRequestPermissionsResult, and true when nothing
        // needed asking.
        String[] deniedPermissions = this.filterDeniedPermissions(activity, permissions);
        if (deniedPermissions.length > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * 허용되지 않은 권한만 걸러서 반환
     */
    public String[] filterDeniedPermissions(Context context, String... permissions) {
        ArrayList<String> deniedPermission = new ArrayList<>();
        if (context == null) {
            return deniedPermission.toArray(new String[1]);
        }
        // Keeps the input order and adds each permission that checkSelfPermission does not report
        // as granted. With all granted the result is an empty array, which callers read as nothing
        // to request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermission.add(permission);
            }
        }
        return deniedPermission.toArray(new String[deniedPermission.size()]);
    }

    /**
     * 권한 요청 결과 처리
     */
    public boolean allGranted(int[] grantResults) {
        // Needs a non-empty array in which every entry is PERMISSION_GRANTED. For example,
        // {GRANTED, DENIED} gives false at the second entry.
        if (grantResults.length < 1) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    protected void initViews() {
        backTextView = (TextView) findViewById(R.id.memoExcelBackTextView);
        backUpTextView = (TextView) findViewById(R.id.memoExcelBackUpTextView);
        excelBackUpTextView = (TextView) findViewById(R.id.excelBackUpTextView);
        listView = (ListView) findViewById(R.id.memoExcelListView);
    }

    protected void initData() {
        // The DAO is built from dbHelper, which both export methods query. It must exist before
        // either export button is pressed.
        dataRepository = new CalendarDao(dbHelper);
        appName = getString(R.string.appname);
        applyTheme();
        loadExcelFiles();
    }

    protected void setListeners() {
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes from exportMemoExcel: 0 means a file was written, 2 means there are no
                // memos, 3 means writing failed. Each code maps to a string resource here, and any
                // code not in that mapping leaves the message empty.
                int errorCode = exportMemoExcel();
                String message = "";
                if (errorCode != 0) {// 에러가 발생하였을때
                    if (errorCode == 1) {
                        message = getString(R.string.memoError1);
                    } else if (errorCode == 2) {
                        message = getString(R.string.memoError2);
                    } else if (errorCode == 3) {
                        message = getString(R.string.memoError3);
                    }
                } else {
                    // On success the list is reloaded only when the dialog is dismissed, so the
                    // new file appears after the user confirms.
                    noticeDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.memoExcelOk), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noticeDialog.dismiss();
                            loadExcelFiles();
                        }
                    });
                    noticeDialog.show();
                }
                // Error dialogs are built in a separate step after the message has been chosen.
                // The noticeDialog field is reused, replacing any earlier dialog object.
                if (errorCode > 0) {
                    noticeDialog = new ConfirmDialog(context, getString(R.string.notice), message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noticeDialog.dismiss();
                        }
                    });
                    noticeDialog.show();
                }
            }
        });

        excelBackUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same code scheme as the memo button. The only difference is that code 2
                // shows a fixed message saying there are no period days to export.
                int errorCode = exportSengriExcel();
                String message = "";
                if (errorCode != 0) {// 에러가 발생하였을때
                    if (errorCode == 1) {
                        message = getString(R.string.memoError1);
                    } else if (errorCode == 2) {
                        message = "생성할 생리일이 하나도 없습니다.";
                    } else if (errorCode == 3) {
                        message = getString(R.string.memoError3);
                    }
                } else {
                    noticeDialog = new ConfirmDialog(context, getString(R.string.notice), "생리 엑셀 파일이 생성 되었습니다.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noticeDialog.dismiss();
                            loadExcelFiles();
                        }
                    });
                    noticeDialog.show();
                }
                if (errorCode > 0) {
                    noticeDialog = new ConfirmDialog(context, getString(R.string.notice), message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noticeDialog.dismiss();
                        }
                    });
                    noticeDialog.show();
                }
            }
        });
    }

    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // Theme colours are stored as colour strings and parsed with Color.parseColor. The app
        // colour tints every image under the content root and the list divider, and the top colour
        // fills the title bar.
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), preferenceStore.getColorApp());
        findViewById(R.id.memoExcelTitleView).setBackgroundColor(Color.parseColor(preferenceStore.getColorTop()));
        listView.setDivider(new ColorDrawable(Color.parseColor(preferenceStore.getColorApp())));
        // Sets the divider thickness to 1dp, converted to pixels so it looks the same on every
        // screen density.
        listView.setDividerHeight(UiHelper.dpToPx(this, 1.0F));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.memoExcelTeduriTextView1));
        UiHelper.applyOutlineBackground(this, findViewById(R.id.memoExcelTeduriView1));
        UiHelper.applyPushBackground(this, backUpTextView);
        UiHelper.applyPushBackground(this, excelBackUpTextView);
    }

    /**
     * Takes a File, so it sits beside the inherited deleteFile(String) as an overload. It returns
     * false for null and otherwise whatever File.delete reports, which is false when the file is
     * missing or cannot be removed.
     */
    private boolean deleteFile(File deletedFile) {
        if (deletedFile == null) {
            return false;
        }

        return deletedFile.delete();
    }

    /**
     * Collects .xls files from three folders: two folders named with appName under the external
     * storage root, and the "/엑셀" folder under the app's external files directory, where both
     * exports write. Missing folders make listFiles return null and are skipped. Exceptions are
     * printed and that folder is skipped.
     */
    private void loadExcelFiles() {
        File[] excelFiles = null;

        ArrayList<File> fileList = new ArrayList<>();

        String backUpPath = appName + "/" + getString(R.string.memoExcelDir);

        try {
            excelFiles = new File(Environment.getExternalStorageDirectory() + "/" + backUpPath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".xls");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (excelFiles != null) {
            // Entries are appended back to front, but the sort below decides the final order.
            // Adding order only survives among names whose sort keys are equal, because
            // Collections.sort is stable.
            for (int i = excelFiles.length - 1; i > -1; i--) {
                fileList.add(excelFiles[i]);
            }
        }

        backUpPath = appName + "/" + getString(R.string.excelDir);

        File[] dataExcelFiles = null;

        try {
            dataExcelFiles = new File(Environment.getExternalStorageDirectory() + "/" + backUpPath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".xls");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dataExcelFiles != null) {
            for (int i = dataExcelFiles.length - 1; i > -1; i--) {
                fileList.add(dataExcelFiles[i]);
            }
        }

        try {
            // This is the folder both export methods write into. If getExternalFilesDir returns
            // null, the resulting exception is caught and the folder adds nothing.
            excelFiles = new File(getExternalFilesDir(null).getAbsolutePath() + "/엑셀").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".xls");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (excelFiles != null) {
            for (int i = excelFiles.length - 1; i > -1; i--) {
                fileList.add(excelFiles[i]);
            }
        }

        // Removes the memo or period label plus its underscore from each name, so files of both
        // kinds sort together by what remains. For exported files that is the app name followed by
        // the date and time text. Comparing s2 to s1 puts the larger remaining string first.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                String s1 = f1.getName().replace(getString(R.string.memoExcel) + "_", "").replace(getString(R.string.sengriExcel) + "_", "");
                String s2 = f2.getName().replace(getString(R.string.memoExcel) + "_", "").replace(getString(R.string.sengriExcel) + "_", "");
                return s2.compareTo(s1);
            }
        });

        // A new popup is built on every reload, before the item listener is attached, so a tap
        // never finds popupWindow unset.
        showPopupWindow();
        listView.setOnItemClickListener(itemClickListener);

        // A fresh adapter over the new list replaces the old one, so deleted or newly made files
        // show up immediately.
        FileListAdapter fileListAdapter = new FileListAdapter(context, R.layout.list_item_data, fileList);
        listView.setAdapter(fileListAdapter);
    }

    /**
     * Returns a base format for a known type name, or null for any other name. "title" and "date"
     * give identical bold black Arial 10, and "memo" and "black" give identical plain black.
     * Callers wrap the result in a new WritableCellFormat and set alignment on that wrapper.
     */
    private WritableCellFormat buildCellStyle(String type) {
        WritableFont font;
        WritableCellFormat cellStyle;

        if (type.equals("title")) {
            font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK, ScriptStyle.NORMAL_SCRIPT);
            cellStyle = new WritableCellFormat(font);
        } else if (type.equals("date")) {
            font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK, ScriptStyle.NORMAL_SCRIPT);
            cellStyle = new WritableCellFormat(font);
        } else if (type.equals("memo")) {
            font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK, ScriptStyle.NORMAL_SCRIPT);
            cellStyle = new WritableCellFormat(font);
        } else if (type.equals("black")) {
            font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK, ScriptStyle.NORMAL_SCRIPT);
            cellStyle = new WritableCellFormat(font);
        } else if (type.equals("red")) {
            font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.RED, ScriptStyle.NORMAL_SCRIPT);
            cellStyle = new WritableCellFormat(font);
        } else if (type.equals("blue")) {
            font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLUE, ScriptStyle.NORMAL_SCRIPT);
            cellStyle = new WritableCellFormat(font);
        } else {
            return null;
        }
        return cellStyle;
    }

    private int exportMemoExcel() {
        // Returns 2 when there are no memos, 3 when any step throws (the finally still closes the
        // workbook first), and 0 after a successful write.
        ArrayList<Memo> memos = dataRepository.getMemosAscending();
        if (memos.size() < 1) {
            return 2;// 생성할 메모가 하나도 없을때
        }
        WritableSheet sheet = null;
        Label cell;
        // Starts at Integer.MIN_VALUE so that the first memo's month key is always larger and
        // opens the first sheet.
        int currentDateInt = Integer.MIN_VALUE;
        WritableWorkbook workbook = null;
        WritableCellFormat titleCellStyle, dateCellStyle, textCellStyle;

        try {
            Calendar calendar = Calendar.getInstance();
            String today = UiHelper.formatCompactDate(calendar).replace(" ", "");
            String timeStamp = UiHelper.formatTimeStamp(calendar).replace(" ", "");
            String fileName = appName + "_" + getString(R.string.memoExcel) + "_" + today + "_" + timeStamp;
            // mkdir creates only this last folder level. It relies on getExternalFilesDir having
            // created its own directory.
            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/엑셀");
            if (!file.exists()) {
                file.mkdir();
            }
            // The file name includes the date and time, so each export creates a new file instead
            // of overwriting an earlier one.
            workbook = Workbook.createWorkbook(new File(file + "/" + fileName + ".xls"));
            titleCellStyle = new WritableCellFormat(buildCellStyle("title"));
            dateCellStyle = new WritableCellFormat(buildCellStyle("date"));
            textCellStyle = new WritableCellFormat(buildCellStyle("memo"));

            titleCellStyle.setAlignment(Alignment.CENTRE);
            titleCellStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
            dateCellStyle.setAlignment(Alignment.CENTRE);
            dateCellStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
            textCellStyle.setAlignment(Alignment.CENTRE);
            textCellStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
            int rowIndex = 1;
            int sheetCount = 0;

            for (int i = 0; i < memos.size(); i++) {
                Memo memo = memos.get(i);
                // The month key comes from the stored zero-based month. A new sheet starts only
                // when the key is larger than the last one, so memos must arrive in ascending
                // order. A memo with an equal or smaller key is added to the current sheet.
                int monthInt = Integer.parseInt(UiHelper.formatYearMonth(memo.getYear(), memo.getMonth()));
                if (monthInt > currentDateInt) {
                    currentDateInt = monthInt;
                    // getMonth() is shown plus one before "월". For example, getMonth() 0 appears
                    // as "1월".
                    String sheetName = memo.getYear() + "년 " + (memo.getMonth() + 1) + "월";
                    // 시트 생성 (첫번째 파라미터는 시트명, 두번째 파라미터는 생성할 시트의 인덱스)
                    sheet = workbook.createSheet(sheetName, sheetCount++);
                    // 해당 시트의 0번째 열 전체를 넓이 20의 크기로 변경 (처음은 0부터 시작한다)
                    sheet.setColumnView(0, 20);
                    // 해당 시트의 1번째 열 전체를 넓이 80의 크기로 변경
                    sheet.setColumnView(1, 80);
                    // 신규 셀 생성
                    cell = new Label(0, 0, getString(R.string.date), titleCellStyle);
                    // 생성한 0번째 열, 0번째 행에 라벨 삽입
                    sheet.addCell(cell);
                    // 신규 셀 생성
                    cell = new Label(1, 0, getString(R.string.memo), titleCellStyle);
                    // 생성한 1번째 열, 0번째 행에 라벨 삽입
                    sheet.addCell(cell);
                    // Row 0 holds the two column headers, so data for each month sheet starts
                    // again at row 1.
                    rowIndex = 1;
                }

                // The stored month is zero-based, as Calendar.set uses it directly, so 1 is added
                // to match the sheet name. Column 0 gets the dotted date and column 1 the memo
                // text.
                cell = new Label(0, rowIndex, UiHelper.formatDottedDate(memo.getYear(), memo.getMonth() + 1, memo.getDay()), dateCellStyle);
                sheet.addCell(cell);

                cell = new Label(1, rowIndex, memo.getMemo(), textCellStyle);
                sheet.addCell(cell);

                rowIndex++;
            }

            // 모든 정보가 기록이 됬다면 엑셀쓰기
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
            return 3;// 기록 하는 과정에서 에러
        } finally {
            try {
                // 엑셀 생성 종료
                if (workbook != null) {
                    workbook.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //에러 없음
        return 0;
    }

    private int exportSengriExcel() {
        // Uses the same return codes as exportMemoExcel: 2 when there are no period records, 3 on
        // any exception, 0 after a successful write.
        ArrayList<PeriodAmount> periodAmounts = dataRepository.getPeriodDatesAscending();
        if (periodAmounts.size() < 1) {
            return 2;// 생성할 생리 기간이 하나도 없을때
        }
        WritableSheet sheet = null;
        Label cell;
        int currentDateInt = Integer.MIN_VALUE;
        WritableWorkbook workbook = null;
        WritableCellFormat titleCellStyle, textCellStyle;

        try {
            Calendar calendar = Calendar.getInstance();
            String today = UiHelper.formatCompactDate(calendar).replace(" ", "");
            String timeStamp = UiHelper.formatTimeStamp(calendar).replace(" ", "");
            String fileName = appName + "_" + getString(R.string.sengriExcel) + "_" + today + "_" + timeStamp;

            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/엑셀");
            if (!file.exists()) {
                file.mkdir();
            }
            workbook = Workbook.createWorkbook(new File(file + "/" + fileName + ".xls"));
            titleCellStyle = new WritableCellFormat(buildCellStyle("title"));
            textCellStyle = new WritableCellFormat(buildCellStyle("memo"));

            titleCellStyle.setAlignment(Alignment.CENTRE);
            titleCellStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
            textCellStyle.setAlignment(Alignment.CENTRE);
            textCellStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
            int rowIndex = 1;
            int sheetCount = 0;

            for (int i = 0; i < periodAmounts.size(); i++) {
                PeriodAmount periodAmount = periodAmounts.get(i);
                // The year is the sheet key: one sheet is made per year, and entries must arrive
                // ascending.
                int yearInt = periodAmount.getYear();
                if (yearInt > currentDateInt) {
                    currentDateInt = yearInt;
                    String sheetName = periodAmount.getYear() + "년 ";
                    // 시트 생성 (첫번째 파라미터는 시트명, 두번째 파라미터는 생성할 시트의 인덱스)
                    sheet = workbook.createSheet(sheetName, sheetCount++);
                    // 해당 시트의 0번째 열 전체를 넓이 30의 크기로 변경 (처음은 0부터 시작한다)
                    sheet.setColumnView(0, 30);
                    // 해당 시트의 1번째 열 전체를 넓이 20의 크기로 변경
                    sheet.setColumnView(1, 20);
                    // 신규 셀 생성
                    cell = new Label(0, 0, "생리일(기간)", titleCellStyle);
                    // 생성한 0번째 열, 0번째 행에 라벨 삽입
                    sheet.addCell(cell);
                    // 신규 셀 생성
                    cell = new Label(1, 0, "생리 주기", titleCellStyle);
                    // 생성한 1번째 열, 0번째 행에 라벨 삽입
                    sheet.addCell(cell);
                    rowIndex = 1;
                }
                // Both calendars start at the current time of day, but only their month and day
                // fields are read, so the time part does not affect the text.
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.set(periodAmount.getYear(), periodAmount.getMonth(), periodAmount.getDay());
                endCalendar.set(periodAmount.getYear(), periodAmount.getMonth(), periodAmount.getDay());
                // getTerm() is the length in days, counting the start day. Start day 3 with
                // getTerm() 5 ends on day 7. add() rolls into the next month when needed.
                endCalendar.add(Calendar.DAY_OF_MONTH, periodAmount.getTerm() - 1);

                // Builds the column 0 text as start month.day, "~", end month.day and the length
                // in days. Calendar.MONTH is zero-based, hence the +1 before formatting.
                String period = UiHelper.formatPaddedMonthDot(startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH)) + " ~ "
                        + UiHelper.formatPaddedMonthDot(endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH))
                        + " (" + periodAmount.getTerm() + getString(R.string.day) + ")";

                // 신규 셀 생성
                cell = new Label(0, rowIndex, period, textCellStyle);
                // 0번째 열, rowIndex 행에 라벨 삽입
                sheet.addCell(cell);

                // rowIndex is 1 only on the first record of a new year sheet. That record has no
                // earlier entry on the same sheet, so its cycle is measured from the previous
                // year's records.
                if (rowIndex == 1) {//첫번 째 생리 기록 일때
                    Calendar yearLastCalendar = Calendar.getInstance();
                    yearLastCalendar.set(periodAmount.getYear(), periodAmount.getMonth(), periodAmount.getDay());
                    // Subtracting one year and reading YEAR gives the record's year minus one. For
                    // example, a record in year Y queries year Y-1.
                    yearLastCalendar.add(Calendar.YEAR, -1);
                    // The last element of the returned list is used as the prior record. When the
                    // list is empty, the cycle cell is left blank.
                    ArrayList<PeriodAmount> amounts = dataRepository.getPeriodDatesInYear(yearLastCalendar.get(Calendar.YEAR), 0);
                    if (amounts.size() < 1) {
                        cell = new Label(1, rowIndex, "", textCellStyle);
                    } else {
                        PeriodAmount amount = amounts.get(amounts.size() - 1);
                        Calendar beforeCalendar = Calendar.getInstance();
                        // set() with hour, minute and second zeroed leaves milliseconds from
                        // getInstance(). Both instants carry such leftovers, which the rounding to
                        // whole days below absorbs, as it does an hour lost to daylight saving.
                        beforeCalendar.set(amount.getYear(), amount.getMonth(), amount.getDay(), 0, 0, 0);
                        BigDecimal before = new BigDecimal(beforeCalendar.getTimeInMillis());

                        Calendar nowCalendar = Calendar.getInstance();
                        nowCalendar.set(periodAmount.getYear(), periodAmount.getMonth(), periodAmount.getDay(), 0, 0, 0);
                        BigDecimal now = new BigDecimal(nowCalendar.getTimeInMillis());
                        BigDecimal result = before.subtract(now);
                        BigDecimal divisor = new BigDecimal(24L * 60 * 60 * 1000);//하루(밀리초)
                        // before is earlier, so result is negative. ROUND_HALF_UP rounds to the
                        // nearest whole day, and abs makes it positive. A gap of exactly 28 days is
                        // -2419200000 ms, which gives -28 and then 28.
                        int betweenDays = Math.abs(result.divide(divisor, 0, BigDecimal.ROUND_HALF_UP).intValue());//두 날짜 사이의 일수
                        // The result is the number of days from the prior record's start to this
                        // record's start, followed by the day unit string.
                        cell = new Label(1, rowIndex, "" + betweenDays + getString(R.string.day), textCellStyle);
                    }
                } else {
                    // Inside a year sheet, the cycle is the gap from the entry just before this
                    // one in the ascending list. For example, a start on March 1 and the next on
                    // March 29 gives 28 days.
                    PeriodAmount amount = periodAmounts.get(i - 1);
                    Calendar beforeCalendar = Calendar.getInstance();
                    beforeCalendar.set(amount.getYear(), amount.getMonth(), amount.getDay(), 0, 0, 0);
                    BigDecimal before = new BigDecimal(beforeCalendar.getTimeInMillis());

                    Calendar nowCalendar = Calendar.getInstance();
                    nowCalendar.set(periodAmount.getYear(), periodAmount.getMonth(), periodAmount.getDay(), 0, 0, 0);
                    BigDecimal now = new BigDecimal(nowCalendar.getTimeInMillis());
                    BigDecimal result = before.subtract(now);
                    BigDecimal divisor = new BigDecimal(24L * 60 * 60 * 1000);//하루(밀리초)
                    // Uses the same rounding as the first-row case: the negative millisecond gap
                    // is rounded half-up to whole days and then made positive.
                    int betweenDays = Math.abs(result.divide(divisor, 0, BigDecimal.ROUND_HALF_UP).intValue());//두 날짜 사이의 일수
                    cell = new Label(1, rowIndex, "" + betweenDays + getString(R.string.day), textCellStyle);
                }
                // 1번째 열, rowIndex 행에 라벨 삽입
                sheet.addCell(cell);
                // Runs for every record, whichever branch built the cycle cell, so the period and
                // cycle cells for one record stay on the same row.
                rowIndex++;
            }

            // 모든 정보가 기록이 됬다면 엑셀쓰기
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
            return 3;// 기록 하는 과정에서 에러
        } finally {
            try {
                // 엑셀 생성 종료
                if (workbook != null) {
                    workbook.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //에러 없음
        return 0;
    }

    private void showPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the popup's own WRAP_CONTENT size decides its dimensions.
        View popupLayout = inflater.inflate(R.layout.popup_window_data, null);
        popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background drawable together with outside touch lets a tap outside the popup
        // close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_nemo_white));
        PreferenceStore preferenceStore = new PreferenceStore(context);
        ViewGroup popupVg = (ViewGroup) popupLayout.findViewById(R.id.popupDataVg);
        UiHelper.tintImages(popupVg, preferenceStore.getColorTop());

        // The layout's roll-back item is reused as the email action. Only its label is replaced
        // below.
        emailView = popupLayout.findViewById(R.id.popupDataRollBackView);
        deleteView = popupLayout.findViewById(R.id.popupDataDeleteView);

        TextView emailTitleTextView = (TextView) popupLayout.findViewById(R.id.popupDataRollBackTextView);
        emailTitleTextView.setText("이메일");

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                ArrayList<String> list = new ArrayList<>();
                // Every account AccountManager returns is offered as a recipient address, using
                // the account name. With no accounts, only a toast is shown and nothing is sent.
                AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                Account[] permittedAccounts = accountManager.getAccounts();
                if (permittedAccounts.length > 0) {
                    for (int i = 0; i < permittedAccounts.length; i++) {
                        list.add(permittedAccounts[i].name);
                    }
                    new ListDialog2(MemoExcelActivity.this.context, getString(R.string.emailIdSelect), new ListDialog2.SelectListener() {
                        @Override
                        public void onItemSelected(String result) {
                            String[] TO = {result};
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appname));
                            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.appname) + " " + getString(R.string.excelFile));
                            Uri uri = null;
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {        // API 24 이상
                                uri = FileProvider.getUriForFile(MemoExcelActivity.this, "constant.milk.periodapp.provider", selectedFile);
                                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } else {        // API 24 미만
                                uri = Uri.fromFile(selectedFile);
                            }
                            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(emailIntent);
                        }
                    }, list).show();
                } else {
                    UiHelper.showToast(context, getString(R.string.emailIdNo));
                }

            }
        });
        // Deletion waits for a yes/no confirmation. On success the list is reloaded so the removed
        // row disappears; on failure only a toast is shown.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                confirmDialog = new YesNoDialog2(context, getString(R.string.notice),
                        getString(R.string.deleteQuestion),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                boolean success = deleteFile(selectedFile);
                                if (success) {
                                    UiHelper.showToast(context, getString(R.string.deleteOk));
                                    loadExcelFiles();
                                } else {
                                    UiHelper.showToast(context, getString(R.string.deleteNo));
                                }
                            }
                        });
                confirmDialog.show();
            }
        });
    }

    /**
     * An inner, non-static class, so it can call the activity's getSystemService. Each row shows
     * only the file's name, and the File object stays the item that the click listener receives.
     */
    public class FileListAdapter extends ArrayAdapter<File> {
        public FileListAdapter(Context context, int textViewResourceId, List<File> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its text is replaced. A new row is inflated
            // only when none is passed in.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_data, null);
            }

            File file = getItem(position);

            TextView fileTitle = (TextView) convertView.findViewById(R.id.listItemFileTextView);
            fileTitle.setText(file.getName());

            return convertView;
        }
    }
}
