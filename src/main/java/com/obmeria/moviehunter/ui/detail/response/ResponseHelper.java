/*
 * Offers shared pieces for requests whose body matters only as a status. One is a parser that
 * records the raw body, retCode and retMsg on the Response and yields a marker on success. The
 * other is a callback that only logs the outcome.
 */
package com.obmeria.moviehunter.ui.detail.response;

import android.text.TextUtils;

import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.requester.Requester;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

public class ResponseHelper {
    private static final String TAG = ResponseHelper.class.getSimpleName();

    public static ResponseParser<String, Object> successParser() {
        return new ResponseParser<String, Object>() {
            @Override
            public Object parse(String jsonTxt, Response response) throws JsonException {
                LogUtil.logDebugTagged(TAG, "result : " + jsonTxt);
                if (!TextUtils.isEmpty(jsonTxt)) {
                    response.rawBody = jsonTxt;
                    DataObject root = Json.parse(jsonTxt);
                    response.retCode = root.getIntOr("retCode", Integer.MIN_VALUE);
                    response.retMsg = root.getStringOr("retMsg", "none");
                    if (response.retCode == 0) {
                        return "success";
                    }
                }
                return null;
            }
        };
    }

    /**
     * Logs response.success and changes no state, so callers that need the result must supply
     * their own callback.
     */
    public static Requester.Callback responseLogger() {
        return new Requester.Callback() {
            @Override
            public void onResult(Response response) {
                LogUtil.logDebug("response : " + response.success);
            }
        };
    }
}
