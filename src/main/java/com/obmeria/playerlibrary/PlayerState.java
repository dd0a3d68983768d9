/*
 * Playback states reported through onPlayerStateChange, plus an error record.
 */
package com.obmeria.playerlibrary;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.network.NetworkManager;

public enum PlayerState {
    // 准备
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    // 播放完毕
    COMPLETED,
    ERROR;


    public static class ErrorReport {
        public int code;
        public int reason;
        public String message;

        public ErrorReport(int code, String message) {
            this.code = code;
            this.message = message;
            // reason is 1 when the network was down at creation time and otherwise stays 0; for
            // example, code 500 with message x while offline prints c=500&r=1&m=x.
            if (! NetworkManager.getInstance(AppContext.get()).isNetworkConnected()) {
                reason = 1;
            }
        }

        @Override
        public String toString() {
            return "c=" + code + "&r=" + reason + "&m=" + message;
        }
    }
}
