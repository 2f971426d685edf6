/*
 * Checks the year calendar by storing period and pregnancy records, opening YearActivity on a year
 * and reading the background colour of single day cells. Loading runs through an AsyncTask whose
 * executor setUp makes synchronous, but its result still arrives on the main looper. Opening the
 * screen and every navigation click are therefore followed by draining that looper before any cell
 * is read. Cells are found by resolving the month container's id from its name and searching it
 * depth-first for the TextView showing the day number. The preferences fix a 28-day cycle and a
 * five-day predicted period in every test.
 */
package constant.milk.periodapp.year;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.R;
import constant.milk.periodapp.YearActivity;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.pref.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;


@RunWith(RobolectricTestRunner.class)
public class YearActivityTest {
    /**
     * Full-alpha colours mark days worked out from stored records; the _LIGHT ones are the same
     * colours at alpha 0x88 and mark predicted days.
     */
    private static final int SENGRI = Color.parseColor("#fff3a9aa");
    private static final int SENGRI_LIGHT = Color.parseColor("#88f3a9aa");
    private static final int GAIM = Color.parseColor("#ff75c8d3");
    private static final int BERAN = Color.parseColor("#ffb3d240");
    private static final int BERAN_LIGHT = Color.parseColor("#88b3d240");

    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseManager(context);
        // YearLoadTask's work runs at once; its onPostExecute is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceStore prefs = new PreferenceStore(context);
        prefs.setSengriType(0);
        prefs.setSengriTerm(28);
        prefs.setSengriDate(5);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    /**
     * Builds with the YEAR extra and drains the main looper, so the posted onPostExecute has
     * coloured the cells before the controller is returned.
     */
    private ActivityController<YearActivity> open(int year) {
        Intent intent = new Intent(context, YearActivity.class).putExtra("YEAR", year);
        ActivityController<YearActivity> controller = Robolectric.buildActivity(YearActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static TextView cell(Activity activity, int month0, int day) {
        // Month containers are named year1View to year12View, so the zero-based month is shifted
        // by one before the lookup by name.
        int id = activity.getResources().getIdentifier("year" + (month0 + 1) + "View", "id", activity.getPackageName());
        return find(activity.findViewById(id), "" + day);
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text, or null when
     * none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int background(Activity activity, int month0, int day) {
        Drawable drawable = cell(activity, month0, day).getBackground();
        // 0 stands for an unmarked day: any background that is not a plain colour, including none,
        // reads as 0.
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : 0;
    }

    @Test
    public void yearShowsStoredPeriodWithItsMarksAndMonthTapReturnsIt() {
        // A record from 1 March 2023 (month 2 zero-based) lasting five days: the 1st and 5th are
        // marked, the 6th is not.
        TestRecords.period(db, 2023, 2, 1, 5);
        YearActivity activity = open(2023).get();

        assertEquals("2023", ((TextView) activity.findViewById(R.id.yearTextView)).getText().toString());
        assertEquals(SENGRI, background(activity, 2, 1));
        assertEquals(SENGRI, background(activity, 2, 5));
        assertEquals(0, background(activity, 2, 6));
        // fertile window and ovulation before the recorded start, predicted start 28 days on
        assertEquals(GAIM, background(activity, 1, 12));
        // 15 February is 14 days before the 1 March start; 29 March is 1 March plus 28, and its
        // predicted ovulation, 15 March, is again 14 days earlier.
        assertEquals(BERAN, background(activity, 1, 15));
        assertEquals(SENGRI_LIGHT, background(activity, 2, 29));
        assertEquals(BERAN_LIGHT, background(activity, 2, 15));

        // Tapping the March panel finishes with RESULT_OK and the zero-based month 2.
        activity.findViewById(R.id.year3View).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2023, result.getIntExtra("YEAR", -1));
        assertEquals(2, result.getIntExtra("MONTH", -1));
    }

    @Test
    public void nextYearPredictsFromDecemberRecordAcrossTheYearBoundary() {
        // 20 December 2023 plus 28 days is 17 January 2024: 17 to 21 January are predicted (five
        // days), the 22nd is not, and predicted ovulation falls 14 days earlier on 3 January.
        TestRecords.period(db, 2023, 11, 20, 5);
        YearActivity activity = open(2023).get();
        activity.findViewById(R.id.yearNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2024", ((TextView) activity.findViewById(R.id.yearTextView)).getText().toString());
        assertEquals(SENGRI_LIGHT, background(activity, 0, 17));
        assertEquals(SENGRI_LIGHT, background(activity, 0, 21));
        assertEquals(0, background(activity, 0, 22));
        assertEquals(BERAN_LIGHT, background(activity, 0, 3));

        // Going back redraws 2023 with the stored December day in full colour.
        activity.findViewById(R.id.yearPre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SENGRI, background(activity, 11, 20));
    }

    @Test
    public void toggleHidesPeriodMarksAndIsRemembered() {
        TestRecords.period(db, 2023, 2, 1, 5);
        YearActivity activity = open(2023).get();
        // The toggle hides period marks at once and stores 1 in the preference, which a freshly
        // opened activity reads back; ovulation marks stay.
        activity.findViewById(R.id.yearSengriTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, background(activity, 2, 1));
        assertEquals(1, new PreferenceStore(context).getYearSengri());
        YearActivity reopened = open(2023).get();
        assertEquals(0, background(reopened, 2, 1));
        assertEquals(BERAN, background(reopened, 1, 15));
    }

    @Test
    public void pregnancyDaysAreGreyAndPredictionsCountFromItsEnd() {
        TestRecords.period(db, 2023, 0, 10, 5);
        // A pregnancy from 7 February to 10 June 2023 (months 1 and 5 zero-based).
        TestRecords.pregnancy(db, TestRecords.day(2023, 1, 7), TestRecords.day(2023, 5, 10));
        YearActivity activity = open(2023).get();

        // Days inside the pregnancy, such as 15 April, get grey text.
        assertEquals(Color.parseColor("#A5A5A5"), cell(activity, 3, 15).getCurrentTextColor());
        // 10 January plus 28 would be 7 February, the pregnancy's first day, which is left
        // unmarked.
        assertEquals(0, background(activity, 1, 7));
        // 28 days after the birth on 10 June
        assertEquals(SENGRI_LIGHT, background(activity, 6, 8));
        // Past the pregnancy the text is black again; 10 June plus 28 is 8 July, since June has 30
        // days.
        assertEquals(Color.parseColor("#000000"), cell(activity, 6, 8).getCurrentTextColor());
    }
}
