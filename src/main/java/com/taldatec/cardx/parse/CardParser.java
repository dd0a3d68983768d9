/*
 * Builds one CardVo from one card JSON object. It reads the integer "type" and asks the
 * CardManager singleton for a matching instance. The instance's hooks then run in a fixed order:
 * onBeforeParseFilter, readFields, onParseJson, onAfterParseFilter. If any hook rejects the card
 * or throws, the result is null. Callers therefore get either a card that passed every step or
 * null.
 */
package com.taldatec.cardx.parse;

import android.content.Context;
import android.util.Log;

import com.taldatec.card.manager.CardManager;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.util.Preconditions;

public class CardParser {
    private static boolean debug = AppConfig.DEBUG;

    private CardManager cardManager = CardManager.getInstance();

    private ParseConfig config;

    public CardParser(ParseConfig parseConfig) {
        Preconditions.checkNotNull(parseConfig, "ParseConfig");
        this.config = parseConfig;
    }

    public CardVo parseCard(Context context, DataObject cardJson) {
        CardVo cardVo = null;

        if (cardJson == null) {
            return null;
        }

        // A missing type reads as 0, and 0 ends the parse with null before any lookup.
        int rawType = cardJson.getIntOr("type", 0);

        if (debug) {
            LogUtil.logDebugTagged("CardOvParser", "RawType(type in Json): " + rawType);
        }
        
        if (rawType == 0) {
            return null;
        }

        // The start time is taken only in debug builds, so the nanosecond figure logged below is
        // meaningful only there.
        final long t1 = debug ? System.nanoTime() : 0l;
        cardVo = cardManager.createCardOv(rawType);

        // With no instance from the manager, this block only reads isPlugin and logs. Any
        // exception here is logged and swallowed, and cardVo remains null.
        if (cardVo == null) {
            try {
                boolean isPluginCard = cardJson.getBool("isPlugin");
                if (!isPluginCard) {
                    CardVo.isValidType(rawType);
                }
                LogUtil.logDebugTagged("CardOvParser", "new plugin card:" + cardVo);
            } catch (Exception e) {
                LogUtil.logErrorTagged("CardOvParser", "parse ov exp:" + e.getMessage());
                e.printStackTrace();
            }
        }

        if (debug) {
            long t2 = System.nanoTime();
            Log.d("CardOvParser", "create CardOv by rawType: " + cardVo + ", take nanos: " + (t2 - t1));
        }

        if (cardVo != null) {
            try {
                // The config is attached before any hook runs, so every hook can read flags such
                // as strict.
                cardVo.parseConfig = config;

                // The before-filter sees only the raw JSON, since the common fields are not yet
                // filled at this point.
                if (cardVo.onBeforeParseFilter(cardJson)) {
                    if (debug) {
                        LogUtil.logWarn("CardOvParser", "onBeforeParseFilter filter cardVo=" + cardVo);
                    }
                    cardVo = null;
                } else {
                    // The common fields are read first so that onParseJson can already use type,
                    // action, title and the others.
                    cardVo.readFields(cardJson);
                    if (!cardVo.onParseJson(context, cardJson)) {
                        if (debug) {
                            LogUtil.logWarn("CardOvParser", "onParseJSON failed cardVo=" + cardVo);
                        }
                        cardVo = null;
                    } else if (cardVo.onAfterParseFilter(cardJson)) {
                        if (debug) {
                            LogUtil.logWarn("CardOvParser", "onAfterParseFilter filter cardVo=" + cardVo);
                        }
                        cardVo = null;
                    }
                }
            } catch (Exception e) {
                cardVo = null;
                e.printStackTrace();
                LogUtil.logErrorTagged("CardOvParser", "parse CardVo exception: " + e.getMessage());
            }
        }

        return cardVo;
    }
}
