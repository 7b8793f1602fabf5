/*
 * Plays a rewarded video ad for the ad held in the static rewardAd field, which must be set before
 * the activity starts, or initView finishes it at once. initView wires the video listeners, a
 * download task with its listener, and a delayed check that shows the close button if playback has
 * not begun. Listener classes in other packages drive the activity through the static helpers.
 * showRewardAd marks playback as started, starts a new countdown and fills the top and bottom
 * bars. Download events become reports, registry callbacks and dispatcher notifications, and
 * finish cancels the timer, handler and download task and unregisters the ad.
 */
package com.to.tosdk.activity.view;

import base.ToastUtil;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.ad.callback.AdEventDispatcher;
import app.ad.callback.AdRegistration;
import app.ad.callback.AdCallbackRegistry;
import app.ad.countdown.AdCountDown;
import sdk.impl.core.ui.base.BaseActivity;
import app.coin.download.RewardCompletionListener;
import app.coin.download.RewardCountDownTimer;
import app.coin.download.RewardErrorListener;
import app.coin.download.RewardPreparedListener;
import app.ad.download.AdListener;
import app.ad.download.DownloadAdTask;
import app.ad.util.AdUtil;
import app.ad.util.ImageLoader;

import com.adcore.SdkContext;
import com.g.ad.manager.StyleAdEntity;
import com.adres.ui.R;
import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.activity.web.ToWebViewActivity;
import com.to.tosdk.widget.ToCenterAdView;

public class ToRewardAdActivity extends BaseActivity implements View.OnClickListener {
    public ImageView topCloseView;
    public ImageView bottomIconView;
    public TextView bottomTitleView;
    public TextView bottomDescView;
    public TextView topCountDownView;
    public TextView bottomCheckView;
    public ImageView topIconView;
    public ToCenterAdView centerView;

    /**
     * Replaced on each showRewardAd call, paused in onPause, resumed in onResume and cancelled in
     * finish.
     */
    public AdCountDown countDownTimer;
    /**
     * adStarted is set only by showRewardAd and read by the delayed close-button check. adClicked
     * is written only through setAdClicked, and while it is true onResume does not restart the
     * video.
     */
    public boolean adStarted, adClicked;
    public Handler handler = new Handler();
    public VideoView videoView;
    /**
     * Playback position captured in onPause; zero means there is nothing to restore, and it is
     * reset to zero after a restore.
     */
    public int savedPosition = 0;

    public DownloadAdTask downloadController;
    public AdCallbackRegistry<ActivityAd, ActivityAd.ActivityAdShowListener> callbackRegistry;

    /**
     * Shared by every instance and read throughout, so it must hold the ad before the activity is
     * launched; finish unregisters it but does not clear it.
     */
    public static ActivityAd rewardAd;

    /**
     * Any previous timer is cancelled before a new one is created, so only one countdown ever
     * runs. The timer starts even when ad is null; only the icon and text fill-in is skipped.
     */
    public static void showRewardAd(ToRewardAdActivity adActivity, StyleAdEntity ad) {
        if (adActivity.countDownTimer != null) {
            adActivity.countDownTimer.cancel();
        }

        adActivity.adStarted = true;

        adActivity.topCloseView.setVisibility(View.GONE);
        adActivity.topCountDownView.setVisibility(View.VISIBLE);

        adActivity.countDownTimer = new RewardCountDownTimer(
                adActivity, 18000, 1000, ad);
        adActivity.countDownTimer.start();

        if (ad != null) {
            new ImageLoader().load(adActivity.topIconView, ad.iconUrl);

            new ImageLoader().load(adActivity.bottomIconView, ad.iconUrl);

            adActivity.bottomTitleView.setText(ad.mainTitle);
            adActivity.bottomDescView.setText(ad.subTitle);
            adActivity.bottomCheckView.setText(ad.btnText);
        }
    }

    public static void showCenterAd(ToRewardAdActivity adActivity, StyleAdEntity ad) {
        adActivity.centerView.setVisibility(View.VISIBLE);

        adActivity.centerView.showAd(ad);
    }

    @Override
    public void initView() {
        if (rewardAd == null) {
            finish();
            return;
        }

        // The listener is attached here, before any click can call startDownload, so no download
        // event is missed.
        downloadController = new DownloadAdTask(ToRewardAdActivity.this,
                rewardAd.getAdInfo(), rewardAd.getAdSource(), getReportType());
        downloadController.listener = downloadListener;

        // Process-wide singleton shared with finish, which unregisters the ad from this same
        // instance.
        callbackRegistry = AdCallbackRegistry.Holder.INSTANCE;
        centerView = findViewById(R.id.center_view);

        topIconView = findViewById(R.id.top_icon_iv);
        topCountDownView = findViewById(R.id.top_count_down_tv);

        bottomIconView = findViewById(R.id.bottom_icon_iv);
        bottomDescView = findViewById(R.id.bottom_desc_tv);
        bottomTitleView = findViewById(R.id.bottom_title_tv);
        bottomCheckView = findViewById(R.id.bottom_check_tv);
        topCloseView = findViewById(R.id.top_close_iv);
        topCloseView.setOnClickListener(this);
        bottomCheckView.setOnClickListener(this);

        // 广告 5 秒后未开始播放，则显示 x
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adStarted) {
                    topCloseView.setVisibility(View.VISIBLE);
                    topCountDownView.setVisibility(View.GONE);
                }
            }
        }, 5000);

        videoView = findViewById(R.id.video_view);

        StyleAdEntity ad = rewardAd.getAdSource();
        videoView.setVideoURI(Uri.parse(ad.videoUrl));
        videoView.setOnPreparedListener(new RewardPreparedListener(this, ad));
        videoView.setOnErrorListener(new RewardErrorListener(this));
        videoView.setOnCompletionListener(new RewardCompletionListener(this));
        videoView.start();

        // 中间悬浮广告点击事件监听
        centerView.setOnAdClickListener(new ToCenterAdView.OnAdClickListener() {

        });

        // Exposure, the display report and the show callback run once per initView, after the
        // views and video are set up.
        downloadController.reportExposure(rewardAd.getAdSource());
        reportEvent(rewardAd.getAdSource(), "AD_DISPLAY", getReportType());
        callbackRegistry.onShow(rewardAd);
    }


    /**
     * Every report and callback here uses the static rewardAd, while adData is passed only to the
     * download task's openApp and install.
     */
    public AdListener.Callback<StyleAdEntity> downloadListener = new AdListener.Callback<StyleAdEntity>() {
        @Override
        public void onInstalled(StyleAdEntity adData) {
            // A fresh install opens the app and reports both installed and active, whereas
            // onAlreadyInstalled reports only active.
            downloadController.openApp(adData);
            reportEvent(rewardAd.getAdSource(), "AD_APP_INSTALLED",
                    getReportType());
            reportEvent(rewardAd.getAdSource(), "AD_APP_ACTIVE",
                    getReportType());

            callbackRegistry.onInstall(rewardAd);
            AdEventDispatcher.notifyInstalled(rewardAd);
        }

        @Override
        public void onAlreadyInstalled(StyleAdEntity adData) {
            downloadController.openApp(adData);
            reportEvent(rewardAd.getAdSource(), "AD_APP_ACTIVE",
                    getReportType());

            callbackRegistry.onActivate(rewardAd);
        }

        @Override
        public void onAlreadyDownloaded(StyleAdEntity adData) {
            // An APK that is already on disk skips the download and goes straight to install, so
            // no download events are sent.
            downloadController.install(adData);
            reportEvent(rewardAd.getAdSource(), "AD_APP_INSTALL_START",
                    getReportType());
        }

        @Override
        public void onDownloadProgress(long id, StyleAdEntity adData, float progress) {
            AdEventDispatcher.notifyProgress(id, progress, rewardAd);
        }

        @Override
        public void onDownloadStart(long id, StyleAdEntity adData) {
            reportEvent(rewardAd.getAdSource(), "AD_APP_DOWNLOAD_START",
                    getReportType());

            callbackRegistry.onDownloadStart(rewardAd, id);
            AdEventDispatcher.notifyDownloadStart(id, rewardAd);
        }

        // A cancel shows a toast and notifies the dispatcher only; no report is sent and no
        // registry callback is made.
        @Override
        public void onDownloadCancel(long id, StyleAdEntity adData) {
            ToastUtil.show("下载失败");

            AdEventDispatcher.notifyDownloadCancel(id, rewardAd);
        }

        @Override
        public void onDownloadSuccess(long id, StyleAdEntity adData, String savePath) {
            // Install starts as soon as the download succeeds, so both the download-succeeded and
            // install-start events are reported together.
            downloadController.install(adData);
            reportEvent(rewardAd.getAdSource(), "AD_APP_DOWNLOAD_SUCCEED",
                    getReportType());
            reportEvent(rewardAd.getAdSource(), "AD_APP_INSTALL_START",
                    getReportType());

            callbackRegistry.onDownloadComplete(rewardAd, savePath, id);
            AdEventDispatcher.notifyDownloadComplete(id, rewardAd, savePath);
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks that arrive too soon after the previous one are dropped for both buttons.
        if (AdUtil.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.bottom_check_tv) {// 查看详情
            handleAdClick();

        } else if (v.getId() == R.id.top_close_iv) {// 关闭激励视频
            // 直接回调关闭广告
            if (callbackRegistry != null) {
                // The lookup must run before finish, because finish unregisters rewardAd from this
                // registry and the close callback could not be found afterwards.
                AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = callbackRegistry.find(rewardAd);
                if (registration != null) {
                    registration.callback.onAdClosed(rewardAd);
                }
            }

            finish();
        }
    }

    public final void handleAdClick() {
        // Guards calls that come through performAdClick or onAdAreaClick.
        if (rewardAd == null) {
            return;
        }

        // A non-empty jumpUrl always counts as a click. In the download branch a click is counted
        // only when startDownload returns true, so a refused download sends no click event.
        if (!TextUtils.isEmpty(rewardAd.getAdSource().jumpUrl)) {// 点击跳转链接
            downloadController.reportClick(rewardAd.getAdSource());
            callbackRegistry.onClick(rewardAd);
            reportEvent(rewardAd.getAdSource(), "AD_CLICK", getReportType());

            ToWebViewActivity.startWebView(SdkContext.getContext(), rewardAd.getAdSource().jumpUrl,
                    rewardAd.getTitle());

        } else {// 下载链接
            if (downloadController.startDownload(rewardAd.getAdSource())) {
                downloadController.reportClick(rewardAd.getAdSource());
                callbackRegistry.onClick(rewardAd);
                reportEvent(rewardAd.getAdSource(), "AD_CLICK", getReportType());
            }
        }
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish and each step is null-guarded, because initView may
        // finish before the timer and download task exist. AD_CLOSE is reported on every finish
        // while rewardAd is set, whether it comes from the close button or another path.
        super.finish();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (downloadController != null) {
            downloadController.release();
        }

        if (rewardAd != null) {
            reportEvent(rewardAd.getAdSource(), "AD_CLOSE",
                    getReportType());
        }

        if (rewardAd != null) {
            AdCallbackRegistry.Holder.INSTANCE.unregister(rewardAd);
        }
    }

    /**
     * These static accessors expose state to the listener and timer classes that receive this
     * activity.
     */
    public static boolean isAdStarted(ToRewardAdActivity activity) {
        return activity.adStarted;
    }

    public static boolean setAdClicked(ToRewardAdActivity activity, boolean adClicked) {
        activity.adClicked = adClicked;
        // Returns the value it was given, not the previous one.
        return adClicked;
    }

    public static ImageView getTopCloseView(ToRewardAdActivity activity) {
        return activity.topCloseView;
    }

    public static TextView getTopCountDownView(ToRewardAdActivity activity) {
        return activity.topCountDownView;
    }

    public static void performAdClick(ToRewardAdActivity activity) {
        activity.handleAdClick();
    }

    public static AdCallbackRegistry<ActivityAd, ActivityAd.ActivityAdShowListener> getCallbackRegistry(ToRewardAdActivity activity) {
        return activity.callbackRegistry;
    }

    public static DownloadAdTask getDownloadController(ToRewardAdActivity activity) {
        return activity.downloadController;
    }

    public static boolean isAdClicked(ToRewardAdActivity activity) {
        return activity.adClicked;
    }

    public int getReportType() {
        // Passed to the download task and to every reportEvent call from this activity.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.to_activity_to_reward_video;
    }

    @Override
    public void onAdAreaClick() {
        handleAdClick();
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // The position is saved before pausing so onResume can seek back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }

        if (countDownTimer != null) {
            countDownTimer.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // A saved position of zero, from pausing before any playback, is not restored. After a
        // click the video stays paused on return.
        if (savedPosition > 0 && videoView != null
                && !adClicked) {
            videoView.start();
            // start comes before seekTo, and the position is cleared so a later resume without a
            // pause does not seek again.
            videoView.seekTo(savedPosition);
            savedPosition = 0;
        }

        if (countDownTimer != null) {
            // The countdown resumes even when the video was left paused.
            countDownTimer.resume();
        }

        super.onResume();
    }
}
