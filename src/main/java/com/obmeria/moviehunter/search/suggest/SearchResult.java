/*
 * Turns a raw response string into a list of prediction items through the parser that parser()
 * returns. The parser first records the raw body, return code and message on the Response. It
 * builds a result only when the code is zero and at least one data entry binds.
 */
package com.obmeria.moviehunter.search.suggest;

import android.text.TextUtils;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {

    public List<PredictionItem> results = new ArrayList<>();

    public static ResponseParser<String, SearchResult> parser() {
        return new SearchResultParser();
    }

    private static class SearchResultParser implements ResponseParser<String, SearchResult> {

        @Override
        public SearchResult parse(String s, Response response) throws JsonException {
            // Null is returned for an empty body, a non-zero or missing retCode, a missing or
            // empty data array, or data holding only empty strings.
            SearchResult result = null;
            if (!TextUtils.isEmpty(s)) {
                response.rawBody = s;

                DataObject obj = Json.parse(s);
                // Integer.MIN_VALUE stands for a missing retCode, so such a response can never
                // pass the zero check below.
                response.retCode = obj.getIntOr("retCode", Integer.MIN_VALUE);
                response.retMsg = obj.getStringOr("retMsg", "none");

                if (response.retCode == 0) {
                    SearchResult parsed = new SearchResult();

                    ArrayAccessor array = obj.getArray("data");
                    int count = array != null ? array.length() : 0;
                    if (count > 0) {
                        List<PredictionItem> items = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            PredictionItem item = new PredictionItem();
                            // bind rejects empty strings, so data of ["a", "", "b"] keeps two
                            // items.
                            if (item.bind(array.getString(i))) {
                                items.add(item);
                            }
                        }
                        if (items.size() > 0) {
                            parsed.results.addAll(items);
                            result = parsed;
                        }
                    }
                }
            }
            return result;
        }
    }
}
