/*
 * Answers which Korean public holiday, if any, falls on a given date, for the years 2000 to 2050.
 * findHolidayName first scans the fixed solar holidays by month and day, and drops those not
 * observed in the asked year. It then scans the per-year table of lunar holiday dates, where the
 * days on either side of Seollal and Chuseok give an empty name. The two results are then merged,
 * with combined labels where Buddha's Birthday meets Children's Day or Chuseok meets 개천절. Month
 * arguments are zero-based like Calendar.MONTH, while both tables store one-based months.
 */
package constant.milk.periodapp.pref;

import java.util.Calendar;

public class HolidayTable {
    /**
     * Months here are one-based, and lookups subtract one before comparing with the zero-based
     * argument. The first month-and-day match ends the scan.
     */
    private SolarHoliday[] solarHolidays = {
            new SolarHoliday(1, 1, "신정"),
            new SolarHoliday(3, 1, "삼일절"),
            new SolarHoliday(4, 5, "식목일"),  // 2006년 이후 공휴일에서 제외
            new SolarHoliday(5, 5, "어린이날"),
            new SolarHoliday(6, 6, "현충일"),
            new SolarHoliday(7, 17, "제헌절"), // 2008년 이후 공휴일에서 제외
            new SolarHoliday(8, 15, "광복절"),
            new SolarHoliday(10, 3, "개천절"),
            new SolarHoliday(10, 9, "한글날"),   // 2013년 이전에는 공휴일에서 제외
            new SolarHoliday(12, 25, "크리스마스")
    };

    /**
     * Entry i must hold year 2000 + i, because findHolidayName starts its scan at index year -
     * 2000. The 51 entries cover exactly the 2000 to 2050 range accepted there. Months are
     * one-based.
     */
    private HolidayYear[] holidayYears = {
            new HolidayYear(2000, 2, 5, "설날", 5, 11, "석가탄신일", 9, 12, "추석"),
            new HolidayYear(2001, 1, 24, "설날", 5, 1, "석가탄신일", 10, 1, "추석"),
            new HolidayYear(2002, 2, 12, "설날", 5, 19, "석가탄신일", 9, 21, "추석"),
            new HolidayYear(2003, 2, 1, "설날", 5, 8, "석가탄신일", 9, 11, "추석"),
            new HolidayYear(2004, 1, 22, "설날", 5, 26, "석가탄신일", 9, 28, "추석"),
            new HolidayYear(2005, 2, 9, "설날", 5, 15, "석가탄신일", 9, 18, "추석"),
            new HolidayYear(2006, 1, 29, "설날", 5, 5, "석가탄신일", 10, 6, "추석"),
            new HolidayYear(2007, 2, 18, "설날", 5, 24, "석가탄신일", 9, 25, "추석"),
            new HolidayYear(2008, 2, 7, "설날", 5, 12, "석가탄신일", 9, 14, "추석"),
            new HolidayYear(2009, 1, 26, "설날", 5, 2, "석가탄신일", 10, 3, "추석"),
            new HolidayYear(2010, 2, 14, "설날", 5, 21, "석가탄신일", 9, 22, "추석"),
            new HolidayYear(2011, 2, 3, "설날", 5, 10, "석가탄신일", 9, 12, "추석"),
            new HolidayYear(2012, 1, 23, "설날", 5, 28, "석가탄신일", 9, 30, "추석"),
            new HolidayYear(2013, 2, 10, "설날", 5, 17, "석가탄신일", 9, 19, "추석"),
            new HolidayYear(2014, 1, 31, "설날", 5, 6, "석가탄신일", 9, 8, "추석"),
            new HolidayYear(2015, 2, 19, "설날", 5, 25, "석가탄신일", 9, 27, "추석"),
            new HolidayYear(2016, 2, 8, "설날", 5, 14, "석가탄신일", 9, 15, "추석"),
            new HolidayYear(2017, 1, 28, "설날", 5, 3, "석가탄신일", 10, 4, "추석"),
            new HolidayYear(2018, 2, 16, "설날", 5, 22, "석가탄신일", 9, 24, "추석"),
            new HolidayYear(2019, 2, 5, "설날", 5, 12, "석가탄신일", 9, 13, "추석"),
            new HolidayYear(2020, 1, 25, "설날", 4, 30, "석가탄신일", 10, 1, "추석"),
            new HolidayYear(2021, 2, 12, "설날", 5, 19, "석가탄신일", 9, 21, "추석"),
            new HolidayYear(2022, 2, 1, "설날", 5, 8, "석가탄신일", 9, 10, "추석"),
            new HolidayYear(2023, 1, 22, "설날", 5, 27, "석가탄신일", 9, 29, "추석"),
            new HolidayYear(2024, 2, 10, "설날", 5, 15, "석가탄신일", 9, 17, "추석"),
            new HolidayYear(2025, 1, 29, "설날", 5, 5, "석가탄신일", 10, 6, "추석"),
            new HolidayYear(2026, 2, 17, "설날", 5, 24, "석가탄신일", 9, 25, "추석"),
            new HolidayYear(2027, 2, 7, "설날", 5, 13, "석가탄신일", 9, 15, "추석"),
            new HolidayYear(2028, 1, 27, "설날", 5, 2, "석가탄신일", 10, 3, "추석"),
            new HolidayYear(2029, 2, 13, "설날", 5, 20, "석가탄신일", 9, 22, "추석"),
            new HolidayYear(2030, 2, 3, "설날", 5, 9, "석가탄신일", 9, 12, "추석"),
            new HolidayYear(2031, 1, 23, "설날", 5, 28, "석가탄신일", 10, 1, "추석"),
            new HolidayYear(2032, 2, 11, "설날", 5, 16, "석가탄신일", 9, 19, "추석"),
            new HolidayYear(2033, 1, 31, "설날", 5, 6, "석가탄신일", 9, 8, "추석"),
            new HolidayYear(2034, 2, 19, "설날", 5, 25, "석가탄신일", 9, 27, "추석"),
            new HolidayYear(2035, 2, 8, "설날", 5, 15, "석가탄신일", 9, 16, "추석"),
            new HolidayYear(2036, 1, 28, "설날", 5, 3, "석가탄신일", 10, 4, "추석"),
            new HolidayYear(2037, 2, 15, "설날", 5, 22, "석가탄신일", 9, 24, "추석"),
            new HolidayYear(2038, 2, 4, "설날", 5, 11, "석가탄신일", 9, 13, "추석"),
            new HolidayYear(2039, 1, 24, "설날", 4, 30, "석가탄신일", 10, 2, "추석"),
            new HolidayYear(2040, 2, 12, "설날", 5, 18, "석가탄신일", 9, 21, "추석"),
            new HolidayYear(2041, 2, 1, "설날", 5, 7, "석가탄신일", 9, 10, "추석"),
            new HolidayYear(2042, 1, 22, "설날", 5, 26, "석가탄신일", 9, 28, "추석"),
            new HolidayYear(2043, 2, 10, "설날", 5, 16, "석가탄신일", 9, 17, "추석"),
            new HolidayYear(2044, 1, 30, "설날", 5, 5, "석가탄신일", 10, 5, "추석"),
            new HolidayYear(2045, 2, 17, "설날", 5, 24, "석가탄신일", 9, 25, "추석"),
            new HolidayYear(2046, 2, 6, "설날", 5, 13, "석가탄신일", 9, 15, "추석"),
            new HolidayYear(2047, 1, 26, "설날", 5, 2, "석가탄신일", 10, 4, "추석"),
            new HolidayYear(2048, 2, 14, "설날", 5, 20, "석가탄신일", 9, 22, "추석"),
            new HolidayYear(2049, 2, 2, "설날", 5, 9, "석가탄신일", 9, 11, "추석"),
            new HolidayYear(2050, 1, 23, "설날", 5, 28, "석가탄신일", 9, 30, "추석")
    };

    /**
     * A fixed-date holiday: its one-based month, day of month and display name.
     */
    private class SolarHoliday {
        private int month;
        private int day;
        private String name;

        public SolarHoliday(int month, int day, String name) {
            this.month = month;
            this.day = day;
            this.name = name;
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One year's lunar-derived dates, each with a one-based month, day and name. Seollal and
     * Chuseok hold only the main day, which findHolidayName widens to three days. Buddha's
     * Birthday is a single day.
     */
    private class HolidayYear {
        private int year;
        private int seollalMonth;
        private int seollalDay;
        private String seollalName;
        private int buddhaMonth;
        private int buddhaDay;
        private String buddhaName;
        private int chuseokMonth;
        private int chuseokDay;
        private String chuseokName;


        public HolidayYear(int year, int seollalMonth, int seollalDay, String seollalName,
                           int buddhaMonth, int buddhaDay, String buddhaName,
                           int chuseokMonth, int chuseokDay, String chuseokName) {
            this.year = year;
            this.seollalMonth = seollalMonth;
            this.seollalDay = seollalDay;
            this.seollalName = seollalName;
            this.buddhaMonth = buddhaMonth;
            this.buddhaDay = buddhaDay;
            this.buddhaName = buddhaName;
            this.chuseokMonth = chuseokMonth;
            this.chuseokDay = chuseokDay;
            this.chuseokName = chuseokName;
        }


        public int getSeollalDay() {
            return seollalDay;
        }

        public int getBuddhaDay() {
            return buddhaDay;
        }

        public int getChuseokDay() {
            return chuseokDay;
        }

        public int getSeollalMonth() {
            return seollalMonth;
        }

        public int getBuddhaMonth() {
            return buddhaMonth;
        }

        public int getChuseokMonth() {
            return chuseokMonth;
        }

        public String getSeollalName() {
            return seollalName;
        }

        public String getBuddhaName() {
            return buddhaName;
        }

        public String getChuseokName() {
            return chuseokName;
        }

        public int getYear() {
            return year;
        }
    }


    /**
     * Returns the holiday name for a date given as a zero-based month and a one-based day. It
     * returns an empty string for a day before or after Seollal or Chuseok that has no solar
     * holiday. It returns null when nothing matches or the year is outside 2000 to 2050. Example:
     * year 2025, month 4, day 5 matches 어린이날 and that year's Buddha entry, giving "석가/어린".
     */
    public String findHolidayName(int year, int month, int day) {
        // This check also guards the holidayYears index used below; without it, year - 2000 could
        // be negative or run past the end of the table.
        if (year < 2000 || year > 2050) return null;

        String solarHolidayName = null;
        // 양력 공휴일 이름 리턴
        for (int i = 0; i < solarHolidays.length; i++) {
            SolarHoliday holiday = solarHolidays[i];
            // 해당 월(month)과 일(day)이 지정한 공휴일과 일치하는지 확인
            if (holiday.getMonth()-1 == month && holiday.getDay() == day) {
                solarHolidayName = holiday.getName();
                if(((year >= 2006 && solarHolidayName.equals("식목일"))
                        // 2008년 이후부터 제헌절은 공휴일에서 제외
                        || (year >= 2008 && solarHolidayName.equals("제헌절"))
                        // 2013년 이전에는 한글날은 공휴일에서 제외
                        || (year < 2013 && solarHolidayName.equals("한글날")))) {
                    solarHolidayName = null;
                }
                break;
            }
        }
        // 음력공휴일 이름 리턴
        String lunarHolidayName = null;
        // Later entries are also scanned, but every check below requires the requested year. The
        // table's Seollal days fall on or after month 1 day 22, and its Chuseok days no later than
        // month 10 day 6. Shifting by one day therefore never changes the year, so only the entry
        // at year - 2000 can match.
        for (int i = year - 2000; i < holidayYears.length; i++) {
            HolidayYear holiday = holidayYears[i];

            // set() leaves the time of day from getInstance() in place, which does not affect the
            // date fields read here. add() rolls across month ends: the 2003 entry's Seollal at
            // month 2 day 1 moves back to zero-based month 0, day 31.
            Calendar cal = Calendar.getInstance();
            cal.set(holiday.getYear(), holiday.getSeollalMonth()-1, holiday.getSeollalDay());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) == day) {
                // The empty string marks the eve of Seollal, a holiday day with no name of its
                // own.
                lunarHolidayName = "";
                break;
            }

            // Steps forward from the eve to Seollal itself, then again to the day after. The order
            // of the add calls decides which day each check sees.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) == day) {
                lunarHolidayName = holiday.getSeollalName();
                break;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) == day) {
                lunarHolidayName = "";
                break;
            }

            // A separate Calendar repeats the pattern of eve, main day and day after for Chuseok.
            Calendar cal2 = Calendar.getInstance();
            cal2.set(holiday.getYear(), holiday.getChuseokMonth()-1, holiday.getChuseokDay());
            cal2.add(Calendar.DAY_OF_MONTH, -1);
            if (cal2.get(Calendar.YEAR) == year && cal2.get(Calendar.MONTH) == month && cal2.get(Calendar.DAY_OF_MONTH) == day) {
                lunarHolidayName = "";
                break;
            }

            cal2.add(Calendar.DAY_OF_MONTH, 1);
            if (cal2.get(Calendar.YEAR) == year && cal2.get(Calendar.MONTH) == month && cal2.get(Calendar.DAY_OF_MONTH) == day) {
                lunarHolidayName = holiday.getChuseokName();
                break;
            }
            cal2.add(Calendar.DAY_OF_MONTH, 1);
            if (cal2.get(Calendar.YEAR) == year && cal2.get(Calendar.MONTH) == month && cal2.get(Calendar.DAY_OF_MONTH) == day) {
                lunarHolidayName = "";
                break;
            }

            // Buddha's Birthday is a single day, so it is compared directly without a Calendar. It
            // is checked last, so a date that also matches a Seollal or Chuseok day keeps the
            // earlier result.
            if (holiday.getYear() == year && holiday.getBuddhaMonth()-1 == month && holiday.getBuddhaDay() == day) {
                lunarHolidayName = holiday.getBuddhaName();
                break;
            }
        }
        // 음력 공휴일과 양력 공휴일이 겹치는 경우 이름 수정하기
        if(solarHolidayName == null || solarHolidayName.equals("") ||
                lunarHolidayName == null || lunarHolidayName.equals("")) {
            // 겹치지 않으면 음력 공휴일 이름이 있을 때 그것을 선택하기.
            if (lunarHolidayName != null && (solarHolidayName == null || solarHolidayName.equals(""))) {
                // With no solar name, the lunar result is used, including "". A solar name is
                // kept over the "" of the day before or after Seollal or Chuseok.
                solarHolidayName = lunarHolidayName;
            }
        } else if(solarHolidayName.equals("어린이날")) {
            // Reached only when both names are non-empty. Children's Day on Buddha's Birthday, as
            // in the 2006 and 2025 entries, gets a combined label.
            solarHolidayName = "석가/어린";
        } else if (solarHolidayName.equals("개천절")) {
            // Chuseok itself on 개천절, as in the 2009 and 2028 entries, gets a combined label. Any
            // other pair of non-empty names keeps the solar name.
            solarHolidayName = "추석/개천";
        }
        // null and the empty string are distinct results: null means no holiday, while the empty
        // string means an unnamed holiday day.
        return solarHolidayName;
    }
}
