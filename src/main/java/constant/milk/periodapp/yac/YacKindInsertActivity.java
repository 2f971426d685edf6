/*
 * Form that creates a new yac kind or edits an existing one, each with a name and a count.
 * loadData reads the YACKIND_ID extra: -1, or no extra, means insert mode with a count of 1, and
 * any other id loads that kind for editing. The count changes only through CountDialog, and
 * nothing is written until the save button is pressed. Save rejects an empty name, then runs
 * saveKind or updateKind in its own transaction and reports the outcome in a ConfirmDialog. Only
 * the success dialog sets RESULT_OK and finishes, which lets the list screen reload.
 */
package constant.milk.periodapp.yac;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import constant.milk.periodapp.BaseActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.model.PeriodNote;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.dao.RecordUpdater;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.CountDialog;

import java.util.HashMap;
import java.util.Map;

public class YacKindInsertActivity extends BaseActivity {

    /**
     * -1 means insert mode. Any other value is the id of the kind being edited. Set in loadData.
     */
    private int kindId;
    /**
     * Value saved with the kind. It changes only through CountDialog or when loadData reads it.
     */
    private int count;

    /**
     * Kept as a field so each dialog's listener can dismiss the dialog that holds it.
     */
    private ConfirmDialog alertDialog;

    private TextView backTextView;
    private TextView titleTextView;
    private EditText nameEditText;
    private View countView;
    private TextView countTextView;
    private TextView saveTextView;

    private CalendarDao repository;

    private void applyTheme() {
        PreferenceStore preferenceStore = new PreferenceStore(context);

        findViewById(R.id.yacKindInsertTitleView).setBackgroundColor(Color.parseColor(preferenceStore.getColorTop()));
        findViewById(R.id.yacKindInsertLineTextView1).setBackgroundColor(Color.parseColor(preferenceStore.getColorApp()));

        // Tints every image under the content root with the app color.
        UiHelper.tintImages((ViewGroup) findViewById(android.R.id.content), preferenceStore.getColorApp());
        UiHelper.applyOutlineBackground(this, findViewById(R.id.yacKindInsertTeduriView1));
        UiHelper.applyTopBackground(this, findViewById(R.id.yacKindInsertBanwonView1));

        UiHelper.applyPushBackground(this, findViewById(R.id.yackindInsertSaveTextView));
    }

    /**
     * Inserts the kind from the current name text and count. Returns false if any step throws.
     * endTransaction in finally is attempted even after a failure.
     */
    private boolean saveKind() {
        // Database
        boolean success = true;
        RecordInserter inserter = null;

        try {
            inserter = new RecordInserter(dbHelper);

            inserter.beginTransaction();

            // Insert Query
            HashMap<String, String> dataToInsert = new HashMap<>();

            dataToInsert.put("name", nameEditText.getText().toString());
            // Values are passed as strings, so a count of 3 is stored from "3".
            dataToInsert.put("count", count + "");

            inserter.insertYacKind(dataToInsert);

            // Dispose
            inserter.setTransactionSuccessful();

        } catch(Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                inserter.endTransaction();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Same transaction pattern as saveKind, but it writes the name and count to the row with id
     * kindId. Returns false if any step, including endTransaction, throws.
     */
    private boolean updateKind() {
        // Database
        boolean success = true;
        RecordUpdater updater = null;

        try {
            updater = new RecordUpdater(dbHelper);

            updater.beginTransaction();

            // Update Query
            HashMap<String, String> dataToInsert = new HashMap<>();

            dataToInsert.put("name", nameEditText.getText().toString());
            dataToInsert.put("count", count + "");

            updater.updateYacKind(kindId, dataToInsert);

            // Dispose
            updater.setTransactionSuccessful();

        } catch(Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                updater.endTransaction();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Needs bindViews to have run, because it writes to the title, name, save and count views.
     * onCreate calls it last.
     */
    protected void loadData() {
        repository = new CalendarDao(dbHelper);

        // Get Extra : YACKIND_ID
        Intent intent = getIntent();
        // A missing extra yields -1, which selects insert mode below.
        kindId = intent.getIntExtra("YACKIND_ID", -1);

        applyTheme();

        // Any id of 0 or more selects edit mode. For example, 7 loads kind 7, while -1 clears the
        // form.
        if (kindId > -1) {
            titleTextView.setText("약 수정");
            saveTextView.setText("수정");

            PeriodNote kind = repository.getYacKind(kindId);

            nameEditText.setText(kind.getName());
            // In edit mode the count is read back from the stored kind.
            count = kind.getCount();
        } else {
            titleTextView.setText("약 추가");
            saveTextView.setText("저장");

            nameEditText.setText("");
            // New kinds start with a count of 1.
            count = 1;
        }

        // Shows the count as plain text, so 1 becomes "1".
        countTextView.setText(count + "");
    }

    protected void bindViews() {
        backTextView      = findViewById(R.id.yackindInsertBackTextView);
        titleTextView     = findViewById(R.id.yackindInsertTitleTextView);
        nameEditText       = findViewById(R.id.yackindInsertNameEditText);
        countView          = findViewById(R.id.yackindInsertCountView);
        countTextView      = findViewById(R.id.yackindInsertCountTextView);
        saveTextView       = findViewById(R.id.yackindInsertSaveTextView);
    }

    protected void setListeners() {
        // Back Button
        this.backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 카운트
        this.countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the current count. A chosen value replaces both the field
                // and its label, but the database is untouched until save.
                new CountDialog(context, "우선순위", new CountDialog.CountListener() {
                    @Override
                    public void onCountSelected(int countValue) {
                        count = countValue;
                        countTextView.setText(count + "");
                    }
                }, count).show();
            }
        });

        // Save Button
        this.saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 이름이 지정되지 않았을 경우
                if (nameEditText.getText().toString().equals("")) {
                    alertDialog = new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yacKindNameSelect),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                } else {
                    if (kindId > -1) {
                        // 수정 모드
                        alertDialog = updateKind() ? new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yackindUpdateOk),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                        // RESULT_OK matches what YacKindActivity checks for
                                        // request code 0, so it reloads its list.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }) : new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yackindUpdateNo),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // After a failure the dialog only closes, leaving the form
                                        // open so the user can retry.
                                        alertDialog.dismiss();
                                    }
                                });
                    } else {
                        // 저장 모드
                        alertDialog = saveKind() ? new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yackindSaveOk),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }) : new ConfirmDialog(context, getString(R.string.notice), getString(R.string.yackindSaveNo),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                    }

                    // Shows whichever of the four dialogs the branch above assigned.
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yackind_insert_activity);

        // bindViews must come before setListeners and loadData, because both use the bound views.
        bindViews();
        setListeners();

        loadData();
    }
}
