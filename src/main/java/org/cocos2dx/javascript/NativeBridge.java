/*
 * Gives the game's JS side static access to Android services through the one AppActivity kept in
 * the activity field, which most methods dereference, so it must be set before they run. Startup
 * calls start the TO SDK, TeaAgent analytics and the TT ad SDK, and Tea events are sent only when
 * AppConfig.channel contains jrtt. Toast and clipboard work runs on new threads that prepare their
 * own Looper, and clipboard text goes back to JS through activity.sendJS. The rest starts intents,
 * calls WeChat through activity.api and reads device IDs, MAC and IP into static fields;
 * VideoAdManager also reads and writes this class's static flags.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

class NativeBridge {
    static AppActivity activity;

    /**
     * Starts the TO SDK with the application object, not the activity; VideoAdManager's
     * loadActivityAd and openWebView's web view both go through this SDK.
     */
    static void initTosdk() {
        com.to.tosdk.ToSdk.init(activity.getApplication(), "YOUR_TOSDK_APP_KEY", false, false);
    }

    /**
     * Unlike the pause, resume and report calls below, this registration runs whatever the channel
     * is.
     */
    static void initTeaAgent() {
        TeaAgent.init(TeaConfigBuilder.create(activity)
                .setAppName("xinxindaxiaochu")
                .setChannel(AppConfig.channel)
                .setAid(174017)
                .createTeaConfig());
    }

    static void onTeaPause() {
        // indexOf != -1 is a substring test, so a channel such as jrtt_01 enables the call and one
        // such as store_a skips it.
        if (AppConfig.channel.indexOf("jrtt") != -1) {
            TeaAgent.onPause(activity);
        }
    }

    static void onTeaResume() {
        if (AppConfig.channel.indexOf("jrtt") != -1) {
            TeaAgent.onResume(activity);
        }
    }

    /**
     * VideoAdManager calls this on the first video shown, guarded by purchaseReportPending, so it
     * is sent at most once per process.
     */
    static void reportPurchase(){
        if (AppConfig.channel.indexOf("jrtt") != -1) {
            EventUtils.setPurchase(null, null, null, 1, null, null, true, 1);
        }
    }

    static void reportRegister() {
        if (AppConfig.channel.indexOf("jrtt") != -1) {
            EventUtils.setRegister("weixin", true);
        }
    }

    static void reportLogin() {
        if (AppConfig.channel.indexOf("jrtt") != -1) {
            EventUtils.setLogin("mobile", true);
        }
    }

    static String toastMessage;
    static void showToast(String message) {
        // The worker thread shows this call's message; the static field keeps the latest.
        toastMessage = message;
        System.out.print("这个是弹窗");
        new Thread() {
            public void run() {
//                        主线程不能执行绘制toast，将toast绘制到子线程   绘制toast前要使用Looper.prepare()来
//                创建一个looper对象
                Looper.prepare();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
//                        进入loop函数，进入一个死循环，使toast能一直存在并绘制出来
                Looper.loop();
//                        这两行代码要一对存在，有prepare函数，就要有loop函数，否则出现异常
            }
        }.start();
    }

    static String clipboardText;
    /**
     * Sets the primary clip under the fixed label Label, then calls showToast, which starts its
     * own thread for the confirmation.
     */
    static void copyToClipboard(String text) {
        clipboardText = text;
        new Thread() {
            public void run() {
//                        主线程不能执行绘制toast，将toast绘制到子线程   绘制toast前要使用Looper.prepare()来
//                创建一个looper对象
                Looper.prepare();
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Label", text));
                showToast("复制成功");
                // Nothing else runs on this looper, so it is quit first and loop() returns.
                Looper.myLooper().quitSafely();
                Looper.loop();
//                        这两行代码要一对存在，有prepare函数，就要有loop函数，否则出现异常
            }
        }.start();
    }

    /**
     * Reads item 0 of the primary clip on a new thread and passes its text to the JS function
     * Andrio.clipData; an empty clipboard or an item without text gives JS no callback at all.
     */
    static void readClipboard() {
        new Thread() {
            public void run() {
//                        主线程不能执行绘制toast，将toast绘制到子线程   绘制toast前要使用Looper.prepare()来
//                创建一个looper对象
                Looper.prepare();
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // 检查剪贴板是否有内容。
                if (!cm.hasPrimaryClip()) {
                    return;
                }
                // 最后一个剪贴项。
                ClipData cd = cm.getPrimaryClip();
                // 最后一个剪贴项的标签。
                String.valueOf(cm.getPrimaryClipDescription().getLabel());
                // 返回指定项的内容形式文本。
                ClipData.Item item = cd.getItemAt(0);
                if (item.getText() == null) {
                    // A clip with no text, such as a URI or an intent, sends nothing to JS.
                    return;
                }
                // JSONObject.quote adds the double quotes and escapes quotes, backslashes and
                // newlines, so clipboard text a"b becomes the call Andrio.clipData( "a\"b"); on
                // one line.
                String text = item.getText().toString();
                // 以字符串字面量传给 JS，避免剪贴板内容被当作脚本执行
                activity.sendJS("Andrio.clipData( "+JSONObject.quote(text)+");");
                // Nothing else runs on this looper, so it is quit first and loop() returns.
                Looper.myLooper().quitSafely();
                Looper.loop();
//                        这两行代码要一对存在，有prepare函数，就要有loop函数，否则出现异常
            }
        }.start();
    }

    static String pendingText = "";
    /**
     * Starts at 0, which makes isOneDayPassed return true until it changes.
     */
    static long lastCheckMillis = 0L;
    /**
     * Starts true; VideoAdManager's show callback clears it and then calls reportPurchase.
     */
    static boolean purchaseReportPending = true;

    static boolean adLoaded = false;
    static String channel = "";
    static VideoAd[] videoAds;
    static IntersAd interstitialAd;
    static BannerAd bannerAd;

    /**
     * videoAds, interstitialAd and bannerAd stay null until this runs; the TT SDK is set up with
     * AppConfig.adAppId and direct downloads on Wi-Fi and 3G.
     */
    static void initAdSdk() {
        TTAdSdk.init(activity, new TTAdConfig.Builder()
                .appId(AppConfig.adAppId)
                .useTextureView(false)
                .appName("星星大消除")
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G)
                .supportMultiProcess(false)
                .build());
        // The size 4 appears both here and in the loop bound, so both must change together.
        videoAds = new VideoAd[4];
        for (int i = 0; i < 4; i++) {
            videoAds[i] = new VideoAd();
        }
        interstitialAd = new IntersAd();
        bannerAd = new BannerAd();
    }

    /**
     * Passed as the last argument of the TO SDK show call in VideoAdManager.showVideoAd.
     */
    static int adTimeout = 10;
    /**
     * imei, ipAddress and macAddress are filled by getImei, getLocalIp and getMacAddress and stay
     * empty until the matching getter succeeds.
     */
    static String imei = "";
    static String userId = "";
    static String ipAddress = "";
    static String macAddress = "";
    static String extraInfo = "";
    static boolean videoShown = true;

    /**
     * Every name is followed by a slash, so packages a.b and c.d give a.b/c.d/; a null or empty
     * list gives an empty string.
     */
    public static String getInstalledPackageNames() {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        String appList = "";
        if (packages != null) {
            for(int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                String appPackageName = packageInfo.packageName;
                appList = appList + appPackageName + "/";
            }
        }
        return appList;
    }

    /**
     * Exact, case-sensitive match against the same list; returns int 1 when found and 0 otherwise,
     * including for a null list.
     */
    public static int isPackageInstalled(String pkg) {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for(int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                String appPackageName = packageInfo.packageName;
                if (appPackageName.equals(pkg)){
                    return 1;
                }
            }
        }
        return 0;
    }

    public static void sendEmail(String userEmail,String subject,String content){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + userEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // If no app handles mailto, nothing opens.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void launchApp(String pkg) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launch
        // activity; then nothing starts.
        Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (appIntent != null) {
            activity.startActivity(appIntent);
        }

    }

    /**
     * Without WeChat only a toast appears and no request is sent; otherwise an auth request with
     * userinfo scope goes out, and WeChat echoes the fixed state string in its response.
     */
    public static void loginWeChat() {
        if (!activity.api.isWXAppInstalled()) {
            Toast.makeText(activity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            //微信登录
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            activity.api.sendReq(req);
        }
    }

    /**
     * Message body and description are both the given text, sent to a chat session
     * (WXSceneSession); the transaction ID is the text plus the current millisecond count.
     */
    public static void shareTextToWeChat(String text) {
        if (!activity.api.isWXAppInstalled()) {
            Toast.makeText(activity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            //初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            //用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            //分享文本到微信会话
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransactionId(text);
            req.scene = SendMessageToWX.Req.WXSceneSession;
            activity.api.sendReq(req);
        }
    }

    /**
     * Type abc at a millisecond count of 1234 gives abc1234, and a null type gives 1234 alone; two
     * calls in the same millisecond with the same type get the same ID.
     */
    public static String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Pattern {0, durationMs} means no delay, then vibrate for durationMs, so 500 vibrates half a
     * second; repeat index -1 plays it once, and the second parameter is never read.
     */
    static void vibrate2(int durationMs, int ignored) {
        // 获取 Vibrator 服务
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // 定义震动时长，例如 {0, 1000} 表示震动 1 秒
        long[] pattern = {0, durationMs};
        // 开始震动
        vibrator.vibrate(pattern, -1);
    }

    /**
     * With no app for the URL the ActivityNotFoundException is printed and dropped, so nothing
     * opens and the caller is not told.
     */
    public static void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    static void openMarket(String id, String pkg) {
        try {
            // Returns without starting anything when id is empty. Every exception, including a
            // missing store app, is printed and swallowed.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 24*60*60*1000 = 86,400,000 fits in an int; the test is strict, so exactly one day after
     * lastCheckMillis still returns false.
     */
    public static boolean isOneDayPassed() {
        return (System.currentTimeMillis() - lastCheckMillis) > 24 * 60 * 60 * 1000;
    }

    /**
     * Saves the URL in webUrl and sets videoShown before opening the TO SDK web view with the base
     * context and an empty third argument.
     */
    public static void openWebView(String url){
        NativeBridge.webUrl = url;
        NativeBridge.videoShown = true;
        Context context = activity.getBaseContext();
        com.to.tosdk.activity.web.ToWebViewActivity.startWebView(context, NativeBridge.webUrl, "");
    }

    /**
     * When READ_PHONE_STATE is missing the request casts mContext to Activity, so another context
     * type fails there, and imei stays empty for this call. With the permission, getDeviceId is
     * used, or ANDROID_ID when it is null, and the value is stored in the static imei field.
     */
    public static String getImei(Context mContext) {
        String imei = ""; //这里存储IMEI
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            //判断权限
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

            }else{

                //getDeviceId 为空时使用 ANDROID_ID 替代
                if (tm.getDeviceId() != null) {
                    imei = tm.getDeviceId();

                } else {
                    imei = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }

            }
            Log.d("这个是IMEI--->", imei);
            NativeBridge.imei = imei;
        }
        return "";
    }

    public static String webUrl = "";
    /**
     * Each hardware address becomes uppercase hex pairs joined by colons, e.g. bytes 02 00 AB give
     * 02:00:AB; %02X prints a negative byte as unsigned, so 0xAB gives AB. Interfaces without an
     * address are skipped, and only wlan0's value is kept and stored in the static macAddress;
     * without wlan0 the result is empty.
     */
    public static String getMacAddress() throws SocketException {
        String macAddress = "";
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        Log.d("TEST_BUG"," interfaceName = " + interfaces);
        StringBuilder buf = new StringBuilder();
        NetworkInterface networkInterface = null;
        while (interfaces.hasMoreElements()) {
            networkInterface = interfaces.nextElement();
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                continue;
            }
            // Cleared per interface so one address does not run into the next.
            buf.setLength(0);
            for (byte b : mac) {
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            String tempMacAddr = buf.toString();
            Log.d("TEST_BUG", "interfaceName=" + networkInterface.getName() + ", mac=" + tempMacAddr);
            if (networkInterface.getName().equals("wlan0")) {
                Log.d("TEST_BUG", " interfaceName =" + networkInterface.getName() + ", mac=" + tempMacAddr);
                macAddress = tempMacAddr;
                NativeBridge.macAddress = macAddress;
            }
        }

        return macAddress;
    }

    /**
     * With no connection, or a type that is neither mobile nor Wi-Fi, returns an empty string and
     * leaves the static ipAddress as it was.
     */
    public static String getLocalIp(Context mContext) {
        String ipAddress = "";
        // 获取网络连接管理者
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) {
            // 无网络连接时
            return "";
        } else {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 移动网络情况
                try {
                    // On mobile data the first non-loopback IPv4 address in interface enumeration
                    // order wins and IPv6 is skipped; a SocketException or no match falls through
                    // to the empty result at the end.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                ipAddress = inetAddress.getHostAddress();
                                NativeBridge.ipAddress = ipAddress;
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // WIFI网络情况
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                // WifiManager gives the address as an int with the first octet in the low byte,
                // which intToIp expects.
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                ipAddress = intToIp(ip);
                NativeBridge.ipAddress = ipAddress;
                return ipAddress;
            } else {
                // 无法获取ip
                return "";
            }
        }
        return "";
    }

    public static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
                + (ipAddress >> 24 & 0xFF);
    }
}
