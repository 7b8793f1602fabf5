package org.cocos2dx.javascript;

import android.util.Log;

/**
 * requestVideoAd shows a loaded ad at once. Otherwise it sets pendingShow and loads, and a
 * successful load then shows the ad.
 */
class VideoAdManager {
    static boolean adLoaded = false;
    static boolean pendingShow = false;
    static com.to.tosdk.a.c.a_2 tosdkVideoAd;

    static void loadVideoAd() {
        com.to.tosdk.a_2.a(new com.to.tosdk.a.a_2<com.to.tosdk.a.c.a_2>() {
            @Override
            public void a(com.to.tosdk.a.c.a_2 ad) {
                adLoaded = true;
                tosdkVideoAd = ad;
                // This shows from the SDK callback directly, while requestVideoAd posts to the UI
                // thread.
                if (pendingShow) {
                    showVideoAd();
                }
                Log.d("广告TOSDK", "加载成功");
            }

            @Override
            public void a(String error) {
                adLoaded = false;
                Log.d("广告TOSDK", "加载失败:" + error);
                NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        // JS hears about a failure only when a show is waiting. JS and Umeng calls
                        // go through the GL thread.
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
        tosdkVideoAd.a(NativeBridge.activity, new com.to.tosdk.a.c.a_2.a_3() {
            @Override
            public void a(com.to.tosdk.a.b_2 ad) {
                onAdShown((com.to.tosdk.a.c.a_2) ad);
            }

            @Override
            public void b(com.to.tosdk.a.b_2 ad) {
                onAdClicked((com.to.tosdk.a.c.a_2) ad);
            }

            @Override
            public void c(com.to.tosdk.a.b_2 ad) {
                onThirdCallback((com.to.tosdk.a.c.a_2) ad);
            }

            @Override
            public void d(com.to.tosdk.a.b_2 ad) {
                onFourthCallback((com.to.tosdk.a.c.a_2) ad);
            }

            @Override
            public void a(com.to.tosdk.a.c.a_2 ad) {
                Log.d("广告TOSDK", "关闭");
            NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        // pendingShow is not cleared on close, so if it is still set, the reloaded
                        // ad shows as soon as it loads.
                        loadVideoAd();
                    }
                });
            }

            @Override
            public void b(com.to.tosdk.a.c.a_2 ad) {
                Log.d("广告TOSDK", "观看成功");
            NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.sendJS("AdCtr.videoSuc()");
                        NativeBridge.activity.UmengOnEvent(AdEventNames.videoOverEvent, "TOSDK");
                        // Cleared before reloading so the next ad waits for a new request.
                        pendingShow = false;
                        loadVideoAd();
                    }
                });
            }

            @Override
            public void a(com.to.tosdk.a.c.a_2 ad, int totalAdvPage, int videoByAdvPage) {
                Log.d("广告TOSDK", "获得金币奖励");
                NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.sendJS("AdCtr.addCoin()");
                    }
                });
            }

            public void onAdShown(com.to.tosdk.a.c.a_2 ad) {
                Log.d("广告TOSDK", "显示");
                NativeBridge.videoShown = true;
        NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.sendJS("AdCtr.videoShow()");
                        NativeBridge.activity.UmengOnEvent(AdEventNames.videoShowEvent, "TOSDK");
                        // The flag is cleared before reporting so the purchase event is sent only
                        // once.
                        if (NativeBridge.purchaseReportPending) {
                            NativeBridge.purchaseReportPending = false;
                            NativeBridge.reportPurchase();
                        }
                    }
                });
            }

            public void onAdClicked(com.to.tosdk.a.c.a_2 ad) {
                NativeBridge.activity.runOnGLThread(new Runnable() {
                    public void run() {
                        NativeBridge.activity.UmengOnEvent(AdEventNames.videoClickEvent, "TOSDK");
                    }
                });
                Log.d("广告TOSDK", "点击");
            }

            @Override
            public void a(com.to.tosdk.a.c.a_2 ad, long progress) {
            }

            @Override
            public void a(com.to.tosdk.a.c.a_2 ad, String info, long value) {
            }

            @Override
            public void c(com.to.tosdk.a.c.a_2 ad) {
            }

            public void onThirdCallback(com.to.tosdk.a.c.a_2 ad) {
            }

            public void onFourthCallback(com.to.tosdk.a.c.a_2 ad) {
            }
        }, NativeBridge.adTimeout);
    }

    static void requestVideoAd() {
        if (adLoaded) {
            // Cleared before showing so a second request loads a fresh ad instead of reusing this
            // one.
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
