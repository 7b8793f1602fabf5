/*
 * Serves as the key of AdConfigRegistry.configuredAds, so equals and hashCode look only at the
 * config's type and the config id, never at the config's params.
 */
package core;

import com.g.ad.manager.AdConfig;

/**
 * An ad position asked for, with the config id that the server's settings give its type (null
 * when they don't configure it). Two requests are equal when type and config id are.
 */
public class AdRequest {
    public final AdConfig config;
    public final String configId;

    public AdRequest(AdConfig config) {
        // The id is looked up once, at construction, so a request keeps the id that applied then
        // even if the settings change later.
        this(config, config == null ? null : AdConfigRegistry.configIdOf(config.getType()));
    }

    public AdRequest(AdConfig config, String configId) {
        this.config = config;
        this.configId = configId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdRequest)) {
            return false;
        }
        AdRequest other = (AdRequest) o;
        return config != null && other.config != null && config.getType() == other.config.getType()
                && (configId == null ? other.configId == null : configId.equals(other.configId));
    }

    @Override
    public int hashCode() {
        // Computed as type hash * 31 + id hash, with 0 for a null part, so requests that are equal
        // hash alike.
        return (config == null ? 0 : config.getType().hashCode()) * 31 + (configId == null ? 0 : configId.hashCode());
    }
}
