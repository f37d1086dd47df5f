/*
 * Routes every layout-params factory of LinearLayoutManager through scaled, so each child's size
 * along the scroll axis is set from the list's current inner size before layout. Only the
 * four-argument XML constructor is provided.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Sizes each child to a share of the list so that the neighbouring items peek in (set from XML).
public class PeekingLinearLayoutManager extends LinearLayoutManager {
    /**
     * Share of the inner length that one child takes; the remaining 15% shows the neighbour.
     */
    private static final float RATIO = 0.85f;

    public PeekingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return scaled(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return scaled(super.generateLayoutParams(lp));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return scaled(super.generateLayoutParams(c, attrs));
    }

    private RecyclerView.LayoutParams scaled(RecyclerView.LayoutParams lp) {
        if (getOrientation() == HORIZONTAL) {
            // Example: a 1000 px wide list with 20 px padding on each side gives (1000 − 40) ×
            // 0.85 = 816 px, and the cast truncates any fraction. Only the main axis changes; the
            // cross-axis size stays as the base params set it.
            lp.width = (int) ((getWidth() - getPaddingStart() - getPaddingEnd()) * RATIO);
        } else {
            lp.height = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) * RATIO);
        }
        return lp;
    }
}
