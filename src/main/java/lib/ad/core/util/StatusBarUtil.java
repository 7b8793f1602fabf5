/*
 * Static helpers on an activity's window. Each does nothing below the API level it needs: setColor
 * and setup need Lollipop, and setLightMode needs Marshmallow. setup combines a colour, layout
 * flags that draw content behind the bar, and extra top padding on one view.
 */
package lib.ad.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;

/**
 * The status bar's colour and icon shade for the SDK's screens.
 */
public class StatusBarUtil {

    /**
     * alpha (0 to 255) darkens color, as a translucent black layer over it would.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // compositeColors lays black at the given alpha over color. With alpha 0, which setup
            // passes, the colour stays as it is; with 255 the bar turns black.
            activity.getWindow().setStatusBarColor(ColorUtils.compositeColors(Color.argb(alpha, 0, 0, 0), color));
        }
    }

    /**
     * Dark status bar icons, for a light screen.
     */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The light-status-bar flag is ORed into the current flags, so flags already set stay.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The screen's content runs under a status bar of the given colour, and the view at the top
     * moves down by the bar's height so that it stays clear of it.
     */
    public static void setup(Activity activity, int color, View topView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColor(activity, color, 0);
            View decor = activity.getWindow().getDecorView();
            // These flags replace every existing flag instead of adding to them, so a light mode
            // set earlier is cleared; call setLightMode after setup.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The height comes from the platform's status_bar_height dimension, and is 0 when that
            // is not found. The padding is added to the existing value, so a second call adds it
            // again.
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + height,
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }
}
