/*
 * Runs a four-digit PIN keypad that either registers a new PIN or checks the stored one, depending
 * on the integer extra PASSWORD_FLAG read in initPasswordState. onCreate must bind views, attach
 * listeners and only then reset state, because every later step touches the view fields. Each
 * digit tap in onClick appends to inputPassword and calls updateIcons, which lights one indicator
 * per digit and passes the fourth digit to verifyPassword; backspace and clear shrink or empty the
 * buffer. verifyPassword compares against PreferenceStore or the master-password string resource,
 * then finishes, opens MainActivity, or shows a dialog that resets the buffer for another try.
 */
package constant.milk.periodapp.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import constant.milk.periodapp.MainActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dialog.ConfirmDialog;
import constant.milk.periodapp.dialog.YesNoDialog2;
import constant.milk.periodapp.pref.PreferenceStore;

/**
 * Implements OnClickListener itself, so a single onClick that switches on the view id serves all
 * twelve keypad keys.
 */
public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 0 registers a new PIN. 2 checks the PIN, simply finishes on success and blocks the back
     * button. Any other value checks the PIN and opens MainActivity on success. Defaults to 0 when
     * the intent carries no extra.
     */
    private int passwordFlag;

    /**
     * Digits typed so far. onClick only appends while the length is below 4, so this never holds
     * more than four characters.
     */
    private String inputPassword;
    /**
     * Empty until the first of the two registration entries is complete. verifyPassword uses that
     * emptiness to tell which entry it is handling.
     */
    private String firstPassword;

    private View bgView;
    private TextView messageText;
    private TextView icon1Text;
    private TextView icon2Text;
    private TextView icon3Text;
    private TextView icon4Text;
    private View key1View;
    private View key2View;
    private View key3View;
    private View key4View;
    private View key5View;
    private View key6View;
    private View key7View;
    private View key8View;
    private View key9View;
    private View clearKeyView;
    private View key0View;
    private View backspaceKeyView;

    /**
     * Both dialogs are kept in fields so the lambdas built in verifyPassword can dismiss the
     * dialog that invoked them. Each new dialog overwrites the previous reference.
     */
    private ConfirmDialog messageDialog;
    private YesNoDialog2 confirmDialog;

    /**
     * Each of the four indicators has an inactive (white) and an active (push) background. These
     * eight helpers are the only code that changes indicator state.
     */
    private void setIcon1Inactive() {
        icon1Text.setBackgroundResource(R.drawable.shape_won_white);
    }

    private void setIcon1Active() {
        icon1Text.setBackgroundResource(R.drawable.shape_won_push);
    }

    private void setIcon2Inactive() {
        icon2Text.setBackgroundResource(R.drawable.shape_won_white);
    }

    private void setIcon2Active() {
        icon2Text.setBackgroundResource(R.drawable.shape_won_push);
    }

    private void setIcon3Inactive() {
        icon3Text.setBackgroundResource(R.drawable.shape_won_white);
    }

    private void setIcon3Active() {
        icon3Text.setBackgroundResource(R.drawable.shape_won_push);
    }

    private void setIcon4Inactive() {
        icon4Text.setBackgroundResource(R.drawable.shape_won_white);
    }

    private void setIcon4Active() {
        icon4Text.setBackgroundResource(R.drawable.shape_won_push);
    }

    /**
     * Dereferences the key fields, so it must run after findViews or it throws
     * NullPointerException.
     */
    private void setKeyListeners() {
        key1View.setOnClickListener(this);
        key2View.setOnClickListener(this);
        key3View.setOnClickListener(this);
        key4View.setOnClickListener(this);
        key5View.setOnClickListener(this);
        key6View.setOnClickListener(this);
        key7View.setOnClickListener(this);
        key8View.setOnClickListener(this);
        key9View.setOnClickListener(this);
        clearKeyView.setOnClickListener(this);
        key0View.setOnClickListener(this);
        backspaceKeyView.setOnClickListener(this);
    }

    // Flag 0 registers a new password (entered twice); other flags check the stored one.
    private void verifyPassword() {
        ConfirmDialog dialog;
        if (passwordFlag == 0) {
            // First complete entry: store it, clear the buffer and the indicators, and prompt for
            // the confirmation entry. Nothing is saved yet.
            if (firstPassword.equals("")) {
                firstPassword = inputPassword;
                inputPassword = "";
                setIcon1Inactive();
                setIcon2Inactive();
                setIcon3Inactive();
                setIcon4Inactive();
                messageText.setText("비밀번호를 한번 더 입력해주세요.");
                return;
            }
            // The confirmation entry matches, so the PIN is saved. The dialog's confirm button
            // returns RESULT_OK to the caller and closes this screen. Example: entering 1234 and
            // then 1234 saves 1234.
            if (firstPassword.equals(inputPassword)) {
                new PreferenceStore(this).setPassword(inputPassword);
                View.OnClickListener confirmListener2 = view -> {
                    messageDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                };

                dialog = new ConfirmDialog(this, "알림",
                        "비밀번호 저장에 성공 하였습니다.",
                        confirmListener2);
            } else {
                // On a mismatch firstPassword is kept, so only the confirmation entry is redone.
                // Example: 1234 followed by 1243 leaves 1234 as the target for the retry.
                View.OnClickListener confirmListener3 = view -> {
                    messageDialog.dismiss();
                    inputPassword = "";
                    setIcon1Inactive();
                    setIcon2Inactive();
                    setIcon3Inactive();
                    setIcon4Inactive();
                    messageText.setText("비밀번호를 한번 더 입력해주세요.");
                };

                dialog = new ConfirmDialog(this, "알림",
                        "처음 비밀번호와 다릅니다. 다시 입력해 주세요.",
                        confirmListener3);
            }
            // Must be assigned before show, so that the listener's messageDialog.dismiss() closes
            // this dialog and not an earlier one.
            this.messageDialog = dialog;
            dialog.show();
        } else {
            // Flag 2: accept either the stored PIN or the master-password resource, then just
            // finish and return to whatever started this screen.
            if (passwordFlag == 2) {
                String storedPassword = new PreferenceStore(this).getPassword();
                if (inputPassword.equals(storedPassword)
                        || inputPassword.equals(getString(R.string.masterPassword))) {
                    finish();
                    return;
                }
                // On a wrong PIN the buffer and indicators are cleared before the dialog appears,
                // so the next tap starts a fresh entry.
                inputPassword = "";
                setIcon1Inactive();
                setIcon2Inactive();
                setIcon3Inactive();
                setIcon4Inactive();

                // Clears the buffer again, launches an ACTION_SEND mail to the address resource
                // with a subject built from the app-name resource, then dismisses the dialog.
                View.OnClickListener listener = view -> {
                    inputPassword = "";
                    setIcon1Inactive();
                    setIcon2Inactive();
                    setIcon3Inactive();
                    setIcon4Inactive();

                    String email = getString(R.string.email);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
                    intent.setType("plain/text");
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.appname));
                    sb.append(" 비밀번호 문의");
                    intent.putExtra("android.intent.extra.SUBJECT", sb.toString());
                    startActivity(intent);
                    confirmDialog.dismiss();
                };

                confirmDialog = new YesNoDialog2(this, "알림",
                        "비밀번호가 틀렸습니다. 비밀번호를 잊어버렸을 경우 개발자에게 메일을 보내주세요.",
                        listener);
                confirmDialog.setNegativeText("확인");
                confirmDialog.setPositiveText("보내기");
                confirmDialog.show();
                return;
            }
            // Any other non-zero flag: a matching PIN opens MainActivity with
            // CLEAR_TOP|SINGLE_TOP, which reuses an existing MainActivity in the task and removes
            // the activities above it, and then finishes this one.
            String storedPassword2 = new PreferenceStore(this).getPassword();
            if (inputPassword.equals(storedPassword2)) {
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent2);
                finish();
                return;
            }
            // The master-password resource is accepted as an alternative match, with the same
            // navigation.
            if (inputPassword.equals(getString(R.string.masterPassword))) {
                Intent intent3 = new Intent(this, MainActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent3);
                finish();
                return;
            }
            inputPassword = "";
            setIcon1Inactive();
            setIcon2Inactive();
            setIcon3Inactive();
            setIcon4Inactive();

            // Same mail flow as in the flag-2 case, but the subject also carries the installed
            // versionName in parentheses. If the package lookup throws, version stays empty and
            // the subject shows empty parentheses.
            View.OnClickListener listener2 = view -> {
                String version = "";
                inputPassword = "";
                setIcon1Inactive();
                setIcon2Inactive();
                setIcon3Inactive();
                setIcon4Inactive();
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                String email = getString(R.string.email);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
                intent.setType("plain/text");
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.appname));
                sb.append("(");
                sb.append(version);
                sb.append(") 비밀번호 문의");
                intent.putExtra("android.intent.extra.SUBJECT", sb.toString());
                startActivity(intent);
                confirmDialog.dismiss();
            };

            confirmDialog = new YesNoDialog2(this, "알림",
                    "비밀번호가 틀렸습니다. 비밀번호를 잊어버렸을 경우 개발자에게 메일을 보내주세요.",
                    listener2);
            confirmDialog.setNegativeText("확인");
            confirmDialog.setPositiveText("보내기");
            confirmDialog.show();
            return;
        }
    }

    /**
     * Runs right after a digit is appended, so the length here is 1 to 4. A length of 1, 2 or 3
     * lights that many indicators; a length of 4 lights all four and calls verifyPassword at once.
     * Example: after typing 5, 2, 8 the length is 3, so icons 1 to 3 are lit and icon 4 is off.
     */
    private void updateIcons() {
        if (inputPassword.length() < 2) {
            setIcon1Active();
            setIcon2Inactive();
            setIcon3Inactive();
        } else if (inputPassword.length() >= 3) {
            if (inputPassword.length() >= 4) {
                if (inputPassword.length() < 5) {
                    setIcon1Active();
                    setIcon2Active();
                    setIcon3Active();
                    setIcon4Active();
                    verifyPassword();
                    return;
                }
                return;
            }
            setIcon1Active();
            setIcon2Active();
            setIcon3Active();
        } else {
            setIcon1Active();
            setIcon2Active();
            setIcon3Inactive();
        }
        // Shared by the 1-, 2- and 3-digit branches. The 4-digit branch returns before reaching
        // this line, so icon 4 stays lit there.
        setIcon4Inactive();
    }

    /**
     * Drops the last digit by keeping a prefix of the buffer, and sets the indicators to match the
     * new length. Example: buffer 937 becomes 93, with icons 1 and 2 lit. A one-digit buffer
     * becomes empty.
     */
    private void deleteLastDigit() {
        String str;
        if (inputPassword.length() < 2) {
            setIcon1Inactive();
            setIcon2Inactive();
            setIcon3Inactive();
            setIcon4Inactive();
            this.inputPassword = "";
            return;
        }
        if (this.inputPassword.length() < 3) {
            setIcon1Active();
            setIcon2Inactive();
            setIcon3Inactive();
            setIcon4Inactive();
            str = this.inputPassword.substring(0, 1);
        } else if (this.inputPassword.length() >= 4) {
            if (this.inputPassword.length() >= 5) {
                return;
            }
            setIcon1Active();
            setIcon2Active();
            setIcon3Active();
            setIcon4Inactive();
            str = this.inputPassword.substring(0, 3);
        } else {
            setIcon1Active();
            setIcon2Active();
            setIcon3Inactive();
            setIcon4Inactive();
            str = this.inputPassword.substring(0, 2);
        }
        this.inputPassword = str;
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the stored app color isn't a valid color
     * string such as #RRGGBB.
     */
    private void applyBackgroundColor() {
        PreferenceStore preference = new PreferenceStore(this);
        String color = preference.getColorApp();
        int colorInt = Color.parseColor(color);
        bgView.setBackgroundColor(colorInt);
    }

    /**
     * Both buffers are reset to empty, and verifyPassword relies on this: firstPassword must start
     * empty for the first registration entry to be recognized.
     */
    private void initPasswordState() {
        // A missing extra yields 0, which is registration mode.
        passwordFlag = getIntent().getIntExtra("PASSWORD_FLAG", 0);
        applyBackgroundColor();
        messageText.setText("비밀번호를 입력해주세요.");
        setIcon1Inactive();
        setIcon2Inactive();
        setIcon3Inactive();
        setIcon4Inactive();
        inputPassword = "";
        firstPassword = "";
    }

    private void findViews() {
        bgView = findViewById(R.id.passwordBgView);
        messageText = findViewById(R.id.passwordMessageTextView);
        icon1Text = findViewById(R.id.passwordIcon1TextView);
        icon2Text = findViewById(R.id.passwordIcon2TextView);
        icon3Text = findViewById(R.id.passwordIcon3TextView);
        icon4Text = findViewById(R.id.passwordIcon4TextView);
        key1View = findViewById(R.id.password1TextView);
        key2View = findViewById(R.id.password2TextView);
        key3View = findViewById(R.id.password3TextView);
        key4View = findViewById(R.id.password4TextView);
        key5View = findViewById(R.id.password5TextView);
        key6View = findViewById(R.id.password6TextView);
        key7View = findViewById(R.id.password7TextView);
        key8View = findViewById(R.id.password8TextView);
        key9View = findViewById(R.id.password9TextView);
        clearKeyView = findViewById(R.id.passwordCTextView);
        key0View = findViewById(R.id.password0TextView);
        backspaceKeyView = findViewById(R.id.passwordBTextView);
    }

    @Override
    public void onBackPressed() {
        // In flag-2 mode the back press is swallowed, so the only way off this screen is a correct
        // PIN.
        if (passwordFlag == 2) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every digit key follows the same rule. With 4 digits already typed, the tap runs
        // verifyPassword again instead of adding a digit. Below 4 it appends and calls
        // updateIcons, which verifies on its own when the length reaches 4.
        switch (v.getId()) {
            case R.id.password0TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("0");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password1TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("1");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password2TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("2");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password3TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("3");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password4TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("4");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password5TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("5");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password6TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("6");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password7TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("7");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password8TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("8");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            case R.id.password9TextView:
                if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                    verifyPassword();
                    return;
                } else if (inputPassword.length() < 4) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(inputPassword);
                    sb.append("9");
                    this.inputPassword = sb.toString();
                    updateIcons();
                    return;
                } else {
                    return;
                }
            // Backspace does nothing on an empty buffer, so deleteLastDigit always receives at
            // least one digit.
            case R.id.passwordBTextView:
                if (inputPassword.equals("")) {
                    return;
                }
                deleteLastDigit();
                return;
            // Clear empties the buffer but keeps firstPassword. In registration mode, clearing
            // during the confirmation entry therefore doesn't send the user back to the first
            // entry.
            case R.id.passwordCTextView:
                inputPassword = "";
                setIcon1Inactive();
                setIcon2Inactive();
                setIcon3Inactive();
                setIcon4Inactive();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        findViews();
        setKeyListeners();
        initPasswordState();
    }
}
