/*
 * Public entry point for fetching ads and reporting ad events. Each method logs its arguments,
 * delegates to the AdManagerCore built in onCreate, and most also log how long the core call took.
 * onCreate must run before anything else, because the core reference stays null until then.
 * getMultPositionAd turns each AdConfig into an AdRequest through validateAdRequest, which rejects
 * calls made on the main thread, negative timeouts and configs missing from AdConfigRegistry. It
 * then hands the whole list to the core. The four app download, install and activation reports are
 * synchronized on this instance, while display, click and clear are not.
 */
package com.g.ad.manager;

import core.AdConfigRegistry;
import core.AdManagerCore;
import core.AdRequest;
import core.ConfigProvider;
import core.SdkLog;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringHelper;
import com.g.AdManagerBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告，下载管理对外统一接口类
 */
public class AdManager extends AdManagerBase{
    /** TAG */
    private static final String TAG = "AdManager";

    /**
     * Assigned only in onCreate, so calling any API method before onCreate throws a
     * NullPointerException.
     */
    public AdManagerCore adManagerImpl;

    @Override
    public void onCreate(Context context) {
        SdkLog.log(Log.DEBUG, TAG, "onCreate, context:[" + context + "]");
        adManagerImpl = new AdManagerCore();
    }

    @Override
    public int getModuleId() {
        // Fixed module identifier that this class supplies to AdManagerBase.
        return 1;
    }

    /**
     * 获取多个广告位的广告
     * @param adConfig 每个广告位的配置
     * @param timeoutMillis 超时时间
     */
    public HashMap<AdConfig, List<StyleAdEntity>> getMultPositionAd(List<AdConfig> adConfig,
            long timeoutMillis) {
        SdkLog.log(Log.DEBUG, TAG, "[API]getMultPositionAd, mAdConfig:[" + adConfig + "]" + "mTimeoutMillis:["
                + timeoutMillis + "]");
        List<AdRequest> requestList = new ArrayList<AdRequest>();
        // A null or empty list skips validation entirely, so neither the main-thread check nor the
        // timeout check runs, and the core receives an empty request list.
        if (null !=adConfig && adConfig.size() > 0) {
            for (AdConfig adConfigItem : adConfig) {
                // The first invalid item throws IllegalArgumentException and aborts the whole
                // call, so the core never sees a partial list.
                AdRequest adrequest = validateAdRequest(adConfigItem,timeoutMillis);
                requestList.add(adrequest);
            }
        }

        long start = System.currentTimeMillis();
        // The same timeout goes to the core, which returns a map keyed by the caller's AdConfig
        // objects. The log line below calls size() on it, so it assumes the map is non-null.
        HashMap<AdConfig, List<StyleAdEntity>> result = adManagerImpl.getMultPositionAd(requestList,timeoutMillis);
        SdkLog.log(Log.INFO, TAG, StringHelper.startBuilder("[API]getMultPositionAd result : ").append(result.size()+"")
                .append(" exec time : ").append(System.currentTimeMillis() - start).append(" end...").toString());
        return result;
    }

    /**
     * 清理广告信息
     */
    public void clearAdEntity(AdEntity adEntity) {
        SdkLog.log(Log.DEBUG, TAG, "[API]clearAdEntity, adEntity:[" + adEntity + "]");
        adManagerImpl.clearAdEntity(adEntity);
    }

    /**
     * 上报广告显示操作
     * 
     * @param adEntity
     */
    public void onAdDisplay(AdEntity adEntity) {
        SdkLog.log(Log.DEBUG, TAG, "[API]onAdDisplay, adEntity:[" + adEntity + "]");
        // The timing covers only the core call, not the logging around it.
        long start = System.currentTimeMillis();
        adManagerImpl.onAdDisplay(adEntity);
        SdkLog.log(Log.INFO, TAG, "[API]onAdDisplay exec time : " + (System.currentTimeMillis() - start) + " end...");
    }

    /**
     * 上报广告点击操作
     * 
     * @param adEntity
     */
    public void onAdClick(AdEntity adEntity) {
        SdkLog.log(Log.DEBUG, TAG, "[API]onAdClick, adEntity:[" + adEntity + "]");
        long start = System.currentTimeMillis();        
        adManagerImpl.onAdClick(adEntity);
        SdkLog.log(Log.INFO, TAG, "[API]onAdClick exec time : " + (System.currentTimeMillis() - start) + " end...");
    }

    /**
     * 上报APP开始下载
     * 
     * @param adEntity
     */
    public synchronized AdOperationResult onAdAppDownloadStart(AdEntity adEntity) {
        // Because the method is synchronized, the four app lifecycle reports on one instance run
        // one at a time, and the unsynchronized display, click and clear calls do not wait for
        // them.
        SdkLog.log(Log.DEBUG, TAG, "[API]onAdAppDownloadStart, adEntity:[" + adEntity + "]");
        long start = System.currentTimeMillis();        
        // The core's result is returned to the caller unchanged.
        AdOperationResult rst = adManagerImpl.onAdAppDownloadStart(adEntity);
        SdkLog.log(Log.INFO, TAG, StringHelper.startBuilder("[API]onAdAppDownloadStart exec time : ")
                .append(System.currentTimeMillis() - start).append(" end...").toString());
        return rst;
    }

    /**
     * 上报APP下载成功
     * 
     * @param adEntity
     * @param appPath
     */
    public synchronized AdOperationResult onAdAppDownloadSucceed(AdEntity adEntity, String appPath) {
        SdkLog.log(Log.DEBUG, TAG, "[API]onAdAppDownloadSucceed, adEntity:[" + adEntity + "]appPath:[" + appPath + "]");
        long start = System.currentTimeMillis();

        // appPath is passed to the core without any checking here.
        AdOperationResult rst = adManagerImpl.onAdAppDownloadSucceed(adEntity, appPath);
        SdkLog.log(Log.INFO, TAG, StringHelper.startBuilder("[API]onAdAppDownloadSucceed exec time : ")
                .append(System.currentTimeMillis() - start).append(" end...").toString());
        return rst;
    }

    /**
     * 上报APP安装
     * 
     * @param adEntity
     */
    public synchronized AdOperationResult onAdAppInstall(AdEntity adEntity) {
        SdkLog.log(Log.DEBUG, TAG, "[API]onAdAppInstall, adEntity:[" + adEntity + "]");
        long start = System.currentTimeMillis();
        // Holds the same instance lock as the other download lifecycle reports.
        AdOperationResult rst = adManagerImpl.onAdAppInstall(adEntity);
        SdkLog.log(Log.INFO, TAG, StringHelper.startBuilder("[API]onAdAppInstall exec time : ")
                .append(System.currentTimeMillis() - start).append(" end...").toString());
        return rst;
    }

    /**
     * 上报APP激活
     * 
     * @param adEntity
     */
    public synchronized AdOperationResult onAdAppActive(AdEntity adEntity) {
        SdkLog.log(Log.DEBUG, TAG, "[API]onAdAppActive, adEntity:[" + adEntity + "]");
        long start = System.currentTimeMillis();
        // Holds the same instance lock as the other download lifecycle reports.
        AdOperationResult rst = adManagerImpl.onAdAppActive(adEntity);
        SdkLog.log(Log.INFO, TAG, StringHelper.startBuilder("[API]onAdAppActive exec time : ")
                .append(System.currentTimeMillis() - start).append(" end...").toString());
        return rst;
    }

    private AdRequest validateAdRequest(AdConfig adConfig,long timeoutMillis) {
        // The thread check runs first, so a negative timeout passed on the main thread surfaces as
        // IllegalStateException rather than IllegalArgumentException.
        checkNotMainThread();
        boolean match = false;
        if (timeoutMillis < 0) {
            // A zero timeout is accepted; only negative values are rejected.
            throw new IllegalArgumentException("TimeoutMillis less than zero");

        }

        AdRequest request = new AdRequest(adConfig);
        // A null config or an empty configId leaves match false, which ends in the exception
        // below.
        if (null !=request.config && !TextUtils.isEmpty(request.configId)) {
            // The default id applies unless the type is one of the four coin types or the coin
            // amount is positive. For example, an ordinary-type config with a coin amount of 5
            // must carry AdConfigRegistry.coinConfigId to pass.
            String expectedConfigId = ConfigProvider.getDefaultConfigId();
            if (AdConfig.AdConfigType.COIN_DOWNLOAD_APP_AD == request.config.getType() ||
                    AdConfig.AdConfigType.COIN_DOWNLOAD_GAME_AD == request.config.getType() ||
                    AdConfig.AdConfigType.COIN_CARD_GIVE == request.config.getType() ||
                    AdConfig.AdConfigType.COIN_VIDEO_EXIT == request.config.getType() 
                    || request.config.getCoinAmount() > 0) {
                expectedConfigId = AdConfigRegistry.coinConfigId;
            }
            
            if(expectedConfigId.equals(request.configId)) {
                // The registry is keyed by the AdRequest itself, so this lookup depends on how
                // AdRequest defines equals and hashCode.
                match = AdConfigRegistry.configuredAds.containsKey(request);
            }
        }
        
        if (!match) {
            throw new IllegalArgumentException("[AdConfig \uff1a" + adConfig
                    + "] Ad Not Config ");
        }

        return request;
    }

    /**
     * Throws if called on the main thread, since the public methods may block.
     */
    private void checkNotMainThread() {
        // Looper.myLooper() returns null on a thread without a looper, and null never equals the
        // main looper, so such threads pass the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
        }
    }
}
