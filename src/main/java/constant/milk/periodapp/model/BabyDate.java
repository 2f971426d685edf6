/*
 * A plain holder with paired getters and setters and no checks. Every field starts at 0, whereas
 * every BABY_DATE column defaults to -1. An unset field here reads 0, while the same column reads
 * -1 in a row inserted without it.
 */
package constant.milk.periodapp.model;

/**
 * One BABY_DATE row: a pregnancy's id, start and due date, each date held as year, zero-based
 * month and day plus a single date value.
 */
public class BabyDate {
    /**
     * Kept alongside endYear, endMonth and endDay with nothing linking them, so changing one of
     * those leaves endDate as it was.
     */
    private int endDate = 0;
    private int startDay = 0;
    private int id = 0;
    private int startYear = 0;
    private int startMonth = 0;
    private int endDay = 0;
    /**
     * Works like endDate: setting the start parts does not update this value.
     */
    private int startDate = 0;
    private int endYear = 0;
    private int endMonth = 0;

    public int getEndDate() {
        return this.endDate;
    }

    public int getEndDay() {
        return this.endDay;
    }

    public int getEndMonth() {
        return this.endMonth;
    }

    public int getEndYear() {
        return this.endYear;
    }

    public int getId() {
        return this.id;
    }

    public int getStartDate() {
        return this.startDate;
    }

    public int getStartDay() {
        return this.startDay;
    }

    public int getStartMonth() {
        return this.startMonth;
    }

    public int getStartYear() {
        return this.startYear;
    }

    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartDate(int startDate) {
        this.startDate = startDate;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }
}
