/*
 * Player view holding one shared Runnable that clears its custom error message, so Utils.showText
 * can cancel and repost the same clear for each new text; all constructors chain to the
 * three-argument one.
 */
package com.talvedor.player.CustomPlayerUI;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.StyledPlayerView;

public class CustomStyledPlayerView extends StyledPlayerView {

    // Clears the text Utils.showText put on the player
    final Runnable textClearRunnable = () -> setCustomErrorMessage(null);

    public CustomStyledPlayerView(Context context) {
        this(context, null);
    }

    public CustomStyledPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStyledPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
