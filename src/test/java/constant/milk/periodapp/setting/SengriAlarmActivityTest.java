/*
 * Drives the reminder settings screen under Robolectric: it opens each row's list dialog, taps
 * rows, confirms or cancels, then checks both what PreferenceStore holds and what a freshly built
 * screen shows. setUp and tearDown both call DbReset.reset(), so stored choices never carry from
 * one test to the next. Every click is followed by idling the main looper, because dialogs and
 * their results are posted and would not yet be applied. pick and chooseDays share the single
 * activity field, and chooseDays relies on pick returning the dialog it has just opened.
 */
package constant.milk.periodapp.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.R;
import constant.milk.periodapp.pref.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J18: the reminder settings screen, its day lists (ListDialog) and time lists (ListDialog2). */
@RunWith(RobolectricTestRunner.class)
public class SengriAlarmActivityTest {
    /**
     * Built in setUp after the reset, so it starts from default choices; both tests change it only
     * through clicks.
     */
    private SengriAlarmActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the activity is built, because setup() fills the rows from
        // what is stored.
        DbReset.reset();
        activity = Robolectric.buildActivity(SengriAlarmActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    /**
     * Reads a label as a String; it is used for both the live screen and the rebuilt one.
     */
    private String text(SengriAlarmActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a row's list dialog and taps the given rows of it. */
    private Dialog pick(int rowId, int listId, int... positions) {
        activity.findViewById(rowId).performClick();
        // Idles first so that the dialog the click shows exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // listId differs by dialog: hsDialogListView for the multi-choice day lists and
        // dialogListView for the hour and minute lists.
        ListView list = dialog.findViewById(listId);
        for (int position : positions) {
            // No row view is passed, only the position and id, and the taps are applied in the
            // given order, which matters when a later tap reverses an earlier one.
            list.performItemClick(null, position, position);
        }
        // Idles again so that every tap has taken effect before the caller presses a button or
        // reads a result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps rows of a day list (0 OFF, 1 the day, n+1 n days before), then 확인 (button 2) or 취소 (button 1). */
    private void chooseDays(int rowId, int buttonId, int... positions) {
        // The button is looked up in the dialog that pick returned, so 확인 or 취소 acts on the list
        // just opened.
        pick(rowId, R.id.hsDialogListView, positions).findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyChoiceIsStoredAndShownAgainOnReturn() {
        // Each list opens with 1일전 (position 2) checked.
        chooseDays(R.id.alarmSengriView, R.id.hsDialogListButtonTextView2, 1, 2, 4);
        // Row 2 unchecks the preset and row 3 checks 2일전, so only that day remains and it is
        // stored as "2".
        chooseDays(R.id.alarmGaimView, R.id.hsDialogListButtonTextView2, 2, 3);
        // Row 0 is OFF, which also clears the preset; it is stored as "0".
        chooseDays(R.id.alarmBeranView, R.id.hsDialogListButtonTextView2, 0);
        // A plain toggle with no dialog; afterwards it is stored as 0 and shown as OFF.
        activity.findViewById(R.id.alarmGaimEndView).performClick();
        // The hour row picked at position 7 reads back as 7시, and the minute row picked at
        // position 9 reads back as 45분.
        pick(R.id.alarmHourView, R.id.dialogListView, 7);
        pick(R.id.alarmMinuteView, R.id.dialogListView, 9);

        // The sound and message rows are reached through this radio; each of the next two clicks
        // toggles its value to 1, as asserted below.
        activity.findViewById(R.id.alarmSoundMessageRadioView).performClick();
        activity.findViewById(R.id.alarmSoundView).performClick();
        activity.findViewById(R.id.alarmMessageOnOffView).performClick();
        int[] fields = {R.id.alarmMessage1EditText, R.id.alarmMessage2EditText, R.id.alarmMessage3EditText, R.id.alarmMessage4EditText};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(fields[i])).setText("문구" + i);
        }
        // The message assertions below depend on this save click having stored the four texts.
        activity.findViewById(R.id.alarmMessageSaveTextView).performClick();

        // What the daily check reads.
        PreferenceStore pref = new PreferenceStore(activity);
        // Joining the values with spaces lets one assertion check all three day lists at once.
        assertEquals("-1a3 2 0", pref.getAlarmArray(1) + " " + pref.getAlarmArray(2) + " " + pref.getAlarmArray(3));
        assertEquals("0 1 1", pref.getAlarmGaimEnd() + " " + pref.getAlarmSound() + " " + pref.getMessageOnOff());
        assertEquals("문구0 문구1 문구2 문구3", pref.getSengriMessage() + " " + pref.getGaimMessage() + " "
                + pref.getGaimEndMessage() + " " + pref.getBeranMessage());
        // The time choice re-armed the check for 7:45.
        Calendar next = Calendar.getInstance();
        // Only the next scheduled alarm is read; its trigger time, taken in the default zone, must
        // carry the chosen hour and minute, which shows that the time picks scheduled it again.
        next.setTimeInMillis(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
        assertEquals("7:45", next.get(Calendar.HOUR_OF_DAY) + ":" + next.get(Calendar.MINUTE));

        // The second screen is built only from stored values, so matching labels prove the choices
        // persisted rather than lingering in the first screen's views.
        SengriAlarmActivity again = Robolectric.buildActivity(SengriAlarmActivity.class).setup().get();
        // A day list shows its checked items in list order, joined by a comma: the day comes
        // first, then 3일전.
        assertEquals("당일, 3일전|2일전|OFF|OFF|7시|45분", text(again, R.id.alarmSengriTextView) + "|" + text(again, R.id.alarmGaimTextView)
                + "|" + text(again, R.id.alarmBeranTextView) + "|" + text(again, R.id.alarmGaimEndTextView)
                + "|" + text(again, R.id.alarmHourTextView) + "|" + text(again, R.id.alarmMinuteTextView));
        // As on the first screen, the sound and message rows are read after this radio is
        // selected.
        again.findViewById(R.id.alarmSoundMessageRadioView).performClick();
        assertEquals("OFF|임의|문구0|문구3", text(again, R.id.alarmSoundTextView) + "|" + text(again, R.id.alarmMessageOnOffTextView)
                + "|" + text(again, R.id.alarmMessage1EditText) + "|" + text(again, R.id.alarmMessage4EditText));
    }

    @Test
    public void dayListRules() {
        // OFF clears the days chosen with it.
        chooseDays(R.id.alarmSengriView, R.id.hsDialogListButtonTextView2, 2, 3, 0);
        assertEquals("OFF", text(activity, R.id.alarmSengriTextView));
        // A day clears OFF; tapping a day twice unchecks it; nothing left is stored as OFF.
        chooseDays(R.id.alarmSengriView, R.id.hsDialogListButtonTextView2, 5, 6, 6);
        assertEquals("4일전", text(activity, R.id.alarmSengriTextView));
        // Unchecking the last day leaves an empty choice, which is stored as "0", the same as OFF.
        chooseDays(R.id.alarmSengriView, R.id.hsDialogListButtonTextView2, 5);
        assertEquals("OFF", text(activity, R.id.alarmSengriTextView));
        assertEquals("0", new PreferenceStore(activity).getAlarmArray(1));
        // 취소 drops the taps and keeps what was stored.
        chooseDays(R.id.alarmSengriView, R.id.hsDialogListButtonTextView1, 11);
        assertEquals("OFF", text(activity, R.id.alarmSengriTextView));
        assertEquals("0", new PreferenceStore(activity).getAlarmArray(1));
    }
}
