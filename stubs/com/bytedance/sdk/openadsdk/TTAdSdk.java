package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for Pangle's ad SDK: init keeps the settings and loads no ads.
 */
public class TTAdSdk {

    public static TTAdConfig config;

    /**
     * The context is ignored here, whereas the real init sets up Pangle's SDK with it.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }
}
