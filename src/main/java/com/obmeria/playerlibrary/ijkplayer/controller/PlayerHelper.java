/*
 * Pairs volume-key routing with audio focus for one activity and its video view. detach undoes
 * attach with the same listener object, and AudioManager uses that object to match the release to
 * the request.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.obmeria.playerlibrary.ijkplayer.media.IjkVideoView;

/**
 * While attached, the volume keys drive the media stream and the player holds the audio focus;
 * losing the focus to another app pauses the video.
 */
public class PlayerHelper {

    private final Activity activity;
    private final IjkVideoView videoView;
    private final AudioManager audioManager;

    /**
     * A transient loss pauses just like a permanent loss, and a loss that only asks to duck keeps
     * playing. Regaining focus never resumes playback by itself.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    };

    public PlayerHelper(Activity activity, IjkVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void attach() {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void detach() {
        audioManager.abandonAudioFocus(focusListener);
        // Going back to the default stream returns the volume keys to their normal system
        // behaviour.
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
