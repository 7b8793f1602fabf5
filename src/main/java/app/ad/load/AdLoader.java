/*
 * Loads ads off the main thread and hands the outcome back on it. loadAd fetches the AdManager
 * service and starts a LoadThread, which reports the request, asks the manager for count ads of
 * one position, and reports success for the first ad returned. Both the error path and the result
 * path are posted to mainHandler, so they run on the UI thread.
 */
package app.ad.load;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ad.report.AdReporter;
import app.ad.sdk.util.AdLog;
import app.util.StringHelper;

import com.adcore.ServiceManager;
import com.g.ad.manager.AdConfig;
import com.g.ad.manager.AdManager;
import com.g.ad.manager.StyleAdEntity;
import com.to.tosdk.ToSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广告加载类，负责广告加载逻辑，广告加载事件回调
 */
public class AdLoader {

    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread whichever
     * thread posts it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void reportRequest(int adType) {
        // The request event carries no package name, class name or open flag, since only the ad
        // type is known at this point.
        AdReporter.report("", String.valueOf(adType), "AD_REQUEST", "", false, null);
    }

    public static AdConfig.AdConfigType toAdType(int adType) {
        // Only type 1 maps to COIN_VIDEO_EXIT; any other value, such as 0 or 2, falls to
        // COIN_DOWNLOAD_APP_AD.
        return adType == 1 ? AdConfig.AdConfigType.COIN_VIDEO_EXIT : AdConfig.AdConfigType.COIN_DOWNLOAD_APP_AD;
    }

    public static void reportSuccess(int adType, StyleAdEntity ad) {
        if (ad != null) {
            String packageName = ad.packageName;
            String className = ad.subTitle;
            // isOpen is true when the entity has a non-empty jump URL; a null ad sends no success
            // report at all.
            boolean isOpen = !TextUtils.isEmpty(ad.jumpUrl);
            AdReporter.report(packageName, String.valueOf(adType), "AD_REQUEST_SUCCEED", className, isOpen, null);
        }
    }

    public static final class LoadThread extends Thread {
        public final int adType;
        public final int count;
        public final AdManager adManager;
        public final LoadListener listener;

        public LoadThread(int adType, int count, AdManager adManager, LoadListener listener) {
            this.adType = adType;
            this.count = count;
            this.adManager = adManager;
            this.listener = listener;
        }

        @Override
        public void run() {
            reportRequest(adType);
            List<AdConfig> list = new ArrayList<AdConfig>();
            AdConfig.AdConfigType type = toAdType(adType);
            Bundle bundle = new Bundle();
            // The requested count is the single request parameter, stored under the AD_NUM name.
            bundle.putInt(AdConfig.RequestParam.AD_NUM.name(), count);
            AdConfig adConfig = new AdConfig(type, bundle);
            list.add(adConfig);
            List<StyleAdEntity> adEntityList = null;
            // Blocking call on this worker thread; a null map and a map with no entries both lead
            // to the error path.
            HashMap<AdConfig, List<StyleAdEntity>> map = adManager.getMultPositionAd(list, 5000L);
            // 只取第一个广告位的结果
            if (map != null) {
                Iterator<Map.Entry<AdConfig, List<StyleAdEntity>>> it = map.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<AdConfig, List<StyleAdEntity>> entry = it.next();
                    adEntityList = entry.getValue();
                }
            }
            AdLog.logValues("ToSdk", "广告加载结果:", count, adEntityList == null ? 0 : adEntityList.size(),
                    StringHelper.startBuilder("测试服：").append(ToSdk.debug).toString());
            // Example: count 3 with an empty list gives size 0 and posts onLoadError; a null
            // listener turns that post into a no-op.
            if (adEntityList == null || adEntityList.size() <= 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadListener l = listener;
                        if (l != null) {
                            l.onLoadError("加载不到广告");
                        }
                    }
                });
            } else {
                // Only the first entity is reported as a success, even when several are returned.
                reportSuccess(adType, adEntityList.get(0));
                mainHandler.post(new LoadResultRunnable(this, adEntityList));
            }
        }
    }

    public static void loadAd(final int adType, final LoadListener listener, int count) {
        // The manager is fetched on the calling thread and then used on the new thread.
        final AdManager adManager = ServiceManager.getService(AdManager.class);
        new LoadThread(adType, count, adManager, listener).start();
    }

    /**
     * 广告加载异步事件回调。
     */
    public interface LoadListener {
        void onLoaded(final AdManager adManager, final List<StyleAdEntity> results);

        void onLoadError(String reason);
    }
}
