/*
 * Static helpers that build strings and forward formatted text to toasts or SdkLog.
 */
package app.util;

import base.ToastUtil;
import core.SdkLog;

import tmsdk.a.b.a.b_2;

public class StringHelper {

    // concat: join a string with a number or another string
    public static String concatInt(String base, int num) {
        // For example, concatInt("id", 7) gives "id7".
        return base + num + "";
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    // StringBuilder operations
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder buildMessage(String a, int num, String b, int num2, String c) {
        return new StringBuilder().append(a).append(num).append(b).append(num2).append(c);
    }

    /**
     * Appends content to sb, then appends the whole of sb to sb3; neither builder is returned, and
     * the caller gets a new one holding only text.
     */
    public static StringBuilder appendChain(StringBuilder sb, String content, StringBuilder sb3, String text) {
        sb.append(content);
        sb3.append(sb.toString());
        return new StringBuilder().append(text);
    }

    /**
     * Returns the same b_2.a_2 instance that it passed to service.a.
     */
    public static b_2.a_2 queryTaskInfo(b_2 service) {
        b_2.a_2 qryTkInfoIn = new b_2.a_2();
        service.a(qryTkInfoIn);
        return qryTkInfoIn;
    }

    public static void logWithLevel(String tag, int val, int level, String text) {
        // SdkLog.log receives text as its second argument and tag followed by val as its third.
        SdkLog.log(level, text, tag + val);
    }

    public static void showToast(String content, Object obj, String text) {
        ToastUtil.show(content + obj + text);
    }

    public static void logTagged(String tag, String text, int level, String msg) {
        SdkLog.log(level, msg, tag + text);
    }

    public static void logBuilder(StringBuilder sb, int val, int level, String tip) {
        // This changes the caller's builder, which keeps val after the call.
        sb.append(val);
        SdkLog.log(level, tip, sb.toString());
    }
}
