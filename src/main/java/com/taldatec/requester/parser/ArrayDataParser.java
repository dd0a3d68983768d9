/*
 * Parses a JSON body and records rawBody, retCode and retMsg on the Response. It passes the data
 * array to the delegate only when retCode is 0, so the delegate sees only successful payloads.
 */
package com.taldatec.requester.parser;

import android.text.TextUtils;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

public final class ArrayDataParser<R> implements ResponseParser<String, R> {

    private ResponseParser<ArrayAccessor, R> delegate;

    public ArrayDataParser(ResponseParser<ArrayAccessor, R> parser) {
        delegate = parser;
    }

    @Override
    public R parse(String input, Response response) throws JsonException {
        if (!TextUtils.isEmpty(input)) {
            response.rawBody = input;
            DataObject jsonObject = Json.parse(input);
            // A missing retCode becomes Integer.MIN_VALUE, which is never 0, so such a body
            // returns null and counts as a failed parse; empty input, a null delegate or a missing
            // data array also return null.
            response.retCode = jsonObject.getIntOr("retCode", Integer.MIN_VALUE);
            response.retMsg = jsonObject.getStringOr("retMsg", "none");
            if (response.retCode == 0 && delegate != null) {
                ArrayAccessor array = jsonObject.getArray("data");
                if (array != null) {
                    return delegate.parse(array, response);
                }
            }
        }
        return null;
    }
}
