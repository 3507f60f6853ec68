package org.pelbelix.android.util;

/**
 * Calls that differ between the phone platforms.
 */
public class Workarounds {

    public static long parseLong(String s) {
        return Long.parseLong(s);
    }
}
