/*
 * Covers ToSdk.loadActivityAd. A successful load hands over the first COIN_VIDEO_EXIT entry of the
 * server's inventory, with its image URL built on the server's own base URL. A load fails with a
 * reason string when init had no server address, or when the position's ad list is empty. The
 * shared callback records both kinds of outcome in results, in the order they arrive.
 */
package com.to.tosdk;

import static org.junit.Assert.assertEquals;

import com.to.tosdk.ad.AdLoadCallback;
import com.to.tosdk.ad.activity.ActivityAd;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityAdTest extends SdkTest {
    /**
     * Holds ads from onLoaded and reason strings from onError in arrival order, so one list checks
     * both paths.
     */
    final List<Object> results = new ArrayList<>();
    final AdLoadCallback<ActivityAd> callback = new AdLoadCallback<ActivityAd>() {
        public void onLoaded(ActivityAd ad) { results.add(ad); }
        public void onError(String reason) { results.add(reason); }
    };

    @Test
    public void loadGivesTheServersFirstVideoAd() throws Exception {
        ActivityAd ad = loadVideoAd();
        assertEquals("消消乐大作战", ad.getTitle());
        assertEquals("消消乐", ad.getDescription());
        assertEquals("com.example.xiaoxiaole", ad.getPackageName());
        // The server starts on a free port each run, so the expected URL is built from server.url.
        assertEquals(server.url + "/files/icon.png", ad.getImageUrl());
        assertEquals("v1", ad.getAdSource().adId);
    }

    @Test
    public void loadBeforeInitOrWithoutAdsFails() throws Exception {
        System.clearProperty("tosdk.server");
        // Without the property init fails, and the load below answers synchronously with the
        // failure reason, so no wait is needed.
        ToSdk.init(RuntimeEnvironment.getApplication(), "test", false, false);
        ToSdk.loadActivityAd(callback);
        assertEquals(List.of("ToSdk初始化失败"), results);

        System.setProperty("tosdk.server", server.url);
        // Emptying the position's list before initSdk lets the second load reach the server yet
        // find no ad.
        server.data.getJSONObject("ads").put("COIN_VIDEO_EXIT", new JSONArray());
        initSdk();
        ToSdk.loadActivityAd(callback);
        // This answer comes back asynchronously, so the index-1 check waits for both entries.
        waitFor(() -> results.size() == 2);
        assertEquals("加载不到广告", results.get(1));
    }
}
