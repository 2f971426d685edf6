package constant.milk.periodapp.model;

/**
 * Dated note with a sequence number; memo is null and the ints are 0 until set.
 */
public class PeriodNote {
    private int month;
    private int sequence;
    private String memo;
    private int day;
    private int year;


    public int getMonth() {
        return this.month;
    }

    public int getSequence() {
        return this.sequence;
    }

    public String getMemo() {
        return this.memo;
    }

    public int getDay() {
        return this.day;
    }

    public int getYear() {
        return this.year;
    }

    public void setMonth(int month) {
        this.month = month;
    }


    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
