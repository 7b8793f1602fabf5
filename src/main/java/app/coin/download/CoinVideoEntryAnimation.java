/*
 * Plays the guide view's entrance on the video ad screen: it starts scaled to zero and offset
 * toward the bottom ad view, then grows into its laid-out position over 300 ms.
 */
package app.coin.download;

import android.support.v4.view.ViewCompat;
import android.view.View;

import app.ad.util.SdkConfig;

import com.to.tosdk.activity.view.ToCoinVideoAdActivity;

/**
 * 视频广告界面中引导视图的入场动画
 */
public class CoinVideoEntryAnimation implements Runnable {
    public final ToCoinVideoAdActivity activity;

    public CoinVideoEntryAnimation(ToCoinVideoAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The end position is read before the translation is set below, because getX and getY
        // include translation; layout must already be done or these are zero.
        float animEndX = ToCoinVideoAdActivity.getAdGuideView(activity).getX();
        float animEndY = ToCoinVideoAdActivity.getAdGuideView(activity).getY();
        // Example: a 1080 px wide screen gives startX 432, and a bottom ad view spanning 1600 to
        // 1800 gives startY 1700.
        int startX = SdkConfig.screenWidth * 2 / 5;
        int startY = (ToCoinVideoAdActivity.getCoinBottomAdView(activity).getTop() + ToCoinVideoAdActivity.getCoinBottomAdView(activity).getBottom()) / 2;
        ToCoinVideoAdActivity.getAdGuideView(activity).setPivotX(95);
        ToCoinVideoAdActivity.getAdGuideView(activity).setPivotY(95);
        ToCoinVideoAdActivity.getAdGuideView(activity).setScaleX(0);
        ToCoinVideoAdActivity.getAdGuideView(activity).setScaleY(0);
        ToCoinVideoAdActivity.getAdGuideView(activity).setTranslationX(startX);
        ToCoinVideoAdActivity.getAdGuideView(activity).setTranslationY(startY);
        ViewCompat.animate(ToCoinVideoAdActivity.getAdGuideView(activity))
                .scaleX(1)
                .scaleY(1)
                .x(animEndX)
                .y(animEndY)
                .setDuration(300).start();
        // Scale is still near zero here, so the view appears only as it grows.
        ToCoinVideoAdActivity.getAdGuideView(activity).setVisibility(View.VISIBLE);
    }
}
