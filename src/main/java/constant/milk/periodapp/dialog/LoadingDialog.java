/*
 * A ProgressDialog on a translucent no-title theme that swaps its content for the dialog_progress
 * layout and gives that layout's outline view the shared outline background.
 */
package constant.milk.periodapp.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.UiHelper;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogProgressTeduriView1));
    }
}
