/*
 * Runs a reward flow for one native ad shown as a tab of ToCoinDownloadAdActivity: download and
 * install, then open, then try play, each paying the coin amount at the same position in the
 * args_coin list. onCreate takes the ad from the activity's static ads list and binds a
 * DownloadAdTask whose listener moves currentStep from 1 to 4 as the download starts, finishes and
 * the app installs. onClick moves it to 5 on open, and onResume moves it to 6 after a long enough
 * absence that follows a try-play tap. showStep redraws all three step rows from currentStep and
 * the exhausted flags. Each reward is either sent through AdReporter with one retry, or only
 * recorded in CoinManager, depending on args_need_commit_coin.
 */
package app.coin.download;

import base.ToastUtil;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ad.report.AdAction;
import app.ad.download.AdListener;
import app.ad.download.DownloadAdTask;
import app.ad.callback.AdEventDispatcher;
import app.ad.callback.AdRegistration;
import app.sdk.core.manager.coin.CoinManager;
import app.ad.report.AdReporter;
import app.ad.report.ReportCallback;
import app.ad.sdk.util.AdLog;
import app.ad.util.AdUtil;

import com.g.ad.manager.StyleAdEntity;
import com.sdk.res.R;
import com.to.tosdk.ToSdk;
import com.to.tosdk.ad.feed.NativeAd;
import com.to.tosdk.ad.video.VideoAds;
import com.to.tosdk.activity.view.ToCoinDownloadAdActivity;
import com.to.tosdk.widget.ProgressButton;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one ad, picked by its index in the host activity's list; the host must be a
 * ToCoinDownloadAdActivity because showStep casts to it.
 */
public class CoinDownloadFragment extends Fragment implements View.OnClickListener {

    public int argIndex;
    public NativeAd adItem;
    /**
     * Values used are 1 (not downloaded), 2 (downloading), 3 (downloaded, installing), 4
     * (installed, first reward done), 5 (opened) and 6 (try play done).
     */
    public int currentStep = 1;
    public CoinManager coinManager = CoinManager.Holder.INSTANCE;

    // view
    public TextView downloadCountText;
    public TextView adTitleText;
    public TextView installText;
    public TextView coinStep1Text;
    public TextView coinStep2Text;
    public TextView coinStep3Text;
    public TextView step1Text;
    public TextView step2Text;
    public TextView step3Text;
    public TextView step1ActionText;
    public TextView step2ActionText;
    public TextView step3ActionText;
    public TextView tipsText;
    public ImageView coinIcon1;
    public ImageView coinIcon2;
    public ImageView coinIcon3;
    public LinearLayout step1Action;
    public LinearLayout step2Action;
    public LinearLayout step3Action;

    public ProgressButton progressButton;
    public DownloadAdTask adHelper;
    public boolean awaitingAdClick;
    /**
     * Zero means no try-play timing is running; onResume resets it to zero every time.
     */
    public long tryPlayStartTime;
    public boolean tryPlayStarted;

    /**
     * Index 0 pays download and install, 1 pays open, 2 pays try play; showStep reads all three,
     * so the list needs at least three entries.
     */
    public List<Integer> coinRewards;
    /**
     * When true, each reward goes to the server through requestCoin; when false, it is only
     * toasted and recorded with coinManager.rewardCoins.
     */
    public boolean needCommitCoin;
    /**
     * Set when the server answers a reward request with code -1; showStep then shows the
     * over-limit text for that step whatever the current step is.
     */
    public boolean step1Exhausted, step2Exhausted, step3Exhausted;

    public AdListener.Callback<StyleAdEntity> adListener = new AdListener.Callback<StyleAdEntity>() {
        @Override
        public void onDownloadStart(long taskId, StyleAdEntity entity) {
            // Moving to step 2 disables nothing yet but changes the step 1 label, and the action
            // row is swapped for the progress button starting at 0.
            showStep(2);
            reportAdEvent("AD_APP_DOWNLOAD_START");
            coinManager.onDownloadStart(adItem, taskId);
            AdEventDispatcher.notifyDownloadStart(taskId, adItem);
            progressButton.setVisibility(View.VISIBLE);
            step1Action.setVisibility(View.INVISIBLE);
            setDownloadProgress(CoinDownloadFragment.this, 0);
        }

        @Override
        public void onAlreadyDownloaded(StyleAdEntity entity) {
        }

        @Override
        public void onDownloadSuccess(long taskId, StyleAdEntity entity, String filePath) {
            // The install is started at once; step1Action is shown again so that a tap at step 3
            // can restart the install through onClick.
            showStep(3);
            String msg = adItem.getDescription() + " 已经下载完成";
            ToastUtil.show(msg);
            reportAdEvent("AD_APP_DOWNLOAD_SUCCEED");
            coinManager.onDownloadComplete(adItem, filePath, taskId);
            AdEventDispatcher.notifyDownloadComplete(taskId, adItem, filePath);
            // start install
            adHelper.install(entity);
            reportAdEvent("AD_APP_INSTALL_START");
            progressButton.setVisibility(View.INVISIBLE);
            step1Action.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDownloadProgress(long id, StyleAdEntity entity, float progress) {
            AdEventDispatcher.notifyProgress(id, progress, adItem);
            setDownloadProgress(CoinDownloadFragment.this, progress);
        }

        @Override
        public void onDownloadCancel(long id, StyleAdEntity entity) {
            AdEventDispatcher.notifyDownloadCancel(id, adItem);
        }

        @Override
        public void onInstalled(StyleAdEntity entity) {
            // Step 4 marks the download reward as earned and opens the app, but currentStep stays
            // at 4 until the user taps open.
            showStep(4);
            coinManager.onInstall(adItem);
            reportAdEvent("AD_APP_INSTALLED");
            AdEventDispatcher.notifyInstalled(adItem);
            // call open
            adHelper.openApp(adItem.getAdSource());
            reportAdEvent("AD_APP_ACTIVE");
            adHelper.reportTaskAsync(adItem.getAdSource());
            // commit coin
            if(needCommitCoin) {
                requestCoin(coinRewards.get(0), AdAction.APP_DOWNLOAD, new CoinRewardCallback(CoinDownloadFragment.this));
            } else {
                ToastUtil.show(String.format("成功领取%d金币", coinRewards.get(0)));
                coinManager.rewardCoins(adItem, 0, coinRewards.get(0));
            }
        }

        @Override
        public void onAlreadyInstalled(StyleAdEntity entity) {
        }
    };

    /**
     * progress is a fraction from 0 to 1 scaled to a percentage; the int cast truncates, so 0.375
     * shows as 37.
     */
    public static void setDownloadProgress(CoinDownloadFragment fragment, float progress) {
        fragment.progressButton.setProgress((int) (progress * 100));
    }

    /**
     * Each request carries a fresh random UUID, so a retry is sent with a different id than the
     * failed attempt.
     */
    public final void requestCoin(int coin, AdAction action, ReportCallback cb) {
        AdReporter.report(4, action, coin, ToSdk.spName,
                UUID.randomUUID().toString(), "", cb);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must be set with these keys; a missing args_coin leaves coinRewards null
        // and showStep would fail.
        argIndex = getArguments().getInt("args_index");
        coinRewards = getArguments().getIntegerArrayList("args_coin");
        needCommitCoin = getArguments().getBoolean("args_need_commit_coin", false);
        // Any lookup error, such as an index past the end of the list, leaves adItem null and the
        // host activity is finished below.
        try {
            adItem = ToCoinDownloadAdActivity.ads.get(argIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adItem == null) {
            getActivity().finish();
            return;
        }
        adHelper = new DownloadAdTask(getActivity(), adItem.getAdInfo(), adItem.getAdSource(), 4);
        adHelper.listener = adListener;
        // Exposure is reported here only if the tab is already visible; otherwise
        // setUserVisibleHint reports it when the tab turns visible.
        if (getUserVisibleHint()) {
            adHelper.reportExposure(adItem.getAdSource());
            reportAdEvent("AD_DISPLAY");
            coinManager.onShow(adItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without its ad the page is closing, so it gets no view.
        if (adItem == null) return null;
        return inflater.inflate(R.layout.to_fragment_coin_download, container, false);
    }

    /**
     * step2Retries and step3Retries allow one resend after a failed reward request; they are never
     * reset, so they count across the whole life of the fragment.
     */
    public int step1Retries = 1, step2Retries = 1, step3Retries = 1;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view onCreateView just produced, so this is the same as the view
        // parameter.
        View contentView = getView();
        downloadCountText = contentView.findViewById(R.id.tv_download_count);
        adTitleText = contentView.findViewById(R.id.tv_ad_title);
        installText = contentView.findViewById(R.id.tv_install);
        coinStep1Text = contentView.findViewById(R.id.tv_coin_step_1);
        coinStep2Text = contentView.findViewById(R.id.tv_coin_step_2);
        coinStep3Text = contentView.findViewById(R.id.tv_coin_step_3);
        step1ActionText = contentView.findViewById(R.id.tv_step_1_action);
        step2ActionText = contentView.findViewById(R.id.tv_step_2_action);
        step3ActionText = contentView.findViewById(R.id.tv_step_3_action);
        step1Text = contentView.findViewById(R.id.tv_step_1);
        step2Text = contentView.findViewById(R.id.tv_step_2);
        step3Text = contentView.findViewById(R.id.tv_step_3);
        tipsText = contentView.findViewById(R.id.tv_tips);
        coinIcon1 = contentView.findViewById(R.id.iv_step1_coin);
        coinIcon2 = contentView.findViewById(R.id.iv_step_2_coin);
        coinIcon3 = contentView.findViewById(R.id.iv_step_3_coin);
        step1Action = contentView.findViewById(R.id.ll_step_1_action);
        step2Action = contentView.findViewById(R.id.ll_step_2_action);
        step3Action = contentView.findViewById(R.id.ll_step_3_action);
        progressButton = contentView.findViewById(R.id.progress_button);
        step1Action.setOnClickListener(this);
        step2Action.setOnClickListener(this);
        step3Action.setOnClickListener(this);

        downloadCountText.setText(AdUtil.randomInt(50000, 200000) + "人已下载");
        adTitleText.setText(adItem.getTitle());
        installText.setText("下载并安装\n" + adItem.getDescription());
        // Redrawing from the stored currentStep keeps the progress when the view is rebuilt for
        // the same fragment instance.
        showStep(currentStep);
    }

    /**
     * Without an ad source, package name and title are sent empty and isSdk is false; isSdk is
     * true only when the source has a non-empty jumpUrl.
     */
    public final void reportAdEvent(String action) {
        StyleAdEntity entity = adItem.getAdSource();
        String packageName = entity == null ? "" : entity.packageName;
        String title = entity == null ? "" : entity.subTitle;
        boolean isSdk = (entity != null && !TextUtils.isEmpty(entity.jumpUrl));
        AdReporter.report(packageName, String.valueOf(4), action, title, isSdk, null);
    }

    /**
     * Rows are driven by thresholds: step 1 is active below 4, step 2 while below 5, step 3 while
     * below 6. At step 4, for example, the first row shows the received text with its coin icon
     * gone, the second row is selected and bold with "+N", and the tip says two steps remain.
     */
    public final synchronized void showStep(int step) {
        step1Text.setSelected(step < 4);
        step2Text.setSelected(step == 4);
        step3Text.setSelected(step > 4 && step < 6);
        step1Action.setEnabled(step < 4);
        step2Action.setEnabled(step < 5);
        step3Action.setEnabled(step < 6);

        // Step 1 has separate labels for steps 1, 2 and 3 because the download and install happen
        // inside that one row.
        step1ActionText.setText(step1Exhausted ? "领取超额" : (step == 1 ? "下载" : (step == 2 ? "下载中" : step == 3 ? "安装" : "已领取")));
        step1ActionText.setTypeface(Typeface.defaultFromStyle(step < 4 ? Typeface.BOLD : Typeface.NORMAL));
        step2ActionText.setText(step2Exhausted ? "领取超额" : (step < 5 ? "打开" : "已领取"));
        step2ActionText.setTypeface(Typeface.defaultFromStyle(step < 5 ? Typeface.BOLD : Typeface.NORMAL));
        step3ActionText.setText( step3Exhausted ? "领取超额" : (step < 6 ? "试玩" : "已领取"));
        step3ActionText.setTypeface(Typeface.defaultFromStyle(step < 6 ? Typeface.BOLD : Typeface.NORMAL));

        coinStep1Text.setText(step1Exhausted ? "领取超额" : step < 4 ? "+" + coinRewards.get(0) + "金币" : "已获取");
        coinStep1Text.setTypeface(Typeface.defaultFromStyle(step < 4 ? Typeface.BOLD : Typeface.NORMAL));
        coinStep2Text.setText(step2Exhausted ? "领取超额" : step < 5 ? "+" + coinRewards.get(1) + "金币" : "已获取");
        coinStep2Text.setTypeface(Typeface.defaultFromStyle(step < 5 ? Typeface.BOLD : Typeface.NORMAL));
        coinStep3Text.setText(step3Exhausted ? "领取超额" : step < 6 ? "+" + coinRewards.get(2) + "金币" : "已获取");
        coinStep3Text.setTypeface(Typeface.defaultFromStyle(step < 6 ? Typeface.BOLD : Typeface.NORMAL));

        coinIcon1.setVisibility(step < 4 ? View.VISIBLE : View.GONE);
        coinIcon2.setVisibility(step < 5 ? View.VISIBLE : View.GONE);
        coinIcon3.setVisibility(step < 6 ? View.VISIBLE : View.GONE);

        tipsText.setText(step < 4 ? "还差三步就能领取完奖励哦" : step < 5 ? "还差两步就能领取完奖励哦" : step < 6 ? "还差一步就能领取完奖励哦" : "奖励已经领取完了");

        // currentStep is stored only after the views are updated; reaching 6 asks the host
        // activity to select this fragment's tab.
        currentStep = step;
        if(currentStep == 6) {
            ((ToCoinDownloadAdActivity) getActivity()).selectTab(argIndex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check skips reporting once onDestroy() has cleared adItem or the lookup failed.
        if(isVisibleToUser && adItem != null) {
            adHelper.reportExposure(adItem.getAdSource());
            reportAdEvent("AD_DISPLAY");
            coinManager.onShow(adItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any step logic runs.
        if(AdUtil.isFastClick()) return;

        String msg = null;
        int id = v.getId();
        // At step 2 a tap on this row does nothing, because the download is already running.
        if (id == R.id.ll_step_1_action) {
            // doDownload
            if(currentStep == 1) {
                handleAdClick();
            } else if(currentStep == 3) {
                adHelper.install(adItem.getAdSource());
                reportAdEvent("AD_APP_INSTALL_START");
            }
        } else if (id == R.id.ll_step_2_action) {
            // doOpen
            if(currentStep >= 4) {
                adHelper.openApp(adItem.getAdSource());
                coinManager.onActivate(adItem);
                reportAdEvent("AD_APP_ACTIVE");
                // The UI advances before the reward request, so a failed request leaves the step
                // at 5 with only a toast.
                showStep(5);
                if(needCommitCoin) {
                    requestCoin(coinRewards.get(1), AdAction.APP_OPEN, new ReportCallback() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject o = new JSONObject(s);
                                int code = o.optInt("code");
                                // A code of -1 unregisters the ad and marks the open reward as
                                // exhausted; the two labels are set directly because showStep runs
                                // again only at the next step change.
                                if(code == -1) {
                                    coinManager.unregister(adItem);
                                    ToastUtil.show("今天金币已领取完，请明天再来");
                                    coinStep2Text.setText("领取超额");
                                    step2ActionText.setText("领取超额");
                                    step2Exhausted = true;
                                } else {
                                    ToastUtil.show(String.format("成功领取%d金币", coinRewards.get(1)));
                                    coinManager.rewardCoins(adItem, 1, coinRewards.get(1));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AdLog.log("test_config", "commit coin onSuccess:" + s);
                        }

                        @Override
                        public void onFailure(String s) {
                            AdLog.log("test_config", "commit coin failed:" + s);
                            // Retrying passes this same callback, so a second failure reaches the
                            // else branch and shows the network-error toast.
                            if(step2Retries > 0) {
                                step2Retries--;
                                requestCoin(coinRewards.get(1), AdAction.APP_OPEN, this);
                                AdLog.log("test_config","下载激活重试");
                            } else {
                                AdLog.log("test_config","下载激活重试次数用完");
                                ToastUtil.show("领取失败，请检查网络");
                            }
                        }
                    });
                } else {
                    ToastUtil.show(String.format("成功领取%d金币", coinRewards.get(1)));
                    coinManager.rewardCoins(adItem, 1, coinRewards.get(1));
                }
            } else {
                msg = "请先完成下载并安装应用";
            }
        } else if (id == R.id.ll_step_3_action) {
            // doTryPlay
            if(currentStep >= 5) {
                adHelper.openApp(adItem.getAdSource());
                reportAdEvent("AD_APP_CLICK_TRY_PLAY");
                reportAdEvent("AD_APP_ACTIVE");
                coinManager.onActivate(adItem);
                // The flag lets onPause start the try-play timer only after a real tap on this
                // row.
                tryPlayStarted = true;
            } else {
                msg = "请先完成下载安装并试玩应用";
            }
        } else {
            // An empty message means no toast for an unknown view id.
            msg = "";
        }
        if(!TextUtils.isEmpty(msg)) ToastUtil.show(msg);
    }

    public final void handleAdClick() {
        // startDownload reports whether the download started; when it did not, no click is
        // reported and the step stays at 1.
        awaitingAdClick = !adHelper.startDownload(adItem.getAdSource());
        if(awaitingAdClick) return;
        adHelper.reportClick(adItem.getAdSource());
        coinManager.onClick(adItem);
        reportAdEvent("AD_CLICK");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Timing starts only when the try-play tap happened at step 5; pausing for any other
        // reason leaves tryPlayStartTime at zero.
        if(currentStep == 5 && tryPlayStarted) {
            tryPlayStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Try play counts only if the app stayed away from this screen for more than 60000 ms (60
        // s) after the timestamp set in onPause(). A 45 s absence leaves the step at 5.
        if(tryPlayStartTime != 0 && currentStep == 5 && (SystemClock.elapsedRealtime() - tryPlayStartTime > 60000)) {
            showStep(6);
            // A registered listener for this ad, if any, is told through onVideoReady that the try
            // play is complete.
            AdRegistration<NativeAd, VideoAds.VideoAdListener> registration = coinManager.getRegistration(adItem);
            if(registration != null) registration.callback.onVideoReady(adItem);
            if(needCommitCoin) {
                requestCoin(coinRewards.get(2), AdAction.APP_TRY_PLAY, new ReportCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject o = new JSONObject(s);
                            int code = o.optInt("code");
                            // As for the open reward, -1 marks the try-play reward as exhausted
                            // and unregisters the ad.
                            if(code == -1) {
                                coinManager.unregister(adItem);
                                ToastUtil.show("今天金币已领取完，请明天再来");
                                coinStep3Text.setText("领取超额");
                                step3ActionText.setText("领取超额");
                                step3Exhausted = true;
                            } else {
                                ToastUtil.show(String.format("成功领取%d金币", coinRewards.get(2)));
                                coinManager.rewardCoins(adItem, 2, coinRewards.get(2));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdLog.log("test_config", "commit coin onSuccess:" + s);
                    }

                    @Override
                    public void onFailure(String s) {
                        AdLog.log("test_config", "commit coin failed:" + s);
                        // One resend is allowed; after that the user sees the network-error toast.
                        if(step3Retries > 0) {
                            step3Retries--;
                            requestCoin(coinRewards.get(2), AdAction.APP_TRY_PLAY, this);
                            AdLog.log("test_config","下载试玩重试");
                        } else {
                            AdLog.log("test_config","下载试玩重试次数用完");
                            ToastUtil.show("领取失败，请检查网络");
                        }
                    }
                });
            } else {
                ToastUtil.show(String.format("成功领取%d金币", coinRewards.get(2)));
                coinManager.rewardCoins(adItem, 2, coinRewards.get(2));
            }
        }
        // Both values are cleared after every resume, so an absence that was too short needs a new
        // tap and a new absence before it can count.
        tryPlayStarted = false;
        tryPlayStartTime = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download task is released and the ad unregistered; clearing adItem makes later
        // setUserVisibleHint calls skip reporting.
        if(adHelper != null) adHelper.release();
        if(adItem != null) {
            coinManager.unregister(adItem);
        }
        adItem = null;
    }
}
