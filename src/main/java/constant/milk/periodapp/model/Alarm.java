package constant.milk.periodapp.model;

/**
 * One alarm with a name, a date held as year, month and day plus a date value, a time and a repeat
 * setting.
 */
public class Alarm {
    /**
     * Fields start at 0, but ALARM defaults the date and time columns to -1 and repeat to 0, so a
     * row inserted without them reads back with -1 for those parts.
     */
    private int hour = 0;
    private int minute = 0;
    private int repeat = 0;
    private int year = 0;
    private int date = 0;
    private int day = 0;
    private String name;
    private int month = 0;

    public int getHour() {
        return this.hour;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getRepeat() {
        return this.repeat;
    }

    public int getYear() {
        return this.year;
    }

    public int getDate() {
        return this.date;
    }

    public int getDay() {
        return this.day;
    }

    public String getName() {
        return this.name;
    }

    public int getMonth() {
        return this.month;
    }



    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
