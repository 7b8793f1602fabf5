/*
 * Common view of a loaded ad: title, description, image, package name, and the underlying
 * `AdManager` and `StyleAdEntity`. The nested listener reports load, progress, error, show, click
 * and close events, typed by the kind of ad.
 */
package com.to.tosdk.ad;

import com.g.ad.manager.AdManager;
import com.g.ad.manager.StyleAdEntity;

public interface AdData {


    String getTitle();

    String getDescription();

    String getImageUrl();

    String getPackageName();

    AdManager getAdInfo();

    StyleAdEntity getAdSource();

    interface AdListener<AD extends AdData> {

        /**
         * 广告加载成功
         */
        void onLoaded(final AD adData);

        void onProgress(AD adData, long total);

        void onError(AD adData, String msg, long code);

        /**
         * 广告开始展示
         */
        void onShown(final AD adData);

        /**
         * 广告已被点击。
         */
        void onClicked(final AD adData);

        /**
         * 广告已关闭
         */
        void onClosed(final AD adData);

    }

}
