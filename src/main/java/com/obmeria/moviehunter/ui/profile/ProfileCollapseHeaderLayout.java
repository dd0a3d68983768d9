/*
 * LinearLayout that can keep touches from its children. While the flag set by setIntercept is true
 * it claims every touch; otherwise the default decision applies. LoginProfileFragment sets the
 * flag while its compact header is hidden.
 */
package com.obmeria.moviehunter.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ProfileCollapseHeaderLayout extends LinearLayout {

    private boolean intercepting;

    public ProfileCollapseHeaderLayout(final Context context) {
        super(context);
    }

    public ProfileCollapseHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileCollapseHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (intercepting) return true;
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercepted) {
        intercepting = intercepted;
    }
}
