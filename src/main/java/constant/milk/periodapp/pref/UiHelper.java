/*
 * Static helpers with no state: zero-padded date and time strings, permission checks, bitmap
 * cleanup, HTML parsing across API levels, and background drawables colored from the app color
 * that PreferenceStore stores. averageCycleDays reads period start dates through CalendarDao and
 * turns the gaps between them into a whole-day average, falling back to a stored preference value
 * when too few dates or no gaps remain. Each drawable helper reads the color, loads a shape
 * resource, recolors or outlines it and applies it through setBackgroundCompat.
 */
package constant.milk.periodapp.pref;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import constant.milk.periodapp.R;
import constant.milk.periodapp.dao.CalendarDao;
import constant.milk.periodapp.model.PeriodAmount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class UiHelper {

    public static int dpToPx(Context context, float dp) {
        // The int cast truncates: 1dp at a density of 1.5 gives 1.5 and becomes 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Spanned fromHtml(String source) {
        // Before API 24 the one-argument form is used; FROM_HTML_MODE_LEGACY gives the same block
        // handling on newer releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(source);
        } else {
            return  Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    public static String escapeSql(String value) {
        // Doubles each single quote for use inside a quoted SQL literal, so "it's" becomes
        // "it''s"; a null value throws NullPointerException.
        return value.replace("'", "''");
    }

    // Average gap in days between consecutive period starts; gaps outside the allowed range
    // are skipped unless the preference says to count every gap.
    public static int averageCycleDays(Context context, CalendarDao repository) {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // The list is newest first, so periods[i-1] is the later start of each pair and each gap
        // is positive for different days.
        ArrayList<PeriodAmount> periods = repository.getPeriodDatesDescending();

        if (periods.size() > 1) {
            BigDecimal totalGap = BigDecimal.ZERO;
            // maxGap is 80 days in milliseconds; both bounds are inclusive in the check below.
            BigDecimal maxGap = new BigDecimal(1000L * 60 * 60 * 24 * 80);
            BigDecimal minGap = new BigDecimal(181440000);
            int count = 0;

            for (int i = 1; i < periods.size(); i++) {
                PeriodAmount prev = periods.get(i - 1);
                Calendar prevCalendar = Calendar.getInstance();
                // The later date is set to noon and the earlier to midnight, so a gap of n
                // calendar days measures n and a half days; the half is dropped by the ROUND_DOWN
                // steps below.
                prevCalendar.set(prev.getYear(), prev.getMonth(), prev.getDay(), 12, 0, 0);

                PeriodAmount current = periods.get(i);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.set(current.getYear(), current.getMonth(), current.getDay(), 0, 0, 0);

                BigDecimal gap = new BigDecimal(prevCalendar.getTimeInMillis()).subtract(new BigDecimal(currentCalendar.getTimeInMillis()));
                // compareTo(maxGap) < 1 means gap <= maxGap, and compareTo(minGap) > -1 means gap
                // >= minGap.
                if (preferenceStore.getAvgOnOff() > 0 || (gap.compareTo(maxGap) < 1 && gap.compareTo(minGap) > -1)) {
                    totalGap = totalGap.add(gap);
                    count++;
                }
            }

            if (count > 0) {
                // The millisecond average is floored, then floored again to whole days: gaps of
                // 28.5 and 30.5 days sum to 59 days, averaging 29.5 over count 2, which gives 29.
                return totalGap.divide(new BigDecimal(count), 0, BigDecimal.ROUND_DOWN).divide(new BigDecimal(1000 * 60 * 60 * 24), 0, BigDecimal.ROUND_DOWN).intValue();
            }

            // Reached when every gap was filtered out; the result is the same stored value as with
            // fewer than two dates.
            return preferenceStore.getSengriTerm();
        }

        return preferenceStore.getSengriTerm();
    }

    public static String formatDotPair(int first, int second) {
        // Only the second number is padded to two digits: (3, 7) gives "3. 07".
        return first + ". " + (second < 10 ? "0" + second : "" + second);
    }

    public static String formatCompactDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to give a calendar month in the yyyyMMdd
        // result.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
    }

    public static String formatDottedDate(int year, int month, int day) {
        return year + ". " + (month < 10 ? "0" + month : "" + month) + ". " + (day < 10 ? "0" + day : "" + day);
    }

    public static String formatCompactDateParts(int year, int month, int day) {
        // Month is used as passed, with no +1, so this matches formatCompactDate only for a
        // 1-based month.
        return year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
    }

    public static String formatRawDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Month is taken from Calendar.MONTH without adding 1, so the first month prints as "00"
        // and the string is one month behind formatCompactDate.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
    }

    public static String formatYearMonth(int year, int month) {
        // Year followed by a two-digit month: month 3 gives the year then "03".
        return year + (month < 10 ? "0" + month : "" + month);
    }

    public static String formatPaddedMonthDot(int month, int day) {
        return (month < 10 ? "0" + month : "" + month) + ". " + (day < 10 ? "0" + day : "" + day);
    }

    public static String[] getDeniedPermissions(Context context, String... permissions) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        if (context == null) {
            // A null context yields an empty array, the same result as all permissions granted.
            return deniedPermissions.toArray(new String[0]);
        }
        for (String permission : permissions) {
            // Only permissions not granted are kept, in the order given.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    // Text color that stays readable on the given background; black unless listed as dark.
    public static String pickTextColor(String backgroundColor) {
        // Matching is exact and case-sensitive against "#AARRGGBB" strings, so an entry differing
        // in case or lacking the alpha part gets the default.
        String textColor = "#000000";
        if (backgroundColor.equals("#ff9ac1d2")) {
            textColor = "#000000";
        } else if (backgroundColor.equals("#ff0ea9be") || backgroundColor.equals("#ff1e4b83")) {
            textColor = "#ffffff";
        } else if (backgroundColor.equals("#ff7ac6af")) {
            textColor = "#000000";
        } else if (backgroundColor.equals("#ff914f4f")) {
            textColor = "#ffffff";
        } else if (backgroundColor.equals("#ffe1e3e3") || backgroundColor.equals("#ffcfb099")) {
            textColor = "#000000";
        } else if (backgroundColor.equals("#ffea3556")) {
            textColor = "#ffffff";
        } else if (backgroundColor.equals("#ffec8e56") || backgroundColor.equals("#ffd9818b") || backgroundColor.equals("#fff3a9aa") || backgroundColor.equals("#ff2ea7e0")) {
            textColor = "#000000";
        } else if (backgroundColor.equals("#ff009944")) {
            textColor = "#ffffff";
        } else if (backgroundColor.equals("#fff8e183") || backgroundColor.equals("#ffb0afd7")) {
            textColor = "#000000";
        } else if (backgroundColor.equals("#ff5e3e61") || backgroundColor.equals("#ffc13d54")) {
            textColor = "#ffffff";
        } else if (!backgroundColor.equals("#fff3d1d0")) {
            if (backgroundColor.equals("#ff3c5043")) {
                // Returns directly; the other branches assign textColor and reach the final
                // return.
                return "#ffffff";
            }
            backgroundColor.equals("#ffc7d2be");
        }
        return textColor;
    }

    public static String formatHourMinute(int hour, int minute) {
        // Both parts padded to two digits: (9, 5) gives "09:05".
        return (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
    }

    public static String formatTimeStamp(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Seconds are not padded: 9:05:07 gives "0905_7", so the length varies.
        return (hour < 10 ? "0" + hour : "" + hour) + (minute < 10 ? "0" + minute : "" + minute) + "_" + second;
    }

    public static String weekdayName(int day) {
        // Uses Calendar.DAY_OF_WEEK numbering, where 1 is Calendar.SUNDAY and 7 is
        // Calendar.SATURDAY; any other value gives an empty string.
        switch (day) {
            case 1:
                return "일";
            case 2:
                return "월";
            case 3:
                return "화";
            case 4:
                return "수";
            case 5:
                return "목";
            case 6:
                return "금";
            case 7:
                return "토";
            default:
                return "";
        }
    }

    public static void recycleImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    // A recycled bitmap can no longer be drawn, so the view must not draw this
                    // drawable again.
                    bitmap.recycle();
                }
            }
            // Clearing the callback stops the drawable from invalidating the view it was attached
            // to.
            drawable.setCallback(null);
        }
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground exists from API 16; older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
            return;
        }
        view.setBackground(drawable);
    }

    public static void applyTopBackground(Context context, View view) {
        String selectedColor = new PreferenceStore(context).getColorApp();
        // The cast requires the shape resource to inflate to a GradientDrawable, and parseColor
        // throws on a stored color string it cannot read; the same holds for the helpers below.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_banwon_top);
        drawable.setColor(Color.parseColor(selectedColor));
        setBackgroundCompat(view, drawable);
    }

    /**
     * Sets the background color of each ImageView, not an image tint, and recurses depth-first
     * into nested ViewGroups.
     */
    public static void tintImages(ViewGroup viewGroup, String selectedColor) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setBackgroundColor(Color.parseColor(selectedColor));
            } else if (child instanceof ViewGroup) {
                tintImages((ViewGroup) child, selectedColor);
            }
        }
    }

    public static void applyPhotoBorder(Context context, View view) {
        String selectedColor = new PreferenceStore(context).getColorApp();
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_nemo_photo);
        // Only the outline is colored, with a 2dp stroke; the fill comes from the resource.
        drawable.setStroke(dpToPx(context, 2), Color.parseColor(selectedColor));
        setBackgroundCompat(view, drawable);
    }

    public static void applyPushBackground(Context context, View view) {
        String selectedColor = new PreferenceStore(context).getColorApp();
        StateListDrawable drawable = new StateListDrawable();
        // Pressed and focused both show the same push shape, uncolored by the app color.
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
        drawable.addState(new int[]{android.R.attr.state_focused}, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
        GradientDrawable rectShape = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_tawon_app);
        rectShape.setColor(Color.parseColor(selectedColor));
        // A StateListDrawable picks the first matching entry in insertion order, and the empty
        // state set matches any state, so it must be added last or it would hide the pressed and
        // focused entries.
        drawable.addState(new int[0], rectShape);
        setBackgroundCompat(view, drawable);
    }

    public static void applyAppBackground(Context context, View view) {
        String selectedColor = new PreferenceStore(context).getColorApp();
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_tawon_app);
        drawable.setColor(Color.parseColor(selectedColor));
        setBackgroundCompat(view, drawable);
    }

    public static void applyOutlinedPushBackground(Context context, View view) {
        String selectedColor = new PreferenceStore(context).getColorApp();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
        drawable.addState(new int[]{android.R.attr.state_focused}, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
        GradientDrawable rectShape1 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_tawon_teduri);
        // Same state order as applyPushBackground, but the default entry gets a 1dp outline in the
        // app color instead of a fill.
        rectShape1.setStroke(dpToPx(context, 1), Color.parseColor(selectedColor));
        drawable.addState(new int[0], rectShape1);
        setBackgroundCompat(view, drawable);
    }

    public static void applyOutlineBackground(Context context, View view) {
        String selectedColor = new PreferenceStore(context).getColorApp();
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_tawon_teduri);
        // A 1dp outline in the app color; ColorDialog uses this for its framed view.
        drawable.setStroke(dpToPx(context, 1), Color.parseColor(selectedColor));
        setBackgroundCompat(view, drawable);
    }

    public static void showToast(Context context, String message) {
        // LENGTH_SHORT; the toast is tied to the given context.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
