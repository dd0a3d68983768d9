/*
 * Parses a JSON body and stores rawBody, retCode and retMsg on the Response, then gives the data
 * object to the delegate when retCode is 0.
 */
package com.taldatec.requester.parser;

import android.text.TextUtils;

import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

public final class ObjectDataParser<R> implements ResponseParser<String, R> {

    private ResponseParser<DataObject, R> delegate;

    public ObjectDataParser(ResponseParser<DataObject, R> parser) {
        delegate = parser;
    }

    @Override
    public R parse(String input, Response response) throws JsonException {
        if (!TextUtils.isEmpty(input)) {
            response.rawBody = input;
            DataObject jsonObject = Json.parse(input);
            // Without a retCode key the value is Integer.MIN_VALUE, so the delegate is skipped and
            // null is returned, just as for empty input, a null delegate or an absent data object.
            response.retCode = jsonObject.getIntOr("retCode", Integer.MIN_VALUE);
            response.retMsg = jsonObject.getStringOr("retMsg", "none");
            if (response.retCode == 0 && delegate != null) {
                DataObject opt = jsonObject.getObject("data");
                if (opt != null)
                    return delegate.parse(opt, response);
            }
        }
        return null;
    }
}
