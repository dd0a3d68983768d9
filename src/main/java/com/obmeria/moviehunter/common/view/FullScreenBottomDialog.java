/*
 * A dialog whose window spans the full screen width, wraps its content's height and dims what is
 * behind it to 0.7. It anchors at the gravity and enter/exit animation that subclasses can
 * override, by default the bottom edge with a slide animation.
 */
package com.obmeria.moviehunter.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obmeria.moviehunter.R;

public class FullScreenBottomDialog extends Dialog {
    public FullScreenBottomDialog(Context context) {
        super(context, R.style.style_fullscreen_dialog);
        // This runs from the constructor, so subclass overrides of getGravity and getAnimStyle are
        // called before the subclass's own fields are initialized.
        applyWindowParams();
    }

    private void applyWindowParams() {
        Window window = getWindow();
        // Clearing the decor view's padding lets MATCH_PARENT content reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.7f;
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // ADJUST_RESIZE resizes the window when the soft keyboard opens, which keeps
        // bottom-anchored content above it.
        lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        lp.gravity = getGravity();
        window.setAttributes(lp);
        int animStyle = getAnimStyle();
        // An override that returns 0 or less keeps the theme's default window animations.
        if (animStyle > 0)
            window.setWindowAnimations(animStyle);
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected int getAnimStyle() {
        return R.style.DialogSlideAnimation;
    }
}
