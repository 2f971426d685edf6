package constant.milk.periodapp.model;

/**
 * One MEMO row: its id, the day as year, zero-based month and day, and the text; the MEMO date
 * columns also default to 0.
 */
public class Memo {
    public int getDay() {
        return day;
    }

    private int day = 0;
    /**
     * Stays null until set, although the MEMO column defaults to an empty string.
     */
    private String memo;
    private int month = 0;
    private int year = 0;
    private int id = 0;

    public int getId() {
        return this.id;
    }

    public String getMemo() {
        return this.memo;
    }

    public int getMonth() {
        return this.month;
    }

    public int getYear() {
        return this.year;
    }


    public void setDay(int day) {
        this.day = day;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
