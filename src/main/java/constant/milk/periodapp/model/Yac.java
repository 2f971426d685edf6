package constant.milk.periodapp.model;

/**
 * One YAC entry with a name, a count, a time of day and a calendar date.
 */
public class Yac {
    /**
     * Fields start at 0, but YAC defaults hour and minute to -1 and count to 1, so a row inserted
     * without them reads back with those values instead.
     */
    private int hour = 0;
    private int minute = 0;
    private int count = 0;
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int sequence = 0;
    private String name;

    public int getHour() {
        return this.hour;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getCount() {
        return this.count;
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public String getName() {
        return this.name;
    }

    public int getDay() {
        return this.day;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSpare(int spare) {
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
