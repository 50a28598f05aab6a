/*
 * A ViewPager whose swiping can be switched off. While pagingEnabled is false, both
 * onInterceptTouchEvent and onTouchEvent return false, so drags neither turn pages nor are taken
 * away from child views. setPagingEnabled flips the flag at any time.
 */
package com.ixtaza.android.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Custom Viewpager to intercept swiping between the screens.
 */
public class CustomViewPager extends ViewPager {
    /**
     * Defaults to false and is set true only outside edit mode, so a layout-editor preview never
     * reaches the super touch handlers.
     */
    private boolean pagingEnabled;

    public CustomViewPager(Context context) {
        super(context);
        if (!isInEditMode()) {
            pagingEnabled = true;
        }
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            pagingEnabled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so the pager does not scroll on this event.
        if (!this.pagingEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Declining interception leaves the touch stream with the children even when the drag is
        // horizontal.
        if (!this.pagingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Checked on every later touch event; it does not change the current page.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
