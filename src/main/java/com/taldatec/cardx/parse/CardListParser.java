/*
 * Turns a JSON response body into a CardResponse. parse reads retCode and retMsg and builds paging
 * params from the root object. For a success code it hands each element of the "data" array to a
 * CardParser that shares this parser's ParseConfig. A card is kept only if it parses and no
 * per-type ParseFilter rejects it. Subclasses can replace newResponse, createParams, parseCards or
 * the empty parseExtras hook. Each parse call overwrites the config's strict flag with whether the
 * response came from cache.
 */
package com.taldatec.cardx.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.cardx.result.CardResponse;
import com.taldatec.cardx.vo.CardVo;
import com.taldatec.paging.DefaultPagingParams;
import com.taldatec.paging.PagingParams;
import com.taldatec.common.app.AppContext;
import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.common.util.AppConfig;
import com.taldatec.common.util.Preconditions;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

public class CardListParser implements ResponseParser<String, CardResponse> {
    public static boolean debug = AppConfig.DEBUG;

    private Context context;

    private ParseConfig config;

    public CardListParser() {
        this(new ParseConfig());
    }

    public CardListParser(ParseConfig parseConfig) {
        Preconditions.checkNotNull(parseConfig, "ParseConfig");
        // The context is captured once here and passed unchanged to every card's onParseJson.
        this.context = AppContext.get();
        this.config = parseConfig;
    }

    protected CardResponse newResponse() {
        return new CardResponse();
    }

    @Override
    public CardResponse parse(String body, Response response)
            throws JsonException {
        // Stays null for an empty body or for any retCode other than 0 and -10, so callers must
        // handle a null result.
        CardResponse cardResponse = null;

        if (!TextUtils.isEmpty(body)) {
            // This must be set before parseCards, because every parsed CardVo holds a reference to
            // this same config object.
            config.strict = response.fromCache;

            response.rawBody = body;

            DataObject json = Json.parse(body);

            // A missing retCode becomes Integer.MIN_VALUE, which matches neither accepted code, so
            // the method returns null.
            response.retCode = json.getIntOr("retCode", Integer.MIN_VALUE);
            response.retMsg = json.getStringOr("retMsg", "none");

            // 0 means success with data. -10 means success without data: a response with no cards
            // and hasMore forced to false.
            if (response.retCode == 0 || response.retCode == -10) {
                cardResponse = newResponse();
                // Runs for both accepted codes, so manual_pos and default_pos from the root are
                // kept even when there are no cards.
                cardResponse.config = createParams(json);
                
                if (response.retCode == -10) { // 正常情况，表示没有数据
                    cardResponse.config.setHasMore(false);
                } else {
                    // Extras are read from the root before the cards are parsed.
                    parseExtras(cardResponse, json);

                    ArrayAccessor array = json.getArray("data");
                    // A missing or empty data array still returns the response, with an empty card
                    // list.
                    if (null != array && array.length() > 0) {
                        parseCards(cardResponse, array);
                    } else {
                        LogUtil.logErrorTagged("CardOvListParser",
                                "data empty");
                    }
                }

            }
        }
        return cardResponse;
    }

    protected PagingParams createParams(DataObject dataObject) {
        PagingParams params = new DefaultPagingParams();
        params.parse(dataObject);
        return params;
    }

    protected void parseCards(CardResponse cardResponse, ArrayAccessor array) {
        int len = array.length();
        if (debug) {
            LogUtil.logDebugTagged("CardOvListParser", "parseDataArray size=" + len);
        }

        // One CardParser is built per call and reused for every element of the array.
        CardParser cardOvParser = new CardParser(config);
        for (int i = 0; i < len; i++) {
            DataObject object = array.getObject(i);
            CardVo cardVo = cardOvParser.parseCard(context, object);

            if (debug) {
                LogUtil.logDebugTagged("CardOvListParser", "CardParser parse cardOv: " + cardVo);
            }
            if (cardVo != null) {
                // The filter is looked up by the type that readFields copied from the card JSON. A
                // filter returning true drops the card, while a null card is skipped without
                // logging.
                ParseFilter filter = config.getFilter(cardVo.type);
                if(filter != null && filter.filter(cardVo, object, config)) {
                    if(debug) {
                        Log.w("CardOvListParser", "filter cardOv=" + cardVo + " by parseFilter=" + filter);
                    }
                    continue;
                }
                cardResponse.cards.add(cardVo);
            }
        }
    }

    protected void parseExtras(CardResponse response, DataObject root) {

    }

    public void setConfig(ParseConfig config) {
        // Rejects null in the same way as the constructor.
        Preconditions.checkNotNull(config, "ParseConfig");
        this.config = config;
    }
}
