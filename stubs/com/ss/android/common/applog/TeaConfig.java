package com.ss.android.common.applog;

/**
 * Stand-in for ByteDance AppLog's settings.
 */
public class TeaConfig {
    public String appName;
    public String channel;
    public int aid;
}
