/*
 * A plain holder with paired getters and setters and no logic or checks. Its fields start at 0 and
 * name starts at null, while the YAC table defaults count to 1 and hour and minute to -1. A new
 * object therefore does not match a row inserted with those columns left out.
 */
package constant.milk.periodapp.model;

/**
 * One YAC row: a pill record with its id, the day as year, zero-based month and day, a time, a
 * count and the kind's name.
 */
public class Alarm {
    private int count = 0;
    private int day = 0;
    private int hour = 0;
    private int id = 0;
    private int minute = 0;
    private int month = 0;
    /**
     * Null until set, unlike the YAC name column, which is never null.
     */
    private String name;
    private int year = 0;

    public int getCount() {
        return this.count;
    }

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

    public int getYear() {
        return this.year;
    }



    public void setCount(int count) {
        this.count = count;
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

    public void setYear(int year) {
        this.year = year;
    }
}
