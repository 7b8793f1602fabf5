/*
 * Robolectric tests of the reward-video ad screen, each driven through show(). show() loads the
 * test server's first video ad, adds a recorder as an AdEventListener, lets the ad start its
 * screen from a plain host activity, builds that screen from the started intent, and hands the
 * VideoView's prepared listener an 18 s player. The tests then tap views, advance the main
 * looper's clock or set DownloadManager results. They check the screen's texts, the callbacks
 * collected in heard, the StatsStore counters and the reports the server received. Reports reach
 * the server off the test thread, so they are awaited with waitFor, while screen state is asserted
 * at once.
 */
package com.to.tosdk.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import app.ad.callback.AdCallbackRegistry;
import app.ad.callback.AdEventDispatcher;
import app.ad.download.DownloadAdTask;
import app.stats.data.StatsStore;
import com.adres.ui.R;
import com.to.tosdk.SdkTest;
import com.to.tosdk.activity.web.ToWebViewActivity;
import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.event.AdEventListener;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ToRewardAdActivityTest extends SdkTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * AdEventDispatcher.listeners is static, so without this the recorder added by show() would
     * stay registered and hear the next test's events.
     */
    @After
    public void dropListeners() {
        AdEventDispatcher.listeners.clear();
    }

    /** Loads the server's first video ad and shows it from a host activity, as a host does. */
    ToRewardAdActivity show() throws Exception {
        StatsStore.Holder.INSTANCE.records.clear(); // the counters are read afresh from this test's settings
        ActivityAd ad = loadVideoAd();
        AdEventDispatcher.listeners.add(recorder(AdEventListener.class));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad does not display the screen itself here; it only starts an activity from host,
        // and the next two lines pick up that intent and build the screen through its real
        // lifecycle.
        ad.show(host, recorder(ActivityAd.ActivityAdShowListener.class), 10);
        Intent started = shadowOf(host).getNextStartedActivity();
        ToRewardAdActivity screen = Robolectric.buildActivity(ToRewardAdActivity.class, started).setup().get();
        // Robolectric's VideoView never prepares on its own, so the test fires the prepared
        // listener itself; the player's 18000 ms duration is what the countdown later shows as
        // "18".
        ShadowVideoView video = shadowOf((android.widget.VideoView) screen.findViewById(R.id.video_view));
        video.getOnPreparedListener().onPrepared(player());
        return screen;
    }

    /** A player on an 18 s video, as VideoView hands to its listeners. */
    static MediaPlayer player() throws Exception {
        // ShadowMediaPlayer has to know a data source before setDataSource accepts it; this
        // registers "video" with an 18000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(18000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        return player;
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches when any report the server kept has this action field. Callers poll it with waitFor
     * because reports arrive asynchronously.
     */
    boolean reported(String action) {
        return server.reports.stream().anyMatch(r -> action.equals(r.get("action")));
    }

    @Test
    public void showOpensTheScreenOnTheAd() throws Exception {
        ToRewardAdActivity screen = show();
        assertEquals("消消乐大作战", text(screen, R.id.bottom_title_tv));
        assertEquals("消消乐", text(screen, R.id.bottom_desc_tv));
        assertEquals("立即下载", text(screen, R.id.bottom_check_tv));
        assertEquals("18", text(screen, R.id.top_count_down_tv));
        assertTrue(heard.contains("onLoaded 消消乐大作战"));
        // Right after show() the stats record for key 1 counts this one display and no click yet.
        // The record is read fresh because show() cleared the store.
        assertEquals(1, StatsStore.Holder.INSTANCE.get(1).displayCount);
        assertEquals(0, StatsStore.Holder.INSTANCE.get(1).clickCount);
        waitFor(() -> reported("AD_DISPLAY"));

        screen.findViewById(R.id.top_close_iv).performClick();
        assertTrue(heard.contains("onAdClosed 消消乐大作战"));
        assertTrue(screen.isFinishing());
        // Closing removes the reward ad's callback from the registry, so no later event can reach
        // it.
        assertNull(AdCallbackRegistry.Holder.INSTANCE.find(ToRewardAdActivity.rewardAd));
        waitFor(() -> reported("AD_CLOSE"));
    }

    @Test
    public void countdownEndAndVideoEndReachTheListener() throws Exception {
        ToRewardAdActivity screen = show();
        // 19 s is one second past the 18 s countdown, so the countdown has surely run out when the
        // checks below run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_close_iv).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.center_view).getVisibility());
        assertTrue(heard.contains("onAdClosed 消消乐大作战"));
        // Playback never ends by itself under Robolectric, so completion is fired by hand. It
        // comes after the countdown checks so that those checks only see what the countdown's end
        // caused.
        shadowOf((android.widget.VideoView) screen.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertTrue(heard.contains("onAdFailed 消消乐大作战"));
        waitFor(() -> server.reports.stream().anyMatch(r -> "SUBMIT_TASKS".equals(r.get("action"))));
    }

    @Test
    public void pageAdOpensItsPage() throws Exception {
        // Editing the server's inventory before show() makes loadVideoAd pick up the next ad in
        // the list, which opens a page instead of an app download.
        server.data.getJSONObject("ads").getJSONArray("COIN_VIDEO_EXIT").remove(0);
        ToRewardAdActivity screen = show();
        screen.findViewById(R.id.bottom_check_tv).performClick();
        assertTrue(heard.contains("onShown 每日签到领红包"));
        // The page is started through the application, not the screen, so its intent is read from
        // the application's shadow.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ToWebViewActivity.class.getName(), page.getComponent().getClassName());
        ToWebViewActivity web = Robolectric.buildActivity(ToWebViewActivity.class, page).setup().get();
        // The inventory's address starts with "/", so SdkServer.answer puts the server's own
        // address before it; the page must load that full address.
        assertEquals(server.url + "/files/page.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        assertEquals("每日签到领红包", text(web, R.id.tv_title));
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void appAdIsDownloadedInstalledAndOpened() throws Exception {
        // The permission is granted before any tap, so the whole download path runs with the write
        // permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ToRewardAdActivity screen = show();
        screen.findViewById(R.id.bottom_check_tv).performClick();
        DownloadAdTask task = screen.downloadController;
        assertTrue(heard.contains("onDownloadStart 消消乐大作战"));
        assertTrue(heard.contains("onShown 消消乐大作战"));

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // a failed download is heard as cancelled, and the next tap starts it again
        long failed = task.downloadId;
        // The request is marked failed in the shadow DownloadManager, and then the completion
        // broadcast is sent with its id, as the system would send it. The one second of idle time
        // lets that broadcast reach the task on the main looper.
        shadowOf(shadowOf(downloads).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", failed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(heard.contains("onDownloadCancel 消消乐大作战"));
        screen.findViewById(R.id.bottom_check_tv).performClick();
        // The second tap enqueues a new request, so the id changes. Both starts are counted, which
        // is why downloadStartCount is 2 at the end.
        assertNotEquals(failed, task.downloadId);

        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(task.downloadId));
        // A running request at 40 of 100 bytes; a second of main-looper time lets that progress
        // reach the listener as onProgress.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(100);
        request.setBytesSoFar(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(heard.contains("onProgress 消消乐大作战"));

        finishDownload(task);
        assertTrue(new File(task.backupApkPath).exists());
        assertTrue(heard.contains("onDownloadComplete 消消乐大作战"));
        // After a successful download, an install intent is started on the backup apk's file URI.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(task.backupApkPath)), install.getData());

        ComponentName launcher = install("com.example.xiaoxiaole");
        assertTrue(heard.contains("onClicked 消消乐大作战"));
        assertTrue(heard.contains("onInstalled 消消乐大作战"));
        // Once the package is installed, the screen starts that package's launcher component,
        // which install returned.
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());

        assertEquals(2, StatsStore.Holder.INSTANCE.get(1).downloadStartCount);
        assertEquals(1, StatsStore.Holder.INSTANCE.get(1).downloadSuccessCount);
        assertEquals(1, StatsStore.Holder.INSTANCE.get(1).installCount);
        assertEquals(1, StatsStore.Holder.INSTANCE.get(1).openCount);
        // Each action is awaited separately because reports reach the server in no fixed order.
        for (String action : new String[]{"AD_CLICK", "AD_APP_DOWNLOAD_START", "AD_APP_DOWNLOAD_SUCCEED", "AD_APP_INSTALLED",
                "AD_APP_ACTIVE", "CORE_AD_APP_DOWNLOAD_SUCCEED", "CORE_AD_APP_INSTALLED", "CORE_AD_APP_ACTIVE"}) {
            waitFor(() -> reported(action));
        }
    }
}
