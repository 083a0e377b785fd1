/*
 * A ViewPager whose swiping and programmatic page changes are switched off together by one flag,
 * which starts enabled.
 */
package com.ixleria.scorecard.models.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FragmentViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false while disabled keeps the pager from taking touches from its children or
     * dragging pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled ? super.onTouchEvent(event) : false;
    }

    /**
     * While disabled, a requested page change is dropped rather than queued, so enabling paging
     * again does not jump to it.
     */
    @Override
    public void setCurrentItem(int index) {
        if (pagingEnabled) super.setCurrentItem(index);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

}
