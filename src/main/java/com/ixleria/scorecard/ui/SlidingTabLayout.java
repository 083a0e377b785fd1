/*
 * A horizontally scrolling row whose single child, TabStrip, holds one TextView per pager page and
 * draws the indicator. setViewPager rebuilds the tabs from the pager's adapter and hooks
 * InternalViewPagerListener. That listener feeds every scroll and selection into
 * TabStrip.onPageChanged, then forwards the call to the listener set with setOnPageChangeListener.
 * setDistributeEvenly must be called before setViewPager, because it is read only while the tabs
 * are built; the colorizer may be set at any time and is read at each draw.
 */
package com.ixleria.scorecard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one title per page (the adapter's page titles), a tap selects
 * that page, and a bar under the current tab follows the paging. Page changes are passed on to
 * the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No scroll bar is shown, and fillViewport stretches the strip to at least the view's
        // width so that evenly spread tabs can fill it.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * When true every tab gets the same width and the tabs fill the row.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so calling this again, or with null, leaves no stale titles.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, dp(12), padding, dp(12));
            if (distributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the strip's width; three
                // tabs in a 900px strip get 300px each.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            // Copied to a final local so that each click handler selects its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // Places the bar under the pager's current page once the tabs exist.
        tabStrip.onPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private int dp(int value) {
        // Density-scaled pixels, truncated: at density 1.5, dp(16) is 24 and dp(12) is 18.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state from onPageScrollStateChanged; it starts as 0, which is
         * SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageChanged(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is running, onPageScrolled already moves the bar smoothly;
            // only a selection made with no scroll in progress snaps the bar straight to the new
            // tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageChanged(position, 0f);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The tab row; it draws the indicator bar under the selected tab, moved by the page offset.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // 3dp in pixels, for example 6 at density 2.
            indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        void onPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // There is nothing to draw before the tabs are added, or when the selected index is
            // past the last tab.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Between pages the bar is blended toward the next tab. With offset 0.25, a current
            // tab spanning 0 to 200 and the next spanning 200 to 400, the bar spans 50 to 250. The
            // last tab has no next tab, so it is never blended.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            indicatorPaint.setColor(colorizer != null
                    ? colorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
            // Drawn after the children, along the strip's bottom edge, indicatorHeight pixels
            // tall.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
