/*
 * Drives the reward video's countdown label and, when time runs out, swaps the countdown for the
 * close button, shows the center ad, reports the download task and notifies the listener
 * registered for rewardAd.
 */
package app.coin.download;

import android.view.View;

import app.ad.callback.AdRegistration;
import app.ad.countdown.AdCountDown;

import com.g.ad.manager.StyleAdEntity;
import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.activity.view.ToRewardAdActivity;

/**
 * 激励视频倒计时，结束时展示关闭按钮并发送回调
 */
public class RewardCountDownTimer extends AdCountDown {
    public final ToRewardAdActivity activity;
    public final StyleAdEntity ad;

    public RewardCountDownTimer(ToRewardAdActivity activity, long millisInFuture, long countDownInterval, StyleAdEntity ad) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms left shows "4", and the last tick before finish
        // can show "0".
        ToRewardAdActivity.getTopCountDownView(activity).setText("" + (millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        // The clicked flag makes the finish steps run at most once per activity; if the ad was
        // already clicked, nothing here runs, the callback included.
        if (ToRewardAdActivity.isAdClicked(activity)) {
            return;
        }
        ToRewardAdActivity.setAdClicked(activity, true);
        ToRewardAdActivity.getTopCloseView(activity).setVisibility(View.VISIBLE);
        ToRewardAdActivity.getTopCountDownView(activity).setVisibility(View.GONE);
        ToRewardAdActivity.showCenterAd(activity, ad);
        ToRewardAdActivity.getDownloadController(activity).reportTaskAsync(ad);
        AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = ToRewardAdActivity.getCallbackRegistry(activity).find(ToRewardAdActivity.rewardAd);
        if (registration != null) {
            registration.callback.onAdClosed(ToRewardAdActivity.rewardAd);
        }
    }
}
