/*
 * A plain state holder: each field has its own getter and setter, and no method reads one field to
 * set another. Flag pairs such as period and recordedPeriod, or fertile and fertileStart, are
 * therefore independent. A caller can set combinations like periodStart without period, and
 * keeping the flags consistent is left to the code that fills the object. The constructor runs
 * before anything else can touch the fields, so a new object always reports every flag false, both
 * labels empty and a period day of -1.
 */
package constant.milk.periodapp.model;

/**
 * The marks of one calendar day: period, fertile window, ovulation and pregnancy, with the day's
 * labels. Every flag is off and both strings empty until changed.
 */
public class Settings {
    private boolean period;
    private boolean periodStart;
    private boolean recordedPeriod;
    private boolean periodEnd;
    private boolean ovulation;
    private boolean recordedOvulation;
    private boolean fertile;
    private boolean recordedFertile;
    private boolean fertileStart;
    private boolean fertileEnd;
    private boolean pregnant;
    private String pregnancyLabel;

    private String dDayLabel;
    private int periodDay;

    /**
     * Goes through the setters so that every field has a defined value, and both labels are
     * empty strings rather than null.
     */
    public Settings() {
        setPeriod(false);
        setPeriodStart(false);
        setRecordedPeriod(false);
        setPeriodEnd(false);
        setOvulation(false);
        setRecordedOvulation(false);
        setFertile(false);
        setRecordedFertile(false);
        setFertileStart(false);
        setFertileEnd(false);
        setPregnant(false);
        setPregnancyLabel("");
        // With both labels starting as empty strings, a reader can use them without a null check
        // until a setter stores null.
        setDDayLabel("");
        // -1 marks a period day that was never set, so callers can tell it apart from a real
        // day.
        setPeriodDay(-1);
    }

    public boolean isPeriodStart() {
        return this.periodStart;
    }

    public void setPeriodStart(boolean periodStart) {
        this.periodStart = periodStart;
    }

    /**
     * Stores whatever is passed, null included, replacing the empty default, so getDDayLabel may
     * then return null.
     */
    public void setDDayLabel(final String dDayLabel) {
        this.dDayLabel = dDayLabel;
    }

    public String getPregnancyLabel() {
        return this.pregnancyLabel;
    }

    public int getPeriodDay() {
        return this.periodDay;
    }


    public String getDDayLabel() {
        return this.dDayLabel;
    }


    public boolean isPregnant() {
        return this.pregnant;
    }

    public boolean isOvulation() {
        return this.ovulation;
    }

    public boolean isRecordedOvulation() {
        return this.recordedOvulation;
    }

    public boolean isFertile() {
        return this.fertile;
    }

    public boolean isFertileEnd() {
        return this.fertileEnd;
    }

    public boolean isRecordedFertile() {
        return this.recordedFertile;
    }

    public boolean isFertileStart() {
        return this.fertileStart;
    }

    public boolean isPeriod() {
        return this.period;
    }

    public boolean isPeriodEnd() {
        return this.periodEnd;
    }

    public boolean isRecordedPeriod() {
        return this.recordedPeriod;
    }

    public void setPregnant(boolean pregnant) {
        this.pregnant = pregnant;
    }

    /**
     * Works like setDDayLabel: null is accepted and then returned by getPregnancyLabel.
     */
    public void setPregnancyLabel(String pregnancyLabel) {
        this.pregnancyLabel = pregnancyLabel;
    }

    public void setOvulation(boolean ovulation) {
        this.ovulation = ovulation;
    }

    public void setRecordedOvulation(boolean recordedOvulation) {
        this.recordedOvulation = recordedOvulation;
    }

    public void setFertile(boolean fertile) {
        this.fertile = fertile;
    }

    public void setFertileEnd(boolean fertileEnd) {
        this.fertileEnd = fertileEnd;
    }

    public void setRecordedFertile(boolean recordedFertile) {
        this.recordedFertile = recordedFertile;
    }

    public void setFertileStart(boolean fertileStart) {
        this.fertileStart = fertileStart;
    }

    public void setPeriod(boolean period) {
        this.period = period;
    }

    /**
     * No range check is made; negative and large values are stored as given.
     */
    public void setPeriodDay(int periodDay) {
        this.periodDay = periodDay;
    }

    public void setPeriodEnd(boolean periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setRecordedPeriod(boolean recordedPeriod) {
        this.recordedPeriod = recordedPeriod;
    }

}
