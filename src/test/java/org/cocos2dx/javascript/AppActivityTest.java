/*
 * Robolectric tests of the game's AppActivity and of the static NativeBridge and VideoAdManager
 * calls that the game script makes. They run against stubs that record instead of acting: script
 * lines go to Cocos2dxJavascriptJavaBridge.evaluated, Umeng events to ShadowMobclickAgent.events,
 * and AppLog calls to TeaAgent.records. startGame empties those static records, resets the
 * VideoAdManager flags and sets the channel before setup runs the activity's start-up, so the
 * start-up record reads "init official". Results sent on glThread or other threads are awaited
 * with waitFor or by draining glThread, while intents and toasts are asserted at once.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.VideoView;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.adres.ui.R;
import com.ss.android.common.applog.TeaAgent;
import com.umeng.commonsdk.UMConfigure;
import com.to.tosdk.SdkTest;
import com.to.tosdk.ToSdk;
import com.to.tosdk.activity.view.ToRewardAdActivity;
import com.to.tosdk.activity.web.ToWebViewActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class AppActivityTest extends SdkTest {
    ActivityController<AppActivity> game;

    @Before
    public void startGame() {
        // These records and flags are static and outlive a test, so they are reset before each
        // activity is built.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        ShadowMobclickAgent.events.clear();
        TeaAgent.records.clear();
        VideoAdManager.adLoaded = false;
        VideoAdManager.pendingShow = false;
        // This is set before setup because start-up initialises AppLog with the channel, and the
        // tests expect "init official" as the first record.
        AppConfig.channel = "official";
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void startWiresTheBridge() throws Exception {
        // The bridge's static methods act on this activity, so setup must have stored it there.
        assertSame(game.get(), NativeBridge.activity);
        assertTrue(ToSdk.initSuccess);
        // The TTAdSdk stub only keeps the config it was given, so this reads back the app id that
        // start-up passed to Pangle.
        assertEquals("YOUR_PANGLE_APP_ID", TTAdSdk.config.appId);
        assertEquals(4, NativeBridge.videoAds.length);
        assertEquals("[init official]", TeaAgent.records.toString());
        // No WeChat package is installed in Robolectric's package manager, so the WeChat API
        // reports the app as missing.
        assertFalse(game.get().api.isWXAppInstalled());
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void rewardedVideoAnswersTheScript() throws Exception {
        // The request waits until the ad configs have arrived from the server; before that, a
        // request would have no ad to load.
        waitFor(() -> !core.AdConfigRegistry.configuredAds.isEmpty());
        VideoAdManager.requestVideoAd();
        // peek leaves the intent in place, so the next line can take it and build the ad screen
        // from it.
        waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        ToRewardAdActivity screen = Robolectric.buildActivity(ToRewardAdActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();
        assertFalse(VideoAdManager.adLoaded);
        waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("AdCtr.videoShow()"));
        assertTrue(ShadowMobclickAgent.events.contains("AD_Video_show TOSDK"));

        // adLoaded is cleared by hand so that the wait below only passes on a load that happens
        // after the video ends.
        VideoAdManager.adLoaded = false;
        shadowOf((VideoView) screen.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("AdCtr.videoSuc()"));
        assertTrue(ShadowMobclickAgent.events.contains("AD_Video_over TOSDK"));
        // the next ad is loaded at once, and shown when the script asks
        waitFor(() -> VideoAdManager.adLoaded);
        // The next ad is only loaded, not shown, because the script has not asked for a show.
        assertFalse(VideoAdManager.pendingShow);
        VideoAdManager.adLoaded = false;
        screen.findViewById(R.id.top_close_iv).performClick();
        waitFor(() -> VideoAdManager.adLoaded);
        // Closing the screen loads one more ad but starts no screen, because no show is pending.
        assertNull(shadowOf(game.get()).getNextStartedActivity());

        // an ad that waited for its load and is closed early is followed by none
        VideoAdManager.adLoaded = false;
        VideoAdManager.requestVideoAd();
        waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        screen = Robolectric.buildActivity(ToRewardAdActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();
        // One second of screen time passes before the close, so the ad is closed while it is still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.top_close_iv).performClick();
        waitFor(() -> VideoAdManager.adLoaded);
        // The close triggers one more load, yet no screen follows it.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void noAdForAWaitingShowFailsTheVideo() throws Exception {
        waitFor(() -> !core.AdConfigRegistry.configuredAds.isEmpty());
        // An empty COIN_VIDEO_EXIT list leaves no ad to load, so the waiting show ends in the
        // script's failure call and the matching Umeng event.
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
        // glThread runs its tasks one at a time and in order, so once this empty task has run,
        // anything the read queued before it has run too. An empty queue after that shows nothing
        // was sent.
        Cocos2dxActivity.glThread.submit(() -> { }).get();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        NativeBridge.copyToClipboard("邀请码 \"A1\"");
        ClipboardManager clipboard = (ClipboardManager) game.get().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        NativeBridge.readClipboard();
        waitFor(() -> !Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        // The quotes in the clip are escaped with backslashes inside the script's string literal,
        // so the text reaches the script intact.
        assertEquals("Andrio.clipData( \"邀请码 \\\"A1\\\"\");", Cocos2dxJavascriptJavaBridge.evaluated.poll());

        // a clip with no label and no text sends nothing, and its thread ends without an error
        List<Throwable> uncaught = new ArrayList<>();
        // The default handler is swapped to catch anything thrown on the read's thread, and
        // restored after 200 ms. newRawUri with a null label gives a clip with no label and no
        // text.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        clipboard.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("content://example/1")));
        NativeBridge.readClipboard();
        Thread.sleep(200);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void teaReportsOnlyOnAJrttChannel() {
        // On the official channel, pause and register record nothing beyond the start-up record.
        NativeBridge.onTeaPause();
        NativeBridge.reportRegister();
        assertEquals("[init official]", TeaAgent.records.toString());
        // The channel is read at each call, so switching it after start-up lets the lifecycle's
        // pause and resume, and then each report, reach TeaAgent.
        AppConfig.channel = "jrtt_1";
        game.pause().resume();
        NativeBridge.reportRegister();
        NativeBridge.reportLogin();
        NativeBridge.reportPurchase();
        assertEquals("[init official, pause, resume, register weixin, login mobile, purchase 1]", TeaAgent.records.toString());
    }

    @Test
    public void weChatNeedsItsApp() {
        // Without com.tencent.mm installed, a toast is shown. After it is installed, neither the
        // share nor the login shows one, which is checked after the toast reset.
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
    public void installedPackagesAreListedCheckedAndLaunched() {
        ComponentName launcher = SdkTest.install("com.example.other");
        // The name is checked with a trailing "/", so a package whose name only begins with
        // com.example.other would not match.
        assertTrue(NativeBridge.getInstalledPackageNames().contains("com.example.other/"));
        assertEquals(1, NativeBridge.isPackageInstalled("com.example.other"));
        // The check answers 1 or 0 for the script and needs the exact name; a prefix of an
        // installed package gives 0.
        assertEquals(0, NativeBridge.isPackageInstalled("com.example"));
        NativeBridge.launchApp("com.example.other");
        assertEquals(launcher, shadowOf(game.get()).getNextStartedActivity().getComponent());
        NativeBridge.launchApp("com.example.gone");
        // A package with no launcher starts nothing, and the call does not throw.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void marketWebPageAndMailAreOpened() {
        // An empty package name opens nothing. An empty store name leaves the intent without a
        // package, so any market app may take it.
        NativeBridge.openMarket("", "com.android.vending");
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        NativeBridge.openMarket("com.example.app", "");
        Intent market = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", market.getDataString());
        assertNull(market.getPackage());
        NativeBridge.openMarket("com.example.app", "com.android.vending");
        assertEquals("com.android.vending", shadowOf(game.get()).getNextStartedActivity().getPackage());

        NativeBridge.openWebView(server.url + "/files/page.html");
        // The page is started through the application with the address in the key_url extra, so it
        // is read from the application's shadow.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ToWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url + "/files/page.html", page.getStringExtra("key_url"));

        NativeBridge.sendEmail("player@example.com", "反馈", "卡住了");
        Intent mail = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:player@example.com", mail.getDataString());
        assertEquals("反馈 卡住了", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));

        // with no app for the link, nothing opens and the game goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NativeBridge.sendEmail("player@example.com", "反馈", "卡住了");
        NativeBridge.openUrl("weixin://dl/chat");
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void helpersAtTheirEdges() throws Exception {
        assertEquals("192.168.0.1", NativeBridge.intToIp(0x0100A8C0));
        // The id is the prefix followed by digits; a null prefix gives digits only.
        assertTrue(NativeBridge.buildTransactionId(null).matches("\\d+"));
        assertTrue(NativeBridge.buildTransactionId("hi").matches("hi\\d+"));
        // A last check at 0 ms is far more than a day ago.
        NativeBridge.lastCheckMillis = 0;
        assertTrue(NativeBridge.isOneDayPassed());

        NativeBridge.showToast("再来一局");
        waitFor(() -> "再来一局".equals(ShadowToast.getTextOfLatestToast()));
        NativeBridge.vibrate2(400, 0);
        // vibrate2(400, 0) gives the pattern 0 then 400.
        assertArrayEquals(new long[]{0, 400}, shadowOf((Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // With READ_PHONE_STATE granted, the device id is read and kept in NativeBridge.imei.
        NativeBridge.getImei(game.get());
        assertEquals("860000000000001", NativeBridge.imei);

        shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) game.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // With an active connected WiFi network, the local address comes from the WiFi connection
        // info in dotted form.
        assertEquals("192.168.1.23", NativeBridge.getLocalIp(game.get()));
    }
}
