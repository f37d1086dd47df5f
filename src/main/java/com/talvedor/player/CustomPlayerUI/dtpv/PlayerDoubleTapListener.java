/*
 * Double-tap gesture callbacks carrying touch coordinates; each defaults to doing nothing, so
 * implementers override only the stages they need.
 */
package com.talvedor.player.CustomPlayerUI.dtpv;

public interface PlayerDoubleTapListener {
    default void onDoubleTapStarted(float x, float y) {
    }

    default void onDoubleTapProgressUp(float x, float y) {
    }

    default void onDoubleTapProgressDown(float x, float y) {
    }

    default void onDoubleTapFinished() {
    }
}
