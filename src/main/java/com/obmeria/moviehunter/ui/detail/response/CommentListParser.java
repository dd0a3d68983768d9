/*
 * Turns raw response text into a CommentList. It copies the body, retCode and retMsg onto the
 * Response and parses the page only when retCode is 0.
 */
package com.obmeria.moviehunter.ui.detail.response;

import android.text.TextUtils;

import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

public class CommentListParser implements ResponseParser<String, CommentList> {
    private static final String TAG = CommentListParser.class.getSimpleName();

    @Override
    public CommentList parse(String jsonTxt, Response response) throws JsonException {
        LogUtil.logDebugTagged(TAG, "result : " + jsonTxt);
        // Empty or null text skips all parsing, leaves the Response fields untouched and gives
        // null.
        if (!TextUtils.isEmpty(jsonTxt)) {
            response.rawBody = jsonTxt;
            DataObject root = Json.parse(jsonTxt);
            // A missing retCode becomes Integer.MIN_VALUE, so it can never equal the success code
            // 0. Malformed JSON makes Json.parse throw JsonException to the caller.
            response.retCode = root.getIntOr("retCode", Integer.MIN_VALUE);
            response.retMsg = root.getStringOr("retMsg", "none");
            if (response.retCode == 0) {
                CommentList commentList = new CommentList();
                // The boolean result of parseFrom is not checked, so an empty page with hasMore
                // still comes back as a list.
                commentList.parseFrom(root);
                return commentList;
            }
        }
        return null;
    }
}
