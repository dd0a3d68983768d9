/*
 * Drives a page overlay that shows either a loading animation or a tap-to-retry view, acting as a
 * PageView fed by load and network events. attach must run first to bind the root view, refresh
 * button and loading image; until then every state change is ignored because rootView is null.
 * onLoadStart moves to LOADING, onLoadFinish moves to HIDDEN on success and CONNECTION_FAILED
 * otherwise, and losing the network while loading also moves to CONNECTION_FAILED. Each show
 * method returns early when already in its state, so repeated events neither restart the animation
 * nor reset listeners. Retry clicks go to the PageCallback given to the constructor.
 */
package com.obmeria.moviehunter.common.view.widget;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.common.util.MainHandler;
import com.taldatec.common.network.NetworkManager;
import com.taldatec.common.ui.page.PageCallback;
import com.taldatec.common.ui.page.PageView;
import com.obmeria.moviehunter.R;

public class LoadStatusView implements PageView {
    public enum State {
        HIDDEN, LOADING, CONNECTION_FAILED
    }

    private View rootView;

    private TextView refreshButton;

    private AnimationDrawable animationDrawable;
    private ImageView loadingImage;

    /**
     * Starts as HIDDEN, so a hideStatus before any load changes nothing even if the root view is
     * visible in the layout.
     */
    private State state = State.HIDDEN;

    private final PageCallback callback;

    public LoadStatusView(PageCallback callback) {
        this.callback = callback;
    }

    /**
     * Shared by the root view and the refresh button; it acts only in CONNECTION_FAILED, so a
     * click landing in any other state does nothing, and a null callback also makes it a no-op.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (state) {
                case CONNECTION_FAILED:
                    if (callback != null) {
                        callback.onRetry();
                    }
                    break;
            }
        }
    };

    /**
     * Clears the root's click listener and hides the refresh button so no retry can be triggered
     * while loading.
     */
    private void showLoading() {
        if (rootView != null && state != State.LOADING) {
            state = State.LOADING;
            rootView.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(null);

            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
                refreshButton.setOnClickListener(null);
            }
            if (loadingImage != null) {
                loadingImage.setVisibility(View.VISIBLE);
                startAnimation();
            }
        }
    }

    private void onLoadTimeout() {
    }

    /**
     * The drawable is read from the image once and cached, so the image's drawable must be an
     * AnimationDrawable or null for the cast to hold. start is posted to the image's queue so it
     * runs on a later UI pass instead of during the state change.
     */
    private void startAnimation() {
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        }
        if (animationDrawable != null) {
            loadingImage.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        }
    }

    /**
     * Tolerates a missing drawable or image, since it is reached from both hide paths.
     */
    private void stopAnimation() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.destroyDrawingCache();
        }
    }

    private void hideStatus() {
        if (rootView != null && state != State.HIDDEN) {
            state = State.HIDDEN;
            rootView.setVisibility(View.GONE);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
            }
            if (loadingImage!= null) {
                loadingImage.setVisibility(View.GONE);
                stopAnimation();
            }

        }
    }

    /**
     * Puts retryClickListener on the whole overlay as well as the button, so a tap anywhere on it
     * retries.
     */
    private void showConnectionFailed() {
        if (rootView != null && state != State.CONNECTION_FAILED) {
            state = State.CONNECTION_FAILED;
            rootView.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(retryClickListener);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setOnClickListener(retryClickListener);
            }
            if (loadingImage!= null) {
                loadingImage.setVisibility(View.GONE);
                stopAnimation();
            }
        }
    }



    /**
     * Shows loading at once; after 200 ms it calls onLoadTimeout only if still LOADING with no
     * network connection, so a load that finished or failed in the meantime is left alone.
     */
    @Override
    public void onLoadStart() {
        showLoading();

        MainHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == State.LOADING && rootView != null
                        && !NetworkManager.getInstance(rootView.getContext()).isNetworkConnected()) {
                    onLoadTimeout();
                }
            }
        }, 200);
    }

    /**
     * Must precede the other calls; either child lookup may return null, which the show and hide
     * methods check for.
     */
    @Override
    public void attach(View pageChild, PageCallback callback) {
        rootView = pageChild;
        refreshButton = (TextView) pageChild.findViewById(R.id.btn_refresh);
        loadingImage= (ImageView) pageChild.findViewById(R.id.iv_loading_anim);
    }

    @Override
    public void setNetworkAvailable(boolean available) {
        // Offline while loading: the load cannot finish, so the retry state is shown.
        if (!available && state == State.LOADING) {
            showConnectionFailed();
        }
    }

    @Override
    public void setOutsideOfPager(boolean outsideOfPager) {

    }

    /**
     * Any failure, whatever its cause, leads to the retry view.
     */
    @Override
    public void onLoadFinish(boolean success) {
        if (success) {
            hideStatus();
        } else {
            showConnectionFailed();
        }
    }

}
