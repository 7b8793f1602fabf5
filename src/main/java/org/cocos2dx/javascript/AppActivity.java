/*
 * On creation it stores itself in NativeBridge.activity, initialises Umeng and registers with the
 * WeChat SDK, and then runs the bridge's init methods in a fixed order. Pause and resume are
 * passed on to NativeBridge.onTeaPause and onTeaResume after the superclass runs. sendJS and
 * UmengOnEvent are package-private entry points for the bridge.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's launcher activity: it hands itself to NativeBridge and starts what the bridge needs,
 * and passes script lines to the JS engine.
 */
public class AppActivity extends Cocos2dxActivity {

    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeBridge.activity = this;
        UMConfigure.init(this, AdEventNames.umengAppKey, AppConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        // The same app id is used to create the API object and to register the app with it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        NativeBridge.initTosdk();
        NativeBridge.initAdSdk();
        NativeBridge.initTeaAgent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeBridge.onTeaPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeBridge.onTeaResume();
    }

    /**
     * Runs the script line in the JS engine, on the GL thread.
     */
    void sendJS(final String js) {
        // The script is queued on the GL thread, where the Cocos2d-x JS engine runs, so sendJS
        // returns before the script executes.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    void UmengOnEvent(String event, String label) {
        // Sends a Umeng custom event with label as its value, logged against this activity.
        MobclickAgent.onEvent(this, event, label);
    }
}
