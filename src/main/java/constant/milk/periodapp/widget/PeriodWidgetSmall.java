/*
 * Renders a 1x1 home-screen widget whose text is a day count: if a pregnancy (baby date) record
 * covers today, it shows weeks and days since that record's start; otherwise it shows days until
 * the next period as "D-n". buildRemoteViews puts together the layout, using buildDdayText for the
 * text and loadImage for a background bitmap tinted by the stored colour and transparency level.
 * It also attaches a broadcast of the renewal action addressed back to this class. onReceive
 * handles that action: a first tap refreshes the widget, and a second tap within a second launches
 * IntroActivity. onUpdate and the renewal path both call ensureDataMigrated before reading the
 * database.
 */
package constant.milk.periodapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import constant.milk.periodapp.IntroActivity;
import constant.milk.periodapp.R;
import constant.milk.periodapp.model.PeriodAmount;
import constant.milk.periodapp.dao.DatabaseManager;
import constant.milk.periodapp.pref.PreferenceStore;
import constant.milk.periodapp.pref.UiHelper;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.model.BabyDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class PeriodWidgetSmall extends AppWidgetProvider {

    /**
     * Static, so the time outlives the receiver instance that handles a single broadcast and is
     * shared by every instance in the process. It starts at 0 and returns to 0 whenever the
     * process is restarted.
     */
    public static long lastRenewalTime;
    /**
     * Null until buildDdayText loads it, and reloaded on each build; findUpcomingRecord reads it
     * and treats null or empty as having no upcoming record.
     */
    private ArrayList<PeriodAmount> periodDates;

    private Bitmap loadImage(Context context) {

        PreferenceStore preferenceStore = new PreferenceStore(context);
        String color = preferenceStore.getWidgetSmallColor();

        String tumung = "";

        // Level 5 gives alpha 00, which is fully transparent. Level 0, and any value outside 1 to
        // 5, gives opaque ff. The stored level is read again for each comparison.
        if (preferenceStore.getWidgetSmallTumung() == 1) {
            tumung = "#cc";
        } else if (preferenceStore.getWidgetSmallTumung() == 2) {
            tumung = "#99";
        } else if (preferenceStore.getWidgetSmallTumung() == 3) {
            tumung = "#66";
        } else if (preferenceStore.getWidgetSmallTumung() == 4) {
            tumung = "#33";
        } else if (preferenceStore.getWidgetSmallTumung() == 5) {
            tumung = "#00";
        } else {
            tumung = "#ff";
        }

        // A colour like "#ffe91e63" at level 2 becomes "#99e91e63". A six-digit "#RRGGBB" value,
        // "#ff9800" too, instead gets the alpha inserted after '#'. Color.parseColor throws on any
        // other shape.
        if (color.indexOf ("#ff") != -1 && color.length() == 9) {
            color = color.replace("#ff", tumung);
        } else {
            color = color.replace("#", tumung);
        }

        StateListDrawable drawable = new StateListDrawable();
        Drawable drawable_focus;
        Drawable drawable_normal;

        // The pressed and focused entries use shape_tawon_push as it is; only the normal entry
        // gets the stored colour.
        drawable_focus = ContextCompat.getDrawable(context, R.drawable.shape_tawon_push);
        drawable.addState( new int[] {android.R.attr.state_pressed}, drawable_focus);
        drawable_focus = ContextCompat.getDrawable(context, R.drawable.shape_tawon_push);
        drawable.addState( new int[] {android.R.attr.state_focused}, drawable_focus);

        drawable_normal = ContextCompat.getDrawable(context, R.drawable.shape_tawon_app);
        ((GradientDrawable) drawable_normal).setColor(Color.parseColor(color));

        // An empty state set matches every state, so this entry is added last and is picked only
        // when neither earlier entry matches.
        drawable.addState( new int[0], drawable_normal);

        // 72dp square converted to pixels; ARGB_8888 keeps the alpha channel, so the transparency
        // level shows on the home screen.
        Bitmap bitmap = Bitmap.createBitmap(UiHelper.dpToPx(context, 72.0F), UiHelper.dpToPx(context, 72.0F), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;

    }

    /**
     * Returns the first record whose midnight comes strictly after timestamp. Because periodDates
     * comes from getPeriodDatesAscending, that first match is the nearest future period. Stored
     * months go straight into Calendar.set, so they are 0-based.
     */
    private PeriodAmount findUpcomingRecord(long timestamp) {
        if (periodDates != null && periodDates.size() != 0) {
            for (int i = 0; i < periodDates.size(); i++) {
                PeriodAmount dbRecord = periodDates.get(i);
                Calendar cal = Calendar.getInstance();
                cal.set(dbRecord.getYear(), dbRecord.getMonth(), dbRecord.getDay(), 0, 0, 0);
                if (cal.getTimeInMillis() > timestamp) {
                    return dbRecord;
                }
            }
        }
        return null;
    }

    private RemoteViews buildRemoteViews(Context context) {
        // Rebuilt in full on every call, because updateAppWidget replaces the whole view state.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);
        views.setTextViewText(R.id.widgetSmallSengriSaveDateTextView, buildDdayText(context));
        PreferenceStore preferenceStore = new PreferenceStore(context);
        views.setTextColor(R.id.widgetSmallSengriSaveDateTextView, Color.parseColor(preferenceStore.getWidgetSmallTextColor()));
        views.setImageViewBitmap(R.id.widgetSmallImageView, loadImage(context));
        // setClass makes the broadcast explicit, so only this provider receives it; the same
        // action string is matched in onReceive.
        Intent refreshIntent = new Intent("constant.milk.periodapp.widget.PERIOD_RENEWAL2");
        refreshIntent.setClass(context, this.getClass());
        // The request code is the current time truncated to int, so each build gets its own
        // PendingIntent instead of reusing an earlier one.
        views.setOnClickPendingIntent(R.id.widgetSmallRenewalView, PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        return views;
    }

    /**
     * Has two outcomes. If a pregnancy covers today, it returns a label for the start or end day,
     * or weeks since the start. Otherwise it returns "D-" with the number of days to the next
     * expected period, or "--일" when there is no usable period record.
     */
    private String buildDdayText(Context context) {
        DatabaseManager db = new DatabaseManager(context);
        CalendarDao calendarDao = new CalendarDao(db);
        Calendar nowCal = Calendar.getInstance();
        ArrayList<BabyDate> babyDates = calendarDao.getBabyDatesOn(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE));
        if (babyDates.size() > 0) {
            // Only the first record returned for today is used if more than one covers it.
            BabyDate babyDate = babyDates.get(0);
            Calendar startCal = Calendar.getInstance();
            startCal.set(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay(), 0, 0, 0);

            Calendar toDayCal = Calendar.getInstance();
            toDayCal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE), 0, 0, 0);
            BigDecimal startMillis = new BigDecimal(startCal.getTimeInMillis());
            BigDecimal todayMillis = new BigDecimal(toDayCal.getTimeInMillis());
            // The days are compared as integers parsed from UiHelper.formatCompactDateParts, so
            // the two labels below need an exact day match; a non-numeric result throws
            // NumberFormatException.
            int startYmd = Integer.parseInt(UiHelper.formatCompactDateParts(babyDate.getStartYear(), babyDate.getStartMonth(), babyDate.getStartDay()));
            int todayYmd = Integer.parseInt(UiHelper.formatCompactDateParts(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE)));
            int endYmd = Integer.parseInt(UiHelper.formatCompactDateParts(babyDate.getEndYear(), babyDate.getEndMonth(), babyDate.getEndDay()));
            // The start is checked first, so a record that starts and ends today shows "임신일".
            if (startYmd == todayYmd) {
                return "임신일";
            } else if (endYmd == todayYmd) {
                return "출산일";
            } else {
                BigDecimal week = BigDecimal.ZERO;
                BigDecimal days = BigDecimal.ZERO;
                // 86,400,000 ms fits in int, and so does the week value of 604,800,000 ms, so
                // neither product overflows before it reaches BigDecimal.
                BigDecimal daytimes = new BigDecimal(1000 * 60 * 60 * 24);
                // Rounded to whole days first, so an hour lost to a daylight-saving change or
                // leftover milliseconds do not cut a day.
                BigDecimal elapsedMillis = todayMillis.subtract(startMillis).divide(daytimes, 0, BigDecimal.ROUND_HALF_UP).multiply(daytimes);
                BigDecimal weektimes = new BigDecimal(1000 * 60 * 60 * 24 * 7);
                // Scale 0 with ROUND_DOWN truncates toward zero. A 17-day gap gives week 2
                // with a 3-day remainder, shown as "2-3". A 14-day gap has no remainder and shows
                // "2주".
                week = elapsedMillis.divide(weektimes, 0, BigDecimal.ROUND_DOWN);
                // Because elapsedMillis is already a whole number of days, this remainder is an
                // exact multiple of a day, and days2 below counts those days without rounding.
                days = elapsedMillis.remainder(weektimes);
                BigDecimal days2 = BigDecimal.ZERO;
                if (days.compareTo(BigDecimal.ZERO) != 0) {
                    days2 = days.divide(daytimes, 0, BigDecimal.ROUND_DOWN);
                }

                if (days2.intValue() == 0) {
                    return week.intValue() + "주";
                } else {
                    return week.intValue() + "-" + days2.intValue();
                }
            }
        } else {
            // Reached when no pregnancy covers today. The date the cycle counts from is then the
            // latest period record, or the end date of the latest baby record.
            ArrayList<BabyDate> allBabyDates = calendarDao.getBabyDates();
            PeriodAmount latestRecord = null;
            if (allBabyDates.size() > 0) {
                latestRecord = calendarDao.getLatestPeriodDate(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH));
                BabyDate latestBabyDate = calendarDao.getLatestBabyDate(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH));
                // With no period record, a PeriodAmount is built from the baby record's end date
                // so that the code below can treat both sources the same way.
                if(latestRecord == null && latestBabyDate != null) {
                    latestRecord = new PeriodAmount();
                    latestRecord.setDate(latestBabyDate.getEndDate());
                    latestRecord.setYear(latestBabyDate.getEndYear());
                    latestRecord.setMonth(latestBabyDate.getEndMonth());
                    latestRecord.setDay(latestBabyDate.getEndDay());
                } else if(latestRecord != null && latestBabyDate != null){
                    // When both exist, the later date wins, and a baby record
                    // contributes its end date.
                    if (latestBabyDate.getEndDate() > latestRecord.getDate()) {
                        latestRecord.setDate(latestBabyDate.getEndDate());
                        latestRecord.setYear(latestBabyDate.getEndYear());
                        latestRecord.setMonth(latestBabyDate.getEndMonth());
                        latestRecord.setDay(latestBabyDate.getEndDay());
                    }
                }
            } else {
                latestRecord = calendarDao.getLatestPeriodDate(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH));
            }

            // A null record, or a record whose id is 0, gives "--일" instead of a countdown.
            if (latestRecord != null && latestRecord.getId() != 0) {
                PreferenceStore preferenceStore = new PreferenceStore(context);
                int cycleLength = preferenceStore.getSengriTerm();
                // Type 0 uses the fixed term from preferences; any other type uses the average
                // computed from stored records by UiHelper.averageCycleDays.
                if (preferenceStore.getSengriType() == 0) {
                    cycleLength = preferenceStore.getSengriTerm();
                } else {
                    cycleLength = UiHelper.averageCycleDays(context, calendarDao);
                }

                Calendar currentCal = Calendar.getInstance();
                Calendar fixCal = Calendar.getInstance();
                // Midnight of today; every day count below is measured from this point.
                fixCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE), 0, 0, 0);
                Calendar dbCal = Calendar.getInstance();
                periodDates = calendarDao.getPeriodDatesAscending();
                PeriodAmount upcomingRecord = findUpcomingRecord(fixCal.getTimeInMillis());
                if (upcomingRecord == null) {
                    // The target is set at noon and today at midnight, so flooring the difference
                    // gives the whole number of days even across a one-hour daylight-saving shift.
                    // For example, tomorrow at noon minus today at midnight is 36 hours, which
                    // floors to 1 and shows "D-1".
                    dbCal.set(latestRecord.getYear(), latestRecord.getMonth(), latestRecord.getDay(), 12, 0, 0);
                } else {
                    dbCal.set(upcomingRecord.getYear(), upcomingRecord.getMonth(), upcomingRecord.getDay(), 12, 0, 0);
                }

                BigDecimal remainDay = BigDecimal.ZERO;
                BigDecimal todayMillis = new BigDecimal(fixCal.getTimeInMillis());
                BigDecimal targetMillis = new BigDecimal(dbCal.getTimeInMillis());
                BigDecimal diffMillis = targetMillis.subtract(todayMillis);
                // Date already passed: move it forward by whole cycles
                if (diffMillis.compareTo(BigDecimal.ZERO) < 0) {
                    BigDecimal cycleDays = new BigDecimal(cycleLength);
                    BigDecimal oneDayTime = new BigDecimal(1000 * 60 * 60 * 24);
                    BigDecimal cycleMillis = cycleDays.multiply(oneDayTime);
                    BigDecimal pastMillis = diffMillis.abs();
                    // Rolls a past date forward by whole cycles until it lies ahead. With a 28-day
                    // cycle and a target 29.5 days back: 29.5 / 28 truncates to 1, so 28 × (1 + 1)
                    // = 56 days are added, giving 26.5 days ahead and "D-26". cycleLength must be
                    // positive, since zero makes this division throw.
                    BigDecimal offset = pastMillis.divide(cycleMillis, 0, BigDecimal.ROUND_DOWN);
                    if (offset.compareTo(BigDecimal.ZERO) != 0) {
                        offset = offset.add(BigDecimal.ONE);
                        offset = cycleDays.multiply(offset);
                        dbCal.add(Calendar.DATE, offset.intValue());
                    } else {
                        // Offset 0 means the target is less than one cycle behind, so a single
                        // cycle is added. With a 28-day cycle and a target 10 days back, it moves
                        // to 18 days ahead.
                        dbCal.add(Calendar.DATE, cycleLength);
                    }

                    targetMillis = new BigDecimal(dbCal.getTimeInMillis());
                    diffMillis = targetMillis.subtract(todayMillis);
                }

                BigDecimal oneDay = new BigDecimal(1000 * 60 * 60 * 24);
                // ROUND_DOWN truncates, so a target later today, which sits 12 hours ahead, shows
                // "D-0".
                if (diffMillis.compareTo(remainDay) != 0) {
                    remainDay = diffMillis.divide(oneDay, 0, BigDecimal.ROUND_DOWN);
                }

                return "D-" + remainDay.intValue();
            } else {
                return "--일";
            }
        }
    }

    /**
     * Runs before every database read that the widget makes. Once the stored version is 12 or
     * higher, it does nothing and opens no DatabaseManager.
     */
    private void ensureDataMigrated(Context context) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // The version is written only after createTables() returns, so a failed migration is tried
        // again on the next call.
        if (12 > preferenceStore.getDbVer()) {
            DatabaseManager db = new DatabaseManager(context);
            db.createTables();
            preferenceStore.setDbVer(12);
        }
    }

    /**
     * These lifecycle overrides only defer to AppWidgetProvider; deleting or disabling widgets
     * clears nothing, including lastRenewalTime.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so that the standard update broadcasts still reach onUpdate. Apart from the
        // renewal action, every other action gets no extra handling here.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (action != null && action.equals("constant.milk.periodapp.widget.PERIOD_RENEWAL2")) {
            ensureDataMigrated(context);
            long currentRenewalTime = System.currentTimeMillis();
            // A negative difference, which happens if the clock moves back, is treated as a first
            // tap and refreshes the widget.
            long diff = currentRenewalTime - lastRenewalTime;
            // A second tap within one second opens the app
            if (0 <= diff && diff <= 1000) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setComponent(new ComponentName(context, IntroActivity.class));
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier launch intent
                // before it is sent straight away.
                PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else {
                lastRenewalTime = currentRenewalTime;
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                // Addressing the provider by ComponentName updates every placed instance of this
                // widget at once, not just the one that was tapped.
                ComponentName componentName = new ComponentName(context, PeriodWidgetSmall.class);
                RemoteViews views = buildRemoteViews(context);
                widgetManager.updateAppWidget(componentName, views);
                UiHelper.showToast(context, "위젯 갱신! 더블 클릭 하시면 더데이가 실행됩니다. ^^");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Migration runs before the loop, so the database is ready before any view is built.
        ensureDataMigrated(context);
        // 기존 위젯 모두 업데이트
        for (int widgetId : appWidgetIds) {
            // Views are rebuilt for each id, so the database is queried and the bitmap drawn once
            // per widget, even though every widget gets the same content.
            appWidgetManager.updateAppWidget(widgetId, buildRemoteViews(context));
        }
    }
}
