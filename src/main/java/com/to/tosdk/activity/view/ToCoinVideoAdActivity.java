/*
 * Runs a full-screen coin-reward video ad for the static currentAd, which must be set before
 * launch. The video, bottom ad bar and guide overlay share one DownloadAdTask. Its download and
 * install events pass through adStateListener to the callback registry, the event dispatcher,
 * event reports and both views. Either view can fire the one shared activation listener; the first
 * call grants coins, either by a server request with one retry or by a local toast. Closing before
 * the reward is claimed and the video has completed pauses playback and offers a retain dialog.
 * finish releases resources and clears currentAd.
 */
package com.to.tosdk.activity.view;

import base.ToastUtil;

import android.view.View;
import android.widget.ImageView;

import app.ad.download.AdListener;
import app.ad.download.DownloadAdTask;
import app.ad.callback.AdEventDispatcher;
import app.ad.callback.AdRegistration;
import sdk.coin.core.dialog.RetainDialog;
import app.ad.callback.AdCallbackRegistry;
import app.ad.report.AdReporter;
import app.ad.report.ReportCallback;
import app.ad.report.AdAction;
import sdk.impl.core.config.TaskType;
import app.ad.sdk.util.AdLog;
import app.ad.util.AdUtil;
import app.ad.util.ImageLoader;
import sdk.impl.core.ui.base.BaseActivity;
import app.coin.download.CoinVideoEntryAnimation;

import com.ad.res.R;
import com.g.ad.manager.StyleAdEntity;
import com.to.tosdk.ToSdk;
import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.widget.AdGuideView;
import com.to.tosdk.widget.CoinBottomAdView;
import com.to.tosdk.widget.VideoLoadingView;
import com.to.tosdk.widget.VideoPlayer;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * currentAd is static, so it is shared across instances; finish sets it back to null, so each
 * launch needs it assigned again.
 */
public class ToCoinVideoAdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current displayed ad
     */
    public static ActivityAd currentAd;

    public VideoPlayer videoPlayer;
    public CoinBottomAdView coinBottomAdView;
    public ImageView adIconView;
    public ImageView closeView;
    public VideoLoadingView loadingView;

    public DownloadAdTask mAdHelper;
    /**
     * Read from the launch intent; only element 0 is used for rewards and toasts, so it needs at
     * least one entry.
     */
    public List<Integer> coinCounts;
    /**
     * When true, coins are committed by a server request; when false, activation only shows the
     * success toast and progress callback.
     */
    public boolean needCommitCoin;
    public ActivationListener activatedListener = new ActivationListener() {
        // The same listener instance is given to both the guide view and the bottom view, so this
        // flag lets only the first activation grant coins.
        private boolean activated;

        public void onActivated() {
            if (activated){
                return;
            }
            activated = true;
            if(mAdGuideView != null){
                mAdGuideView.setRewardClaimed();
            }
            if(coinBottomAdView != null){
                coinBottomAdView.setRewardClaimed();
            }
            if(needCommitCoin){
                // Commits the first coin count as a VIDEO_INSTALL action; the response body is
                // parsed as JSON below.
                requestReward(coinCounts.get(0), AdAction.VIDEO_INSTALL, new ReportCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // -1: today's coin limit has been reached
                            if(jsonObject.optInt("code") == -1) {
                                AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = AdCallbackRegistry.Holder.INSTANCE.find(currentAd);
                                if (registration!=null) {
                                    registration.callback.onShowError(currentAd);
                                }
                                showNoMoreCoinsToday();
                            }else{
                                // Any code other than -1 counts as success, including a missing
                                // code, because optInt returns 0 for it.
                                showCoinClaimedToast();
                                AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = AdCallbackRegistry.Holder.INSTANCE.find(currentAd);
                                if (registration!=null) {
                                    registration.callback.onShowProgress(currentAd, 0, coinCounts.get(0));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdLog.log("test_config","commit coin onSuccess:" + msg);
                    }

                    @Override
                    public void onFailure(String msg) {
                        AdLog.log("test_config","commit coin onFailure:" + msg);
                        // The callback passes itself to the retry, and retryCount starts at 1, so
                        // there is one retry per activity: first failure 1 → retry and count 0,
                        // second failure → failure toast.
                        if(retryCount>0) {
                            requestReward(coinCounts.get(0), AdAction.VIDEO_INSTALL, this);
                            retryCount--;
                            AdLog.log("test_config","视频激活重试请求");
                        }else{
                            AdLog.log("test_config","视频激活重试次数用完");
                            ToastUtil.show("领取失败，请检查网络");
                        }
                    }
                });
            }else{
                showCoinClaimedToast();
                AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = AdCallbackRegistry.Holder.INSTANCE.find(currentAd);
                if (registration!=null) {
                    registration.callback.onShowProgress(currentAd, 0, coinCounts.get(0));
                }
            }
            // App activation is reported for app-link ads whether or not coins were committed.
            if(currentAd.getAdSource().adLinkType == StyleAdEntity.AdLinkType.APP){
                reportEvent(currentAd.getAdSource(), "AD_APP_ACTIVE", getAdPosition());
                callbackRegistry.onActivate(currentAd);
            }
        }
    };

    public AdGuideView mAdGuideView;
    public View videoOverlay;
    /**
     * Never reset, so the single retry is shared by every reward request of this instance.
     */
    public int retryCount = 1;
    /**
     * The same singleton that the code elsewhere reaches through
     * AdCallbackRegistry.Holder.INSTANCE.
     */
    public AdCallbackRegistry<ActivityAd, ActivityAd.ActivityAdShowListener> callbackRegistry = AdCallbackRegistry.Holder.INSTANCE;

    /**
     * Attached to mAdHelper in initView; it forwards each download stage to the registry, the
     * dispatcher, reporting and whichever views exist.
     */
    public AdListener.Callback<StyleAdEntity> adStateListener = new AdListener.Callback<StyleAdEntity>() {
        @Override
        public void onDownloadStart(long downloadId, StyleAdEntity entity) {
            callbackRegistry.onDownloadStart(currentAd, downloadId);
            AdEventDispatcher.notifyDownloadStart(downloadId, currentAd);
            reportEvent(entity, "AD_APP_DOWNLOAD_START", getAdPosition());
            // The guide is updated and revealed on download start only when the view exists and
            // TaskType.config.enabled is set.
            if (mAdGuideView != null && TaskType.config.enabled) {
                mAdGuideView.onDownloadStart(downloadId, entity);
                showAdGuide();
            }
            if(coinBottomAdView !=null){
                coinBottomAdView.onDownloadStart(downloadId, entity);
            }
        }

        @Override
        public void onDownloadProgress(long downloadId, StyleAdEntity entity, float percent) {
            AdEventDispatcher.notifyProgress(downloadId,percent,currentAd);
            if(coinBottomAdView !=null){
                coinBottomAdView.onDownloadProgress(downloadId, entity, percent);
            }
            if(mAdGuideView != null){
                mAdGuideView.onDownloadProgress(downloadId, entity, percent);
            }
        }

        @Override
        public void onDownloadSuccess(long downloadId, StyleAdEntity entity, String dest) {
            reportEvent(entity, "AD_APP_DOWNLOAD_SUCCEED", getAdPosition());
            callbackRegistry.onDownloadComplete(currentAd, dest, downloadId);
            AdEventDispatcher.notifyDownloadComplete(downloadId,currentAd,dest);
            if(coinBottomAdView !=null){
                coinBottomAdView.onDownloadSuccess(downloadId, entity, dest);
            }
            if(mAdGuideView != null){
                mAdGuideView.onDownloadSuccess(downloadId, entity, dest);
            }
            // Installation starts as soon as the download succeeds, after the views have been told
            // the file path.
            mAdHelper.install(entity);
            reportEvent(entity, "AD_APP_INSTALL_START", getAdPosition());
        }

        @Override
        public void onDownloadCancel(long downloadId, StyleAdEntity entity) {
            // A cancel only toasts and notifies the dispatcher; the registry and views get no
            // callback.
            ToastUtil.show("下载失败");
            AdEventDispatcher.notifyDownloadCancel(downloadId, currentAd);
        }

        @Override
        public void onInstalled(StyleAdEntity entity) {
            reportEvent(entity, "AD_APP_INSTALLED", getAdPosition());
            callbackRegistry.onInstall(currentAd);
            AdEventDispatcher.notifyInstalled(currentAd);
            if(coinBottomAdView !=null){
                coinBottomAdView.onInstalled(entity);
            }
            if(mAdGuideView != null){
                mAdGuideView.onInstalled(entity);
            }
        }

        @Override
        public void onAlreadyDownloaded(StyleAdEntity entity) {
        }

        @Override
        public void onAlreadyInstalled(StyleAdEntity entity) {
        }
    };

    /**
     * The dialog appears after onClick pauses the video; positive resumes playback and the bottom
     * view, negative closes the screen.
     */
    public RetainDialog.Listener retainDialogListener = new RetainDialog.Listener() {
        @Override
        public void onPositiveClick() {
            // Debounces repeated taps so resume and the report run once.
            if (AdUtil.isFastClick()) {
                return;
            }
            if (videoPlayer != null) {
                videoPlayer.resume();
            }
            if (coinBottomAdView != null) {
                coinBottomAdView.resume();
            }
            reportEvent(currentAd.getAdSource(), "AD_CLICK_RETAIN_POSITIVE", getAdPosition());
        }

        @Override
        public void onNegativeClick() {
            if (AdUtil.isFastClick()) {
                return;
            }
            reportEvent(currentAd.getAdSource(), "AD_CLICK_RETAIN_NEGATIVE", getAdPosition());
            AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = AdCallbackRegistry.Holder.INSTANCE.find(currentAd);
            if (registration != null) {
                // Both close paths, this one and the direct close in onClick, call the registered
                // onShowStart before finishing.
                registration.callback.onShowStart(currentAd);
            }
            finish();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.to_activity_coin_video_ad;
    }

    /**
     * Makes the overlay visible, binds the guide to the shared helper and reward values, then
     * queues the entry animation on the view's message queue.
     */
    private void showAdGuide() {
        videoOverlay.setVisibility(View.VISIBLE);
        mAdGuideView.bind(mAdHelper, currentAd.getAdSource(), coinCounts.get(0), needCommitCoin);
        mAdGuideView.post(new CoinVideoEntryAnimation(this));
    }

    /**
     * Order matters: the helper and its listener must exist, and the coin extras must be read,
     * before setupAdContent binds the bottom view to them.
     */
    @Override
    public void initView() {
        // Without an ad there is nothing to show; finish copes because its other fields are still
        // null.
        if (currentAd == null) {
            finish();
            return;
        }

        mAdHelper = new DownloadAdTask(this, currentAd.getAdInfo(), currentAd.getAdSource(), getAdPosition());
        mAdHelper.listener = adStateListener;

        coinCounts = getIntent().getIntegerArrayListExtra("intent_key_coin_count");
        needCommitCoin = getIntent().getBooleanExtra("intent_key_need_commit_coin",false);

        videoPlayer = findViewById(R.id.video_player);
        coinBottomAdView = findViewById(R.id.coin_bottom_ad_view);
        adIconView = findViewById(R.id.iv_ad_icon);
        closeView = findViewById(R.id.iv_close);
        loadingView = findViewById(R.id.video_loading_view);

        closeView.setOnClickListener(this);
        videoPlayer.setVideoListener(new VideoPlayer.VideoListener(){

        });

        mAdGuideView = findViewById(R.id.ad_guide_view);
        videoOverlay = findViewById(R.id.v_video_overlay);

        // One listener for both views, so the activated flag deduplicates activations.
        mAdGuideView.setAdActivatedListener(activatedListener);
        coinBottomAdView.setActivatedListener(activatedListener);

        setupAdContent();

        // Exposure and display are reported only after the content is bound.
        mAdHelper.reportExposure(currentAd.getAdSource());
        reportEvent(currentAd.getAdSource(), "AD_DISPLAY", getAdPosition());
        callbackRegistry.onShow(currentAd);
    }

    /**
     * The null checks cover the early finish from initView, where the player and helper were never
     * created.
     */
    @Override
    public void finish() {
        super.finish();
        if(videoPlayer!=null){
            videoPlayer.release();
        }
        if (mAdHelper != null) {
            mAdHelper.release();
        }
        if (currentAd != null) {
            reportEvent(currentAd.getAdSource(), "AD_CLOSE", getAdPosition());
        }
        if (currentAd != null) {
            AdCallbackRegistry.Holder.INSTANCE.unregister(currentAd);
        }
        currentAd = null;
    }

    @Override
    public void onClick(View v) {
        if (AdUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_close) {
            // A direct close needs both a claimed reward and a completed video; otherwise the
            // retain dialog is shown.
            if(coinBottomAdView.isRewardClaimed() && videoPlayer.isCompleted()){
                AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = AdCallbackRegistry.Holder.INSTANCE.find(currentAd);
                if (registration != null) {
                    registration.callback.onShowStart(currentAd);
                }
                finish();
            }else{
                if(videoPlayer != null) {
                    videoPlayer.pause();
                }
                RetainDialog retainDialog = new RetainDialog();
                retainDialog.retainListener = retainDialogListener;
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved.
                getSupportFragmentManager().beginTransaction().add(retainDialog, "to_retain_dialog").commitAllowingStateLoss();
                reportEvent(currentAd.getAdSource(), "AD_SHOW_RETAIN_DIALOG", getAdPosition());
            }
        }
    }

    /**
     * Each call sends a fresh random UUID, so a retry is a new request with its own identifier,
     * always under ad position 3.
     */
    public final void requestReward(int coinCount, AdAction type, ReportCallback callback) {
        AdReporter.report(getAdPosition(), type, coinCount, ToSdk.spName, UUID.randomUUID().toString(),"",callback);
    }

    @Override
    public void onAdAreaClick() {
        if (coinBottomAdView != null) {
            coinBottomAdView.handleClick();
        }
    }

    @Override
    public void onPause() {
        // Pauses playback while the screen is in the background; onResume resumes it.
        super.onPause();
        if(videoPlayer!=null){
            videoPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(videoPlayer!=null){
            videoPlayer.resume();
        }
    }

    public void showCoinClaimedToast(){
        // Uses the first coin count, e.g. coinCounts [50] gives the text "成功领取50金币".
        ToastUtil.show(String.format("成功领取%d金币",coinCounts.get(0)));
    }
    public void showNoMoreCoinsToday(){
        // Besides the toast, both views switch to their extra-reward state.
        ToastUtil.show("今天金币已领取完，请明天再来");
        coinBottomAdView.showExtraReward();
        mAdGuideView.showExtraReward();
    }

   /**
    * Implemented by activatedListener and passed to both reward views.
    */
   public interface ActivationListener{
       void onActivated();
    }

   /**
    * Fixed position 3, the report type of this screen's events and coin claims.
    */
   public int getAdPosition() {
        return 3;
    }

    /**
     * Returns null until initView has assigned the view.
     */
    public static AdGuideView getAdGuideView(ToCoinVideoAdActivity activity) {
        return activity.mAdGuideView;
    }

    public static CoinBottomAdView getCoinBottomAdView(ToCoinVideoAdActivity activity) {
        return activity.coinBottomAdView;
    }

   /**
    * Needs currentAd, mAdHelper and coinCounts set; the bottom view gets the whole count list,
    * while the guide view later gets only the first count.
    */
   public void setupAdContent() {
        videoPlayer.setDataSource(currentAd.getAdSource().videoUrl);
        coinBottomAdView.bind(mAdHelper, currentAd, coinCounts, needCommitCoin);
        new ImageLoader().load(adIconView, currentAd.getImageUrl());
        loadingView.show();
    }

}
