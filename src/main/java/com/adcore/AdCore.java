/*
 * Holds the SDK's server address and makes its HTTP calls. init stores the application context in
 * SdkContext and saves the url. post encodes name, value pairs as a url-encoded form, POSTs it to
 * the server url plus the path, and returns the body as UTF-8 text. post throws IOException until
 * init has succeeded, so every request depends on init having run with a non-empty address.
 */
package com.adcore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import core.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the application context and the server address, and sends the SDK's requests to that
 * server: a form POST whose reply is the response body.
 */
public class AdCore {

    public static String serverUrl;

    /**
     * Fails, and changes nothing, without a server address.
     */
    public static boolean init(Context context, InitConfig config) {
        String url = config.getServerUrl();
        if (TextUtils.isEmpty(url)) {
            SdkLog.log(Log.ERROR, "AdCore", "init failed, no server address");
            return false;
        }
        // The application context is kept instead of the caller's context, so no activity is held
        // by this static field.
        SdkContext.context = context.getApplicationContext();
        serverUrl = url;
        return true;
    }

    public static void setDebug(boolean debug) {
        SdkLog.debug = debug;
    }

    /**
     * params are name, value pairs; a null value is sent empty. Any reply but HTTP 200 throws.
     */
    public static String post(String path, int timeoutMillis, String... params) throws IOException {
        if (TextUtils.isEmpty(serverUrl)) {
            throw new IOException("no SDK server");
        }
        StringBuilder form = new StringBuilder();
        // Pairs are read two at a time, and a trailing name without a value is dropped. For
        // example, "a", "x y", "b" sends a=x+y. Names are sent without encoding.
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, throws with the path and the
            // code, so callers handle it as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including when the status check throws.
            connection.disconnect();
        }
    }
}
