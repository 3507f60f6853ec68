/*
 * Formats a Date as "yyyy/MM/dd HH:mm" in the default time zone, and parses that form, or the date
 * alone, back into a Date.
 */
package app.script;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates as "yyyy/MM/dd HH:mm".
 */
public class DateFormatter {

    public String format(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months count from 0, hence the +1; two() zero-pads single digits, so month
        // index 2 becomes "03" and minute 7 becomes "07".
        return c.get(Calendar.YEAR) + "/" + two(c.get(Calendar.MONTH) + 1) + "/" + two(c.get(Calendar.DAY_OF_MONTH))
                + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    /**
     * Takes "yyyy/MM/dd HH:mm" or "yyyy/MM/dd"; throws on anything else.
     */
    public Date parse(String s) {
        int n = s.length();
        // Only the length and the separator positions are checked; non-digits are left to
        // parseInt, which throws NumberFormatException.
        if ((n != 10 && n != 16) || s.charAt(4) != '/' || s.charAt(7) != '/'
                || (n == 16 && (s.charAt(10) != ' ' || s.charAt(13) != ':'))) {
            throw new IllegalArgumentException("Bad date: " + s);
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(s.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(8, 10)));
        // A ten-character date means midnight, and seconds and milliseconds are zeroed, so equal
        // strings give equal Dates.
        c.set(Calendar.HOUR_OF_DAY, n == 16 ? Integer.parseInt(s.substring(11, 13)) : 0);
        c.set(Calendar.MINUTE, n == 16 ? Integer.parseInt(s.substring(14, 16)) : 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String two(int v) {
        return v < 10 ? "0" + v : Integer.toString(v);
    }
}
