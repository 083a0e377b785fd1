/*
 * Adds a top offset to each item view after the first row, using only the layout manager's span
 * count and the view's adapter position.
 */
package com.ixleria.scorecard.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical space between the rows of a RecyclerView list or grid. The space is given in pixels and
 * is put above every row but the first, on each cell of a grid's row alike.
 */
public class RoundSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RoundSpacingDecoration(Context context, int spacePx) {
        this.space = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // a grid's first row holds as many items as it has spans; a list's holds one
        int firstRow = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // With 3 spans, positions 0 to 2 get no space and position 3 gets it. A view being removed
        // reports NO_POSITION (-1) and gets none.
        if (parent.getChildAdapterPosition(view) >= firstRow) {
            outRect.top = space;
        }
    }
}
