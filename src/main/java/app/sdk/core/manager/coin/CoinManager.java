/*
 * Keeps one shared registry, in Holder.INSTANCE, that maps native ads to their hosts'
 * VideoAdListener, backed by a HashMap handed to AdCallbackRegistry. rewardCoins looks up an ad
 * and reports the coins for one step through onVideoProgress.
 */
package app.sdk.core.manager.coin;

import app.ad.callback.AdCallbackRegistry;
import app.ad.callback.AdRegistration;

import com.to.tosdk.ad.feed.NativeAd;
import com.to.tosdk.ad.video.VideoAds;

import java.util.HashMap;

/**
 * The registry of the coin screens' ads and their hosts' listeners, which also hands out coins.
 */
public class CoinManager extends AdCallbackRegistry<NativeAd, VideoAds.VideoAdListener> {

    public static class Holder {
        public static final CoinManager INSTANCE = new CoinManager();
    }

    public CoinManager() {
        super(new HashMap<String, AdRegistration<NativeAd, VideoAds.VideoAdListener>>());
    }

    public AdRegistration<NativeAd, VideoAds.VideoAdListener> getRegistration(NativeAd ad) {
        return find(ad);
    }

    /**
     * Tells the ad's listener the coins of one step.
     */
    public void rewardCoins(NativeAd ad, int step, int coins) {
        AdRegistration<NativeAd, VideoAds.VideoAdListener> registration = find(ad);
        // An ad that was never registered, or was unregistered after a claim reply of -1, gets no
        // reward call.
        if (registration != null) {
            registration.callback.onVideoProgress(registration.ad, step, coins);
        }
    }
}
