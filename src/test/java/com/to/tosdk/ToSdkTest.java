/*
 * Checks ToSdk.init. With the server's address, init sets initSuccess and loads the task config,
 * channel and screen width. With no address, or in debug mode where a separate test server is
 * asked for and none is set, it leaves initSuccess false.
 */
package com.to.tosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ad.util.SdkConfig;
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
    public void initWithoutServerAddressFails() {
        System.clearProperty("tosdk.server");
        ToSdk.init(RuntimeEnvironment.getApplication(), "test", false, false);
        assertFalse(ToSdk.initSuccess);
        // The address is restored so that only debug mode remains to make the second init fail.
        System.setProperty("tosdk.server", server.url);
        // the test server is asked in debug mode, and none is set
        ToSdk.init(RuntimeEnvironment.getApplication(), "test", false, true);
        assertFalse(ToSdk.initSuccess);
        // debug is static, so it is switched back for the tests that follow.
        ToSdk.debug = false;
    }
}
