/*
 * Shows a two-step reward card: step one downloads and installs an app, and step two opens it and
 * claims coins. The host calls bind after inflation to attach a DownloadAdTask and an ad. Download
 * callbacks then move currentStep forward through setStep, which redraws every child view from
 * that single number. Taps read currentStep to decide whether to show a toast, start an install,
 * or open the app and notify activatedListener. The child views exist only after onFinishInflate,
 * so bind and setStep must run after it.
 */
package com.to.tosdk.widget;

import base.ToastUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.download.AdListener;
import app.ad.download.DownloadAdTask;
import app.ad.report.AdReporter;
import app.ad.util.AdUtil;

import com.g.ad.manager.StyleAdEntity;
import com.res.sdk.R;
import com.to.tosdk.activity.view.ToCoinVideoAdActivity;

/**
 * Guide card that walks the user through downloading, installing and opening an advertised app.
 * Download callbacks and clicks move it forward through setStep.
 */
public class AdGuideView extends FrameLayout implements View.OnClickListener, AdListener.Callback<StyleAdEntity> {


    public TextView titleView;
    public TextView subtitleView;

    public TextView step1View;
    public TextView step2View;
    public TextView step2ActionView;
    public TextView downloadActionView;
    public TextView downloadAppView;

    public TextView coinView;
    public ImageView lightImage;
    public ImageView step2CoinImage;
    public View step2ActionLayout;
    public ProgressButton progressButton;

    public DownloadAdTask downloadTask;
    public StyleAdEntity adInfo;
    public ToCoinVideoAdActivity.ActivationListener activatedListener;

    /**
     * Last value passed to setStep, from 1 to 5; onClick branches on it. onFinishInflate sets it
     * to 1 without calling setStep.
     */
    public int currentStep;

    public AdGuideView(Context context) {
        super(context);
    }

    public AdGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every event from this card is reported as ad type 3.
     */
    private int getAdType() {
        return 3;
    }

    public void setRewardClaimed() {
        setStep(5);
    }

    // Steps: 1 not downloaded, 2 downloading, 3 downloaded, 4 installed, 5 reward claimed.
    public final void setStep(int step) {
        // Each line below derives one view state from step alone, so repeating a call with the
        // same step is harmless. For example, step 3 keeps step one selected, hides the progress
        // button and shows an enabled install label. Step 4 selects step two, disables the
        // download label and passes 1 instead of 2 to the subtitle format.
        step1View.setSelected(step < 4);
        step2View.setSelected(step == 4);
        progressButton.setVisibility(step == 2 ? View.VISIBLE : INVISIBLE);
        downloadActionView.setVisibility(step == 2 ? INVISIBLE : View.VISIBLE);
        // Steps 2, 4 and 5 all get the installed label; at step 2 it is hidden behind the progress
        // button anyway.
        downloadActionView.setText(step == 1 ? "下载" : (step == 3 ? "安装" : "已安装"));
        step2ActionView.setText(step == 5 ? "已领取" : "打开并领取");
        downloadActionView.setEnabled(step < 4);
        step2ActionLayout.setEnabled(step < 5);
        step2CoinImage.setVisibility(step < 5 ? VISIBLE : GONE);
        subtitleView.setText(step == 5 ? "奖励已经领取完了" : String.format(getContext().getString(R.string.to_ad_guide_subtitle), step < 4 ? 2 : 1));


        // onClick compares taps against this value, so it has to follow every setStep call.
        currentStep = step;
    }

    public void bind(DownloadAdTask task, StyleAdEntity ad, int guideCount, boolean isRedPacketClaimed) {
        downloadTask = task;
        adInfo = ad;

        // guideCount fills both the title template and the coin label below.
        titleView.setText(String.format(getContext().getString(R.string.to_ad_guide_title), guideCount));
        subtitleView.setText(String.format(getContext().getString(R.string.to_ad_guide_subtitle), 1));
        // ad must be non-null here, because its subTitle is inserted into the download-app
        // template.
        downloadAppView.setText(String.format(getContext().getString(R.string.to_ad_download_app), adInfo.subTitle));

        coinView.setText(guideCount + "金币");
        if (lightImage != null) {
            // Spins the light image around its own centre once every 3000 ms, at constant speed
            // and without end. This is skipped when the layout has no iv_light.
            RotateAnimation animator = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f
                    , Animation.RELATIVE_TO_SELF, 0.5f);
            animator.setDuration(3000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(Animation.INFINITE);
            lightImage.setAnimation(animator);
            animator.start();

        }


        // Sent after adInfo is set, so the event carries the ad's package name and subtitle.
        reportEvent("AD_SHOW_COIN_VIDEO_GUIDE");

    }

    @Override
    public void onDownloadProgress(long referId, StyleAdEntity data, float finishRate) {
        if (progressButton != null) {
            // finishRate is a fraction from 0 to 1, and the cast truncates it, so 0.456 shows as
            // 45.
            progressButton.setProgress((int) (finishRate * 100));
        }
    }

    @Override
    public void onDownloadStart(long referId, StyleAdEntity data) {
        // setStep(2) already swaps the label for the progress button. The progress is then reset,
        // so a restarted download starts from 0.
        setStep(2);

        progressButton.setVisibility(VISIBLE);
        downloadActionView.setVisibility(INVISIBLE);
        progressButton.setProgress(0);
    }

    @Override
    public void onDownloadCancel(long referId, StyleAdEntity data) {

    }

    @Override
    public void onDownloadSuccess(long referId, StyleAdEntity data, String path) {
        setStep(3);
    }

    @Override
    public void onInstalled(StyleAdEntity data) {
        setStep(4);
    }

    @Override
    public void onAlreadyInstalled(StyleAdEntity data) {

    }

    @Override
    public void onAlreadyDownloaded(StyleAdEntity data) {

    }

    public final void reportEvent(String event) {
        // With no ad bound, the report goes out with an empty id and title and isH5 false. isH5 is
        // true only when the ad has a non-empty jumpUrl.
        String adId = adInfo == null ? "" : adInfo.packageName;
        String title = adInfo == null ? "" : adInfo.subTitle;
        boolean isH5 = adInfo != null && !TextUtils.isEmpty(adInfo.jumpUrl);
        AdReporter.report(adId, String.valueOf(getAdType()), event, title, isH5, null);
    }

    public void showExtraReward() {
        subtitleView.setText("领取超额");
        step2ActionView.setText("领取超额");
    }


    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps before any step logic runs.
        if (AdUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tv_download_action) {
            // Steps 1 and 2 only show a toast that the download is in progress, and step 3 starts
            // the install. Later steps do nothing here, and setStep disables the label for them.
            if (currentStep < 3) {
                ToastUtil.show("正在下载");
            } else {
                if (currentStep == 3) {
                    downloadTask.install(adInfo);
                    reportEvent("AD_APP_INSTALL_START");
                }
            }
        } else if (v.getId() == R.id.ll_step_2_action) {
            // Opening needs the app to be installed, which means step 4 or later.
            if (currentStep < 4) {
                ToastUtil.show("请先完成下载安装应用");
                return;
            }
            // The card switches to claimed before openApp runs. setStep(5) also disables this
            // layout, so later taps no longer reach this branch.
            setStep(5);
            downloadTask.openApp(adInfo);
            if (activatedListener != null) {
                activatedListener.onActivated();
            }

        }

    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Inflates the card's layout into this view itself and then caches its children. bind,
        // setStep and the callbacks all assume these lookups found their views.
        FrameLayout.inflate(getContext(), R.layout.to_ad_guide_view, this);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);

        step1View = findViewById(R.id.tv_step_1);
        step2View = findViewById(R.id.tv_download_app);
        downloadActionView = findViewById(R.id.tv_download_action);
        // step2View keeps this tv_step_2 view; the assignment two lines up is replaced.
        step2View = findViewById(R.id.tv_step_2);


        coinView = findViewById(R.id.tv_coin);
        progressButton = findViewById(R.id.progress_button);

        step2ActionLayout = findViewById(R.id.ll_step_2_action);
        step2ActionView = findViewById(R.id.tv_step_2_action);
        step2CoinImage = findViewById(R.id.iv_step_2_coin);

        downloadAppView = findViewById(R.id.tv_download_app);
        lightImage = findViewById(R.id.iv_light);
        downloadActionView.setOnClickListener(this);

        step2ActionLayout.setOnClickListener(this);

        currentStep = 1;
    }

    public void setAdActivatedListener(ToCoinVideoAdActivity.ActivationListener listener) {
        activatedListener = listener;
    }
}
