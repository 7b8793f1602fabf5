/*
 * When the reward video finishes playing, looks up the registration for the shared rewardAd in the
 * activity's callback registry and notifies its show listener.
 */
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
     * This reports only when a registration exists for rewardAd.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // rewardAd is static on the activity, so the lookup uses whichever ad was stored there
        // last, not a value held by this listener.
        AdRegistration<ActivityAd, ActivityAd.ActivityAdShowListener> registration = ToRewardAdActivity.getCallbackRegistry(activity).find(ToRewardAdActivity.rewardAd);
        if (registration != null) {
            registration.callback.onAdFailed(ToRewardAdActivity.rewardAd);
        }
    }
}
