/*
 * Static state that update replaces as a whole from the parsed settings JSON. It sets
 * ConfigProvider's default id, the coin id and one map entry per position type. configIdOf then
 * answers lookups by type, and AdRequest's one-argument constructor uses it.
 */
package core;

import com.g.ad.manager.AdConfig;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad positions that the server's settings configure, each with its config id, and the config
 * id of coin positions.
 */
public class AdConfigRegistry {

    public static String coinConfigId = "";
    public static final Map<AdRequest, String> configuredAds = new ConcurrentHashMap<AdRequest, String>();

    /**
     * settings: {"defaultConfigId":..,"coinConfigId":..,"positions":{"COIN_VIDEO_EXIT":"<config id>",..}}
     */
    public static synchronized void update(JSONObject settings) {
        ConfigProvider.defaultConfigId = settings.optString("defaultConfigId");
        coinConfigId = settings.optString("coinConfigId");
        // Cleared before it is refilled, so a position left out of new settings no longer has a
        // config id.
        configuredAds.clear();
        JSONObject positions = settings.optJSONObject("positions");
        if (positions != null) {
            for (Iterator<String> it = positions.keys(); it.hasNext(); ) {
                String type = it.next();
                String configId = positions.optString(type);
                // valueOf throws IllegalArgumentException for a key that names no AdConfigType.
                // That ends update part way, and TaskType.apply then treats the settings as bad.
                // The key's AdConfig carries only the type, with null params.
                configuredAds.put(new AdRequest(new AdConfig(AdConfig.AdConfigType.valueOf(type), null), configId), configId);
            }
        }
    }

    public static String configIdOf(AdConfig.AdConfigType type) {
        // A linear scan that returns the id of the first entry whose type matches, or null when
        // the type has no entry.
        for (Map.Entry<AdRequest, String> entry : configuredAds.entrySet()) {
            if (entry.getKey().config.getType() == type) {
                return entry.getValue();
            }
        }
        return null;
    }
}
