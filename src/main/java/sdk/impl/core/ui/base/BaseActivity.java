/*
 * Template base for the SDK's screens. Subclasses supply the layout id and initView, and may
 * override onPageResume and onAdAreaClick, which do nothing by default. Views in the layout call
 * onAdAreaClick when tapped.
 */
package sdk.impl.core.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.ad.report.AdReporter;

import com.g.ad.manager.StyleAdEntity;

/**
 * The SDK's screens: the layout of getLayoutId, then initView; onPageResume on each return to the
 * screen; onAdAreaClick when the screen's ad area is tapped.
 */
public abstract class BaseActivity extends FragmentActivity {

    public boolean returning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (returning) {
            onPageResume();
        }
        // Set after the check, so the first resume after onCreate finds it false and skips
        // onPageResume, while every later resume calls it.
        returning = true;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public void onPageResume() {
    }

    public void onAdAreaClick() {
    }

    /**
     * An ad's event for the server; adType is the screen's report type.
     */
    public void reportEvent(StyleAdEntity ad, String action, int adType) {
        // A null ad is accepted: package and label are then empty and the jump flag is false. The
        // label sent is the ad's subtitle.
        AdReporter.report(ad == null ? "" : ad.packageName, String.valueOf(adType), action,
                ad == null ? "" : ad.subTitle, ad != null && !TextUtils.isEmpty(ad.jumpUrl), null);
    }
}
