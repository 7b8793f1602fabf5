/*
 * Logs the prepared video's duration and starts showing the reward ad once the player is ready.
 */
package app.coin.download;

import android.media.MediaPlayer;

import app.ad.sdk.util.AdLog;

import com.g.ad.manager.StyleAdEntity;
import com.to.tosdk.activity.view.ToRewardAdActivity;

/**
 * 激励视频就绪回调
 */
public class RewardPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ToRewardAdActivity activity;
    public final StyleAdEntity ad;

    public RewardPreparedListener(ToRewardAdActivity activity, StyleAdEntity ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AdLog.log("ToSdk", new Object[]{"onPrepared", mp.getDuration()});
        // The started check keeps a later prepare on the same activity from showing the ad a
        // second time.
        if(!ToRewardAdActivity.isAdStarted(activity)) {
            ToRewardAdActivity.showRewardAd(activity, ad);
        }
    }
}
