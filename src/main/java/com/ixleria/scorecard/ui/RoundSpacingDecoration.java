package com.ixleria.scorecard.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical space between the rows of a RecyclerView list. The space is given in pixels and is put
 * above every row but the first.
 */
public class RoundSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RoundSpacingDecoration(Context context, int spacePx) {
        this.space = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space;
        }
    }
}
