/*
 * Two required callbacks, one for reaching the video's start and one for reaching its end.
 */
package com.talvedor.player.CustomPlayerUI.dtpv;

public interface SeekListener {
    void onVideoStartReached();

    void onVideoEndReached();
}
