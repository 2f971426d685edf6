package constant.milk.periodapp.model;

/**
 * Amount entry for one day, with the date held both split into parts and as a single value.
 */
public class PeriodAmount {

    private int date;
    private int year;
    private int month;
    private int day;
    private int count;
    private int amountId;


    /**
     * Every field starts at -1, unlike the PERIOD_AMOUNT columns, which default to 0; a -1 here
     * means the value was never set.
     */
    public PeriodAmount() {
        setYear(-1);
        setMonth(-1);
        setDay(-1);
        setDate(-1);
        setCount(-1);
        setAmountId(-1);
    }

    public int getAmountId() {
        return this.amountId;
    }

    public int getCount() {
        return this.count;
    }

    public int getYear() {
        return this.year;
    }

    public int getDate() {
        return this.date;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDay() {
        return this.day;
    }

    public void setAmountId(int amountId) {
        this.amountId = amountId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
