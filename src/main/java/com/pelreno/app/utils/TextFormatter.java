/*
 * Digit and number text for display. format turns Latin digits into Persian ones, convertDigits
 * turns Persian and Arabic-Indic digits back into Latin, and formatNumber groups an integer part
 * in thousands. Grouping before format works because format leaves commas alone.
 */
package com.pelreno.app.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Number and digit formatting for display. The methods are static; TicketAdapter and
 * TicketAdapter2 also make an instance with the no-argument constructor.
 */
public class TextFormatter {

    /** A plain decimal number: sign, integer part, optional fraction. */
    private static final Pattern NUMBER = Pattern.compile("([+-]?)(\\d+)(\\.\\d+)?");

    /** Latin digits to Persian digits, for display. Everything else stays as it is. */
    public static String format(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Each digit maps by offset from U+06F0, so '7' becomes U+06F7.
            out.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + c - '0') : c);
        }
        return out.toString();
    }

    /**
     * Thousands separators in a number, so "-1234567.5" becomes "-1,234,567.5". Text that is not
     * a plain number comes back unchanged.
     */
    public static String formatNumber(String text) {
        // Matching is done on the trimmed text. Input that does not match, such as "12a" or
        // "1,000", is returned untrimmed and unchanged.
        Matcher m = NUMBER.matcher(text.trim());
        if (!m.matches()) {
            return text;
        }
        String fraction = m.group(3) == null ? "" : m.group(3);
        // The lookahead finds each gap followed by a multiple of three digits up to the end, so
        // "1234567" becomes "1,234,567". The fraction is added afterwards so that it is never
        // grouped.
        return m.group(1) + m.group(2).replaceAll("\\B(?=(\\d{3})+$)", ",") + fraction;
    }

    /** Persian and Arabic digits to Latin digits. Everything else stays as it is. */
    public static String convertDigits(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Persian digits are U+06F0 to U+06F9 and Arabic-Indic digits are U+0660 to U+0669;
            // both map by offset onto '0' to '9'.
            if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + c - '\u06F0');
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + c - '\u0660');
            }
            out.append(c);
        }
        return out.toString();
    }
}
