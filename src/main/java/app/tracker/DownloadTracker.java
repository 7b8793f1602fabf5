/*
 * Polls DownloadManager for one download id on the main looper, starting as soon as the tracker is
 * constructed and repeating every 500 ms. Each poll reads the status and byte counts. A failure or
 * a missing row ends tracking with onDownloadCancel. A successful status with the apk file in
 * place ends it with onDownloadSuccess. Otherwise the poll reports a fraction while the download
 * runs and schedules the next poll. stop sets stopped and removes pending polls, so a poll that
 * was already queued returns without querying.
 */
package app.tracker;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import app.ad.download.AdListener;

import com.adcore.SdkContext;
import com.g.ad.manager.StyleAdEntity;

import java.io.File;

/**
 * Follows one download in DownloadManager every 500 ms on the main thread: progress while it runs,
 * success once it is done and the apk stands at apkPath, cancel when it failed or was removed.
 */
public class DownloadTracker implements Runnable {
    public final StyleAdEntity ad;
    public final long downloadId;
    public final String apkPath;
    public final AdListener.Callback<StyleAdEntity> listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DownloadManager manager =
            (DownloadManager) SdkContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    public boolean stopped;

    public DownloadTracker(StyleAdEntity ad, long downloadId, String apkPath, AdListener.Callback<StyleAdEntity> listener) {
        this.ad = ad;
        this.downloadId = downloadId;
        this.apkPath = apkPath;
        this.listener = listener;
        handler.post(this);
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        // The status starts as failed, so a null cursor or a row removed from DownloadManager is
        // handled as a cancelled download.
        int status = DownloadManager.STATUS_FAILED;
        long done = 0;
        long total = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
            cursor.close();
        }
        if (status == DownloadManager.STATUS_FAILED) {
            stop();
            if (listener != null) {
                listener.onDownloadCancel(downloadId, ad);
            }
        } else if (status == DownloadManager.STATUS_SUCCESSFUL && new File(apkPath).exists()) {
            stop();
            if (listener != null) {
                listener.onDownloadSuccess(downloadId, ad, apkPath);
            }
        } else {
            // Progress is sent only while the download runs and its size is known; for example, 3
            // MB of 12 MB gives 0.25. Pending and paused downloads only schedule the next poll.
            if (status == DownloadManager.STATUS_RUNNING && total > 0 && listener != null) {
                listener.onDownloadProgress(downloadId, ad, (float) done / total);
            }
            handler.postDelayed(this, 500);
        }
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(this);
    }
}
