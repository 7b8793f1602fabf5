/*
 * Drives one app-install ad from download to launch. It downloads the APK through the system
 * DownloadManager, moves the finished file to a backup path, hands that file to the installer and
 * later opens the installed app. Two broadcast receivers, one for download completion and one for
 * package add or replace, set the downloaded, downloading and installed flags that startDownload
 * and install check before acting. Each step reports to the AdManager and bumps a per-slot counter
 * in StatsStore. Meanwhile a background fetch fills the static cachedTasks list that TaskSubmitter
 * later submits, and release undoes the receivers, tracker and queued download.
 */
package app.ad.download;

import base.ToastUtil;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import app.util.StringHelper;

import app.ad.sdk.util.AdLog;
import app.ad.util.AdUtil;
import sdk.impl.core.config.TaskType;
import app.tracker.DownloadTracker;
import app.stats.data.StatsRecord;
import app.stats.data.StatsStore;
import app.ad.report.AdReporter;

import com.adsdk.SdkInfo;
import com.adcore.ServiceManager;
import com.g.account.model.AccountCredentials;
import com.g.account.model.AdEntityBatch;
import com.g.account.model.LoginState;
import com.adsdk.ad.model.CoinClient;
import com.adsdk.ad.model.CoinTask;
import com.g.ad.manager.AdManager;
import com.g.ad.manager.StyleAdEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadAdTask implements AdListener<StyleAdEntity> {

    public Activity activity;
    public AdManager taskManager;
    public StyleAdEntity ad;
    public int slotId;

    /**
     * Per-slot counters: every report path bumps the record for slotId when one exists, and calls
     * save even when get returned null.
     */
    public StatsStore statsStore = StatsStore.Holder.INSTANCE;

    public CoinClient coinClient;
    public BroadcastReceiver installReceiver;
    public BroadcastReceiver downloadReceiver;
    public DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue; it stays 0 until a download has been queued, which
     * release relies on to skip the remove call.
     */
    public long downloadId;

    /**
     * Where DownloadManager writes the file, built from the same name startDownload passes to
     * setDestinationInExternalPublicDir, so the completion receiver can find it.
     */
    public String downloadPath;
    /**
     * Location of the APK after the completion receiver renames it; install and the
     * already-downloaded check both use it. For package com.a.b with URL digest D, the two paths
     * end in com.a.b_D.apk and com.a.b_Dbackup.apk.
     */
    public String backupApkPath;
    /**
     * installed and downloaded are set only by the two receivers; downloading is set by
     * startDownload and cleared by the completion receiver or release.
     */
    public boolean installed;
    public boolean downloaded;
    public boolean downloading;
    public AdListener.Callback<StyleAdEntity> listener;
    public DownloadTracker downloadMonitor;
    /**
     * Shared by every instance and by TaskSubmitter; only a successful, non-empty fetch replaces
     * it, so a failed or empty fetch keeps the previous list, and it is null until the first such
     * fetch.
     */
    public static ArrayList<AdEntityBatch> cachedTasks;

    public DownloadAdTask(Activity activity, AdManager taskManager, StyleAdEntity ad, int slotId) {
        this.activity = activity;
        this.taskManager = taskManager;
        this.ad = ad;
        this.slotId = slotId;
        this.coinClient = ServiceManager.getService(CoinClient.class);
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS)
                .append(File.separator).append(buildApkFileName(ad)).toString();
        this.backupApkPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS)
                .append(File.separator)
                .append(ad.packageName + "_" + AdUtil.digest(ad.downloadUrl) + "backup.apk").toString();
        // Runs on a background thread, so cachedTasks may still be null or stale when the
        // constructor returns.
        fetchTasks();
    }


    /**
     * The submitter runs on its own thread and refetches the task list when it finishes.
     */
    public void reportTaskAsync(StyleAdEntity styleAd) {
        new Thread(new TaskSubmitter(this, styleAd)).start();
    }

    public void openApp(StyleAdEntity styleAd) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity or is
            // absent; the exception that follows is caught below, so no active report or open
            // count is recorded then.
            Intent mLaunchIntent = this.activity.getPackageManager().getLaunchIntentForPackage(styleAd.packageName);
            mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(mLaunchIntent);
            this.taskManager.onAdAppActive(styleAd);
            StatsRecord stats = this.statsStore.get(this.slotId);
            if (stats != null) {
                stats.openCount++;
            }
            this.statsStore.save(this.slotId);
            AdLog.debug("ToSdk", new Object[]{"应用广告打开成功上报"});
        } catch (Throwable t) {
            AdLog.error("ToSdk", "应用广告打开失败", t);
        }
    }


    public void install(StyleAdEntity styleAd) {
        // Once the install receiver has seen the package, later calls only notify the listener
        // instead of launching the installer again.
        if (!this.installed) {
            AdUtil.installApk(this.activity, this.backupApkPath);
            // A no-op when a receiver already exists, so repeated calls keep the ad captured by
            // the first registration.
            registerInstallReceiver(styleAd);
        } else if (this.listener != null) {
            this.listener.onAlreadyInstalled(styleAd);
        }
    }

    public boolean startDownload(StyleAdEntity styleAd) {
        boolean hasPermissions = true;
        // The runtime check applies only on API 23 and later, where storage access must be granted
        // at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionsList.size() != 0) {
                String[] permissionsArray = new String[permissionsList.size()];
                permissionsArray = permissionsList.toArray(permissionsArray);
                // The grant result goes to the activity's own callback under this request code;
                // nothing here waits for it, so the caller must call startDownload again after a
                // grant.
                this.activity.requestPermissions(permissionsArray, 7527);
                hasPermissions = false;
            }
        }
        if (hasPermissions) {
            // Order of checks: an in-progress download wins, then a confirmed install, then a
            // missing backup APK triggers a new download, otherwise the file is reported as
            // already downloaded.
            if (!this.downloading) {
                DownloadManager.Request request;
                // Both the flag and the package manager must agree; if the app was removed after
                // installed was set, the code falls through and downloads again.
                if (this.installed && AdUtil.isAppInstalled(this.activity, styleAd.packageName)) {
                    if (this.listener != null) {
                        this.listener.onAlreadyInstalled(styleAd);
                    }
                    return false;
                } else if (!this.downloaded || !new File(this.backupApkPath).exists()) {
                    try {
                        request = new DownloadManager.Request(Uri.parse(styleAd.downloadUrl));
                    } catch (Throwable t) {
                        Log.e("ToSdk", "DownloadManager.Request (Throwable)", t);
                        return false;
                    }
                    request.setTitle(styleAd.subTitle);
                    request.setDescription("应用下载");
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // This name must match the one in downloadPath, or the completion receiver
                    // will not find the file.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, buildApkFileName(styleAd));
                    this.downloadId = this.downloadManager.enqueue(request);
                    this.downloadMonitor = new DownloadTracker(styleAd, this.downloadId, this.backupApkPath, this.listener);
                    // Registered after enqueue so downloadId already holds the id the receiver
                    // filters on.
                    registerDownloadReceiver(styleAd);
                    this.downloading = true;
                    if (this.listener != null) {
                        this.listener.onDownloadStart(this.downloadId, styleAd);
                        ToastUtil.show("开始下载...");
                    }
                    this.taskManager.onAdAppDownloadStart(styleAd);
                    StatsRecord stats = this.statsStore.get(this.slotId);
                    if (stats != null) {
                        stats.downloadStartCount++;
                    }
                    this.statsStore.save(this.slotId);
                    AdLog.debug("ToSdk", new Object[]{"应用广告开始下载上报"});
                    return true;
                } else {
                    if (this.listener != null) {
                        this.listener.onAlreadyDownloaded(styleAd);
                    }
                    return false;
                }
            }
            // Reached only when a download is already in progress.
            ToastUtil.show("已在下载队列中");
        } else {
            ToastUtil.show("缺少权限");
        }
        // True is returned only on the path that enqueued a new download.
        return false;
    }

    public void reportClick(StyleAdEntity styleAd) {
        this.taskManager.onAdClick(styleAd);
        StatsRecord record = this.statsStore.get(this.slotId);
        if (record != null) {
            record.clickCount++;
        }
        this.statsStore.save(this.slotId);
    }

    public void reportExposure(StyleAdEntity styleAd) {
        this.taskManager.onAdDisplay(styleAd);
        StatsRecord stats = this.statsStore.get(this.slotId);
        if (stats != null) {
            stats.displayCount++;
        }
        this.statsStore.save(this.slotId);
    }


    /**
     * The name depends on both package and URL digest, so a different download URL for the same
     * package gives a separate file.
     */
    public final String buildApkFileName(StyleAdEntity ad) {
        return ad.packageName + "_" + AdUtil.digest(ad.downloadUrl) + ".apk";
    }

    /**
     * Each step tolerates a missing piece: a null tracker, receiver unregister errors (swallowed)
     * and a zero downloadId are all skipped.
     */
    public void release() {
        if (this.downloadMonitor != null) {
            this.downloadMonitor.stop();
        }
        try {
            if (this.downloadReceiver != null) {
                this.activity.unregisterReceiver(this.downloadReceiver);
            }
            if (this.installReceiver != null) {
                this.activity.unregisterReceiver(this.installReceiver);
            }
        } catch (Exception e) {
        }
        if (this.taskManager != null) {
            this.taskManager.clearAdEntity(this.ad);
        }
        if (this.downloadId != 0) {
            // Cancels any pending download and drops its entry; downloading is cleared here
            // because the receiver that would clear it has just been unregistered.
            this.downloadManager.remove(this.downloadId);
            this.downloading = false;
        }
        // Without a listener, the install and start paths on this instance make no further
        // callbacks.
        this.listener = null;
    }

    public final AccountCredentials buildRequest() {
        AccountCredentials head = new AccountCredentials();
        // The account id is sent as a digest together with a fixed login key.
        head.accountId = AdUtil.digest(SdkInfo.getAccountId());
        head.loginKey = TaskType.LOGIN_KEY;
        return head;
    }

    /**
     * Synchronized and guarded by the null check so only one completion receiver exists per task;
     * the ad captured here is the one reported on success even if later calls pass another.
     */
    public final synchronized void registerDownloadReceiver(final StyleAdEntity ad) {
        if (this.downloadReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            this.downloadReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download, so ids
                    // other than this task's are ignored.
                    long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                    if (DownloadAdTask.this.downloadId != id) {
                        return;
                    }
                    File file = new File(DownloadAdTask.this.downloadPath);
                    // A failed or removed download leaves no file, so success is neither reported
                    // nor counted, yet downloading is still cleared below so a retry can start.
                    if (file.exists()) {
                        // Moves the finished file to backupApkPath, the path install hands to the
                        // installer.
                        file.renameTo(new File(DownloadAdTask.this.backupApkPath));
                        AdLog.debug("ToSdk", new Object[]{"应用广告下载成功上报"});
                        DownloadAdTask.this.taskManager.onAdAppDownloadSucceed(ad, DownloadAdTask.this.backupApkPath);
                        StatsRecord stats = DownloadAdTask.this.statsStore.get(DownloadAdTask.this.slotId);
                        if (stats != null) {
                            stats.downloadSuccessCount++;
                        }
                        DownloadAdTask.this.statsStore.save(DownloadAdTask.this.slotId);
                        DownloadAdTask.this.downloaded = true;
                    }
                    DownloadAdTask.this.downloading = false;
                }
            };
            try {
                this.activity.registerReceiver(this.downloadReceiver, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same one-time registration as the download receiver; the package data scheme is required for
     * package add and replace broadcasts to match the filter.
     */
    public final synchronized void registerInstallReceiver(final StyleAdEntity styleAd) {
        if (this.installReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addDataScheme("package");
            this.installReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    AdLog.debug("ToSdk", new Object[]{"应用广告安装成功上报"});
                    // The scheme-specific part of a package URI is the package name, so other apps
                    // are ignored; the installed check keeps an add followed by a replace for the
                    // same package from counting twice.
                    if (intent.getData().getSchemeSpecificPart().equals(styleAd.packageName) && !DownloadAdTask.this.installed) {
                        DownloadAdTask.this.taskManager.onAdAppInstall(styleAd);
                        StatsRecord stats = DownloadAdTask.this.statsStore.get(DownloadAdTask.this.slotId);
                        if (stats != null) {
                            stats.installCount++;
                        }
                        DownloadAdTask.this.statsStore.save(DownloadAdTask.this.slotId);
                        if (DownloadAdTask.this.listener != null) {
                            DownloadAdTask.this.listener.onInstalled(styleAd);
                        }
                        DownloadAdTask.this.installed = true;
                    }
                }
            };
            try {
                this.activity.registerReceiver(this.installReceiver, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * getTasks fills coinTaskTypes and loginInfo as out-parameters; the code treats a return of 0
     * as success.
     */
    public final void fetchTasks() {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<AdEntityBatch> coinTaskTypes = new ArrayList<>();
                LoginState loginInfo = new LoginState();
                int retCode = DownloadAdTask.this.coinClient.getTasks(DownloadAdTask.this.buildRequest(), null, loginInfo, coinTaskTypes);
                if (retCode == 0) {
                    if (coinTaskTypes.size() > 0) {
                        DownloadAdTask.cachedTasks = coinTaskTypes;
                        AdLog.debug("ToSdk", new Object[]{StringHelper.startBuilder("积分任务 mRetTasks.size()").append(cachedTasks.size()).toString()});
                        // These loops only log batch sizes and task contents; they change nothing.
                        Iterator<AdEntityBatch> it = cachedTasks.iterator();
                        while (it.hasNext()) {
                            AdEntityBatch coinTaskType = it.next();
                            AdLog.debug("ToSdk", new Object[]{StringHelper.startBuilder("coinTaskType.coinTasks.size()").append(coinTaskType.coinTasks.size()).toString()});
                            Iterator<CoinTask> coinTasks = coinTaskType.coinTasks.iterator();
                            while (coinTasks.hasNext()) {
                                CoinTask coinTask = coinTasks.next();
                                AdLog.debug("ToSdk", new Object[]{StringHelper.startBuilder("xxTask.toString()=").append(coinTask.toString()).toString()});
                            }
                        }
                    }
                }
                // The result code is reported under GET_TASKS on every attempt, success or not,
                // keyed by the slot id as a string.
                AdReporter.report(String.valueOf(DownloadAdTask.this.slotId), "GET_TASKS", retCode, "", null);
            }
        }).start();
    }
}
