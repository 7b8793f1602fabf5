/*
 * Loads one TO SDK video ad at a time and shows it when JS asks, reporting results through
 * NativeBridge.activity. requestVideoAd either consumes a loaded ad and shows it on the UI thread,
 * or sets pendingShow and starts a load; a successful load then shows at once, and a failed one
 * sends AdCtr.viedioFail() and a failure event on the GL thread. The show listener sends JS calls
 * and Umeng events on the GL thread and reloads from its onAdClosed and onAdFailed callbacks. The
 * adLoaded, pendingShow and tosdkVideoAd fields are shared by all of these callbacks.
 */
package org.cocos2dx.javascript;

import android.util.Log;

class VideoAdManager {
    /**
     * True from a successful load until requestVideoAd consumes it; the load error callback also
     * clears it.
     */
    static boolean adLoaded = false;
    /**
     * The load error callback leaves this set, so a later successful load still shows the ad.
     */
    static boolean pendingShow = false;
    /**
     * Set together with adLoaded in onLoaded, which is why showVideoAd, reached only when adLoaded
     * is true, finds it non-null.
     */
    static com.to.tosdk.ad.activity.ActivityAd tosdkVideoAd;

    static void loadVideoAd() {
        com.to.tosdk.ToSdk.loadActivityAd(new com.to.tosdk.ad.AdLoadCallback<com.to.tosdk.ad.activity.ActivityAd>() {
            @Override
            public void onLoaded(com.to.tosdk.ad.activity.ActivityAd ad) {
                adLoaded = true;
                tosdkVideoAd = ad;
                // A waiting request is served once, through requestVideoAd, which shows on the UI
                // thread.
                if (pendingShow) {
                    pendingShow = false;
                    requestVideoAd();
                }
                Log.d("广告TOSDK", "加载成功");
            }

            @Override
            public void onError(String error) {
                adLoaded = false;
                Log.d("广告TOSDK", "加载失败:" + error);
                // JS hears about the failure only when a show was waiting; a load with no request
                // pending fails silently.
                NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        if (pendingShow) {
                            NativeBridge.activity.sendJS("AdCtr.viedioFail()");
                            NativeBridge.activity.UmengOnEvent(AdEventNames.videoFailEvent, "TOSDK");
                        }
                    }
                });
            }
        });
    }

    static void showVideoAd() {
        tosdkVideoAd.show(NativeBridge.activity, new com.to.tosdk.ad.activity.ActivityAd.ActivityAdShowListener() {
            @Override
            public void onLoaded(com.to.tosdk.ad.activity.ActivityAd ad) {
                onAdShown(ad);
            }

            @Override
            public void onShown(com.to.tosdk.ad.activity.ActivityAd ad) {
                onAdClicked(ad);
            }

            @Override
            public void onClicked(com.to.tosdk.ad.activity.ActivityAd ad) {
                onAdInstalled(ad);
            }

            @Override
            public void onClosed(com.to.tosdk.ad.activity.ActivityAd ad) {
                onAdActivated(ad);
            }

            @Override
            public void onAdClosed(com.to.tosdk.ad.activity.ActivityAd ad) {
                Log.d("广告TOSDK", "关闭");
            NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        // pendingShow was cleared when this ad was shown, so the reloaded ad waits
                        // for a new request.
                        loadVideoAd();
                    }
                });
            }

            @Override
            public void onAdFailed(com.to.tosdk.ad.activity.ActivityAd ad) {
                Log.d("广告TOSDK", "观看成功");
            NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.sendJS("AdCtr.videoSuc()");
                        NativeBridge.activity.UmengOnEvent(AdEventNames.videoOverEvent, "TOSDK");
                        pendingShow = false;
                        loadVideoAd();
                    }
                });
            }

            @Override
            public void onShowProgress(com.to.tosdk.ad.activity.ActivityAd ad, int curTimes, int totalTimes) {
                Log.d("广告TOSDK", "获得金币奖励");
                // JS gets AdCtr.addCoin() on every progress callback; curTimes and totalTimes are
                // not read.
                NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.sendJS("AdCtr.addCoin()");
                    }
                });
            }

            // Sets videoShown, sends AdCtr.videoShow() and the show event, and on the first show
            // in the process clears purchaseReportPending before reportPurchase, which itself
            // sends only on jrtt channels.
            public void onAdShown(com.to.tosdk.ad.activity.ActivityAd ad) {
                Log.d("广告TOSDK", "显示");
                NativeBridge.videoShown = true;
        NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.sendJS("AdCtr.videoShow()");
                        NativeBridge.activity.UmengOnEvent(AdEventNames.videoShowEvent, "TOSDK");
                        if (NativeBridge.purchaseReportPending) {
                            NativeBridge.purchaseReportPending = false;
                            NativeBridge.reportPurchase();
                        }
                    }
                });
            }

            public void onAdClicked(com.to.tosdk.ad.activity.ActivityAd ad) {
                NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.UmengOnEvent(AdEventNames.videoClickEvent, "TOSDK");
                    }
                });
                Log.d("广告TOSDK", "点击");
            }

            @Override
            public void onProgress(com.to.tosdk.ad.activity.ActivityAd ad, long progress) {
            }

            @Override
            public void onError(com.to.tosdk.ad.activity.ActivityAd ad, String info, long value) {
            }

            @Override
            public void onShowError(com.to.tosdk.ad.activity.ActivityAd ad) {
            }

            @Override
            public void onShowStart(com.to.tosdk.ad.activity.ActivityAd ad) {
            }

            public void onAdInstalled(com.to.tosdk.ad.activity.ActivityAd ad) {
            }

            public void onAdActivated(com.to.tosdk.ad.activity.ActivityAd ad) {
            }
        }, NativeBridge.adTimeout);
    }

    /**
     * adLoaded is cleared before the show is posted, so a second request arriving first starts a
     * new load instead of showing this ad twice: two quick calls give one show and one pending
     * load.
     */
    static void requestVideoAd() {
        if (adLoaded) {
            adLoaded = false;
            NativeBridge.activity.runOnUiThread(new Runnable() {
                public void run() {
                    showVideoAd();
                }
            });
        } else {
            pendingShow = true;
            loadVideoAd();
        }
    }
}
