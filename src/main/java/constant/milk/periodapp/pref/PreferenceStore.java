/*
 * Persists the app's settings in a private SharedPreferences file and exposes a typed getter and
 * setter for each key. Each getter reads one key and returns a built-in default when the key is
 * absent. Some defaults are read from string resources through the held Context, and each "2"
 * color and each alarm-array key falls back to another getter. Setters write one value and commit
 * it at once through a single shared Editor. The reset methods remove groups of keys in one
 * commit, so the matching getters return their defaults again.
 */
package constant.milk.periodapp.pref;

import android.content.Context;
import android.content.SharedPreferences;

import constant.milk.periodapp.R;

public class PreferenceStore {

    /**
     * Read side of the "pref" file; every getter reads from it directly, so each call sees the
     * latest committed value.
     */
    private SharedPreferences prefs;
    /**
     * One Editor shared by every setter and reset method; each of them ends with commit, so no
     * edit is left pending for a later call. The boolean that commit returns is discarded, so a
     * failed write goes unreported.
     */
    private SharedPreferences.Editor editor;
    /**
     * Kept only to resolve the string-resource defaults of the Sengri, Gaim and Beran text
     * getters.
     */
    private Context context;

    /**
     * Loads the file and creates the shared editor, so any method can be called once construction
     * finishes.
     */
    public PreferenceStore(Context context) {
        this.context = context;
        // Any store built on the same name and context reads and writes the same underlying file,
        // so values set through one instance are visible through another.
        prefs = context.getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    /**
     * Returns 0 until setFirstAlarmFlag stores a value; resetAll does not remove this key.
     */
    public int getFirstAlarmFlag() {
        return prefs.getInt("FIRST_ALARM_FLAG", 0);
    }

    /**
     * Also changes what getColorSengri2 returns while COLOR_SENGRI2 is unset, because that getter
     * falls back to this value.
     */
    public void setColorSengri(String value) {
        editor.putString("COLOR_SENGRI", value);
        editor.commit();
    }

    public String getGaimMessage() {
        return prefs.getString("GAIM_MESSAGE", "");
    }

    public void setColorSengri2(String value) {
        editor.putString("COLOR_SENGRI2", value);
        editor.commit();
    }

    /**
     * Any number other than 2 selects the "_1" key. The resource default is resolved on every
     * call, so it follows the current resource configuration until a text is stored. For example,
     * 0, 1 and 3 all read GAIM_TEXT_1.
     */
    public String getGaimText(int number) {
        return number == 2 ?
                prefs.getString("GAIM_TEXT_2", context.getString(R.string.gaimSchedule)) :
                prefs.getString("GAIM_TEXT_1", context.getString(R.string.gaimDay));
    }

    public void setColorToday(String value) {
        editor.putString("COLOR_TODAY", value);
        editor.commit();
    }



    public String getGaimEndMessage() {
        return prefs.getString("GAIMEND_MESSAGE", "");
    }

    public void setColorTop(String value) {
        editor.putString("COLOR_TOP", value);
        editor.commit();
    }

    public int getMainDDayFlag() {
        return prefs.getInt("MAIN_D_DAY_FLAG", 0);
    }

    public void setDataPermission(int value) {
        editor.putInt("DATA_PERMISSION", value);
        editor.commit();
    }

    public int getMainMemoFlag() {
        return prefs.getInt("MAIN_MEMO_FLAG", 0);
    }

    public void setDbVer(int value) {
        editor.putInt("DB_VER", value);
        editor.commit();
    }

    public int getMainMode() {
        return prefs.getInt("MAIN_MODE", 0);
    }

    /**
     * The stored flag is removed by resetAll, after which getFirstFlag returns 0 again.
     */
    public void setFirstFlag(int value) {
        editor.putInt("FIRST_FLAG", value);
        editor.commit();
    }

    public int getMainRDayFlag() {
        return prefs.getInt("MAIN_R_DAY_FLAG", 0);
    }

    public void setFirstAlarmFlag(int value) {
        editor.putInt("FIRST_ALARM_FLAG", value);
        editor.commit();
    }

    public int getMessageOnOff() {
        return prefs.getInt("MESSAGE_ON_OFF", 0);
    }

    public void setGaimMessage(String value) {
        editor.putString("GAIM_MESSAGE", value);
        editor.commit();
    }

    /**
     * Unlike the other flags, this boolean defaults to true. None of the reset methods removes it.
     */
    public boolean isMoveFlag() {
        return prefs.getBoolean("MOVE_FLAG", true);
    }

    /**
     * Uses the same key mapping as getGaimText, where 2 selects the second text and any other
     * number selects the first.
     */
    public void setGaimText(int number, String value) {
        if (number == 2) editor.putString("GAIM_TEXT_2", value);
        else editor.putString("GAIM_TEXT_1", value);
        editor.commit();
    }

    public int getOnOffBeran() {
        return prefs.getInt("ON_OFF_BERAN", 0);
    }

    public void setGaimEndMessage(String value) {
        editor.putString("GAIMEND_MESSAGE", value);
        editor.commit();
    }

    public int getOnOffGaim() {
        return prefs.getInt("ON_OFF_GAIM", 0);
    }

    public void setMainDDayFlag(int value) {
        editor.putInt("MAIN_D_DAY_FLAG", value);
        editor.commit();
    }

    public int getOnOffSengri() {
        return prefs.getInt("ON_OFF_SENGRI", 0);
    }

    public void setMainMemoFlag(int value) {
        editor.putInt("MAIN_MEMO_FLAG", value);
        editor.commit();
    }

    /**
     * Returns an empty string until a password is set; resetAll removes the key, which restores
     * the empty result.
     */
    public String getPassword() {
        return prefs.getString("PASSWORD", "");
    }

    /** Root URL of the Drive server the Drive.Builder chains talk to; Drive's own by default. */
    public String getDriveRootUrl() {
        return prefs.getString("DRIVE_ROOT_URL", "https://www.googleapis.com/");
    }

    /**
     * None of the reset methods removes this key, so a stored root URL outlives resetAll.
     */
    public void setDriveRootUrl(String value) {
        editor.putString("DRIVE_ROOT_URL", value);
        editor.commit();
    }

    public void setMainMode(int value) {
        editor.putInt("MAIN_MODE", value);
        editor.commit();
    }

    public int getSengriCount() {
        return prefs.getInt("SENGRI_COUNT", 0);
    }

    public void setMainRDayFlag(int value) {
        editor.putInt("MAIN_R_DAY_FLAG", value);
        editor.commit();
    }

    /**
     * Defaults to 5 until set; resetAll removes the key, so the default returns after a reset.
     */
    public int getSengriDate() {
        return prefs.getInt("SENGRI_DATE", 5);
    }

    public void setMessageOnOff(int value) {
        editor.putInt("MESSAGE_ON_OFF", value);
        editor.commit();
    }

    public String getSengriMessage() {
        return prefs.getString("SENGRI_MESSAGE", "");
    }

    public void setMoveFlag(boolean value) {
        editor.putBoolean("MOVE_FLAG", value);
        editor.commit();
    }

    /**
     * Defaults to 28 until set; resetAll restores that default.
     */
    public int getSengriTerm() {
        return prefs.getInt("SENGRI_TERM", 28);
    }

    public void setOnOffBeran(int value) {
        editor.putInt("ON_OFF_BERAN", value);
        editor.commit();
    }

    /**
     * Same shape as getGaimText. Number 2 reads SENGRI_TEXT_2 with the schedule resource as its
     * default, and any other number reads SENGRI_TEXT_1 with the day resource as its default.
     */
    public String getSengriText(int number) {
        return number == 2 ?
                prefs.getString("SENGRI_TEXT_2", context.getString(R.string.sengriSchedule)) :
                prefs.getString("SENGRI_TEXT_1", context.getString(R.string.sengriDay));
    }

    public void setOnOffGaim(int value) {
        editor.putInt("ON_OFF_GAIM", value);
        editor.commit();
    }

    /**
     * Defaults to 1, not 0 like most int settings here; resetAll restores it.
     */
    public int getSengriType() {
        return prefs.getInt("SENGRI_TYPE", 1);
    }

    public void setOnOffSengri(int value) {
        editor.putInt("ON_OFF_SENGRI", value);
        editor.commit();
    }

    public boolean isStarFive() {
        return prefs.getBoolean("STAR_FIVE", false);
    }

    public void setPassword(String value) {
        editor.putString("PASSWORD", value);
        editor.commit();
    }

    public int getStarFiveCount() {
        return prefs.getInt("STAR_FIVE_COUNT", 0);
    }

    public void setSengriCount(int value) {
        editor.putInt("SENGRI_COUNT", value);
        editor.commit();
    }

    public int getUpdateCode() {
        return prefs.getInt("UPDATE_CODE", 0);
    }

    public void setSengriDate(int value) {
        editor.putInt("SENGRI_DATE", value);
        editor.commit();
    }

    /**
     * The widget, small-widget and app colors all share the same default string, so after
     * clearWidgetSettings or clearTopColors they read as equal until set again.
     */
    public String getWidgetColor() {
        return prefs.getString("WIDGET_COLOR", "#ff74c9d2");
    }

    public void setSengriMessage(String value) {
        editor.putString("SENGRI_MESSAGE", value);
        editor.commit();
    }

    public String getWidgetSmallColor() {
        return prefs.getString("WIDGET_SMALL_COLOR", "#ff74c9d2");
    }

    public void setSengriTerm(int value) {
        editor.putInt("SENGRI_TERM", value);
        editor.commit();
    }

    public String getWidgetSmallTextColor() {
        return prefs.getString("WIDGET_SMALL_TEXT_COLOR", "#ffffffff");
    }

    public void setSengriText(int number, String value) {
        if (number == 2) editor.putString("SENGRI_TEXT_2", value);
        else editor.putString("SENGRI_TEXT_1", value);
        editor.commit();
    }

    /**
     * Mode 1 selects Gaim, mode 2 selects Beran, and any other mode selects Sengri. When the array
     * key is absent, the single alarm value is converted to text. For example, with ALARM_GAIM
     * stored as 3 and ALARM_GAIM_ARR absent, mode 1 returns "3". With both keys absent it returns
     * "1".
     */
    public String getAlarmArray(int mode) {
        return mode == 1 ?
                prefs.getString("ALARM_GAIM_ARR", "" + getAlarmGaim()) :
                mode == 2 ?
                        prefs.getString("ALARM_BERAN_ARR", "" + getAlarmBeran()) :
                        prefs.getString("ALARM_SENGRI_ARR", "" + getAlarmSengri());
    }

    public int getWidgetSmallTumung() {
        return prefs.getInt("WIDGET_SMALL_TUMUNG", 0);
    }

    public void setSengriType(int value) {
        editor.putInt("SENGRI_TYPE", value);
        editor.commit();
    }

    /**
     * Defaults to 1. Its value also becomes the fallback text of getAlarmArray(2).
     */
    public int getAlarmBeran() {
        return prefs.getInt("ALARM_BERAN", 1);
    }

    public String getWidgetTextColor() {
        return prefs.getString("WIDGET_TEXT_COLOR", "#ffffffff");
    }

    public void setStarFiveCount(int value) {
        editor.putInt("STAR_FIVE_COUNT", value);
        editor.commit();
    }

    public int getAlarmGaim() {
        return prefs.getInt("ALARM_GAIM", 1);
    }

    public int getWidgetTumung() {
        return prefs.getInt("WIDGET_TUMUNG", 0);
    }

    public void setUpdateCode(int value) {
        editor.putInt("UPDATE_CODE", value);
        editor.commit();
    }

    /**
     * Defaults to 1. This alarm has no array counterpart in getAlarmArray.
     */
    public int getAlarmGaimEnd() {
        return prefs.getInt("ALARM_GAIM_END", 1);
    }

    public int getYearBeran() {
        return prefs.getInt("YEAR_BERAN", 0);
    }

    public void setWidgetColor(String value) {
        editor.putString("WIDGET_COLOR", value);
        editor.commit();
    }

    /**
     * The alarm time defaults to 12 for the hour here and 0 for the minute in getAlarmMinute.
     * resetAll removes both keys.
     */
    public int getAlarmHour() {
        return prefs.getInt("ALARM_HOUR", 12);
    }

    public int getYearGaim() {
        return prefs.getInt("YEAR_GAIM", 0);
    }

    public void setWidgetSmallColor(String value) {
        editor.putString("WIDGET_SMALL_COLOR", value);
        editor.commit();
    }

    public int getAlarmMinute() {
        return prefs.getInt("ALARM_MINUTE", 0);
    }

    public int getYearSengri() {
        return prefs.getInt("YEAR_SENGRI", 0);
    }

    public void setWidgetSmallTextColor(String value) {
        editor.putString("WIDGET_SMALL_TEXT_COLOR", value);
        editor.commit();
    }

    public int getAlarmSengri() {
        return prefs.getInt("ALARM_SENGRI", 1);
    }

    /**
     * Removes the listed keys so their getters return defaults again. Keys not listed keep their
     * values, for example DB_VER, DATA_PERMISSION, MOVE_FLAG, the YEAR_* and AUTO_BACKUP_* keys,
     * ALARM_SOUND, UPDATE_CODE, STAR_FIVE_COUNT and DRIVE_ROOT_URL.
     */
    public void resetAll() {
        editor.remove("FIRST_FLAG");
        editor.remove("PASSWORD");
        editor.remove("ALARM");
        editor.remove("SENGRI_DATE");
        editor.remove("SENGRI_TERM");
        editor.remove("SENGRI_TYPE");
        editor.remove("GOOGLE_ID");
        editor.remove("COLOR_SENGRI");
        editor.remove("COLOR_GAIM");
        editor.remove("COLOR_BERAN");
        editor.remove("COLOR_SENGRI2");
        editor.remove("COLOR_GAIM2");
        editor.remove("COLOR_BERAN2");
        editor.remove("COLOR_LINE");
        editor.remove("COLOR_TODAY");
        // Removing the single alarm values and, below, the array keys together means getAlarmArray
        // falls back to "1" after a reset.
        editor.remove("ALARM_SENGRI");
        editor.remove("ALARM_GAIM");
        editor.remove("ALARM_GAIM_END");
        editor.remove("ALARM_BERAN");
        editor.remove("ON_OFF_SENGRI");
        editor.remove("ON_OFF_GAIM");
        editor.remove("ON_OFF_BERAN");
        editor.remove("AVG_ON_OFF");
        editor.remove("MESSAGE_ON_OFF");
        editor.remove("SENGRI_MESSAGE");
        editor.remove("GAIM_MESSAGE");
        editor.remove("GAIMEND_MESSAGE");
        editor.remove("BERAN_MESSAGE");
        editor.remove("ALARM_HOUR");
        editor.remove("ALARM_MINUTE");
        editor.remove("COLOR_TOP");
        editor.remove("COLOR_APP");
        editor.remove("WIDGET_SMALL_COLOR");
        editor.remove("WIDGET_COLOR");
        editor.remove("WIDGET_SMALL_TUMUNG");
        editor.remove("WIDGET_TUMUNG");
        editor.remove("WIDGET_SMALL_TEXT_COLOR");
        editor.remove("WIDGET_TEXT_COLOR");
        editor.remove("MAIN_D_DAY_FLAG");
        editor.remove("MAIN_R_DAY_FLAG");
        editor.remove("MAIN_MEMO_FLAG");
        editor.remove("SENGRI_TEXT_1");
        editor.remove("GAIM_TEXT_1");
        editor.remove("BERAN_TEXT_1");
        editor.remove("SENGRI_TEXT_2");
        editor.remove("GAIM_TEXT_2");
        editor.remove("BERAN_TEXT_2");
        editor.remove("SENGRI_COUNT");
        editor.remove("ALARM_SENGRI_ARR");
        editor.remove("ALARM_GAIM_ARR");
        editor.remove("ALARM_BERAN_ARR");
        editor.remove("MAIN_MODE");
        editor.remove("STICKER_LIST_INDEX");
        editor.remove("STICKER_LIST_TOP");
        // Every removal above is only staged on the editor. This single commit applies them
        // together, so the file never holds a partly reset state from this method.
        editor.commit();
    }

    public void setWidgetSmallTumung(int value) {
        editor.putInt("WIDGET_SMALL_TUMUNG", value);
        editor.commit();
    }

    public int getAlarmSound() {
        return prefs.getInt("ALARM_SOUND", 0);
    }

    /**
     * Clears the calendar display group, which covers the colors, on/off switches, main-screen
     * flags, texts and SENGRI_COUNT. It leaves COLOR_TOP and COLOR_APP in place, because
     * clearTopColors clears those. It also leaves the widget keys in place, because
     * clearWidgetSettings clears those.
     */
    public void clearDisplaySettings() {
        editor.remove("COLOR_SENGRI");
        editor.remove("COLOR_GAIM");
        editor.remove("COLOR_BERAN");
        // Clearing the base and "2" colors together makes each "2" getter return the built-in base
        // default again, not an earlier custom base color.
        editor.remove("COLOR_SENGRI2");
        editor.remove("COLOR_GAIM2");
        editor.remove("COLOR_BERAN2");
        editor.remove("ON_OFF_SENGRI");
        editor.remove("ON_OFF_GAIM");
        editor.remove("ON_OFF_BERAN");
        editor.remove("COLOR_LINE");
        editor.remove("COLOR_TODAY");
        editor.remove("MAIN_D_DAY_FLAG");
        editor.remove("MAIN_R_DAY_FLAG");
        editor.remove("MAIN_MEMO_FLAG");
        editor.remove("SENGRI_TEXT_1");
        editor.remove("GAIM_TEXT_1");
        editor.remove("BERAN_TEXT_1");
        editor.remove("SENGRI_TEXT_2");
        editor.remove("GAIM_TEXT_2");
        editor.remove("BERAN_TEXT_2");
        editor.remove("SENGRI_COUNT");
        editor.commit();
    }

    public void setWidgetTextColor(String value) {
        editor.putString("WIDGET_TEXT_COLOR", value);
        editor.commit();
    }

    /**
     * Mode 0 reads the year, mode 1 reads the month with a default of 0, and any other mode reads
     * the day with a default of 1. For example, mode 5 reads AUTO_BACKUP_DAY.
     */
    public int getAutoBackupDate(int mode) {
        return mode == 0 ?
                prefs.getInt("AUTO_BACKUP_YEAR", 2019) :
                mode == 1 ?
                        prefs.getInt("AUTO_BACKUP_MONTH", 0) :
                        prefs.getInt("AUTO_BACKUP_DAY", 1);
    }

    /**
     * Removes only the top and app colors, leaving every other setting as it is.
     */
    public void clearTopColors() {
        editor.remove("COLOR_TOP");
        editor.remove("COLOR_APP");
        editor.commit();
    }

    public void setWidgetTumung(int value) {
        editor.putInt("WIDGET_TUMUNG", value);
        editor.commit();
    }

    /**
     * Defaults to 2, unlike the 0 default of most flags here. None of the reset methods removes
     * it.
     */
    public int getAutoBackUpFlag() {
        return prefs.getInt("AUTO_BACK_UP_FLAG", 2);
    }

    /**
     * Removes the colors, tumung values and text colors of both widget sizes in one commit.
     */
    public void clearWidgetSettings() {
        editor.remove("WIDGET_SMALL_COLOR");
        editor.remove("WIDGET_COLOR");
        editor.remove("WIDGET_SMALL_TUMUNG");
        editor.remove("WIDGET_TUMUNG");
        editor.remove("WIDGET_SMALL_TEXT_COLOR");
        editor.remove("WIDGET_TEXT_COLOR");
        editor.commit();
    }

    public void setYearBeran(int value) {
        editor.putInt("YEAR_BERAN", value);
        editor.commit();
    }

    public int getAvgOnOff() {
        return prefs.getInt("AVG_ON_OFF", 0);
    }

    /**
     * Uses the same mode mapping as getAlarmArray, so a value written with mode 0 or 3 is read
     * back through any mode other than 1 and 2.
     */
    public void setAlarmArray(int mode, String value) {
        if (mode == 1) editor.putString("ALARM_GAIM_ARR", value);
        else if (mode == 2) editor.putString("ALARM_BERAN_ARR", value);
        else editor.putString("ALARM_SENGRI_ARR", value);
        editor.commit();
    }

    public void setYearGaim(int value) {
        editor.putInt("YEAR_GAIM", value);
        editor.commit();
    }

    public String getBeranMessage() {
        return prefs.getString("BERAN_MESSAGE", "");
    }

    public void setAlarmGaimEnd(int value) {
        editor.putInt("ALARM_GAIM_END", value);
        editor.commit();
    }

    public void setYearSengri(int value) {
        editor.putInt("YEAR_SENGRI", value);
        editor.commit();
    }

    /**
     * Number 2 reads BERAN_TEXT_2 with the schedule resource as its default, and any other number
     * reads BERAN_TEXT_1 with the day resource as its default.
     */
    public String getBeranText(int number) {
        return number == 2 ?
                prefs.getString("BERAN_TEXT_2", context.getString(R.string.beranSchedule)) :
                prefs.getString("BERAN_TEXT_1", context.getString(R.string.beranDay));
    }

    public void setAlarmHour(int value) {
        editor.putInt("ALARM_HOUR", value);
        editor.commit();
    }

    public String getColorApp() {
        return prefs.getString("COLOR_APP", "#ff74c9d2");
    }

    public void setAlarmMinute(int value) {
        editor.putInt("ALARM_MINUTE", value);
        editor.commit();
    }

    public String getColorBeran() {
        return prefs.getString("COLOR_BERAN", "#ffb3d240");
    }

    public void setAlarmSound(int value) {
        editor.putInt("ALARM_SOUND", value);
        editor.commit();
    }

    /**
     * Falls back to getColorBeran, which has its own default. For example, with COLOR_BERAN2 unset
     * and COLOR_BERAN set to a custom value, this returns that custom value.
     */
    public String getColorBeran2() {
        return prefs.getString("COLOR_BERAN2", getColorBeran());
    }

    /**
     * Uses the same mode mapping as getAutoBackupDate: 0 writes the year, 1 writes the month and
     * any other mode writes the day.
     */
    public void setAutoBackupDate(int mode, int value) {
        if (mode == 0) editor.putInt("AUTO_BACKUP_YEAR", value);
        else if (mode == 1) editor.putInt("AUTO_BACKUP_MONTH", value);
        else editor.putInt("AUTO_BACKUP_DAY", value);
        editor.commit();
    }

    public String getColorGaim() {
        return prefs.getString("COLOR_GAIM", "#ff75c8d3");
    }

    public void setAutoBackUpFlag(int value) {
        editor.putInt("AUTO_BACK_UP_FLAG", value);
        editor.commit();
    }

    /**
     * Falls back to getColorGaim when COLOR_GAIM2 is unset, so setColorGaim changes both colors
     * until a second color is stored.
     */
    public String getColorGaim2() {
        return prefs.getString("COLOR_GAIM2", getColorGaim());
    }

    public void setAvgOnOff(int value) {
        editor.putInt("AVG_ON_OFF", value);
        editor.commit();
    }

    public String getColorLine() {
        return prefs.getString("COLOR_LINE", "#ffc4caca");
    }

    public void setBeranMessage(String value) {
        editor.putString("BERAN_MESSAGE", value);
        editor.commit();
    }

    public String getColorSengri() {
        return prefs.getString("COLOR_SENGRI", "#fff3a9aa");
    }

    public void setBeranText(int number, String value) {
        if (number == 2) editor.putString("BERAN_TEXT_2", value);
        else editor.putString("BERAN_TEXT_1", value);
        editor.commit();
    }

    /**
     * Falls back to getColorSengri when COLOR_SENGRI2 is unset.
     */
    public String getColorSengri2() {
        return prefs.getString("COLOR_SENGRI2", getColorSengri());
    }

    public void setColorApp(String value) {
        editor.putString("COLOR_APP", value);
        editor.commit();
    }

    public String getColorToday() {
        return prefs.getString("COLOR_TODAY", "#ffc4caca");
    }

    public void setColorBeran(String value) {
        editor.putString("COLOR_BERAN", value);
        editor.commit();
    }

    public String getColorTop() {
        return prefs.getString("COLOR_TOP", "#fff4a9aa");
    }

    public void setColorBeran2(String value) {
        editor.putString("COLOR_BERAN2", value);
        editor.commit();
    }

    public int getDataPermission() {
        return prefs.getInt("DATA_PERMISSION", 0);
    }



    public void setColorGaim(String value) {
        editor.putString("COLOR_GAIM", value);
        editor.commit();
    }

    /**
     * Returns 0 until set. resetAll does not remove this key, so a stored value survives a full
     * reset.
     */
    public int getDbVer() {
        return prefs.getInt("DB_VER", 0);
    }

    public void setColorGaim2(String value) {
        editor.putString("COLOR_GAIM2", value);
        editor.commit();
    }

    /**
     * Returns 0 until setFirstFlag stores a value, and again after resetAll.
     */
    public int getFirstFlag() {
        return prefs.getInt("FIRST_FLAG", 0);
    }

    public void setColorLine(String value) {
        editor.putString("COLOR_LINE", value);
        editor.commit();
    }


}
