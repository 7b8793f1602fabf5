/*
 * Activity ad that can report whether it is ready and be shown on a given activity with an
 * orientation. Its listener interfaces split load, failure/close and playback events.
 * `ActivityAdShowListener` combines all three, so one object passed to `show` receives every
 * callback.
 */
package com.to.tosdk.ad.activity;

import android.app.Activity;

import com.to.tosdk.ad.AdData;

public interface ActivityAd extends AdData {

    void show(Activity context, ActivityAdShowListener listener, int screenOrientation);

    boolean isReady();

    interface ActivityAdLoadListener extends AdData.AdListener<ActivityAd> {
        void onLoaded(ActivityAd adData);

        void onShown(ActivityAd adData);

        void onClicked(ActivityAd adData);

    }

    interface AdLoadListener {
        /**
         * 视频播放完成
         */
        void onAdFailed(ActivityAd adData);

        void onAdClosed(ActivityAd adData);
    }

    interface InteractionListener {
        void onAdClosed(ActivityAd adData);

        void onShowError(ActivityAd adData);

        void onShowStart(ActivityAd adData);

        void onShowProgress(ActivityAd adData, int curTimes, int totalTimes);
    }

    /**
     * `AdLoadListener` and `InteractionListener` both declare `onAdClosed(ActivityAd)` with the
     * same signature, so an implementer writes one method that serves both.
     */
    interface ActivityAdShowListener extends AdData.AdListener<ActivityAd>, AdLoadListener, InteractionListener {

        void onLoaded(ActivityAd adData);

        /**
         * 视频正在播放，实时返回当前播放时间，广告时长
         */
        void onShowProgress(final ActivityAd adData, final int curTimes, final int totalTimes);

        void onShown(final ActivityAd adData);

        void onClicked(final ActivityAd adData);
    }

}
