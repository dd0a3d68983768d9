/*
 * Moves the player view out of its layout into the window's decor view at full size and back
 * again, restoring its old parent, index and layout params on exit. enterFullScreen saves that
 * position, so exitFullScreen needs a prior enter. Entering also makes the window translucent,
 * hides the status bar, hides the navigation bar unless playback is stopped, and watches system UI
 * changes to show or hide the controls; exiting undoes each step.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.taldatec.common.logging.LogUtil;
import com.obmeria.playerlibrary.ijkplayer.media.MediaControllerInterface;

class FullScreenHelper {

    private final Activity activity;
    private final View contentView;
    private final View controlsView;
    private final MediaControllerInterface playerControl;
    private final ViewGroup decorView;
    /**
     * Set by enterFullScreen and read by exitFullScreen to put the view back where it was.
     */
    private ViewGroup originalParent;
    private ViewGroup.LayoutParams originalLayoutParams;
    private int originalIndex;

    FullScreenHelper(Activity act, View player, View controller, MediaControllerInterface control) {
        activity = act;
        contentView = player;
        controlsView = controller;
        playerControl = control;
        decorView = (ViewGroup) activity.getWindow().getDecorView();
    }

    private void setSystemUiListener() {
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                LogUtil.logDebugTagged("IjkMediaController", "onSystemUiVisibilityChange visibility=" + visibility);
                // A visible navigation bar shows the controls and a hidden one hides them, keeping
                // both in step; the controls are skipped if no control was given.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (playerControl != null) {
                        playerControl.show();
                    }
                } else {
                    if (playerControl != null) {
                        playerControl.hide();
                    }
                }
            }
        });
    }

    private void clearSystemUiListener() {
        decorView.setOnSystemUiVisibilityChangeListener(null);
    }

    void exitFullScreen() {
        decorView.removeView(contentView);
        // Reinserts at the saved index with the saved params so the view returns to its old place
        // among its siblings.
        originalParent.addView(contentView, originalIndex, originalLayoutParams);
        setTranslucentWindow(false);
        showStatusBar();
        showSystemUi();
        clearSystemUiListener();
    }

    void enterFullScreen(boolean playbackStopped) {
        originalParent = (ViewGroup) contentView.getParent();
        originalLayoutParams = contentView.getLayoutParams();
        originalIndex = originalParent.indexOfChild(contentView);
        originalParent.removeView(contentView);
        // The view is added to the decor view with MATCH_PARENT both ways, so it covers the whole
        // window.
        decorView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTranslucentWindow(true);
        hideStatusBar();
        // While playback is stopped the navigation bar stays visible.
        if (!playbackStopped) {
            hideSystemUi();
        }
        setSystemUiListener();
    }

    void hideStatusBar() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    void setTranslucentWindow(boolean set) {
        // The translucent flags exist only from KITKAT on; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            if (set) {
                controlsView.setFitsSystemWindows(true);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                controlsView.setFitsSystemWindows(false);
                // Padding is zeroed because turning off fitsSystemWindows does not remove the
                // inset padding it added.
                controlsView.setPadding(0, 0, 0, 0);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    void showStatusBar() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    void hideSystemUi() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    void showSystemUi() {
        // SYSTEM_UI_FLAG_VISIBLE clears every flag, which also brings back the navigation bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

}
