package com.ss.android.common.applog;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ByteDance AppLog: records what it is told in records ("init <channel>", "pause",
 * "resume"), sends nothing.
 */
public class TeaAgent {

    public static final List<String> records = new CopyOnWriteArrayList<String>();

    public static void init(TeaConfig config) {
        records.add("init " + config.channel);
    }

    public static void onPause(Context context) {
        records.add("pause");
    }

    public static void onResume(Context context) {
        records.add("resume");
    }
}
