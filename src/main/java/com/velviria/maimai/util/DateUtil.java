/*
 * Formats and parses date text in three fixed patterns, compares two date texts, and counts whole
 * days between them. parse is the shared step that both the comparison and the day count build on.
 */
package com.velviria.maimai.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms in one day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public enum DatePattern {
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
        YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
        YYYY_MM_DD("yyyy-MM-dd");

        private final String pattern;

        DatePattern(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    public static String formatDate(Date date, DatePattern pattern) {
        // A new formatter is made per call, since SimpleDateFormat holds state and is not safe to
        // share between threads.
        return new SimpleDateFormat(pattern.getPattern(), Locale.CHINA).format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", or the shorter "yyyy-MM-dd HH:mm" / "yyyy-MM-dd" forms.
     */
    public static Date parse(String text) throws ParseException {
        ParseException last = null;
        // Patterns are tried longest first. parse ignores any text after the pattern ends, so
        // trying "yyyy-MM-dd" first would accept a full date-time text and drop its time.
        for (DatePattern pattern : DatePattern.values()) {
            try {
                return new SimpleDateFormat(pattern.getPattern(), Locale.CHINA).parse(text);
            } catch (ParseException e) {
                last = e;
            }
        }
        // When every pattern fails, the error reported is the one from the last pattern tried,
        // "yyyy-MM-dd".
        throw last;
    }

    /**
     * True when date a is after date b; false when either cannot be read.
     */
    public static boolean isAfter(String a, String b) {
        try {
            return parse(a).after(parse(b));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Whole days from start to end (negative when end is earlier).
     */
    public static int daysBetween(String start, String end) throws ParseException {
        // The millisecond difference is divided and truncated toward zero: 42 hours gives 1, and
        // minus 42 hours gives -1. Either text failing to parse throws.
        return (int) ((parse(end).getTime() - parse(start).getTime()) / DAY_MILLIS);
    }
}
