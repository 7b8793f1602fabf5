package org.cocos2dx.lib;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Cocos2d-x JS bridge: there is no JS engine, so each script line is queued in
 * evaluated, where a run reads what Java sent the script.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static final BlockingQueue<String> evaluated = new LinkedBlockingQueue<String>();

    public static int evalString(String script) {
        evaluated.add(script);
        return 1;
    }
}
