/*
 * Caches display metrics so that dp2px can convert without a Context; until init runs, density
 * stays 1 and screenWidth stays 0.
 */
package app.ad.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's width and density, read once by init.
 */
public class SdkConfig {

    public static int screenWidth;
    public static float density = 1;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }
}
