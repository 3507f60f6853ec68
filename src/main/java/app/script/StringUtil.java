package app.script;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers that CLDC lacks.
 */
public class StringUtil {

    /**
     * Parses a whole number, Persian and Arabic-Indic digits included; throws on bad input.
     */
    public static int parseInt(String s) {
        return Integer.parseInt(normalizeDigits(s).trim());
    }

    /**
     * Replaces every occurrence of from.
     */
    public static String replace(String text, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        for (int i; from.length() > 0 && (i = text.indexOf(from, start)) >= 0; start = i + from.length()) {
            sb.append(text.substring(start, i)).append(to);
        }
        return sb.append(text.substring(start)).toString();
    }

    /**
     * Decodes UTF-8; null gives null.
     */
    public static String toString(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /**
     * Turns Persian (U+06F0-06F9) and Arabic-Indic (U+0660-0669) digits into ASCII ones.
     */
    public static String normalizeDigits(String s) {
        char[] ca = s.toCharArray();
        for (int i = 0; i < ca.length; i++) {
            if (ca[i] >= '\u06F0' && ca[i] <= '\u06F9') {
                ca[i] = (char) ('0' + ca[i] - '\u06F0');
            } else if (ca[i] >= '\u0660' && ca[i] <= '\u0669') {
                ca[i] = (char) ('0' + ca[i] - '\u0660');
            }
        }
        return new String(ca);
    }

    /**
     * Keeps the digits of a phone number and a leading '+'.
     */
    public static String normalizeNumber(String s) {
        String digits = normalizeDigits(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if ((c >= '0' && c <= '9') || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Percent-encodes the UTF-8 bytes of s, all but letters, digits and "-_.~".
     */
    public static String urlEncode(String s) throws UnsupportedEncodingException {
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 0xF));
            }
        }
        return sb.toString();
    }

    /**
     * The parts of text between the separators.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i; (i = text.indexOf(separator, start)) >= 0; start = i + separator.length()) {
            parts.addElement(text.substring(start, i));
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
