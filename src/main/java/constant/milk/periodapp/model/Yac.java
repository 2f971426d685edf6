package constant.milk.periodapp.model;

/**
 * One ALARM row: a schedule with its id, a name, the day as year, zero-based month and day, a
 * time and a repeat interval in days. The date column is not kept.
 */
public class Yac {
    /**
     * Fields start at 0, but ALARM defaults the date and time columns to -1 and repeat to 0, so a
     * row inserted without them reads back with -1 for those parts.
     */
    private int day = 0;
    private int hour = 0;
    private int id = 0;
    private int minute = 0;
    private int month = 0;
    private int repeat = 0;
    private int year = 0;
    private String name;

    public int getDay() {
        return this.day;
    }

    public int getHour() {
        return this.hour;
    }

    public int getId() {
        return this.id;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getMonth() {
        return this.month;
    }

    public String getName() {
        return this.name;
    }

    public int getRepeat() {
        return this.repeat;
    }

    public int getYear() {
        return this.year;
    }

    public void setSpare(int spare) {
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
