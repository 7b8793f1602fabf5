/*
 * The field is package-private, so only code in com.adcore can set it; it stays null until
 * AdCore.init succeeds.
 */
package com.adcore;

import android.content.Context;

/**
 * The SDK's application context, set by AdCore.init.
 */
public class SdkContext {

    static Context context;

    public static Context getContext() {
        return context;
    }
}
