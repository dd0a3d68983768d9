/*
 * Checks only the body's status: after storing rawBody, retCode and retMsg, it returns
 * SUCCESS_MARKER when retCode is 0 and null otherwise.
 */
package com.taldatec.requester.parser;

import android.text.TextUtils;

import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

public final class StatusParser implements ResponseParser<String, Object> {

    @Override
    public Object parse(String input, Response response) throws JsonException {
        if (!TextUtils.isEmpty(input)) {
            response.rawBody = input;
            DataObject jsonObject = Json.parse(input);
            response.retCode = jsonObject.getIntOr("retCode", Integer.MIN_VALUE);
            response.retMsg = jsonObject.getStringOr("retMsg", "none");
            // A missing retCode reads as Integer.MIN_VALUE, so it fails this test.
            if (response.retCode == 0)
            return Response.SUCCESS_MARKER;
        }
        return null;
    }
}
