package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's activity: no GL view and no JS engine. runOnGLThread runs
 * each task in order on one thread that plays the GL thread.
 */
public class Cocos2dxActivity extends Activity {

    public static final ExecutorService glThread = Executors.newSingleThreadExecutor();

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
