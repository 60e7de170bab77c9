package com.talvirex.takenmate.constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting with SimpleDateFormat patterns. A pattern ending in a literal 'Z'
 * is read as UTC.
 */
public class DateUtils {

    private static SimpleDateFormat createFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    /**
     * null when the text is null or does not match the pattern.
     */
    public static Date parseDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return createFormat(pattern).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "" for a null date.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return createFormat(pattern).format(date);
    }

    /**
     * Text that does not match fromPattern comes back unchanged.
     */
    public static String reformatDate(String date, String fromPattern, String toPattern) {
        Date parsed = parseDate(date, fromPattern);
        if (parsed == null) {
            return date;
        }
        return formatDate(parsed, toPattern);
    }
}
