package app.coin.download;

import android.media.MediaPlayer;

import app.ad.callback.AdRegistration;

import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.activity.view.ToRewardAdActivity;

public class RewardCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ToRewardAdActivity activity;

    public RewardCompletionListener(ToRewardAdActivity activity) {
        this.activity = activity;
    }

    /**
     * This reports only when a registration exists for rewardAd. The callback is cast to
     * ActivityAd.AdLoadListener, so any other callback type throws ClassCastException.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AdRegistration registration = ToRewardAdActivity.getAdReporter(activity).find(ToRewardAdActivity.rewardAd);
        if (registration != null) {
            ActivityAd.AdLoadListener toAdLoadListener = (ActivityAd.AdLoadListener) registration.callback;
            toAdLoadListener.onAdFailed(ToRewardAdActivity.rewardAd);
        }
    }
}
