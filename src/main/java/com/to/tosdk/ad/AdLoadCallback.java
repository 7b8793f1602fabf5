/*
 * Reports either the loaded ad or an error reason for one request.
 */
package com.to.tosdk.ad;

/**
 * The outcome of an ad load, on the main thread.
 */
public interface AdLoadCallback<T> {

    void onLoaded(T ad);

    void onError(String reason);
}
