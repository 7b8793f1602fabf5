/*
 * Lazily creates one instance per module class with its no-argument constructor, calls onCreate
 * with the SDK context and caches the result. All of this happens under the class lock, so two
 * callers never build the same module twice.
 */
package com.adcore;

import android.util.Log;

import com.g.AdManagerBase;

import core.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the SDK's service modules, each created once and given the SDK's context.
 */
public class ServiceManager {

    private static final Map<Class<?>, AdManagerBase> services = new HashMap<Class<?>, AdManagerBase>();

    public static synchronized <T extends AdManagerBase> T getService(Class<T> type) {
        AdManagerBase service = services.get(type);
        if (service == null) {
            try {
                service = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(type + " cannot be created", e);
            }
            service.onCreate(SdkContext.getContext());
            services.put(type, service);
            SdkLog.log(Log.INFO, "ServiceManager", "module " + service.getModuleId() + " created");
        }
        return type.cast(service);
    }
}
