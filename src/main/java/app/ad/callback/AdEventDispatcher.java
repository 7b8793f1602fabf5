/*
 * Broadcasts ad download and install events to every listener in a shared static list, in the
 * order they were added; with no listeners each notify call does nothing.
 */
package app.ad.callback;

import com.to.tosdk.ad.AdData;
import com.to.tosdk.event.AdEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告事件分发器，将事件转发给所有已添加的监听器
 */
public class AdEventDispatcher {

    /**
     * Callers add and remove listeners directly; changing the list from inside a callback makes
     * the for-each loops below throw ConcurrentModificationException.
     */
    public static List<AdEventListener> listeners = new ArrayList<AdEventListener>();

    /**
     * Listeners run on the caller's thread one after another, and an exception from one stops the
     * rest.
     */
    public static void notifyProgress(long id, float progress, AdData ad) {
        for (AdEventListener listener : listeners) {
            listener.onProgress(id, progress, ad);
        }
    }

    public static void notifyDownloadStart(long id, AdData ad) {
        for (AdEventListener listener : listeners) {
            listener.onDownloadStart(id, ad);
        }
    }

    public static void notifyDownloadComplete(long id, AdData ad, String file) {
        for (AdEventListener listener : listeners) {
            listener.onDownloadComplete(id, ad, file);
        }
    }

    public static void notifyInstalled(AdData ad) {
        for (AdEventListener listener : listeners) {
            listener.onInstalled(ad);
        }
    }

    public static void notifyDownloadCancel(long id, AdData ad) {
        for (AdEventListener listener : listeners) {
            listener.onDownloadCancel(id, ad);
        }
    }
}
