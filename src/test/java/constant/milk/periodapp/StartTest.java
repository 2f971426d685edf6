/*
 * Covers launch and first use under Robolectric, from IntroActivity onward. It checks which screen
 * the intro opens on a fresh install, after setup and with a password saved. It also covers the
 * first-setup screen writing preferences and a first period row, and the password screen both when
 * a code is set and when it locks the app. The lock is also checked when MainActivity returns from
 * the background, and so is the promo view in the banner area. Each test resets the static
 * database handle and makes AsyncTask work run inline, as MonthCalendarTest does.
 */
package constant.milk.periodapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.setting.PasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** J1 to J4: launch, first setup, app lock and the banner area, run through the screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    /**
     * Runs the intro screen and half a second of its delay, then returns the intent it started,
     * which is null if it has not started one by then.
     */
    private Intent launch() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(intro).getNextStartedActivity();
    }

    private static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each character picks the key at digit − '0', so only 0 to 9 work and any other character
     * indexes outside the keys and throws; the looper is idled once after the last key.
     */
    private static void type(Activity activity, String digits) {
        int[] keys = {R.id.password0TextView, R.id.password1TextView, R.id.password2TextView, R.id.password3TextView,
                R.id.password4TextView, R.id.password5TextView, R.id.password6TextView, R.id.password7TextView,
                R.id.password8TextView, R.id.password9TextView};
        for (char digit : digits.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView cellLabel(Activity main, int day) {
        // Cells are found by an Integer tag holding the day number rather than by grid position,
        // and findViewWithTag returns the first match in the tree.
        View cell = main.findViewById(R.id.calendarAllView).findViewWithTag(Integer.valueOf(day));
        return cell.findViewById(R.id.calItemSengriTextView);
    }

    private static boolean marked(Activity main, int day) {
        View cell = main.findViewById(R.id.calendarAllView).findViewWithTag(Integer.valueOf(day));
        return cell.findViewById(R.id.calItemBgTextiew1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void freshInstallSetsUpTheFirstPeriodAndTheNextLaunchOpensTheCalendar() {
        // A fresh install opens the first-setup screen and has already scheduled an alarm.
        Intent next = launch();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        Activity first = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
        first.findViewById(R.id.sengriDateView).performClick();
        Dialog count = dialog();
        // One plus tap on the first value and two on the second; the assertions below show they
        // end at 6 and 30.
        click(count, R.id.dialogCountPlusTextView);
        click(count, R.id.dialogCountYesTextView);
        first.findViewById(R.id.sengriTermView).performClick();
        count = dialog();
        click(count, R.id.dialogCountPlusTextView);
        click(count, R.id.dialogCountPlusTextView);
        click(count, R.id.dialogCountYesTextView);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        first.findViewById(R.id.sengriFirstView).performClick();
        Dialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.dialogDatePicker)).updateDate(year, month, 1);
        click(picker, R.id.dialogDatePickerYesTextView);
        first.findViewById(R.id.sengriStartTextView).performClick();

        PreferenceStore prefs = new PreferenceStore(context);
        assertEquals(6, prefs.getSengriDate());
        assertEquals(30, prefs.getSengriTerm());
        ArrayList<PeriodAmount> saved = new CalendarDao(new DatabaseManager(context)).getPeriodDatesOn(year, month, 1);
        assertEquals(1, saved.size());
        // The saved period takes its term of 6 from the first value.
        assertEquals(6, saved.get(0).getTerm());
        Intent toMain = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UiHelper.formatDotPair(year, month + 1),
                ((TextView) main.findViewById(R.id.calendar_picker_today)).getText().toString());
        assertEquals(prefs.getSengriText(1), cellLabel(main, 1).getText().toString());
        // Six days from day 1 are marked, so day 6 is marked and day 7 is not.
        assertTrue(marked(main, 6));
        assertTrue(!marked(main, 7));

        // Once setup is done, a new launch goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void passwordIsSetTwiceThenAskedAtLaunchAndAfterTheBackground() {
        ActivityController<PasswordActivity> setting = Robolectric.buildActivity(PasswordActivity.class).setup();
        type(setting.get(), "1234");
        // The second entry differs from the first, so nothing is saved and a check dialog appears;
        // after it is closed, a single matching entry saves the password.
        type(setting.get(), "1235");
        assertEquals("", new PreferenceStore(context).getPassword());
        click(dialog(), R.id.dialogCheckTextView);
        type(setting.get(), "1234");
        assertEquals("1234", new PreferenceStore(context).getPassword());
        click(dialog(), R.id.dialogCheckTextView);
        assertTrue(setting.get().isFinishing());

        new PreferenceStore(context).setFirstFlag(1);
        // With setFirstFlag(1) and a password saved, the launch opens PasswordActivity instead of
        // FirstActivity.
        Intent ask = launch();
        assertEquals(PasswordActivity.class.getName(), ask.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        // A wrong code starts nothing and shows a dialog, which must be closed before the next
        // try.
        type(lock, "4321");
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertTrue(dialog().isShowing());
        click(dialog(), R.id.dialogNoTextView);
        type(lock, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        Activity master = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        // The masterPassword string resource also unlocks.
        type(master, context.getString(R.string.masterPassword));
        assertEquals(MainActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the intents started during setup, so that only the one caused by returning to the
        // foreground is read.
        shadowOf(main.get()).clearNextStartedActivities();
        // Leaving and coming back through the full lifecycle starts the lock screen with
        // PASSWORD_FLAG 2, and there the right code finishes that screen instead of starting
        // MainActivity.
        main.userLeaving().pause().stop().restart().start().resume();
        Intent back = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("PASSWORD_FLAG", 0));
        Activity relock = Robolectric.buildActivity(PasswordActivity.class, back).setup().get();
        type(relock, "1234");
        assertTrue(relock.isFinishing());
    }

    @Test
    public void bannerFallsBackToThePromoThatOpensTheStore() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View promo = main.findViewById(R.id.houseAdview);
        // The promo view is visible after setup, and tapping it starts a view intent for a store
        // details page.
        assertEquals(View.VISIBLE, promo.getVisibility());
        shadowOf(main).clearNextStartedActivities();
        promo.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("market://details?id="));
    }
}
