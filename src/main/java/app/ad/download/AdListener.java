/*
 * Defines the callbacks through which an ad download task reports download start, progress,
 * success, cancellation and installation, plus early exits when the app is already installed or
 * downloaded.
 */
package app.ad.download;

import com.g.ad.manager.AdEntity;

public interface AdListener<AD extends AdEntity> {

    interface Callback<AD extends AdEntity> {
        void onDownloadStart(long downloadId, AD ad);

        void onDownloadProgress(long downloadId, AD ad, float progress);

        void onDownloadSuccess(long downloadId, AD ad, String filePath);

        void onInstalled(AD ad);

        void onDownloadCancel(long downloadId, AD ad);

        void onAlreadyInstalled(AD ad);

        void onAlreadyDownloaded(AD ad);
    }

}
