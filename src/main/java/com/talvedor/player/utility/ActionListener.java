/*
 * Callbacks for pausing, resuming, retrying or deleting a download, each identified by its list
 * position.
 */
package com.talvedor.player.utility;

public interface ActionListener {
    void onPauseDownload(int position);

    void onResumeDownload(int position);

    void onRetryDownload(int position);

    void onDeleteDownload(int position);
}
