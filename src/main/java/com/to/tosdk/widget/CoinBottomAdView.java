/*
 * Drives the bottom panel of a reward ad: a title and icon, an action button, and a coin that
 * unlocks after a countdown. currentStep is shared by every method and holds the ad's stage, from
 * 1 to 5. Download callbacks and handleClick move it forward, and setStep turns each stage into
 * labels, backgrounds and coin text. Taps on the action layout or the coin read currentStep to
 * start a download or web page, install, or open the app; opening the app also sets step 5 and
 * calls activatedListener.
 */
package com.to.tosdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.callback.AdCallbackRegistry;
import app.ad.countdown.AdCountDown;
import app.ad.download.AdListener;
import app.ad.download.DownloadAdTask;
import app.ad.report.AdReporter;
import app.ad.util.AdUtil;
import app.ad.util.ImageLoader;
import app.ad.util.SdkConfig;
import app.util.StringHelper;

import com.adcore.SdkContext;
import com.g.ad.manager.StyleAdEntity;
import com.res.sdk.R;
import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.activity.view.ToCoinVideoAdActivity;
import com.to.tosdk.activity.web.ToWebViewActivity;

import java.util.List;

/**
 * Bottom panel for a coin-reward ad. A 15 s countdown runs on the coin, then the action button
 * moves through download, install, open and claim. bind must run before the countdown starts 3 s
 * after inflation, because countDownTimer and adItem are set only there.
 */
public class CoinBottomAdView extends FrameLayout implements View.OnClickListener, AdListener.Callback<StyleAdEntity> {

    public ImageView coinImage;
    public ImageView adIcon;
    public ImageView coinOverlayImage;
    public ImageView actionFlashImage;

    public TextView titleView;

    public TextView subtitleView;
    public FrameLayout actionLayout;
    public TextView actionTitleView;
    public TextView coinTextView;

    public TextView actionSubTitleView;

    public View actionBgView;
    public View progressBarView;

    public CircleProgressView circleProgressView;

    /**
     * Set only by bind. setStep, reportEvent and performAction dereference it, while handleClick
     * and onClick check it for null first.
     */
    public ActivityAd adItem;
    public DownloadAdTask downloadTask;

    /**
     * Last stage given to setStep; isRewardClaimed and both tap paths branch on it.
     */
    public int currentStep;

    public AdCountDown countDownTimer;

    public ToCoinVideoAdActivity.ActivationListener activatedListener;

    public List<Integer> rewardCoins;

    /**
     * Set when a download succeeds. A tap on the action layout at step 3 installs only once this
     * is non-null.
     */
    public String apkPath;

    /**
     * Width of the action layout from the last measure pass; onDownloadProgress treats it as the
     * full-bar width.
     */
    public int progressWidth;
    public AdCallbackRegistry<ActivityAd, ActivityAd.ActivityAdShowListener> callbackRegistry = AdCallbackRegistry.Holder.INSTANCE;

    public AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    public CoinBottomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getAdType() {
        return 3;
    }

    public boolean isRewardClaimed() {
        return currentStep == 5;
    }

    public void setRewardClaimed() {
        setStep(5);
    }

    // Steps: 1 not downloaded, 2 downloading, 3 downloaded, 4 installed, 5 reward claimed.
    public final void setStep(int step) {
        // Step 1 text depends on adItem.isReady(). When the ad is not ready, a view-now label
        // shows with no subtitle; when it is ready, the download label and subtitle show. Every
        // branch changes the coin text only while countDownTimer reports running, so setStep needs
        // bind to have created the timer.
        if (step == 1) {
            if (!adItem.isReady()) {
                actionTitleView.setText("立即查看");
                actionSubTitleView.setVisibility(GONE);
                if (countDownTimer.isRunning()) {
                    coinTextView.setText("查看领取");
                }
            } else {
                actionSubTitleView.setVisibility(VISIBLE);
                actionTitleView.setText(R.string.to_ad_download_now);
                actionBgView.setBackgroundResource(R.drawable.to_bg_ad_action_progress_bar);
                if (countDownTimer.isRunning()) {
                    coinTextView.setText("下载领取");
                }
            }

        } else if (step == 2) {
            // Downloading: the progress bar appears, and onDownloadProgress sets its width.
            actionSubTitleView.setVisibility(GONE);
            actionBgView.setBackgroundResource(R.drawable.to_bg_ad_action_progress);
            progressBarView.setVisibility(VISIBLE);
            progressBarView.setBackgroundResource(R.drawable.to_bg_ad_action_progress_bar);
            if (countDownTimer.isRunning()) {
                coinTextView.setText("下载中");
            }
        } else if (step == 3) {
            progressBarView.setVisibility(GONE);
            actionSubTitleView.setVisibility(VISIBLE);
            actionTitleView.setText(R.string.to_ad_install_now);
            actionBgView.setBackgroundResource(R.drawable.to_bg_ad_action_normal);
            if (countDownTimer.isRunning()) {
                coinTextView.setText("安装领取");
            }
        } else if (step == 4) {
            actionTitleView.setText(R.string.to_open_now);
            if (countDownTimer.isRunning()) {
                coinTextView.setText("打开领取");
            }
        } else if (step == 5) {
            // Claimed: greys the title, stops the sliding flash and disables the coin. The coin is
            // marked selected and its pulsing overlay hidden only while the countdown is still
            // running.
            actionSubTitleView.setVisibility(GONE);
            actionTitleView.setText(R.string.to_ad_activated);
            actionBgView.setBackgroundResource(R.drawable.to_bg_ad_action_done);
            actionTitleView.setTextColor(0xff666666);
            actionFlashImage.clearAnimation();
            actionFlashImage.setVisibility(INVISIBLE);
            coinImage.setEnabled(false);
            if (countDownTimer.isRunning()) {
                coinTextView.setText("已领取");
                coinImage.setSelected(true);
                coinOverlayImage.clearAnimation();
                coinOverlayImage.setVisibility(INVISIBLE);
            }
        }
        currentStep = step;
    }

    public void bind(DownloadAdTask task, ActivityAd ad, List<Integer> coins,
                     boolean isRedPacketClaimed) {
        downloadTask = task;
        rewardCoins = coins;
        adItem = ad;

        titleView.setText(ad.getAdSource().mainTitle);
        subtitleView.setText(ad.getAdSource().subTitle);

        new ImageLoader().load(adIcon, ad.getImageUrl());

        // Runs for 15000 ms in 1000 ms ticks, matching the 15 s circle that startCountdown starts.
        // It is created before setStep(1) below because setStep calls isRunning on it.
        countDownTimer = new AdCountDown(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated and zero-padded, so 9400 ms becomes 0:09.
                coinTextView.setText(StringHelper.startBuilder("0:").append(String.format("%02d", millisUntilFinished / 1000)).toString());
            }

            @Override
            public void onFinish() {
                // When time runs out, the overlay starts pulsing, setStep reapplies the current
                // stage's labels, and the coin becomes tappable.
                fadeCoinOverlay();
                setStep(currentStep);
                coinImage.setEnabled(true);
            }
        };
        setStep(1);
        // coins must have at least one element. Its first value is the extra reward shown in the
        // subtitle.
        actionSubTitleView.setText(String.format("安装并打开试玩应用，额外奖励%d金币", rewardCoins.get(0)));

    }

    @Override
    public void onDownloadStart(long referId, StyleAdEntity adData) {

    }

    @Override
    public void onDownloadProgress(long referId, StyleAdEntity adData, float finishRate) {

        // Every progress callback re-enters step 2, so progress that arrives without
        // onDownloadStart still switches the panel to downloading.
        setStep(2);

        actionTitleView.setText((int) (finishRate * 100) + "%");
        // The fill grows as a fraction of progressWidth: 0.25 of 600 px gives 150 px. Small values
        // such as 0.01, which gives 6 px, are raised to 10 dp so the bar stays visible. Before the
        // first measure progressWidth is 0, so the minimum applies.
        int fillWidth =  (int)(finishRate * progressWidth);
        progressBarView.getLayoutParams().width = Math.max(SdkConfig.dp2px(10), fillWidth);
        progressBarView.requestLayout();

    }

    @Override
    public void onDownloadCancel(long referId, StyleAdEntity adData) {

    }

    @Override
    public void onDownloadSuccess(long referId, StyleAdEntity adData, String path) {

        apkPath = path;

        setStep(3);
    }

    @Override
    public void onInstalled(StyleAdEntity adData) {
        setStep(4);
    }

    @Override
    public void onAlreadyInstalled(StyleAdEntity adData) {

    }

    @Override
    public void onAlreadyDownloaded(StyleAdEntity adData) {

    }

    public final void reportEvent(String event) {
        // adItem must be non-null here; a null ad source only blanks the id and title.
        StyleAdEntity adInfo = adItem.getAdSource();
        String adId = adInfo == null ? "" : adInfo.packageName;
        String title = adInfo == null ? "" : adInfo.subTitle;
        boolean isH5 = adInfo != null && !TextUtils.isEmpty(adInfo.jumpUrl);
        AdReporter.report(adId, String.valueOf(getAdType()), event, title, isH5, null);
    }

    public void performAction() {

        // Used by coin taps. It works like the action button, except that step 3 installs without
        // checking apkPath and step 5 does nothing.
        if (currentStep == 1) {

            handleClick();
        } else if (currentStep == 2) {
            // Still downloading: nothing to do.
        } else if (currentStep == 3) {

            downloadTask.install(adItem.getAdSource());
            reportEvent("AD_APP_INSTALL_START");
        } else if (currentStep == 4) {
            downloadTask.openApp(adItem.getAdSource());
            setStep(5);
            if (activatedListener != null) {
                activatedListener.onActivated();
            }
        }
    }

    public void handleClick() {
        if (adItem == null) {
            return;
        }
        // An ad with a jumpUrl opens that page and counts as claimed at once, skipping steps 2 to
        // 4.
        if (!TextUtils.isEmpty(adItem.getAdSource().jumpUrl)) {
            downloadTask.reportClick(adItem.getAdSource());
            callbackRegistry.onClick(adItem);
            reportEvent("AD_CLICK");
            ToWebViewActivity.startWebView(SdkContext.getContext(), adItem.getAdSource().jumpUrl, adItem.getTitle());
            setStep(5);
            if (activatedListener != null) {
                activatedListener.onActivated();
            }
            return;
        }

        // The click is reported and step 2 entered only when startDownload returns true; otherwise
        // the panel stays at its current step.
        if (downloadTask.startDownload(adItem.getAdSource())) {
            downloadTask.reportClick(adItem.getAdSource());
            callbackRegistry.onClick(adItem);
            reportEvent("AD_CLICK");
            setStep(2);
        }
    }

    public void showExtraReward() {
        actionTitleView.setText("领取超额");
    }

    /**
     * Goes on with a paused coin countdown.
     */
    public void resume() {
        // Null until bind creates the timer.
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    public static void startCountdown(CoinBottomAdView view) {

        // The circle's 15 * 1000 ms matches the countdown's 15000 ms, so the two finish together.
        view.circleProgressView.start(15 * 1000);
        view.countDownTimer.start();
    }


    public final void fadeCoinOverlay() {
        // Fades the overlay in over 500 ms and back out, repeating forever, so one full pulse
        // takes 1 s. setStep(5) clears it.
        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(interpolator);
        coinOverlayImage.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (AdUtil.isFastClick()) {
            return;
        }
        // Taps at step 2 are ignored, and taps at step 5 reopen the page only for H5 ads.
        if (v.getId() == R.id.ll_ad_action) {
            if (adItem == null) {
                return;
            }
            if (currentStep == 1) {
                handleClick();
            } else if (currentStep == 3) {
                if (apkPath != null) {
                    downloadTask.install(adItem.getAdSource());
                    reportEvent("AD_APP_INSTALL_START");
                }
            } else if (currentStep == 4) {
                downloadTask.openApp(adItem.getAdSource());
                setStep(5);
                if (activatedListener != null) {
                    activatedListener.onActivated();
                }
            } else if (currentStep == 5) {
                if (adItem.getAdSource().adLinkType == StyleAdEntity.AdLinkType.H5) {
                    handleClick();
                }
            }
        } else if (v.getId() == R.id.iv_ad_coin) {

            // Reported before performAction, so every coin tap is logged even when its step has no
            // action. The coin only takes taps after the countdown finishes.
            reportEvent("AD_CLICK_COIN");
            performAction();
        }

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        FrameLayout.inflate(getContext(), R.layout.to_coin_ad_bottom_layout, this);
        adIcon = findViewById(R.id.iv_ad_icon);
        coinImage = findViewById(R.id.iv_ad_coin);
        titleView = findViewById(R.id.tv_ad_title);
        subtitleView = findViewById(R.id.tv_ad_subtitle);


        actionLayout = findViewById(R.id.ll_ad_action);
        actionTitleView = findViewById(R.id.tv_action_title);
        actionSubTitleView = findViewById(R.id.tv_action_sub_title);
        actionBgView = findViewById(R.id.v_action_bg);
        progressBarView = findViewById(R.id.v_progress_bar);
        circleProgressView = findViewById(R.id.circle_progress_view);

        coinTextView = findViewById(R.id.tv_get_coin);
        coinOverlayImage = findViewById(R.id.iv_ad_coin_overlay);
        actionFlashImage = findViewById(R.id.iv_action_flash);

        actionLayout.setOnClickListener(this);
        coinImage.setOnClickListener(this);

        // The countdown starts 3 s after inflation, not when bind runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown(CoinBottomAdView.this);
            }
        }, 3000);

        // Slides the flash image sideways, from one of its own widths to the left of its start to
        // five widths to the right. Each pass takes 2500 ms and repeats until setStep(5) stops it.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 5f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(2500);
        animation.setRepeatCount(Animation.INFINITE);
        actionFlashImage.startAnimation(animation);

        // Stays disabled until the countdown's onFinish, so the coin can't be tapped early.
        coinImage.setEnabled(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure, so it reflects the action layout's current measured width.
        progressWidth = actionLayout.getMeasuredWidth();
    }

    public void setActivatedListener(ToCoinVideoAdActivity.ActivationListener listener) {
        activatedListener = listener;
    }
}
