/*
 * Prefixes name with the host package and an underscore, such as com.example.app_config. Without a
 * context, name comes back unchanged.
 */
package sdk.impl.core.util;

import com.adcore.SdkContext;

/**
 * SharedPreferences names of the SDK, kept apart per host app.
 */
public class SpNameUtil {

    public static String getSpName(String name) {
        return SdkContext.getContext() == null ? name : SdkContext.getContext().getPackageName() + "_" + name;
    }
}
