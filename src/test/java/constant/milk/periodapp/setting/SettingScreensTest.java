package constant.milk.periodapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import constant.milk.periodapp.DbReset;
import constant.milk.periodapp.FirstActivity;
import constant.milk.periodapp.MainActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.dao.RecordInserter;
import constant.milk.periodapp.model.BabyDate;
import constant.milk.periodapp.model.Yac;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.widget.PeriodWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private Context context;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        DbReset.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(context);
    }

    @After
    public void tearDown() throws Exception {
        DbReset.reset();
    }

    private <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(context, type)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void pickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String pickColor(int position) {
        pickItem((AdapterView<?>) dialog().findViewById(R.id.dialogColorGridView), position);
        return new ColorPalette().getColors().get(position);
    }

    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int parse(String color) {
        return android.graphics.Color.parseColor(color);
    }

    private static int count(DatabaseManager db, String table) {
        android.database.Cursor cursor = db.rawQuery("SELECT * FROM " + table);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static boolean anyText(View view, String value) {
        if (view instanceof TextView && value.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (anyText(((ViewGroup) view).getChildAt(i), value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void insertPeriod(DatabaseManager db, Calendar day) {
        HashMap<String, String> map = new HashMap<>();
        map.put("year", "" + day.get(Calendar.YEAR));
        map.put("month", "" + day.get(Calendar.MONTH));
        map.put("day", "" + day.get(Calendar.DAY_OF_MONTH));
        map.put("term", "5");
        map.put("date", UiHelper.formatCompactDateParts(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        new RecordInserter(db).insertPeriodDate(map);
    }

    // J19: password on (through the password screen) and off, sub-screens report RESET 0,
    // contact mail and rating intents.
    @Test
    public void settingsHubPasswordScreensMailAndRating() {
        SettingActivity hub = start(SettingActivity.class);
        assertEquals("OFF", text(hub, R.id.settingPasswordOnOffTextView));

        click(hub, R.id.settingPasswordView);
        Intent password = shadowOf(hub).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), password.getComponent().getClassName());
        prefs.setPassword("1234");
        shadowOf(hub).receiveResult(password, Activity.RESULT_OK, null);
        assertEquals("ON", text(hub, R.id.settingPasswordOnOffTextView));
        click(hub, R.id.settingPasswordView);
        assertEquals("", prefs.getPassword());
        assertEquals("OFF", text(hub, R.id.settingPasswordOnOffTextView));

        int[] rows = {R.id.settingSengriView, R.id.settingColorView, R.id.settingBabyView, R.id.settingCalendarView};
        Class<?>[] screens = {SengriActivity.class, ColorActivity.class, BabyActivity.class, CalSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(hub, rows[i]);
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            shadowOf(hub).receiveResult(opened, Activity.RESULT_OK, null);
            assertEquals(0, shadowOf(hub).getResultIntent().getIntExtra("RESET", -1));
            assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
        }
        assertFalse(hub.isFinishing());

        click(hub, R.id.settingEmailView);
        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(hub.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(hub, R.id.settingStarView);
        Intent rating = shadowOf(hub).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), rating.getDataString());
        assertEquals(2, prefs.getStarFiveCount());
    }

    // J19: the full reset empties every table (schema and default pill kinds come back), the
    // preferences and the photos, cancels the alarms and sends the calendar back to first setup.
    @Test
    public void fullResetReturnsToFirstSetup() throws Exception {
        DatabaseManager db = new DatabaseManager(context);
        insertPeriod(db, Calendar.getInstance());
        HashMap<String, String> alarm = new HashMap<>();
        alarm.put("name", "x");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 3);
        alarm.put("year", "" + later.get(Calendar.YEAR));
        alarm.put("month", "" + later.get(Calendar.MONTH));
        alarm.put("day", "" + later.get(Calendar.DAY_OF_MONTH));
        alarm.put("hour", "9");
        alarm.put("minute", "0");
        alarm.put("repeat", "0");
        new RecordInserter(db).insertAlarm(alarm);
        Yac saved = new CalendarDao(db).getAlarms().get(0);
        new constant.milk.periodapp.schedule.AlarmScheduler().scheduleAlarm(context, saved);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        try (FileOutputStream out = context.openFileOutput("photo1.jpg", Context.MODE_PRIVATE)) {
            out.write(1);
        }
        prefs.setFirstFlag(1);
        prefs.setPassword("1234");
        prefs.setColorTop("#ff000000");

        SettingActivity hub = start(SettingActivity.class);
        click(hub, R.id.settingResetView);
        clickIn(dialog(), R.id.dialogYesTextView);

        assertTrue(hub.isFinishing());
        assertEquals(1, shadowOf(hub).getResultIntent().getIntExtra("RESET", -1));
        for (String table : new String[]{"PERIOD_DATE", "ALARM", "MEMO", "BABY_DATE", "STICKER", "PERIOD_AMOUNT"}) {
            assertEquals(table, 0, count(db, table));
        }
        assertEquals(12, count(db, "YAC_KIND"));
        assertEquals(0, context.fileList().length);
        assertEquals(0, prefs.getFirstFlag());
        assertEquals("", prefs.getPassword());
        assertEquals("#fff4a9aa", prefs.getColorTop());
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm left : shadowOf(alarms).getScheduledAlarms()) {
            assertFalse(shadowOf(left.operation).getSavedIntent().getComponent().getClassName().endsWith("ScheduleReceiver"));
        }

        MainActivity main = start(MainActivity.class);
        Intent data = new Intent().putExtra("RESET", 1);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, data));
        assertEquals(FirstActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
