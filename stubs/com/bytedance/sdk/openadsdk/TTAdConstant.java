package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's constants that the game uses.
 */
public class TTAdConstant {
    public static final int TITLE_BAR_THEME_DARK = 1;
    public static final int NETWORK_STATE_3G = 3;
    public static final int NETWORK_STATE_WIFI = 4;
}
