/*
 * Replaces MobclickAgent.onEvent for AppActivityTest, which names this shadow in its @Config, so
 * events are recorded rather than sent.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import com.umeng.analytics.MobclickAgent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Umeng's event call under Robolectric: each event is kept in events as "event label". */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /**
     * This queue is static across tests, so startGame clears it. It is thread-safe, so events
     * added on any thread can be read by the test.
     */
    public static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Implementation
    protected static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + " " + label);
    }
}
