/*
 * Pauses the player when a headset-unplug broadcast arrives, for as long as register has been
 * called and unregister has not.
 */
package com.obmeria.playerlibrary.ijkplayer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obmeria.playerlibrary.ijkplayer.controller.IjkMediaController.IjkPlayerControl;

public class HeadsetReceiverManager {

    private Context context;
    private IjkPlayerControl player;
    private HeadsetReceiver receiver;

    public HeadsetReceiverManager(Context context, IjkPlayerControl player) {
        this.context = context;
        this.player = player;
    }

    public void register() {
        // Each call makes a new receiver and replaces the old reference, so register should be
        // paired with one unregister.
        receiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // Does nothing if not registered, so it can run more than once.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

    }

    /** Pauses playback when the headset is unplugged. */
    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a state extra are ignored; state 0 means unplugged, and only then
            // is a playing player paused.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }
        }
    }
}
