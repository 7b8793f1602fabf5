/*
 * Checks AdManager, reached through ServiceManager, on two fronts. The first is that
 * getMultPositionAd refuses main-thread calls, negative timeouts and positions the server did not
 * configure. The second is that the app-report methods return an AdOperationResult that follows
 * the ad app's download, file, install and link state. rejection runs a request on a plain thread
 * and hands back whatever it threw, so those checks run off the main thread. Each test edits
 * server.data where it needs to and then calls initSdk.
 */
package com.g.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import com.adcore.ServiceManager;
import com.to.tosdk.SdkTest;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends SdkTest {

    /** What getMultPositionAd throws for the config on a worker thread, or null. */
    Throwable rejection(AdConfig.AdConfigType type, long timeout) throws Exception {
        // The worker's throwable is carried out through this reference; the join below ensures its
        // write is seen before get.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                ServiceManager.getService(AdManager.class).getMultPositionAd(List.of(new AdConfig(type, new Bundle())), timeout);
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        // join blocks until the request has returned or thrown, so the value read next is final.
        worker.join();
        return thrown.get();
    }

    @Test
    public void requestsAreValidated() throws Exception {
        // Set before init so the server hands COIN_DOWNLOAD_APP_AD the default config id, which
        // the last check relies on.
        server.data.getJSONObject("config").getJSONObject("positions").put("COIN_DOWNLOAD_APP_AD", "to_default");
        initSdk();
        AdManager manager = ServiceManager.getService(AdManager.class);
        try {
            // Called on the test's own main thread, where the manager answers with
            // IllegalStateException before anything else.
            manager.getMultPositionAd(List.of(new AdConfig(AdConfig.AdConfigType.COIN_VIDEO_EXIT, null)), 1000);
            throw new AssertionError("main thread allowed");
        } catch (IllegalStateException expected) {
        }
        // The same position with 1000 ms passes on a worker, showing the thread alone caused the
        // first rejection.
        assertEquals(null, rejection(AdConfig.AdConfigType.COIN_VIDEO_EXIT, 1000));
        // A timeout of -1 is refused as an argument even for a valid position.
        assertTrue(rejection(AdConfig.AdConfigType.COIN_VIDEO_EXIT, -1) instanceof IllegalArgumentException);
        // not configured by the server
        assertTrue(rejection(AdConfig.AdConfigType.COIN_CARD_GIVE, 1000) instanceof IllegalArgumentException);
        // a coin position under the default config id
        assertTrue(rejection(AdConfig.AdConfigType.COIN_DOWNLOAD_APP_AD, 1000) instanceof IllegalArgumentException);
    }

    @Test
    public void appReportsFollowTheAppsState() throws Exception {
        initSdk();
        AdManager manager = ServiceManager.getService(AdManager.class);
        StyleAdEntity app = new StyleAdEntity();
        app.adLinkType = StyleAdEntity.AdLinkType.APP;
        app.packageName = "com.example.app";
        StyleAdEntity page = new StyleAdEntity();
        page.adLinkType = StyleAdEntity.AdLinkType.H5;

        assertEquals(AdOperationResult.SUCCEED, manager.onAdAppDownloadStart(app));
        // A second start for the same entity is reported as a repetition, not accepted again.
        assertEquals(AdOperationResult.REPETITION_REPORT, manager.onAdAppDownloadStart(app));
        // A path with no file is refused; the real temp file created next succeeds.
        assertEquals(AdOperationResult.APP_FILE_NOT_EXIST, manager.onAdAppDownloadSucceed(app, "/no/such.apk"));
        File apk = File.createTempFile("app", ".apk");
        assertEquals(AdOperationResult.SUCCEED, manager.onAdAppDownloadSucceed(app, apk.getPath()));
        // Install and active both depend on the package manager knowing the package, which it does
        // only after installPackage below.
        assertEquals(AdOperationResult.APP_NOT_INSTALL, manager.onAdAppInstall(app));
        assertEquals(AdOperationResult.APP_NOT_INSTALL, manager.onAdAppActive(app));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertEquals(AdOperationResult.SUCCEED, manager.onAdAppInstall(app));
        assertEquals(AdOperationResult.SUCCEED, manager.onAdAppActive(app));
        // An H5 link has no download, install or activation, so the start is refused with its own
        // result.
        assertEquals(AdOperationResult.H5_NOT_DOWN_INSTALL_ACTIVE, manager.onAdAppDownloadStart(page));
        // clearAdEntity forgets what was reported for the entity, so the same start is accepted
        // once more.
        manager.clearAdEntity(app);
        assertEquals(AdOperationResult.SUCCEED, manager.onAdAppDownloadStart(app));
        // Waits until exactly two accepted starts are among the server's reports.
        waitFor(() -> server.reports.stream().filter(r -> "CORE_AD_APP_DOWNLOAD_START".equals(r.get("action"))).count() == 2);
    }
}
