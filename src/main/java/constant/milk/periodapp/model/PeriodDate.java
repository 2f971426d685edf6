package constant.milk.periodapp.model;

/**
 * One period entry; its fields mirror the PERIOD_DATE columns year, month, day, date and term.
 */
public class PeriodDate {
    private int year;
    private int month;
    private int day;
    private int date;
    /**
     * Starts at 0, matching the PERIOD_DATE default for term.
     */
    private int term = 0;

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDay() {
        return this.day;
    }

    public int getDate() {
        return this.date;
    }

    public int getTerm() {
        return this.term;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public void setReserved(int spare) {

    }
}
