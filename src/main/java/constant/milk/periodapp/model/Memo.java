package constant.milk.periodapp.model;

/**
 * A memo tied to one calendar day; the MEMO date columns also default to 0.
 */
public class Memo {
    public int getFlag() {
        return flag;
    }

    private int flag = 0;
    /**
     * Stays null until set, although the MEMO column defaults to an empty string.
     */
    private String memo;
    private int day = 0;
    private int month = 0;
    private int year = 0;

    public int getYear() {
        return this.year;
    }

    public String getMemo() {
        return this.memo;
    }

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }


    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
