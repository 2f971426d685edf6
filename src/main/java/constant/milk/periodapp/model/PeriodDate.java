package constant.milk.periodapp.model;

/**
 * One PERIOD_AMOUNT row: its id, the day as year, zero-based month and day, and the flow level
 * (count). The date column is not kept.
 */
public class PeriodDate {
    private int count;
    private int day;
    private int id;
    private int month;
    /**
     * Starts at 0, matching the PERIOD_AMOUNT default for year.
     */
    private int year = 0;

    public int getCount() {
        return this.count;
    }

    public int getDay() {
        return this.day;
    }

    public int getId() {
        return this.id;
    }

    public int getMonth() {
        return this.month;
    }

    public int getYear() {
        return this.year;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setReserved(int spare) {

    }
}
