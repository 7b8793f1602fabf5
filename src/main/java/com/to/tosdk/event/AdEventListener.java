/*
 * Receives an ad's download lifecycle: start, progress, the completed file, cancellation and
 * installation. Every event except installation carries the download id.
 */
package com.to.tosdk.event;

import com.to.tosdk.ad.AdData;

/**
 * The host's listener for every ad's events; add it to AdEventDispatcher.listeners.
 */
public interface AdEventListener {

    void onProgress(long id, float progress, AdData ad);

    void onDownloadStart(long id, AdData ad);

    void onDownloadComplete(long id, AdData ad, String file);

    void onInstalled(AdData ad);

    void onDownloadCancel(long id, AdData ad);
}
