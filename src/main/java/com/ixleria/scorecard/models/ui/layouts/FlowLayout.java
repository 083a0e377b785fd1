/*
 * Lays children out left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures each visible child, keeps the largest child height plus
 * vertical margin, and stores it as one row height that onLayout then uses for every row. onLayout
 * repeats the same wrapping walk to place children, so a measure pass must come first. Children
 * must carry FlowLayoutParams, whose margins add space after each child and below each row.
 */
package com.ixleria.scorecard.models.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    /**
     * Row height for every row in onLayout, set by the last onMeasure: the tallest visible child
     * height plus its vertical margin.
     */
    private int lineHeight;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get a one-pixel horizontal and vertical margin.
        return new FlowLayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Full bounds width, padding included.
        final int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                // Example: width 300, left padding 10, children 120 wide with margin 1: the first
                // sits at x 10, the second at 131 (251 fits), the third would start at 252 and end
                // at 372, so it wraps to x 10 one row lower.
                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                xpos += childw + lp.horizontalMargin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes a bounded width; an unspecified width has no size to wrap against.
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        // Content width and height, with padding removed.
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();
        int lineHeight = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        // Under AT_MOST children may be as tall as the content height; under EXACTLY or
        // UNSPECIFIED they are measured with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final FlowLayoutParams lp =
                        (FlowLayoutParams) child.getLayoutParams();
                // Each child may be at most the content width wide.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        childHeightMeasureSpec);
                final int childw = child.getMeasuredWidth();
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight()
                        + lp.verticalMargin);

                // Same wrap rule as onLayout, so the number of wraps here decides the measured
                // height.
                if (xpos + childw > width) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }

                xpos += childw + lp.horizontalMargin;
            }
        }

        this.lineHeight = lineHeight;

        // UNSPECIFIED takes the height the rows need, AT_MOST shrinks to that only when smaller,
        // and EXACTLY keeps the given size minus padding. Example: top padding 10, one wrap with
        // row height 40 gives ypos 50 and a needed height of 90.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = ypos + lineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (ypos + lineHeight < height) {
                height = ypos + lineHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Spacing after each child and below each row; the base width and height are zero and this
     * layout does not read them.
     */
    public static class FlowLayoutParams extends LayoutParams {

        public final int horizontalMargin;
        public final int verticalMargin;

        public FlowLayoutParams(int horizontalMargin, int verticalMargin) {
            super(0, 0);
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
        }
    }

}
