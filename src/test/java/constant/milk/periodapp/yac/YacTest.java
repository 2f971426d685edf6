/*
 * Drives the pill log, its entry form and the pill-kind screens through their real views under
 * Robolectric, checking what the database-backed lists show after each save, edit and delete. A
 * screen started for a result is taken from the parent's shadow and built with that same intent,
 * so its extras carry over. It is then driven by clicks, and its result code is handed back to the
 * parent, which refreshes. Dialogs and popups are reached as the latest one shown, so each helper
 * acts on whatever the previous click opened and the order of clicks matters.
 */
package constant.milk.periodapp.yac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.MainActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.model.PeriodNote;
import constant.milk.periodapp.pref.UiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class YacTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    /**
     * Takes the parent's next started-for-result intent, which removes it from the shadow's queue,
     * checks that it targets type, and builds and sets up that activity with the same intent so
     * its extras reach it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /**
     * The child must already be finishing; its own intent and whatever result code it set are
     * delivered to the parent with no data, which is what makes the parent reload.
     */
    private static void returnOk(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
    }

    /**
     * Renders a fresh row from the adapter and clicks it with the position as both position and
     * id, so the list's item listener runs as for a real tap.
     */
    private static void pickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The text comes from a newly built row view, so it reflects the adapter's data at this moment
     * rather than what was last drawn.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks every row of the latest dialog's list whose PeriodNote name equals name; if none
     * matches, nothing is clicked and the form keeps its previous kind.
     */
    private static void pickKind(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PeriodNote) list.getAdapter().getItem(i)).getName().equals(name)) pickRow(list, i);
        }
    }

    /**
     * Opens a count dialog, presses plus plusClicks times and confirms; the dialog starts from the
     * current value, so from 1 one press gives 2, and from 2 two presses give 4.
     */
    private static void step(View opener, int plusClicks) {
        opener.performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        for (int i = 0; i < plusClicks; i++) count.findViewById(R.id.dialogCountPlusTextView).performClick();
        count.findViewById(R.id.dialogCountYesTextView).performClick();
    }

    /**
     * Clicking a row opens a popup window; item is the id of the action inside it, update or
     * delete in these tests.
     */
    private void popup(ListView list, int position, int item) {
        pickRow(list, position);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * Counts visible pill icons in the view tree; a view with the icon id is counted on its own
     * and not searched further.
     */
    private static int visiblePillIcons(View view) {
        if (view.getId() == R.id.calItemYacImageView) return view.getVisibility() == View.VISIBLE ? 1 : 0;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += visiblePillIcons(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    @Test
    public void addPillsOverAMonthEndListEditAndDeleteThem() {
        Calendar now = Calendar.getInstance();
        // last is this month's final day, so the entry can start the day before it and run into
        // the next month.
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), last = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar next = Calendar.getInstance();
        // The first day of the next month, the day the entry spills into.
        next.set(y, m, 1);
        next.add(Calendar.MONTH, 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the pill area of the main screen starts the log for a result; it opens on the
        // current month with no rows.
        main.findViewById(R.id.mainYacView).performClick();
        YacActivity log = follow(main, YacActivity.class);
        ListView list = log.findViewById(R.id.yacListView);
        assertEquals(UiHelper.formatDotPair(y, m + 1), ((TextView) log.findViewById(R.id.yacDateTextView)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        log.findViewById(R.id.yacListFab).performClick();
        YacInsertActivity form = follow(log, YacInsertActivity.class);
        form.findViewById(R.id.yacInsertDateView).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.dialogDatePicker)).updateDate(y, m, last - 1);
        date.findViewById(R.id.dialogDatePickerYesTextView).performClick();
        form.findViewById(R.id.yacInsertNameView).performClick();
        pickKind("엽산");
        // The count goes from 1 to 2.
        step(form.findViewById(R.id.yacInsertCountView), 1);
        form.findViewById(R.id.yacInsertHourView).performClick();
        // Hour row 8 and minute row 5 become "08:05" in the list, so the rows map straight to
        // their values.
        pickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView), 8);
        form.findViewById(R.id.yacInsertMinuteView).performClick();
        pickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView), 5);
        // The term goes from 1 to 3 days: last - 1, last and the 1st of next month.
        step(form.findViewById(R.id.yacInsertTermView), 2);
        form.findViewById(R.id.yacInsertSaveTextView).performClick();
        Dialog saved = ShadowDialog.getLatestDialog();
        // A new entry is confirmed through a yes/no dialog; pressing yes finishes the form, which
        // returnOk checks.
        assertEquals(form.getString(R.string.yacSaveOk), text(saved, R.id.dialogYesNoMessageTextView));
        saved.findViewById(R.id.dialogYesTextView).performClick();
        returnOk(log, form);

        // One entry a day: the last two days of this month, the first of the next.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the last day, not the day before it, so the list puts the later date first.
        assertEquals(UiHelper.formatDottedDate(y, m + 1, last), rowText(list, 0, R.id.listItemYacDateTextView));
        assertEquals("08:05", rowText(list, 0, R.id.listItemYacTimeTextView));
        assertEquals("엽산", rowText(list, 0, R.id.listItemYacNameTextView));
        assertEquals("2", rowText(list, 0, R.id.listItemYacCountTextView));
        // Back finishes the log; once main gets the result and the looper is drained, its calendar
        // marks the two days of this month that hold the entry.
        log.findViewById(R.id.yacBackTextView).performClick();
        returnOk(main, log);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, visiblePillIcons(main.getWindow().getDecorView()));

        // The finished log is rebuilt from its own intent to look at the next month.
        log = Robolectric.buildActivity(YacActivity.class, log.getIntent()).setup().get();
        list = log.findViewById(R.id.yacListView);
        // The next month holds one row, the entry's third day on the 1st.
        log.findViewById(R.id.yacNextTextView).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(UiHelper.formatDottedDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1, 1), rowText(list, 0, R.id.listItemYacDateTextView));

        // Edit that entry: the form loads it, shows the kind's usage, and saves a new count.
        popup(list, 0, R.id.popupUdUpdateView);
        form = follow(log, YacInsertActivity.class);
        // The form shows the hour as "8" plus the hour label, without the list's leading zero.
        assertEquals("8" + form.getString(R.string.hour), ((TextView) form.findViewById(R.id.yacInsertHourTextView)).getText().toString());
        assertEquals("2", ((TextView) form.findViewById(R.id.yacInsertCountTextView)).getText().toString());
        form.findViewById(R.id.yacInsertNameView).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
        for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
            if (((PeriodNote) kinds.getAdapter().getItem(i)).getName().equals("엽산")) {
                // The kind's usage over all entries: 3 days taken, 2 each, 6 in all, counted
                // before this edit is saved.
                assertEquals("횟수 : 3 개수 : 6", rowText(kinds, i, R.id.listItemYacKindTextView2));
            }
        }
        // Closed without a pick so the kind stays as loaded.
        ShadowDialog.getLatestDialog().dismiss();
        // Count 2 plus two presses gives 4, which the row shows once the update is confirmed.
        step(form.findViewById(R.id.yacInsertCountView), 2);
        form.findViewById(R.id.yacInsertSaveTextView).performClick();
        // An update is confirmed with a one-button check dialog, unlike the yes/no dialog after a
        // new entry.
        assertEquals(form.getString(R.string.yacUpdateOk), text(ShadowDialog.getLatestDialog(), R.id.dialogCheckMessageTextView));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCheckTextView).performClick();
        returnOk(log, form);
        assertEquals("4", rowText(list, 0, R.id.listItemYacCountTextView));

        // Deleting asks first with delete and cancel buttons; yes removes the month's only row.
        popup(list, 0, R.id.popupUdDeleteView);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("삭제", text(ask, R.id.dialogYesTextView));
        assertEquals("취소", text(ask, R.id.dialogNoTextView));
        ask.findViewById(R.id.dialogYesTextView).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aMonthPickedOnThe31stIsTheMonthShown() {
        // Month extras are zero-based (0 is January, shown as 1); the day is 31 while the month is
        // changed below.
        Intent month = new Intent(app, YacActivity.class).putExtra("YAC_YEAR", 2024).putExtra("YAC_MONTH", 0).putExtra("YAC_DAY", 31);
        YacActivity log = Robolectric.buildActivity(YacActivity.class, month).setup().get();
        log.findViewById(R.id.yacDateTextView).performClick();
        // Picking February from the 31st must still show February; a calendar set to 31 February
        // would roll into March, which the assert rules out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogDate2MonthTextView).performClick();
        assertEquals(UiHelper.formatDotPair(2024, 2), ((TextView) log.findViewById(R.id.yacDateTextView)).getText().toString());
    }

    @Test
    public void dayLogListsThatDayAndOpensTheFormOnAnEmptyDay() {
        // YAC_LIST_FLAG 1 opens the log for a single day, the leap day 29 February 2024 (month 1
        // zero-based), shown as a full date.
        Intent day = new Intent(app, YacActivity.class).putExtra("YAC_LIST_FLAG", 1)
                .putExtra("YAC_YEAR", 2024).putExtra("YAC_MONTH", 1).putExtra("YAC_DAY", 29);
        YacActivity log = Robolectric.buildActivity(YacActivity.class, day).setup().get();
        assertEquals(UiHelper.formatDottedDate(2024, 2, 29), ((TextView) log.findViewById(R.id.yacDateTextView)).getText().toString());
        // With no entry on that day the log starts the form at once, preset to that date.
        YacInsertActivity form = follow(log, YacInsertActivity.class);
        assertTrue(((TextView) form.findViewById(R.id.yacInsertDateTextView)).getText().toString().startsWith("2024. 02. 29"));
        // Saved with the form's defaults and confirmed with yes.
        form.findViewById(R.id.yacInsertSaveTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYesTextView).performClick();
        returnOk(log, form);

        ListView list = log.findViewById(R.id.yacListView);
        assertEquals(1, list.getAdapter().getCount());
        // Next moves by one day in this mode: the leap day is followed by 1 March, which is empty.
        log.findViewById(R.id.yacNextTextView).performClick();
        assertEquals(UiHelper.formatDottedDate(2024, 3, 1), ((TextView) log.findViewById(R.id.yacDateTextView)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void kindsAreAddedFromThePillFormEditedAndDeleted() {
        // The form is built with no extras; the name dialog's list button opens the kind list for
        // a result.
        YacInsertActivity form = Robolectric.buildActivity(YacInsertActivity.class).setup().get();
        form.findViewById(R.id.yacInsertNameView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogListButtonTextView).performClick();
        YacKindActivity kinds = follow(form, YacKindActivity.class);
        ListView list = kinds.findViewById(R.id.yackindListView);
        // Twelve kinds exist before any is added.
        assertEquals(12, list.getAdapter().getCount());

        kinds.findViewById(R.id.yackindListFab).performClick();
        YacKindInsertActivity add = follow(kinds, YacKindInsertActivity.class);
        ((EditText) add.findViewById(R.id.yackindInsertNameEditText)).setText("비타민D");
        // Count 1 plus two presses gives 3, which the edit form later loads again.
        step(add.findViewById(R.id.yackindInsertCountView), 2);
        add.findViewById(R.id.yackindInsertSaveTextView).performClick();
        assertEquals(add.getString(R.string.yackindSaveOk), text(ShadowDialog.getLatestDialog(), R.id.dialogCheckMessageTextView));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCheckTextView).performClick();
        returnOk(kinds, add);
        assertEquals(13, list.getAdapter().getCount());
        // Priority 3 sorts after the twelve built-in kinds (priority 1).
        assertEquals("비타민D", rowText(list, 12, R.id.listItemYacKindTextView1));

        popup(list, 12, R.id.popupUdUpdateView);
        YacKindInsertActivity edit = follow(kinds, YacKindInsertActivity.class);
        assertEquals("3", ((TextView) edit.findViewById(R.id.yackindInsertCountTextView)).getText().toString());
        ((EditText) edit.findViewById(R.id.yackindInsertNameEditText)).setText("비타민C");
        edit.findViewById(R.id.yackindInsertSaveTextView).performClick();
        assertEquals(edit.getString(R.string.yackindUpdateOk), text(ShadowDialog.getLatestDialog(), R.id.dialogCheckMessageTextView));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCheckTextView).performClick();
        returnOk(kinds, edit);
        assertEquals("비타민C", rowText(list, 12, R.id.listItemYacKindTextView1));

        // Row 0 is one of the built-in kinds; deleting it brings the list from 13 back to 12.
        popup(list, 0, R.id.popupUdDeleteView);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("삭제", text(ask, R.id.dialogYesTextView));
        ask.findViewById(R.id.dialogYesTextView).performClick();
        assertEquals(12, list.getAdapter().getCount());

        // Back in the pill form, the new kind is offered.
        kinds.findViewById(R.id.yackindBackTextView).performClick();
        // Back finishes the kind list; after the result arrives, the form's kind dialog offers the
        // renamed kind.
        returnOk(form, kinds);
        form.findViewById(R.id.yacInsertNameView).performClick();
        pickKind("비타민C");
        assertEquals("비타민C", ((TextView) form.findViewById(R.id.yacInsertNameTextView)).getText().toString());
    }
}
