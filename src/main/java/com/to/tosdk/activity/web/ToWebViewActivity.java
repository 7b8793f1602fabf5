/*
 * Shows a single URL in a WebView screen with a title bar and back and close buttons. startWebView
 * puts the URL and title into the intent as extras and launches from any Context. onCreate reads
 * those extras, sets up the WebView and loads the page.
 */
package com.to.tosdk.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import lib.ad.core.util.StatusBarUtil;

import com.adres.ui.R;

public class ToWebViewActivity extends Activity {

    public WebView webView;

    /**
     * Back and close both end the activity; neither steps back through the WebView's history.
     */
    public View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back || v.getId() == R.id.iv_close) {
                finish();
            }
        }
    };

    public static void startWebView(Context context, String url, String title) {
        // A null or empty URL returns without launching anything.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, ToWebViewActivity.class);
        // A new task is needed because callers may pass a non-activity context, such as the reward
        // screen's SdkContext.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.to_activity_to_web_view);
        StatusBarUtil.setColor(this, 0, 0);
        StatusBarUtil.setLightMode(this);

        webView = findViewById(R.id.web_view);
        WebSettings webSetting = webView.getSettings();
        // From API 17 the activity is exposed to page scripts as "javatojs". Between API 11 and 16
        // no interface is added, and three named interfaces are removed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "javatojs");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(false);
        webSetting.setDatabaseEnabled(true);

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCacheMaxSize(1024 * 1024 * 1);
        webSetting.setDatabasePath(getDir("cache",
                Context.MODE_PRIVATE).getPath());

        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView never loads plain HTTP content into a secure page.
            webSetting.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, String url) {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this screen.
                return false;
            }
        });

        String url = getIntent().getStringExtra("key_url");
        // Without a URL the page stays blank, but the title bar and buttons still work.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        String title = getIntent().getStringExtra("key_title");
        ((TextView) findViewById(R.id.tv_title))
                .setText(title);
        findViewById(R.id.iv_back).setOnClickListener(navClickListener);
        findViewById(R.id.iv_close).setOnClickListener(navClickListener);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }

}
