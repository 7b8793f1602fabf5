/*
 * debug is a public static switch, false until set. When it is on, each call goes to Log.println
 * unchanged.
 */
package core;

import android.util.Log;

/**
 * The SDK core's log. level is an android.util.Log priority; nothing is written unless debug is on.
 */
public class SdkLog {

    public static boolean debug;

    public static void log(int level, String tag, String msg) {
        if (debug) {
            Log.println(level, tag, msg);
        }
    }
}
