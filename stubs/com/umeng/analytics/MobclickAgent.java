package com.umeng.analytics;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for Umeng analytics: each event is recorded in events as "event label", nothing is sent.
 */
public class MobclickAgent {

    public static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + " " + label);
    }
}
