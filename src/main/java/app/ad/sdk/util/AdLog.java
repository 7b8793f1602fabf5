/*
 * Writes tagged log lines. log, logValues and debug join their values with spaces and write only
 * while enabled is set, whereas e and error always write.
 */
package app.ad.sdk.util;

import android.util.Log;

/**
 * The SDK's log with a tag and values. Only errors are written while enabled is off.
 */
public class AdLog {

    public static boolean enabled;

    public static void log(String tag, Object... values) {
        if (enabled) {
            Log.i(tag, join(values));
        }
    }

    public static void logValues(String tag, Object... values) {
        log(tag, values);
    }

    public static void debug(String tag, Object... values) {
        if (enabled) {
            Log.d(tag, join(values));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    private static String join(Object[] values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            // Puts a space before every value except the first. For example, the values "a" and 1
            // give "a 1", and a null value is written as "null".
            text.append(text.length() == 0 ? "" : " ").append(value);
        }
        return text.toString();
    }
}
