/*
 * Stores a debug player strategy in the private "player_debug" preferences and turns it into an
 * index and a display name. getYoutubeStrategy checks the stored value against STRATEGIES, and
 * getStrategyIndex and getStrategyName build on it, so both only ever see a listed value.
 */
package com.obmeria.playerlibrary.debug;

import android.content.Context;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.prefs.PrefsBase;

/**
 * Debug override of the player strategy, kept in the "player_debug" preferences.
 */

public class PlayerConfig {

    /**
     * Parallel to STRATEGY_NAMES: entry i of each array describes the same strategy, so both
     * arrays must keep the same length and order.
     */
    public static final int[] STRATEGIES = { -1, 0, 1, 2 };

    public static final String[] STRATEGY_NAMES = {
            "NotDebug",
            "Default",
            "IjkPlayer",
            "YouTube"
    };

    private static PlayerDebugPrefs debugPrefs = new PlayerDebugPrefs();

    public static int getYoutubeStrategy() {
        int strategy = debugPrefs.getInt("youtube_strategy", -1);
        int index = -1;
        for (int i = 0; i < STRATEGIES.length; i++) {
            if (STRATEGIES[i] == strategy) {
                index = i;
                break;
            }
        }

        // A stored value that is not listed, such as 5, falls back to -1, the first entry.
        if (index == -1) {
            return -1;
        }
        return strategy;
    }

    public static void setYoutubeStrategy(int strategy) {
        debugPrefs.putInt("youtube_strategy", strategy);
    }

    public static int getStrategyIndex() {
        int strategy = getYoutubeStrategy();
        // The loop always finds a match because getYoutubeStrategy returns only listed values. For
        // example, stored 1 gives index 2, and an unset value gives index 0, which is
        // STRATEGY_NAMES[0].
        int index = 0;
        for (int i = 0; i < STRATEGIES.length; i++) {
            if (STRATEGIES[i] == strategy) {
                index = i;
                break;
            }
        }

        return index;
    }

    public static String getStrategyName() {
        return STRATEGY_NAMES[getStrategyIndex()];
    }

    private static class PlayerDebugPrefs extends PrefsBase {

        PlayerDebugPrefs() {
            super(AppContext.get(), "player_debug", Context.MODE_PRIVATE);
        }

    }

}
