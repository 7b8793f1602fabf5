package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

/**
 * Stand-in for ByteDance AppLog's conversion events: each is recorded in TeaAgent.records.
 */
public class EventUtils {

    /**
     * Only the amount is kept; the real AppLog reports every argument.
     */
    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean success, int amount) {
        TeaAgent.records.add("purchase " + amount);
    }

    public static void setRegister(String method, boolean success) {
        TeaAgent.records.add("register " + method);
    }

    public static void setLogin(String method, boolean success) {
        TeaAgent.records.add("login " + method);
    }
}
