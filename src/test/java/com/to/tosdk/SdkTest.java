package com.to.tosdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ad.util.AdUtil;
import core.AdConfigRegistry;
import java.io.File;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import server.SdkServer;

/** Runs each test against its own server stand-in, started from the shipped inventory. */
public abstract class SdkTest {
    protected SdkServer server;

    @Before
    public void startServer() throws Exception {
        AdUtil.lastClickTime = 0;
        server = SdkServer.fromFile(new File("stubs/server/inventory.json"));
        System.setProperty("tosdk.server", server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tosdk.server");
    }

    /** ToSdk.init as a host calls it, then waits for the server's settings. */
    protected void initSdk() throws Exception {
        AdConfigRegistry.configuredAds.clear();
        ToSdk.init(RuntimeEnvironment.getApplication(), "test", true, false);
        waitFor(() -> !AdConfigRegistry.configuredAds.isEmpty());
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
