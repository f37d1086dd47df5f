// Stands in for Fetch2's com.tonyodev.fetch2.FetchListener (callbacks come on the main thread).
package com.tonyodev.fetch2;

/**
 * Lacks Fetch2's onStarted, onWaitingNetwork and onDownloadBlockUpdated callbacks.
 */
public interface FetchListener {
    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
