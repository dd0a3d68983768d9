/*
 * A FrameLayout that keeps a checked flag and exposes it as the state_checked drawable state, so
 * state-list drawables on it can show a checked look. setChecked and toggle change the flag and
 * call refreshDrawableState only when the value actually changes, which makes
 * onCreateDrawableState run again and add or omit the checked state.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

    private boolean checked;
    private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

    public View getTagView() {
        return getChildAt(0);
    }

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that merging state_checked into the array fits.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
