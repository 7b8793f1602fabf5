/*
 * Drives the coin download wall, where each loaded ad gets a tab and a CoinDownloadFragment page.
 * The page leads through download, install, opening the app and a minute of play, paying the coin
 * amounts given in the intent. open sets up what a host would: storage permission, init, two ads
 * each registered with a recording listener, and the static ads list the activity reads.
 * downloadAndInstall and tryPlay move the first page through its steps, with DownloadManager and
 * the installer replayed and the activity paused and resumed around play. With need_commit_coin
 * true each claim goes to the server, which refuses past dailyCoinLimit; with false, coins are
 * given without any coin report.
 */
package com.to.tosdk.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import app.ad.callback.AdRegistration;
import app.ad.load.AdLoader;
import app.ad.report.AdReporter;
import app.coin.download.CoinDownloadFragment;
import app.sdk.core.manager.coin.CoinManager;
import com.adcore.AdCore;
import com.g.ad.manager.AdManager;
import com.g.ad.manager.StyleAdEntity;
import com.sdk.res.R;
import com.to.tosdk.SdkTest;
import com.to.tosdk.ad.feed.NativeAd;
import com.to.tosdk.ad.video.VideoAds;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import sdk.impl.core.ad.model.ActivityAdImpl;

@RunWith(RobolectricTestRunner.class)
public class ToCoinDownloadAdActivityTest extends SdkTest {
    ActivityController<ToCoinDownloadAdActivity> controller;

    /** As a host does: loads two download ads, registers a listener for each, starts the wall. */
    ToCoinDownloadAdActivity open(boolean needCommitCoin) throws Exception {
        // Granted before setup so the page's download step is allowed to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initSdk();
        List<NativeAd> ads = new ArrayList<>();
        // The wait below expects exactly two results, the count passed as the last argument.
        AdLoader.loadAd(4, new AdLoader.LoadListener() {
            public void onLoaded(AdManager manager, List<StyleAdEntity> results) {
                for (StyleAdEntity entity : results) ads.add(new ActivityAdImpl(manager, entity));
            }
            public void onLoadError(String reason) { throw new AssertionError(reason); }
        }, 2);
        waitFor(() -> ads.size() == 2);
        for (NativeAd ad : ads) {
            // Each ad's listener is a recorder, so the callbacks the wall sends for each ad land
            // in heard.
            CoinManager.Holder.INSTANCE.register(new AdRegistration<>(ad, recorder(VideoAds.VideoAdListener.class)));
        }
        // The wall takes its ads from this static field rather than the intent;
        // recreatedWallWithoutItsAdsCloses shows it finishes when the field is null.
        ToCoinDownloadAdActivity.ads = ads;
        // One amount per step: the tests see 10 after install, 20 after opening and 30 after play.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCoinDownloadAdActivity.class)
                .putIntegerArrayListExtra("intent_key_coin_count", new ArrayList<>(List.of(10, 20, 30)))
                .putExtra("intent_key_need_commit_coin", needCommitCoin);
        controller = Robolectric.buildActivity(ToCoinDownloadAdActivity.class, intent).setup();
        return controller.get();
    }

    CoinDownloadFragment page(ToCoinDownloadAdActivity wall) {
        for (Fragment fragment : wall.getSupportFragmentManager().getFragments()) {
            CoinDownloadFragment page = (CoinDownloadFragment) fragment;
            // Fragments are cast without a check, so the manager must hold only
            // CoinDownloadFragments; argIndex 0 is the first ad's page.
            if (page.argIndex == 0) return page;
        }
        throw new AssertionError("no first page");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(ToCoinDownloadAdActivity wall, int id) {
        return text(wall.getWindow().getDecorView(), id);
    }

    /** Download and install of the page's app, to the open step. */
    void downloadAndInstall(CoinDownloadFragment page) throws Exception {
        page.getView().findViewById(R.id.ll_step_1_action).performClick();
        assertEquals("下载中", text(page.getView(), R.id.tv_step_1_action));
        // page.adHelper is the DownloadAdTask whose download the wall started; finishing it
        // switches the action to install.
        finishDownload(page.adHelper);
        assertEquals("安装", text(page.getView(), R.id.tv_step_1_action));
        install("com.example.lianliankan");
        // A completed install moves the page to step 4, the open step.
        assertEquals(4, page.currentStep);
    }

    /** Tries the app: the wall is left for the given time, then comes back. */
    void tryPlay(CoinDownloadFragment page, int seconds) {
        // A second of looper time passes before the tap, as before every click in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.getView().findViewById(R.id.ll_step_3_action).performClick();
        // Pausing and resuming play the user leaving for the app and coming back; the looper time
        // in between is the play that gets counted.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        controller.resume();
    }

    @Test
    public void wallShowsEachAdAsATabAndPageAndClosesByTheArrow() throws Exception {
        ToCoinDownloadAdActivity wall = open(true);
        assertEquals("连连看", text(wall, R.id.tv_ad_name_1));
        assertEquals("斗地主", text(wall, R.id.tv_ad_name_2));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.fl_ad_2).getVisibility());
        // Two ads fill the first two slots, and the third slot stays invisible.
        assertEquals(View.INVISIBLE, wall.findViewById(R.id.fl_ad_3).getVisibility());
        assertEquals(2, wall.getSupportFragmentManager().getFragments().size());
        View page = page(wall).getView();
        assertEquals("连连看经典版", text(page, R.id.tv_ad_title));
        assertEquals("+10金币", text(page, R.id.tv_coin_step_1));
        assertEquals("下载", text(page, R.id.tv_step_1_action));
        assertTrue(heard.contains("onLoaded 连连看经典版"));
        waitFor(() -> server.reports.stream().anyMatch(r -> "AD_SHOW_COIN_DOWNLOAD_PAGE".equals(r.get("action"))));

        wall.onBackPressed();
        // Back press leaves the wall open; only the arrow closes it.
        assertFalse(wall.isFinishing());
        wall.findViewById(R.id.iv_back).performClick();
        // The last call heard is onVideoStart, which is how the close reaches the host's listener.
        assertEquals(List.of("onVideoStart"), heard.subList(heard.size() - 1, heard.size()));
        assertTrue(wall.isFinishing());
        // Closing the wall clears the static ads list.
        assertNull(ToCoinDownloadAdActivity.ads);
    }

    @Test
    public void pageClaimsEachStepFromTheServer() throws Exception {
        // the first two claims fit the day's limit, the third does not
        server.data.put("dailyCoinLimit", 59);
        CoinDownloadFragment page = page(open(true));
        downloadAndInstall(page);
        // With commit on, progress is sent only after the server accepts the claim, so it is
        // awaited.
        waitFor(() -> heard.contains("onVideoProgress 连连看经典版 0 10"));

        // the open step's first claim fails and its retry is answered
        String serverUrl = AdCore.serverUrl;
        // A path the server does not answer makes the open step's first claim fail.
        AdCore.serverUrl = serverUrl + "/gone";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.getView().findViewById(R.id.ll_step_2_action).performClick();
        // An empty AdReporter task is awaited so the failing claim has gone out before the URL is
        // restored, letting the retry reach the server.
        AdReporter.executor.submit(() -> { }).get();
        AdCore.serverUrl = serverUrl;
        waitFor(() -> heard.contains("onVideoProgress 连连看经典版 1 20"));
        assertTrue(heard.contains("onClosed 连连看经典版"));

        // 61 s of play meets the minute the play step needs.
        tryPlay(page, 61);
        assertEquals(6, page.currentStep);
        assertTrue(heard.contains("onVideoReady 连连看经典版"));
        // 10 and 20 make 30, within 59, but adding the 30 of this step gives 60, so the server
        // refuses it.
        waitFor(() -> "领取超额".equals(text(page.getView(), R.id.tv_coin_step_3)));
        assertEquals("今天金币已领取完，请明天再来", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_done_1).getVisibility());
        // the failed try never reached the server
        assertEquals(3, server.reports.stream().filter(r -> "coin".equals(r.get("kind"))).count());
    }

    @Test
    public void pageGivesCoinsLocallyAndCountsOnlyAMinuteOfPlay() throws Exception {
        CoinDownloadFragment page = page(open(false));
        downloadAndInstall(page);
        // Without commit, progress arrives synchronously, so no wait is needed.
        assertTrue(heard.contains("onVideoProgress 连连看经典版 0 10"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.getView().findViewById(R.id.ll_step_2_action).performClick();
        assertTrue(heard.contains("onVideoProgress 连连看经典版 1 20"));

        // 45 s falls short of the minute, so the play step is not yet done.
        tryPlay(page, 45);
        // leaving again with no new tap on try play counts nothing
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        controller.resume();
        // Step 5 stays, since the 20 s away came without a new tap on try play.
        assertEquals(5, page.currentStep);
        assertEquals("还差一步就能领取完奖励哦", text(page.getView(), R.id.tv_tips));
        // A fresh 61 s try completes the play step and pays the last 30.
        tryPlay(page, 61);
        assertTrue(heard.contains("onVideoProgress 连连看经典版 2 30"));
        assertEquals("奖励已经领取完了", text(page.getView(), R.id.tv_tips));
        // With commit off, not one coin report reaches the server.
        assertTrue(server.reports.stream().noneMatch(r -> "coin".equals(r.get("kind"))));
    }

    @Test
    public void recreatedWallWithoutItsAdsCloses() throws Exception {
        open(true);
        ToCoinDownloadAdActivity.ads = null;
        // With the static list gone, the recreated wall has nothing to show and finishes during
        // creation.
        controller.recreate();
        assertTrue(controller.get().isFinishing());
    }
}
