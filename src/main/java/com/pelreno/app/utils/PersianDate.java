/*
 * Both conversions go through a count of whole days since the Unix epoch in UTC, and then step by
 * Persian year lengths away from a fixed New Year anchor. setDate and setPersianDate each
 * overwrite the same year, month and day fields, so the getters report whichever conversion ran
 * last.
 */
package com.pelreno.app.utils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts between the Persian (solar hijri) and the Gregorian calendar. setDate takes a Gregorian
 * date and leaves the Persian one; setPersianDate takes a Persian date (the picker's) and leaves
 * the Gregorian one. The getters return the converted date, months from 1.
 * Leap years follow the 33-year cycle: year y is leap when (25y + 11) mod 33 < 8.
 */
public class PersianDate {
    /**
     * A fixed 86,400,000 ms per day is correct here because every calendar in this class is UTC,
     * which has no 23- or 25-hour days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** 1 Farvardin 1403 fell on 20 March 2024; days are counted from there. */
    private static final int ANCHOR_YEAR = 1403;
    /**
     * Computed once at class load with the same gregorianToDays that both setters use, so the
     * offsets they add and subtract line up exactly.
     */
    private static final long ANCHOR_DAY = gregorianToDays(2024, 3, 20);

    private int year;
    private int month;
    private int day;

    /** A Gregorian date in; getYear/getMonth/getDay then give the Persian date. */
    public void setDate(int gy, int gm, int gd) {
        // This is the number of days since the anchor, and it is negative for dates before it. The
        // two loops move y until 0 <= rest < yearLength(y); for example, rest = -1 steps back one
        // year and becomes that year's last day index.
        long rest = gregorianToDays(gy, gm, gd) - ANCHOR_DAY;
        int y = ANCHOR_YEAR;
        while (rest < 0) {
            y--;
            rest += yearLength(y);
        }
        while (rest >= yearLength(y)) {
            rest -= yearLength(y);
            y++;
        }
        // After the loops rest is at most 365, so the cast cannot overflow.
        int r = (int) rest;
        year = y;
        // The first six months have 31 days (186 in all), the next five 30, the last 29 or 30.
        month = r < 186 ? r / 31 + 1 : (r - 186) / 30 + 7;
        // day uses the same split as month. For r = 200, month is (200 - 186) / 30 + 7 = 7 and day
        // is (200 - 186) % 30 + 1 = 15.
        day = r < 186 ? r % 31 + 1 : (r - 186) % 30 + 1;
    }

    /** A Persian date in; getYear/getMonth/getDay then give the Gregorian date. */
    public void setPersianDate(int py, int pm, int pd) {
        // This adds the day's offset inside its year. For pm = 7 both branches give 186, and pm =
        // 8, pd = 15 gives 186 + 30 + 14 = 230.
        long days = ANCHOR_DAY + (pm <= 7 ? (pm - 1) * 31 : 186 + (pm - 7) * 30) + pd - 1;
        // Only one of the two loops runs, adding or removing whole year lengths between the anchor
        // year and py.
        for (int y = ANCHOR_YEAR; y < py; y++) {
            days += yearLength(y);
        }
        for (int y = py; y < ANCHOR_YEAR; y++) {
            days -= yearLength(y);
        }
        GregorianCalendar calendar = utcCalendar();
        // days * DAY_MILLIS is midnight UTC of that day, and it is read back on a UTC calendar so
        // the fields do not shift with the device time zone.
        calendar.setTimeInMillis(days * DAY_MILLIS);
        year = calendar.get(GregorianCalendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added.
        month = calendar.get(GregorianCalendar.MONTH) + 1;
        day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private static int yearLength(int persianYear) {
        return (25 * persianYear + 11) % 33 < 8 ? 366 : 365;
    }

    private static GregorianCalendar utcCalendar() {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time, so fields set later give midnight with no leftover hours
        // or milliseconds.
        calendar.clear();
        return calendar;
    }

    private static long gregorianToDays(int gy, int gm, int gd) {
        GregorianCalendar calendar = utcCalendar();
        calendar.set(gy, gm - 1, gd);
        // The time is a whole multiple of a day here, so the division is exact.
        return calendar.getTimeInMillis() / DAY_MILLIS;
    }
}
