package constant.milk.periodapp.model;

/**
 * A span with a start and an end, each held as year, month and day plus a single date value.
 */
public class BabyDate {
    /**
     * All fields start at 0 here, while every BABY_DATE column defaults to -1, so an unset object
     * and an unset row read back differently.
     */
    private int babyId = 0;
    private int startDate = 0;
    private int startYear = 0;
    private int startMonth = 0;
    private int startDay = 0;
    private int endDate = 0;
    private int endYear = 0;
    private int endMonth = 0;
    private int endDay = 0;

    public int getBabyId() {
        return this.babyId;
    }

    public int getEndDate() {
        return this.endDate;
    }

    public int getEndDay() {
        return this.endDay;
    }

    public int getEndMonth() {
        return this.endMonth;
    }

    public int getStartYear() {
        return this.startYear;
    }

    public int getEndYear() {
        return this.endYear;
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

    public void setBabyId(int babyId) {
        this.babyId = babyId;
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

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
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
}
