/*
 * A player with no in-app playback. createView adds a transparent play button at the centre of the
 * container. A tap reports START_PLAY, then asks the YouTube app to view playInfo.url. It reports
 * PLAYING when that activity starts, or ERROR when no matching app is installed. Taps do nothing
 * until playInfo is set.
 */
package com.obmeria.playerlibrary.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obmeria.playerlibrary.BasePlayer;
import com.obmeria.playerlibrary.PlayerControl;
import com.obmeria.playerlibrary.PlayerState;
import com.obmeria.playerlibrary.R;

/**
 * Shows a play button; a tap hands the video to the YouTube app.
 */
public class YouTubePlayerStub extends BasePlayer {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public YouTubePlayerStub(Activity activity) {
        super(activity);
    }

    @Override
    public void createView(ViewGroup container) {
        super.createView(container);
        ImageButton playButton = new ImageButton(activity);
        playButton.setImageResource(R.drawable.player_btn_play_selector);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYouTube();
            }
        });
        container.addView(playButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void openYouTube() {
        if (playInfo == null) {
            return;
        }
        // START_PLAY goes out before the launch, so listeners see it even when the launch then
        // fails.
        eventListener.onPlayerControl(PlayerControl.START_PLAY, null);
        // setPackage limits the intent to the YouTube app. Without that app, startActivity throws
        // ActivityNotFoundException instead of offering another handler.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playInfo.url)).setPackage(YOUTUBE_PACKAGE);
        try {
            activity.startActivity(intent);
            // PLAYING only means the app was launched; what happens inside that app is not
            // tracked.
            eventListener.onPlayerStateChange(PlayerState.PLAYING, null);
        } catch (ActivityNotFoundException e) {
            // Reports error code 1 together with the exception's message.
            eventListener.onPlayerStateChange(PlayerState.ERROR, new PlayerState.ErrorReport(1, e.getMessage()));
        }
    }

    @Override
    public int getPlayerType() {
        return 2;
    }
}
