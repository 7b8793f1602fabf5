/*
 * Tests the coin video screen, where a loaded ad plays as a video with a bottom bar and a guide
 * view offering 50 coins once a countdown ends. open does what a host does: it loads the server's
 * first video ad, stores it in the static currentAd, registers a recording show listener, and
 * passes the coin amount and need_commit_coin. An app ad's claim waits for download and install,
 * while a page ad, reached by dropping the inventory's first entry, claims directly. With commit
 * on, claims go to the server under dailyCoinLimit; closing before the claim brings up a
 * RetainDialog.
 */
package com.to.tosdk.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.ad.callback.AdCallbackRegistry;
import app.ad.callback.AdRegistration;
import app.ad.report.AdReporter;
import com.ad.res.R;
import com.adcore.AdCore;
import com.to.tosdk.SdkTest;
import com.to.tosdk.ad.activity.ActivityAd;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import sdk.coin.core.dialog.RetainDialog;

@RunWith(RobolectricTestRunner.class)
public class ToCoinVideoAdActivityTest extends SdkTest {

    /** As a host does: loads an ad, registers its listener, starts the screen with 50 coins. */
    ToCoinVideoAdActivity open(boolean needCommitCoin) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityAd ad = loadVideoAd();
        // The screen takes its ad from this static field, so it must be set before the activity is
        // built.
        ToCoinVideoAdActivity.currentAd = ad;
        AdCallbackRegistry.Holder.INSTANCE.register(new AdRegistration<>(ad, recorder(ActivityAd.ActivityAdShowListener.class)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCoinVideoAdActivity.class)
                .putIntegerArrayListExtra("intent_key_coin_count", new ArrayList<>(List.of(50)))
                .putExtra("intent_key_need_commit_coin", needCommitCoin);
        return Robolectric.buildActivity(ToCoinVideoAdActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The server's page ad first, in place of its app ad. */
    void pageAdFirst() throws Exception {
        // Must run before open, so the load picks the entry after the removed one.
        server.data.getJSONObject("ads").getJSONArray("COIN_VIDEO_EXIT").remove(0);
    }

    static void tap(View view) {
        // Every tap follows a second of looper time, matching the pattern used before clicks
        // throughout these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void screenOpensOnTheAdAndCountsDown() throws Exception {
        ToCoinVideoAdActivity screen = open(true);
        View bottom = screen.coinBottomAdView;
        assertEquals("消消乐大作战", text(bottom, R.id.tv_ad_title));
        assertEquals("消消乐", text(bottom, R.id.tv_ad_subtitle));
        assertEquals("立即下载", text(bottom, R.id.tv_action_title));
        assertEquals("安装并打开试玩应用，额外奖励50金币", text(bottom, R.id.tv_action_sub_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_loading_view).getVisibility());
        assertTrue(heard.contains("onLoaded 消消乐大作战"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The regex accepts 0:10 through 0:14, leaving slack for when the countdown began.
        assertTrue(text(bottom, R.id.tv_get_coin).matches("0:1[0-4]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // 19 s in all have passed, and the coin icon is now enabled.
        assertTrue(bottom.findViewById(R.id.iv_ad_coin).isEnabled());
        tap(bottom.findViewById(R.id.ll_ad_action));
        assertEquals("下载中", text(bottom, R.id.tv_get_coin));
        waitFor(() -> server.reports.stream().anyMatch(r -> "AD_DISPLAY".equals(r.get("action"))));
        // a claim after the countdown marks the coin claimed
        finishDownload(screen.mAdHelper);
        install("com.example.xiaoxiaole");
        tap(bottom.findViewById(R.id.ll_ad_action));
        // After install, the second tap claims the coins for the app ad.
        assertEquals("已领取", text(bottom, R.id.tv_get_coin));
        assertTrue(bottom.findViewById(R.id.iv_ad_coin).isSelected());
        assertEquals(View.INVISIBLE, bottom.findViewById(R.id.iv_ad_coin_overlay).getVisibility());
    }

    @Test
    public void claimIsRetriedOnceThenRefusedAtTheLimit() throws Exception {
        // A limit of 50 fits exactly one 50-coin claim, so the second screen below is over it.
        server.data.put("dailyCoinLimit", 50);
        pageAdFirst();
        ToCoinVideoAdActivity screen = open(true);
        String serverUrl = AdCore.serverUrl;
        // A path the server does not answer makes the first claim fail, so the one retry is what
        // gets answered.
        AdCore.serverUrl = serverUrl + "/gone";
        tap(screen.findViewById(R.id.ll_ad_action));
        // Awaiting an empty reporter task lets the failing claim leave before the URL is restored.
        AdReporter.executor.submit(() -> { }).get();
        AdCore.serverUrl = serverUrl;
        waitFor(() -> heard.contains("onShowProgress 每日签到领红包 0 50"));
        assertTrue(screen.coinBottomAdView.isRewardClaimed());
        assertEquals("成功领取50金币", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a second screen on the same ad today is past the limit
        ToCoinVideoAdActivity again = open(true);
        tap(again.findViewById(R.id.ll_ad_action));
        waitFor(() -> heard.contains("onShowError 每日签到领红包"));
        // Both the bottom bar and the guide show the refusal.
        assertEquals("领取超额", text(again.coinBottomAdView, R.id.tv_action_title));
        assertEquals("领取超额", text(again.mAdGuideView, R.id.tv_step_2_action));
    }

    @Test
    public void closeBeforeTheClaimAsksFirst() throws Exception {
        pageAdFirst();
        ToCoinVideoAdActivity screen = open(false);
        ShadowVideoView video = shadowOf(screen.videoPlayer.videoView);
        tap(screen.findViewById(R.id.iv_close));
        // Idling lets the dialog fragment commit and the video pause.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        RetainDialog dialog = (RetainDialog) screen.getSupportFragmentManager().findFragmentByTag("to_retain_dialog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button keeps the screen open and resumes the video.
        assertFalse(screen.isFinishing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // the page ad's claim is local
        tap(screen.findViewById(R.id.ll_ad_action));
        assertTrue(heard.contains("onShowProgress 每日签到领红包 0 50"));
        // Completion is fired by hand with a null player; with the claim done, the close tap below
        // finishes the screen without asking.
        video.getOnCompletionListener().onCompletion(null);
        tap(screen.findViewById(R.id.iv_close));
        assertTrue(heard.contains("onShowStart 每日签到领红包"));
        assertTrue(screen.isFinishing());
        // A page ad with commit off sends no coin report.
        assertTrue(server.reports.stream().noneMatch(r -> "coin".equals(r.get("kind"))));
    }

    @Test
    public void retainDialogCanCloseWithoutTheClaim() throws Exception {
        ToCoinVideoAdActivity screen = open(true);
        tap(screen.findViewById(R.id.iv_close));
        shadowOf(Looper.getMainLooper()).idle();
        RetainDialog dialog = (RetainDialog) screen.getSupportFragmentManager().findFragmentByTag("to_retain_dialog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button closes without a claim and sends the retain-negative action to the
        // server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("onShowStart 消消乐大作战"));
        assertTrue(screen.isFinishing());
        waitFor(() -> server.reports.stream().anyMatch(r -> "AD_CLICK_RETAIN_NEGATIVE".equals(r.get("action"))));
    }

    @Test
    public void guideViewFollowsTheDownload() throws Exception {
        ToCoinVideoAdActivity screen = open(true);
        tap(screen.findViewById(R.id.ll_ad_action));
        View guide = screen.mAdGuideView;
        // The overlay covers the video while the guide is up.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_video_overlay).getVisibility());
        assertEquals("下载并打开应用，领取50金币", text(guide, R.id.tv_title));
        assertEquals("下载消消乐", text(guide, R.id.tv_download_app));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.progress_button).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, guide.getVisibility());

        finishDownload(screen.mAdHelper);
        // Once the download finishes the guide offers install, and after the install it shows the
        // app as installed with one step left.
        assertEquals("安装", text(guide, R.id.tv_download_action));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_download_action).getVisibility());
        install("com.example.xiaoxiaole");
        assertEquals("已安装", text(guide, R.id.tv_download_action));
        assertEquals("还差1步就能领取奖励哦", text(guide, R.id.tv_subtitle));

        // The claim is made from the guide's second step rather than the bottom bar.
        tap(guide.findViewById(R.id.ll_step_2_action));
        assertEquals("已领取", text(guide, R.id.tv_step_2_action));
        assertTrue(screen.coinBottomAdView.isRewardClaimed());
        assertTrue(heard.contains("onClosed 消消乐大作战"));
        // With commit on, progress arrives only after the server answers, so it is awaited.
        waitFor(() -> heard.contains("onShowProgress 消消乐大作战 0 50"));
    }
}
