/*
 * AdConfigRegistry.update writes the package-private field, and getDefaultConfigId reads it.
 */
package core;

/**
 * The config id that ad positions without coins must carry, from the server's settings.
 */
public class ConfigProvider {

    static String defaultConfigId = "";

    public static String getDefaultConfigId() {
        return defaultConfigId;
    }
}
