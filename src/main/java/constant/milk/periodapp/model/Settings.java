package constant.milk.periodapp.model;

/**
 * User preferences held in memory, with every flag off and both strings empty until changed.
 */
public class Settings {
    private boolean remind;
    private boolean alarm;
    private boolean memo;
    private boolean photo;
    private boolean sync;
    private boolean vibrate;
    private boolean sound;
    private boolean lunar;
    private boolean dark;
    private boolean lock;
    private boolean showCalendar;
    private String pin;

    private String email;
    private int cycleLength;

    /**
     * Goes through the setters so that every field has a defined value, and pin and email are
     * empty strings rather than null.
     */
    public Settings() {
        setRemind(false);
        setAlarm(false);
        setMemo(false);
        setPhoto(false);
        setSync(false);
        setVibrate(false);
        setSound(false);
        setLunar(false);
        setDark(false);
        setLock(false);
        setShowCalendar(false);
        setPin("");
        setEmail("");
        // -1 marks a cycle length that was never set, so callers can tell it apart from a real
        // length.
        setCycleLength(-1);
    }

    public boolean isAlarm() {
        return this.alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    /**
     * Stores its argument as the email value, whatever the parameter is called.
     */
    public void setEmail(final String userName) {
        this.email = userName;
    }

    public String getPin() {
        return this.pin;
    }

    public int getCycleLength() {
        return this.cycleLength;
    }


    public String getEmail() {
        return this.email;
    }


    public boolean isShowCalendar() {
        return this.showCalendar;
    }

    public boolean isSync() {
        return this.sync;
    }

    public boolean isVibrate() {
        return this.vibrate;
    }

    public boolean isSound() {
        return this.sound;
    }

    public boolean isLock() {
        return this.lock;
    }

    public boolean isLunar() {
        return this.lunar;
    }

    public boolean isDark() {
        return this.dark;
    }

    public boolean isRemind() {
        return this.remind;
    }

    public boolean isPhoto() {
        return this.photo;
    }

    public boolean isMemo() {
        return this.memo;
    }

    public void setShowCalendar(boolean showCalendar) {
        this.showCalendar = showCalendar;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public void setMemo(boolean memo) {
        this.memo = memo;
    }

}
