/*
 * Combines an ArcLayout of item views and a control image, both inflated from one layout resource,
 * into a menu. Clicks on the control or on the menu itself call expand, which toggles the arc
 * layout with animation. The control is registered as the arc's anchor, so the items fan out from
 * its center. Items come from an itemSrcs array attribute or from addItem, and each gets a click
 * wrapper that plays a pulse before forwarding the click. readAttributes runs after init because
 * it writes into the inflated arcLayout and controlView.
 */
package com.obmeria.moviehunter.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obmeria.moviehunter.R;
import com.obmeria.moviehunter.common.util.CommonUtils;

/**
 * arc menu component
 */
public class ArcMenu extends RelativeLayout implements OnClickListener {

    private ArcLayout arcLayout;
    private ImageView controlView;

    private OnClickListener itemClickListener;

    /**
     * Child index of the item marked selected, or -1 when none is.
     */
    private int selectedPosition = -1;

    public ArcMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only this constructor reads XML attributes; the one-argument form keeps the ArcLayout
     * defaults and starts with no items.
     */
    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        readAttributes(attrs);
        selectedPosition = -1;
    }

    /**
     * wrapper for out click listener, plays a pulse animation on the clicked item
     */
    private OnClickListener wrapClickListener(final OnClickListener listener) {
        return new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // animateItem only attaches the pulse; invalidating the arc layout makes it draw
                // and start. A null inner listener still gets the pulse.
                animateItem(v, true, 200);
                arcLayout.invalidate();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    /**
     * animation for menu item select
     *
     * @param duration animation duration
     * @return the pulse animation
     */
    private static Animation createPulseAnimation(long duration, boolean reverse) {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales to 125 percent about the item's center; fillAfter is false so the item returns to
        // normal size afterwards.
        Animation scale = new ScaleAnimation(1f, 1.25f, 1f, 1.25f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A set ignores its own repeat count, so the scale repeats once to play back down.
        scale.setRepeatCount(reverse ? 1 : 0);
        animationSet.addAnimation(scale);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(false);
        animationSet.setRepeatMode(Animation.REVERSE);
        return animationSet;
    }

    private Animation animateItem(View view, boolean reverse, long duration) {
        Animation animation = createPulseAnimation(duration, reverse);
        view.setAnimation(animation);
        return animation;
    }

    private void init(Context context) {
        // Inflating with this menu as the root attaches the views to it directly, so findViewById
        // can reach them right away.
        LayoutInflater.from(context).inflate(R.layout.widget_arc_menu, this);
        this.arcLayout = (ArcLayout) findViewById(R.id.item_layout);
        this.controlView = (ImageView) findViewById(R.id.control_layout);

        controlView.setOnClickListener(this);
        this.arcLayout.setAnchorView(this.controlView);
        // Both the control and the surrounding menu area route to onClick, which only expands.
        setOnClickListener(this);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ArcMenu, 0, 0);
            // The angle defaults match ArcLayout's own, so an unset range leaves the layout
            // unchanged and setAngleRange skips the relayout.
            float startAngle = typedArray.getFloat(R.styleable.ArcMenu_fromDegrees, 270);
            float endAngle = typedArray.getFloat(R.styleable.ArcMenu_toDegrees, 360);
            arcLayout.setAngleRange(startAngle, endAngle);

            // The current values serve as defaults, so a missing attribute keeps what ArcLayout
            // already has; the setters also ignore negative or equal values.
            int childSize = typedArray.getDimensionPixelSize(R.styleable.ArcMenu_childSize, arcLayout.getChildSize());
            this.arcLayout.setChildSize(childSize);

            int defaultPadding = arcLayout.getChildPadding();
            int childPadding = typedArray.getDimensionPixelSize(R.styleable.ArcMenu_childPadding, defaultPadding);
            this.arcLayout.setChildPadding(childPadding);

            // -1 marks a missing attribute; only a positive id replaces the control image.
            int arcSrc = typedArray.getResourceId(R.styleable.ArcMenu_controlSrc, -1);
            if (arcSrc > 0) {
                this.controlView.setImageResource(arcSrc);
            }

            int arcItemSrcs = typedArray.getResourceId(R.styleable.ArcMenu_itemSrcs, -1);
            if (arcItemSrcs > 0) {
                // Each entry's resource id is copied out before recycle, since the array can't be
                // read afterward; an entry without an id becomes 0.
                TypedArray items = getResources().obtainTypedArray(arcItemSrcs);
                int len = items.length();
                int[] resIds = new int[len];
                for (int i = 0; i < len; i++) {
                    resIds[i] = items.getResourceId(i, 0);
                }
                items.recycle();
                addItems(resIds);
            }
            typedArray.recycle();
        }
    }

    private void addItems(final int[] itemIds) {
        for (int i = 0, len = itemIds.length; i < len; i++) {
            int itemId = itemIds[i];
            ImageView itemView = new ImageView(getContext());
            itemView.setImageResource(itemId);
            // The item's id is its index in the array; the shared listener below receives the
            // tapped view carrying that id.
            itemView.setId(i);
            addItem(itemView, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener is read at click time, so setMenuItemClickListener may be
                    // called after the items exist.
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * toggle the menu with animation
     */
    public void expand() {
        // Always passes true, and ArcLayout flips its state on each such call, so each call
        // alternates open and close; a call made while an animation runs is dropped.
        this.arcLayout.toggle(true);
    }

    /**
     * add child item to menu
     *
     * @param itemView      item view
     * @param clickListener item click listener
     */
    public void addItem(View itemView, OnClickListener clickListener) {
        arcLayout.addView(itemView);
        itemView.setOnClickListener(wrapClickListener(clickListener));
    }

    /**
     * mark the menu as collapsed
     */
    public void collapse() {
        // Only clears the flag; no layout or animation is requested, so the items stay where they
        // are until the next layout pass.
        this.arcLayout.setExpanded(false);
    }

    @Override
    public void onClick(final View v) {
        expand();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        if (arcLayout != null) {
            arcLayout.setOnExpandListener(listener);
        } else {
            CommonUtils.logMessage("arc layout not init");
        }
    }

    public void setMenuItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * set current position selected
     *
     * @param position selected position
     */
    public void setSelectedPosition(int position) {
        // Negative positions and the current selection are ignored. position must be a valid child
        // index of the arc layout, since the child is used without a check.
        if (position <= -1 || position == selectedPosition) return;
        if (selectedPosition != -1) {
            arcLayout.getChildAt(selectedPosition).setSelected(false);
        }
        arcLayout.getChildAt(position).setSelected(true);
        selectedPosition = position;
    }

    /**
     * menu expand listener
     * true for expand, false for collapse
     */
    public interface OnExpandListener {
        void onExpandChanged(boolean expanded);
    }
}
