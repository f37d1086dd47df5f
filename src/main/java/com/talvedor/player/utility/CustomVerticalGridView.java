/*
 * Leanback vertical grid that hands a D-pad Up press to a listener when the first item is
 * selected, instead of letting the grid handle it.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class CustomVerticalGridView extends VerticalGridView {

    public interface UpOnFirstItemListener {
        void onUpOnFirstItem();
    }

    private UpOnFirstItemListener listener;

    public void setUpOnFirstItemListener(UpOnFirstItemListener l) {
        this.listener = l;
    }

    public CustomVerticalGridView(Context context) {
        super(context);
    }

    public CustomVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is checked, so the matching key-up event still reaches the normal grid
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
                getSelectedPosition() == 0) {

            // Without a listener the press falls through to the grid; with one, returning true
            // consumes it so the grid does not act on it too.
            if (listener != null) {
                listener.onUpOnFirstItem();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
