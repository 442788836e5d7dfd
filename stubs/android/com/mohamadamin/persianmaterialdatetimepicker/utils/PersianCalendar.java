// Stand-in for PersianCalendar of the Persian material date-time picker library
// (com.mohamadamin.persianmaterialdatetimepicker), which no registry we can use serves. Only what
// the app calls: today's Persian date, the month counted from 0 as the picker takes it.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The library's PersianCalendar extends GregorianCalendar and can be set and formatted. This stub
 * is a plain class that only reads today's date once, in its constructor.
 */
public class PersianCalendar {
    /** 1 Farvardin 1403 was 20 March 2024, day 19802 after 1 January 1970. */
    private static final long FARVARDIN_1403 = 19802;

    private int year = 1403;
    private int month;
    private int day;

    /** Today, by the device's clock and time zone. */
    public PersianCalendar() {
        Calendar today = Calendar.getInstance();
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long rest = utc.getTimeInMillis() / 86400000L - FARVARDIN_1403;
        for (; rest < 0; rest += yearLength(year)) {
            year--;
        }
        for (; rest >= yearLength(year); year++) {
            rest -= yearLength(year);
        }
        // Six months of 31 days, then months of 30.
        month = rest < 186 ? (int) rest / 31 : 6 + (int) (rest - 186) / 30;
        day = rest < 186 ? (int) rest % 31 + 1 : (int) (rest - 186) % 30 + 1;
    }

    /** The days of a Persian year: 366 in the 8 leap years of each 33-year cycle. */
    public static int yearLength(int persianYear) {
        return (25 * persianYear + 11) % 33 < 8 ? 366 : 365;
    }

    public int getPersianYear() {
        return year;
    }

    /** 0 for Farvardin, 11 for Esfand. */
    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
