/*
 * Gives a TextView a pill-shaped background, with a corner radius of half its height and a second
 * color for the pressed and selected states. Colors come from XML attributes or from
 * updateBackground. Until the view has a height, flat ColorDrawables stand in, and onLayout
 * rebuilds the background whenever the height changes. The bg fields remember the last rounded
 * background, so repeated calls with the same colors and height do nothing.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obmeria.moviehunter.R;

public class RoundTextView extends TextView {

    /**
     * Colors the next rebuild will use; 0, fully transparent, when no attribute sets them.
     */
    private int normalColor = 0;
    private int pressedColor = 0;

    private int bgColor = 0;
    private int bgPressedColor = 0;
    private int bgHeight;
    /**
     * Height seen by the last onLayout. It starts at 0, so the first layout with a real height
     * triggers a rebuild.
     */
    private int lastHeight;

    public RoundTextView(Context context) {
        super(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        normalColor = typedArray.getColor(R.styleable.RoundTextView_normalColor, normalColor);
        pressedColor = typedArray.getColor(R.styleable.RoundTextView_pressedColor, pressedColor);
        typedArray.recycle();
    }

    public void updateBackground(int normalColor, int pressedColor) {
        // Equal colors need no state list, so they go to setBackgroundColor, which builds a single
        // rounded shape.
        if (normalColor == pressedColor) {
            setBackgroundColor(normalColor);
        } else {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
            int height = getHeight();
            if (height > 0) {
                // bgColor, bgPressedColor and bgHeight record the last rounded background, so an
                // unchanged pair at the same height is not rebuilt.
                if (normalColor == bgColor && pressedColor == bgPressedColor && height == bgHeight) {
                    return;
                }
                this.bgColor = normalColor;
                this.bgPressedColor = pressedColor;
                this.bgHeight = height;
                StateListDrawable mBackgroundDrawable = new StateListDrawable();
                GradientDrawable background = new GradientDrawable();
                background.setColor(normalColor);
                // Half the height rounds the short ends fully: a 48 pixel tall view gets radius
                // 24, and a 47 pixel one gets 23 after integer division.
                background.setCornerRadius(height / 2);
                GradientDrawable backgroundPressed = new GradientDrawable();
                backgroundPressed.setColor(pressedColor);
                backgroundPressed.setCornerRadius(height / 2);
                // A StateListDrawable uses the first matching entry, so the empty default set must
                // come last; selected shares the pressed color.
                mBackgroundDrawable.addState(new int[]{android.R.attr.state_selected}, backgroundPressed);
                mBackgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
                mBackgroundDrawable.addState(new int[]{}, background);
                setBackgroundDrawable(mBackgroundDrawable);
            } else {
                // With no height, no radius can be derived yet; onLayout replaces this flat
                // version once the height is known. The flat version has no selected state.
                StateListDrawable backgroundDrawable = new StateListDrawable();
                ColorDrawable normalDrawable = new ColorDrawable(normalColor);
                ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
                backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                backgroundDrawable.addState(new int[]{}, normalDrawable);
                setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    /**
     * Color of the last rounded background built, or 0 before any has been built.
     */
    public int getBgColor() {
        return bgColor;
    }

    public int getBgPressedColor() {
        return bgPressedColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilding only when the height changes avoids making new drawables on every layout
        // pass.
        if (lastHeight != getHeight()){
            lastHeight = getHeight();
            updateBackground(normalColor, pressedColor);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Both colors are stored so that a later rebuild in onLayout keeps this single color
        // instead of going back to the attribute colors.
        normalColor = color;
        pressedColor = color;
        int height = getHeight();
        if (height > 0) {
            if (color == bgColor && color == bgPressedColor && height == bgHeight) {
                return;
            }
            this.bgColor = color;
            this.bgPressedColor = color;
            this.bgHeight = height;
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(height / 2);
            setBackgroundDrawable(background);
        } else {
            // The platform plain color serves until the first layout, when onLayout calls
            // updateBackground with two equal colors and lands back here with a real height.
            super.setBackgroundColor(color);
        }
    }
}
