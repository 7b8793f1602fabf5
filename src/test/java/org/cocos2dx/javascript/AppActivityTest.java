package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.VideoView;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.adres.ui.R;
import com.ss.android.common.applog.TeaAgent;
import com.to.tosdk.SdkTest;
import com.to.tosdk.ToSdk;
import com.to.tosdk.activity.view.ToRewardAdActivity;
import com.to.tosdk.activity.web.ToWebViewActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class AppActivityTest extends SdkTest {
    ActivityController<AppActivity> game;

    @Before
    public void startGame() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        ShadowMobclickAgent.events.clear();
        TeaAgent.records.clear();
        VideoAdManager.adLoaded = false;
        VideoAdManager.pendingShow = false;
        AppConfig.channel = "official";
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void startWiresTheBridge() throws Exception {
        assertSame(game.get(), NativeBridge.activity);
        assertTrue(ToSdk.initSuccess);
        assertEquals("YOUR_PANGLE_APP_ID", TTAdSdk.config.appId);
        assertEquals(4, NativeBridge.videoAds.length);
        assertEquals("[init official]", TeaAgent.records.toString());
        assertFalse(game.get().api.isWXAppInstalled());
    }

    @Test
    public void rewardedVideoAnswersTheScript() throws Exception {
        waitFor(() -> !core.AdConfigRegistry.configuredAds.isEmpty());
        VideoAdManager.requestVideoAd();
        waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        ToRewardAdActivity screen = Robolectric.buildActivity(ToRewardAdActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("AdCtr.videoShow()"));
        assertTrue(ShadowMobclickAgent.events.contains("AD_Video_show TOSDK"));

        VideoAdManager.adLoaded = false;
        shadowOf((VideoView) screen.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("AdCtr.videoSuc()"));
        assertTrue(ShadowMobclickAgent.events.contains("AD_Video_over TOSDK"));
        // the next ad is loaded at once, and shown when the script asks
        waitFor(() -> VideoAdManager.adLoaded);
        assertFalse(VideoAdManager.pendingShow);
        VideoAdManager.adLoaded = false;
        screen.findViewById(R.id.top_close_iv).performClick();
        waitFor(() -> VideoAdManager.adLoaded);
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void noAdForAWaitingShowFailsTheVideo() throws Exception {
        waitFor(() -> !core.AdConfigRegistry.configuredAds.isEmpty());
        server.data.getJSONObject("ads").put("COIN_VIDEO_EXIT", new JSONArray());
        VideoAdManager.requestVideoAd();
        waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("AdCtr.viedioFail()"));
        assertTrue(ShadowMobclickAgent.events.contains("vedio_fail TOSDK"));
    }

    @Test
    public void clipboardGoesBackToTheScript() throws Exception {
        // the read of the empty clipboard sends nothing
        NativeBridge.readClipboard();
        Thread.sleep(200);
        Cocos2dxActivity.glThread.submit(() -> { }).get();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        NativeBridge.copyToClipboard("邀请码 \"A1\"");
        ClipboardManager clipboard = (ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        NativeBridge.readClipboard();
        waitFor(() -> !Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        assertEquals("Andrio.clipData( \"邀请码 \\\"A1\\\"\");", Cocos2dxJavascriptJavaBridge.evaluated.poll());
    }

    @Test
    public void teaReportsOnlyOnAJrttChannel() {
        NativeBridge.onTeaPause();
        NativeBridge.reportRegister();
        assertEquals("[init official]", TeaAgent.records.toString());
        AppConfig.channel = "jrtt_1";
        game.pause().resume();
        NativeBridge.reportRegister();
        NativeBridge.reportLogin();
        NativeBridge.reportPurchase();
        assertEquals("[init official, pause, resume, register weixin, login mobile, purchase 1]", TeaAgent.records.toString());
    }

    @Test
    public void weChatNeedsItsApp() {
        NativeBridge.loginWeChat();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.get().getPackageManager()).installPackage(weChat);
        ShadowToast.reset();
        NativeBridge.shareTextToWeChat("来玩星星大消除");
        NativeBridge.loginWeChat();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedPackagesAreListedAndChecked() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(game.get().getPackageManager()).installPackage(other);
        assertTrue(NativeBridge.getInstalledPackageNames().contains("com.example.other/"));
        assertEquals(1, NativeBridge.isPackageInstalled("com.example.other"));
        assertEquals(0, NativeBridge.isPackageInstalled("com.example"));
    }

    @Test
    public void marketAndWebPageAreOpened() {
        NativeBridge.openMarket("", "com.android.vending");
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        NativeBridge.openMarket("com.example.app", "");
        Intent market = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", market.getDataString());
        assertNull(market.getPackage());
        NativeBridge.openMarket("com.example.app", "com.android.vending");
        assertEquals("com.android.vending", shadowOf(game.get()).getNextStartedActivity().getPackage());

        NativeBridge.openWebView(server.url + "/files/page.html");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ToWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url + "/files/page.html", page.getStringExtra("key_url"));
    }

    @Test
    public void helpersAtTheirEdges() {
        assertEquals("192.168.0.1", NativeBridge.intToIp(0x0100A8C0));
        assertTrue(NativeBridge.buildTransactionId(null).matches("\\d+"));
        assertTrue(NativeBridge.buildTransactionId("hi").matches("hi\\d+"));
        NativeBridge.lastCheckMillis = 0;
        assertTrue(NativeBridge.isOneDayPassed());
    }
}
