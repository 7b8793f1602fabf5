package com.to.tosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ad.report.AdAction;
import app.ad.report.AdReporter;
import app.ad.report.ReportCallback;
import app.ad.util.SdkConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdk.impl.core.config.TaskType;

@RunWith(RobolectricTestRunner.class)
public class ToSdkTest extends SdkTest {

    @Test
    public void initAgainstTheServerLoadsItsSettings() throws Exception {
        initSdk();
        assertTrue(ToSdk.initSuccess);
        assertTrue(TaskType.config.enabled);
        assertEquals("test", TaskType.channel);
        assertTrue(SdkConfig.screenWidth > 0);
    }

    @Test
    public void initWithoutServerAddressOrContextFails() {
        System.clearProperty("tosdk.server");
        ToSdk.init(RuntimeEnvironment.getApplication(), "test", false, false);
        assertFalse(ToSdk.initSuccess);
        System.setProperty("tosdk.server", server.url);
        ToSdk.init(null, "test", false, false);
        assertFalse(ToSdk.initSuccess);
        // the test server is asked in debug mode, and none is set
        ToSdk.init(RuntimeEnvironment.getApplication(), "test", false, true);
        assertFalse(ToSdk.initSuccess);
        ToSdk.debug = false;
    }

    @Test
    public void coinClaimsPastTheDailyLimitAreRefused() throws Exception {
        initSdk();
        List<String> replies = new ArrayList<>();
        ReportCallback callback = new ReportCallback() {
            public void onSuccess(String reply) { replies.add(reply); }
            public void onFailure(String reason) { replies.add("failed"); }
        };
        AdReporter.report(4, AdAction.APP_OPEN, 200, "", "r1", "", callback);
        AdReporter.report(4, AdAction.APP_OPEN, 100, "", "r2", "", callback);
        AdReporter.report(4, AdAction.APP_OPEN, 1, "", "r3", "", callback);
        waitFor(() -> replies.size() == 3);
        assertEquals(List.of("{\"code\":0}", "{\"code\":0}", "{\"code\":-1}"), replies);
        server.stop();
        AdReporter.report(4, AdAction.APP_OPEN, 1, "", "r4", "", callback);
        waitFor(() -> replies.size() == 4);
        assertEquals("failed", replies.get(3));
    }
}
