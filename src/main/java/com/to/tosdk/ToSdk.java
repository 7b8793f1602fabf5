/*
 * Static entry point that `init` must set up before any ad can load. `init` stores the flags and
 * the application, then starts `AdCore` with a server URL supplied by `TaskType`. It then sets the
 * channel and preferences name, loads the local config and the reporter. Only when `AdCore`
 * succeeds does it start stats, fetch remote config and set up `SdkConfig`. `loadActivityAd`
 * checks `initSuccess` and hands the load to `AdLoader`.
 */
package com.to.tosdk;

import android.app.Application;

import com.adcore.AdCore;
import com.adcore.InitConfig;
import com.g.ad.manager.AdManager;
import com.g.ad.manager.StyleAdEntity;
import com.to.tosdk.ad.AdLoadCallback;
import com.to.tosdk.ad.activity.ActivityAd;

import app.ad.load.AdLoader;
import sdk.impl.core.ad.model.ActivityAdImpl;
import sdk.impl.core.config.TaskType;
import app.ad.report.AdReporter;
import app.stats.data.StatsStore;
import app.ad.sdk.util.AdLog;
import app.ad.util.SdkConfig;
import sdk.impl.core.util.SpNameUtil;

import java.util.List;

public class ToSdk {

    public static String spName = "";
    public static boolean debug = false;
    public static boolean initSuccess;
    public static Application application;

    public static void init(Application context, String channelApp, boolean enableAdLog, boolean debugMode) {

        AdLog.enabled = enableAdLog;
        debug = debugMode;
        application = context;
        AdCore.setDebug(enableAdLog);
        // The anonymous `InitConfig` asks `TaskType` for the URL each time `getServerUrl` is
        // called, rather than capturing a value here.
        boolean success = AdCore.init(context, new InitConfig() {
                    @Override
                    public String getServerUrl() {
                        return TaskType.getServerUrl();
                    }
                }
        );

        TaskType.channel = channelApp;
        // Both `ToSdk.spName` and `TaskType.spName` receive the same derived name, and it is set
        // before `loadLocal` runs.
        spName = TaskType.spName = SpNameUtil.getSpName("to_sdk_sp_name_ad_config");
        TaskType.loadLocal();
        AdReporter.init();
        initSuccess = success;

        if (initSuccess) {
            // 触发单例初始化
            StatsStore statsStore = StatsStore.Holder.INSTANCE;
            TaskType.fetchRemote();
            SdkConfig.init(application);

        } else {
            AdLog.e("ToSdk", "ToSdk初始化失败");
        }
    }

    public static void loadActivityAd(final AdLoadCallback<ActivityAd> listener) {
        // Rejects loads until `init` has succeeded, and reports the error to the listener if one
        // is given.
        if (!initSuccess) {
            AdLog.e("ToSdk", "ToSdk初始化失败");
            if (null != listener) {
                listener.onError("ToSdk初始化失败");
            }
            return;
        }
        AdLoader.loadAd(1, new AdLoader.LoadListener() {
            @Override
            public void onLoaded(AdManager adManager, List<StyleAdEntity> entities) {
                // Only the first entity is wrapped, so an empty list would throw
                // `IndexOutOfBoundsException` here.
                listener.onLoaded(new ActivityAdImpl(adManager, entities.get(0)));
            }

            @Override
            public void onLoadError(String msg) {
                listener.onError(msg);
            }
        },1);
    }

}
