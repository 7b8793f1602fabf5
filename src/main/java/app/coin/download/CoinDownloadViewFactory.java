/*
 * Supplies the text views that a ViewSwitcher rotates through for the download ad screen's copy.
 */
package app.coin.download;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.to.tosdk.activity.view.ToCoinDownloadAdActivity;

/**
 * 下载广告界面文案的ViewFactory
 */
public class CoinDownloadViewFactory implements ViewSwitcher.ViewFactory {
    public final ToCoinDownloadAdActivity activity;

    public CoinDownloadViewFactory(ToCoinDownloadAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public View makeView() {
        // The switcher calls makeView for each child it creates, so every child gets the same
        // centered, white, 10 sp styling.
        TextView t = new TextView(activity);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(10);
        t.setTextColor(Color.WHITE);
        return t;
    }
}
