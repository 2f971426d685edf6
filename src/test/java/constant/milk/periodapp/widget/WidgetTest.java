/*
 * Checks the two home-screen widgets, PeriodWidget (2x1) and PeriodWidgetSmall (1x1), under
 * Robolectric: it stores period or pregnancy records relative to today, creates widget instances
 * through the shadow manager and reads the text each provider drew. Each test starts from an
 * emptied database, the UTC default zone, a fixed 28-day cycle (type 0) and zeroed static tap
 * times. tearDown restores the zone and empties the database again. The nested shadow hands a
 * provider-wide update to every instance id, which the tap test needs in order to see one tap
 * refresh all instances of a provider.
 */
package constant.milk.periodapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.IntroActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.pref.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetHost.class)
public class WidgetTest {
    /** Robolectric's manager drops updates by provider; the home screen applies them to each instance. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds(provider) returns every id created for that provider class, so one
            // update by provider rewrites the views of all its instances; the tap test checks the
            // second instance through this.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application context;
    private PreferenceStore prefs;
    private ShadowAppWidgetManager widgets;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        // Saved so tearDown can put it back and the UTC override does not leak into later test
        // classes.
        zone = TimeZone.getDefault();
        // week counts measure midnight to midnight: keep a daylight-saving change out of them
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        // Shadow of the manager, used both to create instances and to read the views last sent to
        // each id.
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        prefs = new PreferenceStore(context);
        // Type 0 counts the next start as the last start plus the fixed 28-day term; type 1, set
        // in one test, counts from the gaps between records.
        prefs.setSengriType(0);
        prefs.setSengriTerm(28);
        // Both tap timers are static and shared by all instances of their class, so a tap left
        // over from an earlier test could otherwise count as the first half of a double tap.
        PeriodWidget.lastRenewalClickTime = 0;
        PeriodWidgetSmall.lastRenewalTime = 0;
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        DbReset.reset();
    }

    /**
     * A Calendar in the default zone (UTC once setUp has run) moved by whole days, keeping the
     * current time of day.
     */
    private static Calendar daysFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return cal;
    }

    private void insertPeriod(int daysFromToday) {
        TestRecords.period(new DatabaseManager(context), daysFromToday(daysFromToday), 5);
    }

    private void insertPregnancy(int startFromToday) {
        // The pregnancy ends 280 days after its start, so any start within the last 280 days puts
        // today inside it.
        TestRecords.pregnancy(new DatabaseManager(context), daysFromToday(startFromToday), daysFromToday(startFromToday + 280));
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Each call creates a new instance, so the label reflects the records and preferences as they
     * stand at that moment; the fixed-versus-averaged test relies on this after changing the type.
     */
    private String big() {
        return text(widgets.createWidget(PeriodWidget.class, R.layout.widget_2x1), R.id.widgetSengriSaveDateTextView);
    }

    /**
     * Same as big() for the 1x1 widget, whose label holds a D-minus count instead of a number of
     * days.
     */
    private String small() {
        return text(widgets.createWidget(PeriodWidgetSmall.class, R.layout.widget_1x1), R.id.widgetSmallSengriSaveDateTextView);
    }

    @Test
    public void bothWidgetsShowDaysToTheNextPeriodInTheSetTextColours() {
        // A start 10 days ago with a 28-day term leaves 28 - 10 = 18 days, shown as "18일" on the
        // 2x1 widget and "D-18" on the 1x1.
        insertPeriod(-10);
        prefs.setWidgetTextColor("#ff112233");
        prefs.setWidgetSmallTextColor("#ff445566");
        int id = widgets.createWidget(PeriodWidget.class, R.layout.widget_2x1);

        assertEquals(12, prefs.getDbVer());
        assertEquals("그 날까지", text(id, R.id.widgetSengriTitle1TextView));
        assertEquals("18일", text(id, R.id.widgetSengriSaveDateTextView));
        assertEquals("남음", text(id, R.id.widgetSengriTitle2TextView));
        TextView label = widgets.getViewFor(id).findViewById(R.id.widgetSengriSaveDateTextView);
        // Each widget reads its own colour preference: the 2x1 label takes the widget colour, the
        // 1x1 label the small-widget colour.
        assertEquals(Color.parseColor("#ff112233"), label.getCurrentTextColor());

        int small = widgets.createWidget(PeriodWidgetSmall.class, R.layout.widget_1x1);
        assertEquals("D-18", text(small, R.id.widgetSmallSengriSaveDateTextView));
        label = widgets.getViewFor(small).findViewById(R.id.widgetSmallSengriSaveDateTextView);
        assertEquals(Color.parseColor("#ff445566"), label.getCurrentTextColor());
    }

    @Test
    public void pregnancyDayShowsTheWeekOfPregnancy() {
        // With a pregnancy from 17 days ago, 17 = 2 × 7 + 3 is shown as week-day "2-3" in both
        // widgets instead of the countdown the period 40 days back would give.
        insertPeriod(-40);
        insertPregnancy(-17);
        int id = widgets.createWidget(PeriodWidget.class, R.layout.widget_2x1);

        assertEquals("오늘은", text(id, R.id.widgetSengriTitle1TextView));
        assertEquals("2-3", text(id, R.id.widgetSengriSaveDateTextView));
        assertEquals("입니다", text(id, R.id.widgetSengriTitle2TextView));
        assertEquals("2-3", small());
    }

    @Test
    public void tapRefreshesEveryInstanceAndASecondQuickTapOpensTheApp() {
        // Two instances of each provider; with no record yet, each shows the placeholder "--일".
        int[] big = widgets.createWidgets(PeriodWidget.class, R.layout.widget_2x1, 2);
        int[] small = widgets.createWidgets(PeriodWidgetSmall.class, R.layout.widget_1x1, 2);
        assertEquals("--일", text(big[1], R.id.widgetSengriSaveDateTextView));
        assertEquals("--일", text(small[1], R.id.widgetSmallSengriSaveDateTextView));
        // Inserted after the widgets were drawn, so only a refresh can show 28 - 3 = 25.
        insertPeriod(-3);

        // The first tap on one 2x1 instance redraws the other one as well, through the shadow's
        // per-provider update, and only shows a toast.
        tap(big[0]);
        assertEquals("25일", text(big[1], R.id.widgetSengriSaveDateTextView));
        assertEquals("위젯 갱신! 더블 클릭 하시면 더데이가 실행됩니다. ^^", ShadowToast.getTextOfLatestToast());
        // The 1x1 widget keeps its own timer, so this tap right after the 2x1 one is still a first
        // tap; neither tap has started an activity.
        tap(small[0]);
        assertEquals("D-25", text(small[1], R.id.widgetSmallSengriSaveDateTextView));
        assertNull(shadowOf(context).getNextStartedActivity());

        // A second quick tap on the same class, even on another instance, starts IntroActivity
        // instead of refreshing.
        tap(big[1]);
        assertEquals(IntroActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        tap(small[1]);
        assertEquals(IntroActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the instance's root view and drains the main looper, so work the click posts to the
     * main thread has run before the asserts read the views.
     */
    private void tap(int widgetId) {
        widgets.getViewFor(widgetId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextPeriodCountsFixedOrAveragedCyclesAndSkipsWholePastCycles() {
        // Starts 70, 40 and 10 days ago; with type 0 only the last one counts, so 28 - 10 = 18.
        insertPeriod(-70);
        insertPeriod(-40);
        insertPeriod(-10);
        assertEquals("18일", big());
        // Changing the type needs no re-insert; the next freshly created instance already counts
        // the other way.
        prefs.setSengriType(1);
        // gaps of 30 days: the next start is 30 days after the last
        assertEquals("20일", big());
        assertEquals("D-20", small());
    }

    @Test
    public void pastStartRollsForwardByWholeCycles() {
        // One start 40 days ago: adding 28 gives 12 days ago, still past, so a second 28 gives 16
        // days ahead.
        insertPeriod(-40);
        assertEquals("16일", big());
        assertEquals("D-16", small());
    }
}
