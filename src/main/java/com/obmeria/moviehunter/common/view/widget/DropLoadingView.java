/*
 * Footer view with an animated loading icon and a text line, built by inflating drop_loading,
 * whose root must be this class. onFinishInflate finds both children and hides the whole view, so
 * callers must make it visible themselves. show and hide only toggle the icon and start or stop
 * its animation.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeria.moviehunter.R;

public class DropLoadingView extends LinearLayout {
    private ImageView loadingIcon;
    private TextView loadingText;
    private AnimationDrawable loadingAnimation;

    public DropLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DropLoadingView create(Context context) {
        return (DropLoadingView) LayoutInflater.from(context).inflate(R.layout.drop_loading, null);
    }

    public void show() {
        if (loadingAnimation == null) {
            // The animation drawable is loaded once and reused on later calls.
            loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_loading);
        }
        loadingIcon.setImageDrawable(loadingAnimation);
        loadingIcon.setVisibility(VISIBLE);
        loadingAnimation.start();
    }

    public void hide() {
        loadingIcon.setVisibility(GONE);
        // Stopping is skipped when show has never run, because the animation is only created
        // there.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingIcon = (ImageView) findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.loading_text);
        setVisibility(GONE);
    }

    public void setLoadingText(String text) {
        // Does nothing when the layout has no loading_text view.
        if (loadingText != null) {
            loadingText.setText(text);
        }
    }

    public void setLoadingTextVisibility(int visibility) {
        if (loadingText != null) {
            loadingText.setVisibility(visibility);
        }
    }
}
