/*
 * Holds the video listener, which extends the generic listener for native ads with start, progress
 * and ready callbacks. The coin download page calls `onVideoStart` when its back icon is tapped.
 */
package com.to.tosdk.ad.video;

import com.to.tosdk.ad.AdData;
import com.to.tosdk.ad.feed.NativeAd;

public interface VideoAds {
    interface VideoAdListener extends AdData.AdListener<NativeAd> {

        void onVideoStart();

        /**
         * 视频加载完成
         */
        void onLoaded(final NativeAd adData);

        /**
         * 视频正在播放，实时返回当前播放时间，广告时长
         */
        void onVideoProgress(final NativeAd adData, final int currTimes, final int totalTimes);

        void onShown(final NativeAd adData);

        void onVideoReady(NativeAd adData);
    }
}
