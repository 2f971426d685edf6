/*
 * Checks the daily reminder end to end: the tests store period and pregnancy rows, arm
 * AlarmScheduler, fire its pending alarm through Robolectric, and read back the texts of the
 * notifications that were posted. setUp turns every notice kind off and fixes a 28-day cycle, and
 * each test switches on only the slot it checks through PreferenceStore.setAlarmArray. Because
 * runDailyCheck clears notifications and re-arms before firing, one test can change a setting and
 * call it again, and each call sees only its own notices. The database is reset before and after
 * every test so stored periods never leak between them.
 */
package constant.milk.periodapp.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.R;
import constant.milk.periodapp.TestRecords;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.pref.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J17: the daily check AutoReceiver runs when AlarmScheduler's alarm goes off. */
@RunWith(RobolectricTestRunner.class)
public class PeriodReminderTest {
    private Context context;
    private PreferenceStore pref;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        context = RuntimeEnvironment.getApplication();
        pref = new PreferenceStore(context);
        // Every notice off; each test turns on the one it checks. Fixed 28-day cycle, 5-day period.
        pref.setAlarmArray(1, "0");
        pref.setAlarmArray(2, "0");
        pref.setAlarmArray(3, "0");
        pref.setAlarmGaimEnd(0);
        // Type 0 selects the fixed cycle and 1 the averaged one, as
        // predictedPeriodsFollowTheFixedOrTheAveragedCycle shows.
        pref.setSengriType(0);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    /** A period start stored days after today (negative: before). */
    private void storePeriod(int days) {
        // Every stored period lasts 5 days; only its start moves.
        TestRecords.period(new DatabaseManager(context), TestRecords.daysFromToday(days), 5);
    }

    /** A pregnancy from startDays to endDays after today, as BabyActivity stores it. */
    private void storePregnancy(int startDays, int endDays) {
        TestRecords.pregnancy(new DatabaseManager(context), TestRecords.daysFromToday(startDays), TestRecords.daysFromToday(endDays));
    }

    private NotificationManager notices() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the pending daily alarm as the system would and returns the texts of the notices posted. */
    private List<String> runDailyCheck() throws Exception {
        // Clearing first means the returned list holds only what this run posts, not notices left
        // by an earlier call in the same test.
        notices().cancelAll();
        new AlarmScheduler().scheduleNext(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Sending the PendingIntent stands in for the system firing the alarm; the receiver only
        // runs once the main looper is idled on the next line.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notices()).getAllNotifications()) {
            // Assumes every posted notification carries EXTRA_TEXT; one without it would throw
            // NullPointerException here.
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return texts;
    }

    @Test
    public void storedPeriodThreeDaysAheadPostsTheNoticeAndRearmsTomorrow() throws Exception {
        pref.setAlarmArray(1, "3");
        pref.setAlarmHour(9);
        pref.setAlarmMinute(30);
        storePeriod(3);

        // The trailing text is the built-in wording for a period three days away, used whenever
        // custom wording is off.
        assertEquals("[생리일 3일전 입니다.]", runDailyCheck().toString());
        // Sound is on unless turned off.
        assertNotNull(notices().getNotificationChannel(context.getString(R.string.ddayChannelId)).getSound());

        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 9);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Compared in whole seconds because the expected Calendar keeps the current milliseconds;
        // the re-armed alarm must be tomorrow at the chosen 9:30.
        assertEquals(next.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
    }

    @Test
    public void predictedPeriodsFollowTheFixedOrTheAveragedCycle() throws Exception {
        pref.setAlarmArray(1, "3");
        storePeriod(-57);
        // Starts 57 and 27 days ago are 30 days apart: averaged, the next start is -27 + 30 = 3
        // days ahead; fixed, it is -27 + 28 = 1 day ahead.
        storePeriod(-27);

        // Averaged: records 30 days apart put the next start in three days.
        pref.setSengriType(1);
        assertEquals("[생리일 3일전 입니다.]", runDailyCheck().toString());

        // Fixed 28 days: the next start is tomorrow, so three days ahead lies inside it.
        pref.setSengriType(0);
        assertEquals("[]", runDailyCheck().toString());
        pref.setAlarmArray(1, "1");
        assertEquals("[생리일 1일전 입니다.]", runDailyCheck().toString());
    }

    @Test
    public void fertileWindowOvulationAndFertileEndCountBackFromThePeriod() throws Exception {
        // With the next period 17 days ahead, the fertile window opens today (17 - 17) and
        // ovulation falls in 3 days (17 - 14).
        storePeriod(17);

        // The window opens 17 days before a period, ovulation is 14 days before.
        pref.setAlarmArray(2, "-1");
        assertEquals("[가임일 입니다.]", runDailyCheck().toString());
        pref.setAlarmArray(2, "1");
        assertEquals("[]", runDailyCheck().toString());
        pref.setAlarmArray(2, "0");
        pref.setAlarmArray(3, "3");
        assertEquals("[배란일 3일전 입니다.]", runDailyCheck().toString());

        // The window closes 12 days before the period.
        pref.setAlarmArray(3, "0");
        pref.setAlarmGaimEnd(1);
        assertEquals("[]", runDailyCheck().toString());
        // The newest start, 12 days ahead, now puts the window's close at 12 - 12 = 0, which is
        // today.
        storePeriod(12);
        assertEquals("[가임종료일 입니다.]", runDailyCheck().toString());
    }

    @Test
    public void customWordingReplacesTheBuiltInText() throws Exception {
        pref.setAlarmArray(1, "3");
        pref.setMessageOnOff(1);
        pref.setSengriMessage("곧 시작해요");
        storePeriod(3);

        assertEquals("[곧 시작해요]", runDailyCheck().toString());
    }

    @Test
    public void aPregnancyEndRestartsTheCycleAndAPregnancySilencesTheCheck() throws Exception {
        pref.setAlarmArray(1, "3");
        storePeriod(-60);
        // A start 60 days ago gives a fixed prediction 32 days ago, so nothing is due in three
        // days.
        assertEquals("[]", runDailyCheck().toString());

        // Ended 25 days ago, later than the last period: the next start is due in three days.
        storePregnancy(-305, -25);
        assertEquals("[생리일 3일전 입니다.]", runDailyCheck().toString());

        // A pregnancy that is still running (started 5 days ago, ends in 275) silences the check
        // entirely.
        storePregnancy(-5, 275);
        assertEquals("[]", runDailyCheck().toString());
    }

    @Test
    public void theSoundSwitchTakesEffectEachTimeItChanges() throws Exception {
        pref.setAlarmArray(1, "3");
        storePeriod(3);
        // On, off, then on again: each notice goes out on a channel that rings only while sound is on.
        for (int sound : new int[] {0, 1, 0}) {
            pref.setAlarmSound(sound);
            runDailyCheck();
            Notification posted = shadowOf(notices()).getAllNotifications().get(0);
            // Setting 0 means sound on: the channel of the posted notice must have a sound exactly
            // when the setting is 0, checked again after each change.
            assertEquals(sound == 0, notices().getNotificationChannel(posted.getChannelId()).getSound() != null);
        }
    }
}
