/*
 * Shows two choice views and reports the tapped one to SexListener as a position: 0 for
 * dialogSexYesView and 1 for dialogSexNoView. A tap on the content view closes the dialog with no
 * callback. The line view takes the app color from preferences, and the outline view gets the
 * shared background.
 */
package constant.milk.periodapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;

public class SexDialog extends Dialog {
    public interface SexListener {
        public void onSexSelected(int position);
    }

    private SexListener listener;

    public SexDialog(Context context, SexListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sex);

        View content = findViewById(R.id.dialogSexContentView);
        View withContraceptionView = findViewById(R.id.dialogSexYesView);
        View withoutContraceptionView = findViewById(R.id.dialogSexNoView);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        withContraceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here dismiss runs before the listener, unlike the other dialogs in this package,
                // which call their listener first.
                dismiss();
                listener.onSexSelected(0);
            }
        });

        withoutContraceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onSexSelected(1);
            }
        });

        PreferenceStore pref = new PreferenceStore(getContext());
        View line1 = findViewById(R.id.dialogSexLineTextView1);
        // Color.parseColor throws IllegalArgumentException if the stored app color string is not a
        // parsable color.
        line1.setBackgroundColor(Color.parseColor(pref.getColorApp()));
        UiHelper.applyOutlineBackground(getContext(), findViewById(R.id.dialogSexTeduriView1));
    }
}
