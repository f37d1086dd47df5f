/*
 * Catches the IndexOutOfBoundsException that the base layout pass can throw, logs it and lets the
 * frame continue, and turns off predictive item animations.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// LinearLayoutManager that survives the "Inconsistency detected" crash when lists are replaced while laid out.
public class CLinearLayoutManager extends LinearLayoutManager {

    public CLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The layout pass stops where it threw, so the shown rows may be incomplete until the
            // next layout.
            Log.e("CLinearLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
