/*
 * Keeps one registration per ad, keyed by the ad's package name, and forwards lifecycle events
 * from the download, show, click, install and activate paths to the callback stored with that
 * registration. Each event method resolves the incoming ad through find, then calls the stored
 * callback with the stored ad rather than the caller's instance, and logs the key. Events for ads
 * that were never registered, or were already unregistered, are dropped silently. The shared
 * ActivityAd instance lives in Holder.
 */
package app.ad.callback;

import app.ad.sdk.util.AdLog;
import app.util.StringHelper;

import com.to.tosdk.ad.AdData;
import com.to.tosdk.ad.activity.ActivityAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 广告回调注册器，按广告key分发广告生命周期回调
 */
public abstract class AdCallbackRegistry<Ad extends AdData, Callback extends AdData.AdListener> {
    /**
     * Map from package name to registration; a second register with the same package name replaces
     * the first, so only the latest callback receives events.
     */
    public Map<String, AdRegistration<Ad, Callback>> registry;

    /**
     * The registry of the ActivityAds that are shown, with the host's show listeners.
     */
    public static class Holder {
        /**
         * The class is abstract, so the empty anonymous subclass is what makes an instance
         * possible; Java initializes Holder, and so builds this instance, on first access.
         */
        public static final AdCallbackRegistry<ActivityAd, ActivityAd.ActivityAdShowListener> INSTANCE =
                new AdCallbackRegistry<ActivityAd, ActivityAd.ActivityAdShowListener>(
                        new HashMap<String, AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener>>()) {
                };
    }

    public AdCallbackRegistry(Map<String, AdRegistration<Ad, Callback>> registry) {
        this.registry = registry;
    }

    /**
     * 注册广告
     */
    public void register(AdRegistration<Ad, Callback> registration) {
        AdLog.log("ToSdk", new Object[]{StringHelper.startBuilder("注册广告-广告hashCode:").append(registration.ad.getPackageName()).toString()});
        // Because the key is the package name, two different ad objects with the same package name
        // share one slot.
        registry.put(registration.ad.getPackageName(), registration);
    }

    /**
     * 取消广告注册
     */
    public void unregister(Ad ad) {
        // Removal goes by package name, so it drops whatever registration holds that key, even one
        // made with a different Ad instance.
        registry.remove(ad.getPackageName());
    }

    /**
     * 对下载广告执行广告开始下载回调
     */
    public void onDownloadStart(Ad ad, long id) {
        AdRegistration<Ad, Callback> adListener = find(ad);
        if (adListener != null) {
            adListener.callback.onProgress(adListener.ad, id);
            AdLog.log("ToSdk", new Object[]{StringHelper.startBuilder("广告下载开始回调-广告key:").append(ad.getPackageName()).toString()});
        }
    }

    /**
     * 对下载广告执行广告下载完成的回调
     */
    public void onDownloadComplete(Ad ad, String path, long apkId) {
        AdRegistration<Ad, Callback> adListener = find(ad);
        if (adListener != null) {
            adListener.callback.onError(adListener.ad, path, apkId);
            AdLog.log("ToSdk", new Object[]{StringHelper.startBuilder("广告下载完成回调-广告key:").append(ad.getPackageName()).toString()});
        }
    }

    /**
     * 命中已经注册过的广告
     */
    public AdRegistration<Ad, Callback> find(Ad ad) {
        // A null ad matches nothing, so every event method is a no-op for null.
        if (ad == null) return null;
        Set<String> keys = registry.keySet();
        // Linear scan comparing package names; since the keys are the package names, the entry
        // found is the same one registry.get(ad.getPackageName()) would return.
        for (String key : keys) {
            AdRegistration<Ad, Callback> adListener = registry.get(key);
            if (adListener.ad.getPackageName().equals(ad.getPackageName())) {
                return adListener;
            }
        }
        return null;
    }

    /**
     * 执行广告展示的回调
     */
    public void onShow(Ad ad) {
        AdRegistration<Ad, Callback> adListener = find(ad);
        if (adListener != null) {
            adListener.callback.onLoaded(adListener.ad);
            AdLog.log("ToSdk", new Object[]{StringHelper.startBuilder("广告展示回调-广告key:").append(ad.getPackageName()).toString()});
        }
    }

    /**
     * 执行广告点击的回调
     */
    public void onClick(Ad ad) {
        AdRegistration<Ad, Callback> adListener = find(ad);
        if (adListener != null) {
            adListener.callback.onShown(adListener.ad);
            AdLog.log("ToSdk", new Object[]{StringHelper.startBuilder("广告点击回调-广告key:").append(ad.getPackageName()).toString()});
        }
    }

    /**
     * 执行广告安装完成的回调
     */
    public void onInstall(Ad ad) {
        AdRegistration<Ad, Callback> adListener = find(ad);
        if (adListener != null) {
            adListener.callback.onClicked(adListener.ad);
            AdLog.log("ToSdk", new Object[]{StringHelper.startBuilder("广告安装完成回调-广告key:").append(ad.getPackageName()).toString()});
        }
    }

    /**
     * 执行广告激活的回调
     */
    public void onActivate(Ad ad) {
        AdRegistration<Ad, Callback> adListener = find(ad);
        if (adListener != null) {
            adListener.callback.onClosed(adListener.ad);
            AdLog.log("ToSdk", new Object[]{StringHelper.startBuilder("广告激活回调广告key:").append(ad.getPackageName()).toString()});
        }
    }
}
