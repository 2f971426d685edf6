package constant.milk.periodapp.model;

/**
 * One dated SEX_DATE entry. RecordDeleter removes these by year, month and day, so all entries on
 * that day are removed together.
 */
public class SexDate {


    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int type = 0;

    public int getType() {
        return this.type;
    }

    public int getDay() {
        return this.day;
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSpare(int spare) {
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
