/*
 * Player UI helpers. showText puts a message in the view's error-message slot and clears it 1.2 s
 * later, restarting that timer on each call. setButtonEnabled toggles a button and sets its alpha
 * from a percentage resource divided by 100.
 */
package com.talvedor.player.CustomPlayerUI;

import android.content.Context;
import android.widget.ImageButton;

import com.talvedor.player.R;

public class Utils {

    public static void showText(CustomStyledPlayerView playerView, String text) {
        playerView.removeCallbacks(playerView.textClearRunnable);
        playerView.setCustomErrorMessage(text);
        playerView.postDelayed(playerView.textClearRunnable, 1200);
    }

    public static void setButtonEnabled(Context context, ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(context.getResources().getInteger(enabled
                ? R.integer.exo_media_button_opacity_percentage_enabled
                : R.integer.exo_media_button_opacity_percentage_disabled) / 100f);
    }
}
