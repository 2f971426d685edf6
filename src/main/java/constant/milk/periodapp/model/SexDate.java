package constant.milk.periodapp.model;

/**
 * One SEX_DATE row: its type and day, as year, zero-based month and day. RecordDeleter removes
 * these by year, month and day, so all entries on that day are removed together.
 */
public class SexDate {


    private int type = 0;
    private int year = 0;
    private int month = 0;
    private int day = 0;

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }

    public int getType() {
        return this.type;
    }

    public int getYear() {
        return this.year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSpare(int spare) {
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
