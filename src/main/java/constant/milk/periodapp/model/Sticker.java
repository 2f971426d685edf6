/*
 * Holds one day's sticker value as year, month and day plus the sticker, with no id. sticker
 * starts at 0, while the STICKER column defaults to -1.
 */
package constant.milk.periodapp.model;

public class Sticker {
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int sticker = 0;

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }

    public int getSticker() {
        return this.sticker;
    }

    public int getYear() {
        return this.year;
    }

    /**
     * Accepts a value and discards it; nothing is stored.
     */
    public void setSpare(int spare) {
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
