package constant.milk.periodapp.model;

/**
 * One PERIOD_DATE row: a period's id, its length in days (term) and its first day, held both
 * split into parts and as a single value.
 */
public class PeriodAmount {

    private int month;
    private int id;
    private int term;
    private int year;
    private int day;
    private int date;


    /**
     * Every field starts at -1, unlike the PERIOD_DATE columns, which default to 0; a -1 here
     * means the value was never set.
     */
    public PeriodAmount() {
        setId(-1);
        setTerm(-1);
        setYear(-1);
        setMonth(-1);
        setDay(-1);
        setDate(-1);
    }

    public int getDate() {
        return this.date;
    }

    public int getDay() {
        return this.day;
    }

    public int getId() {
        return this.id;
    }

    public int getMonth() {
        return this.month;
    }

    public int getTerm() {
        return this.term;
    }

    public int getYear() {
        return this.year;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
