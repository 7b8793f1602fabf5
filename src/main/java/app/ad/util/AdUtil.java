/*
 * Gathers small helpers used by the ad screens: the MD5 hex of a text, starting an apk install,
 * checking whether an app is installed, a double-tap guard and a bounded random number.
 * lastClickTime is shared state that isFastClick reads and overwrites on every call.
 */
package app.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.security.MessageDigest;
import java.util.Random;

public class AdUtil {

    /**
     * Mobile number prefixes for the masked numbers of the coin download wall.
     */
    public static final int[] phonePrefixes = {130, 131, 132, 133, 135, 136, 137, 138, 139, 150, 151, 152,
            155, 156, 157, 158, 159, 176, 177, 180, 181, 182, 185, 186, 187, 188, 189};

    public static final Random random = new Random();
    public static long lastClickTime;

    /**
     * The MD5 of text in lower-case hex; null is taken as "".
     */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each byte is formatted as two lower-case hex digits, so the result is always 32
            // characters long. Any exception is rethrown unchecked, so callers need no try block.
            for (byte b : MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file uri for the apk path, and FLAG_ACTIVITY_NEW_TASK lets a
        // context that is not an activity start the installer.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True for a tap within 500 ms of the tap before it.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call records its time, even a fast one, so taps that keep coming 400 ms apart keep
        // counting as fast. The first call, while lastClickTime is 0, is never fast.
        boolean fast = lastClickTime > 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // The bound passed to nextInt is max - min + 1, so max is included. For example, 3 to 5
        // gives 3 plus a value from 0 to 2. A max below min makes nextInt throw.
        return min + random.nextInt(max - min + 1);
    }
}
