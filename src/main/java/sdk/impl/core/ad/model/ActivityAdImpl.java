/*
 * Pairs one StyleAdEntity with the AdManager it came from. It serves as an ActivityAd that opens
 * full screen and as a NativeAd whose getters read straight from the entity.
 */
package sdk.impl.core.ad.model;

import android.app.Activity;
import android.content.Intent;

import app.ad.callback.AdCallbackRegistry;
import app.ad.callback.AdRegistration;

import com.g.ad.manager.AdManager;
import com.g.ad.manager.StyleAdEntity;
import com.to.tosdk.activity.view.ToRewardAdActivity;
import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.ad.feed.NativeAd;

/**
 * A loaded ad: the server's entry and the AdManager that reports on it.
 */
public class ActivityAdImpl implements ActivityAd, NativeAd {
    public final AdManager adManager;
    public final StyleAdEntity entity;

    public ActivityAdImpl(AdManager adManager, StyleAdEntity entity) {
        this.adManager = adManager;
        this.entity = entity;
    }

    /**
     * Opens the reward video screen on this ad; the listener hears the show from there on.
     */
    @Override
    public void show(Activity context, ActivityAdShowListener listener, int screenOrientation) {
        // The ad goes to ToRewardAdActivity through a static field, not the intent, so a second
        // show before the screen reads it replaces it. The listener is registered against this ad
        // before the activity starts.
        ToRewardAdActivity.rewardAd = this;
        AdCallbackRegistry.Holder.INSTANCE.register(new AdRegistration<ActivityAd, ActivityAdShowListener>(this, listener));
        context.startActivity(new Intent(context, ToRewardAdActivity.class));
    }

    /**
     * An app to download, rather than a page to view.
     */
    @Override
    public boolean isReady() {
        // True only for app-link ads, so an H5 ad is never ready.
        return entity.adLinkType == StyleAdEntity.AdLinkType.APP;
    }

    @Override
    public String getTitle() {
        return entity.mainTitle;
    }

    @Override
    public String getDescription() {
        return entity.subTitle;
    }

    @Override
    public String getImageUrl() {
        // The icon URL serves as the ad's image.
        return entity.iconUrl;
    }

    @Override
    public String getPackageName() {
        return entity.packageName;
    }

    @Override
    public AdManager getAdInfo() {
        return adManager;
    }

    @Override
    public StyleAdEntity getAdSource() {
        return entity;
    }
}
