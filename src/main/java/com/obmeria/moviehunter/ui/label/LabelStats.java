/*
 * Records an analytics event "ld_open" whose value is the id of the label being opened.
 */
package com.obmeria.moviehunter.ui.label;

import com.taldatec.statistic.StatCore;

/**
 * Statistics of the label page.
 */
class LabelStats {
    static void logLabelOpen(String labelId) {
        StatCore.logEventWithValue("ld_open", labelId);
    }
}
