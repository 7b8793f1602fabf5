/*
 * Static settings holder. loadLocal applies the settings saved in SharedPreferences under spName.
 * fetchRemote posts the channel to the server on a new thread and, when apply accepts the reply,
 * saves it for loadLocal on the next run. apply parses the JSON, takes the guide flag into config
 * and passes the rest to AdConfigRegistry.update. spName and channel must be set before either
 * load is called.
 */
package sdk.impl.core.config;

import android.content.Context;

import app.ad.sdk.util.AdLog;

import com.adcore.AdCore;
import com.adcore.SdkContext;
import com.to.tosdk.ToSdk;

import core.AdConfigRegistry;

import org.json.JSONObject;

/**
 * The SDK's settings: the server's address, the host's channel, and the settings the server gives,
 * saved under spName for the next run. Also the coin task types and the coin task login key.
 */
public class TaskType {

    public static final String LOGIN_KEY = "to_sdk";
    public static final int VIDEO_EXIT = 1;
    public static final int DOWNLOAD_APP = 2;

    public static String channel = "";
    public static String spName = "";
    public static final Config config = new Config();

    public static class Config {
        /**
         * Whether the coin video's guide view appears when a download starts.
         */
        public boolean enabled;
    }

    /**
     * The system property tosdk.server, or tosdk.test.server in debug mode; null when unset.
     */
    public static String getServerUrl() {
        return System.getProperty(ToSdk.debug ? "tosdk.test.server" : "tosdk.server");
    }

    public static void loadLocal() {
        Context context = SdkContext.getContext();
        if (context != null) {
            // With nothing saved, getString gives null, apply returns false, and the current
            // settings stay.
            apply(context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString("config", null));
        }
    }

    /**
     * Off the main thread; the settings apply once they arrive and are saved for next time.
     */
    public static void fetchRemote() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String settings = AdCore.post("/config", 10000, "channel", channel);
                    if (apply(settings)) {
                        // Only a reply that parsed is saved, so a bad reply never overwrites the
                        // last good settings.
                        SdkContext.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString("config", settings).apply();
                    }
                } catch (Exception e) {
                    // Network or storage failures are logged and the thread ends, leaving the
                    // settings already in force.
                    AdLog.e("ToSdk", "settings not fetched: " + e);
                }
            }
        }).start();
    }

    /**
     * Synchronized on the class, so a remote reply and loadLocal never apply at the same time.
     */
    public static synchronized boolean apply(String settings) {
        if (settings == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(settings);
            // A missing guide key reads as false.
            config.enabled = json.optBoolean("guide");
            AdConfigRegistry.update(json);
            return true;
        } catch (Exception e) {
            // Invalid JSON, and an unknown position type thrown from AdConfigRegistry.update, both
            // end here. The guide flag set just above stays as it is.
            AdLog.e("ToSdk", "bad settings: " + settings);
            return false;
        }
    }
}
