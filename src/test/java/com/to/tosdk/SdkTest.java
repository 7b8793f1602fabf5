/*
 * Base for the SDK tests. Before each test it loads a fresh SdkServer from
 * stubs/server/inventory.json, starts it on a free port and publishes its URL in the tosdk.server
 * system property that init reads. After each test it stops the server and clears the property.
 * Helpers replay what a host, DownloadManager and the package installer would do, and waitFor
 * pumps the main looper until an asynchronous step lands. recorder builds listener proxies that
 * write into heard, which the screen tests read to check callbacks and their order.
 */
package com.to.tosdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import app.ad.download.DownloadAdTask;
import java.time.Duration;
import org.robolectric.shadows.ShadowDownloadManager;

import app.ad.util.AdUtil;
import core.AdConfigRegistry;
import com.to.tosdk.ad.AdData;
import com.to.tosdk.ad.AdLoadCallback;
import com.to.tosdk.ad.activity.ActivityAd;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import server.SdkServer;

/** Runs each test against its own server stand-in, started from the shipped inventory. */
public abstract class SdkTest {
    /**
     * New for every test; tests edit server.data before initSdk to shape what the SDK receives.
     */
    protected SdkServer server;
    /** What the listeners made by recorder hear, as "method title", then the call's ints. */
    protected final List<String> heard = new ArrayList<>();

    /** A host's listener of the given type that records each call about an ad in heard. */
    @SuppressWarnings("unchecked")
    protected <T> T recorder(Class<T> type) {
        // Each call becomes one entry: onVideoProgress with the ad titled 连连看经典版 and ints 0 and 10
        // is stored as "onVideoProgress 连连看经典版 0 10"; arguments of any other type add nothing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // A call to a method with no parameters passes args as null, which is read as an empty
            // array.
            for (Object arg : args == null ? new Object[0] : args) {
                call.append(arg instanceof AdData ? " " + ((AdData) arg).getTitle() : arg instanceof Integer ? " " + arg : "");
            }
            heard.add(call.toString());
            return null;
        });
    }

    @Before
    public void startServer() throws Exception {
        // lastClickTime is static, so it is zeroed to keep one test's clicks from carrying into
        // the next.
        AdUtil.lastClickTime = 0;
        server = SdkServer.fromFile(new File("stubs/server/inventory.json"));
        // start(0) takes a free port and returns the base URL that the property then carries.
        System.setProperty("tosdk.server", server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property means the next test has an address only after its own startServer.
        System.clearProperty("tosdk.server");
    }

    /** ToSdk.init as a host calls it, then waits for the server's settings. */
    protected void initSdk() throws Exception {
        // Emptying the registry first makes the wait below see this init's settings, not ones left
        // in the static map by an earlier test.
        AdConfigRegistry.configuredAds.clear();
        ToSdk.init(RuntimeEnvironment.getApplication(), "test", true, false);
        waitFor(() -> !AdConfigRegistry.configuredAds.isEmpty());
    }

    /** initSdk, then the server's first video ad from ToSdk.loadActivityAd. */
    protected ActivityAd loadVideoAd() throws Exception {
        initSdk();
        List<ActivityAd> loaded = new ArrayList<>();
        ToSdk.loadActivityAd(new AdLoadCallback<ActivityAd>() {
            public void onLoaded(ActivityAd ad) { loaded.add(ad); }
            public void onError(String reason) { throw new AssertionError(reason); }
        });
        waitFor(() -> loaded.size() == 1);
        return loaded.get(0);
    }

    /** Plays DownloadManager: the task's download runs, its file arrives, and the download completes. */
    public static void finishDownload(DownloadAdTask task) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download must already have been enqueued under task.downloadId, or no request is
        // found.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(task.downloadId));
        File apk = new File(task.downloadPath);
        apk.getParentFile().mkdirs();
        // An empty file at the task's path is enough for code that checks the download exists.
        apk.createNewFile();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // "extra_download_id" is DownloadManager.EXTRA_DOWNLOAD_ID, which lets the receiver match
        // the broadcast to its own download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", task.downloadId));
        // One second of looper time delivers the broadcast and runs whatever the receiver posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Plays the package installer: the app with a launcher activity is installed and announced. */
    public static ComponentName install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The launcher activity, named package plus ".Main" with a MAIN and LAUNCHER filter, gives
        // code that looks up the app's launch intent something to find.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The package: URI matches how the system announces an install; the idle that follows
        // delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 10 ms and idles the main looper between checks, so main-thread work posted
        // by background threads runs; the 10 s deadline is wall-clock time, not looper time.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
