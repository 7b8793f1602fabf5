/*
 * Queues reports on one background thread. Each report overload turns its values into name, value
 * pairs. send appends the hashed account id and the channel, posts the form to /report through
 * AdCore, and hands the reply or the exception text to the callback on the main thread. init must
 * run before any report, because send uses executor and mainHandler without checking them. The
 * executor has a single thread, so reports are posted in the order they were sent.
 */
package app.ad.report;

import android.os.Handler;
import android.os.Looper;

import app.ad.sdk.util.AdLog;
import app.ad.util.AdUtil;

import com.adcore.AdCore;
import com.adsdk.SdkInfo;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.impl.core.config.TaskType;

/**
 * Sends events, task results and coin claims to the SDK's server, one at a time off the main
 * thread. A callback hears the server's reply or the failure on the main thread.
 */
public class AdReporter {

    public static ExecutorService executor;
    public static Handler mainHandler;

    /**
     * Both objects are created together, and only while executor is null, so calling init again
     * keeps the existing queue.
     */
    public static synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * An ad's event, such as AD_CLICK.
     */
    public static void report(String packageName, String adType, String action, String className,
                              boolean isOpen, ReportCallback callback) {
        send(callback, "kind", "event", "package", packageName, "adType", adType, "action", action,
                "class", className, "open", String.valueOf(isOpen));
    }

    /**
     * A coin task request's result, with its return code.
     */
    public static void report(String slot, String action, int retCode, String extra, ReportCallback callback) {
        send(callback, "kind", "task", "slot", slot, "action", action, "code", String.valueOf(retCode),
                "extra", extra);
    }

    /**
     * A coin claim; the server answers {"code":0}, or {"code":-1} once the day's coins are spent.
     */
    public static void report(int adType, AdAction action, int coin, String spName, String requestId,
                              String extra, ReportCallback callback) {
        send(callback, "kind", "coin", "adType", String.valueOf(adType), "action", action.name(),
                "coin", String.valueOf(coin), "sp", spName, "requestId", requestId, "extra", extra);
    }

    public static synchronized void send(final ReportCallback callback, final String... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                String failure = null;
                try {
                    // Copies params into an array four slots longer so the account and channel
                    // pairs go at the end. For example, ten params become a form of fourteen
                    // entries.
                    String[] form = Arrays.copyOf(params, params.length + 4);
                    form[params.length] = "account";
                    // The account id is only ever sent as its MD5 hex from AdUtil.digest.
                    form[params.length + 1] = AdUtil.digest(SdkInfo.getAccountId());
                    form[params.length + 2] = "channel";
                    form[params.length + 3] = TaskType.channel;
                    reply = AdCore.post("/report", 10000, form);
                } catch (Exception e) {
                    failure = String.valueOf(e);
                    AdLog.e("ToSdk", "report failed " + Arrays.toString(params) + ": " + failure);
                }
                // Without a callback, the outcome is only visible in the log, and only when the
                // post failed.
                if (callback == null) {
                    return;
                }
                final String success = reply;
                final String error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure text decides the branch: any exception from the post,
                        // including a reply other than HTTP 200, goes to onFailure.
                        if (error == null) {
                            callback.onSuccess(success);
                        } else {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        });
    }
}
