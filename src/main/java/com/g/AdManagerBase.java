/*
 * Base class for modules that ServiceManager creates by reflection, so each subclass needs an
 * accessible no-argument constructor.
 */
package com.g;

import android.content.Context;

/**
 * A service module of the SDK. ServiceManager creates each module once and calls onCreate.
 */
public abstract class AdManagerBase {

    public abstract void onCreate(Context context);

    public abstract int getModuleId();
}
