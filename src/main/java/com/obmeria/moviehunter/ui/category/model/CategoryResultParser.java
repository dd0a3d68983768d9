/*
 * Turns a category response body into a CategoryResult, recording the raw body, the return code
 * and the message on the shared Response along the way.
 */
package com.obmeria.moviehunter.ui.category.model;

import android.text.TextUtils;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.json.Json;
import com.taldatec.common.json.JsonException;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.obmeria.moviehunter.paging.PageRequest;

import java.util.ArrayList;
import java.util.List;

public class CategoryResultParser implements ResponseParser<String, CategoryResult> {
    @Override
    public CategoryResult parse(String input, Response response) throws JsonException {
        // Empty or null input returns null without touching the response.
        if (!TextUtils.isEmpty(input)) {
            response.rawBody = input;

            DataObject json = Json.parse(input);

            // A missing retCode becomes Integer.MIN_VALUE, so only an explicit 0 counts as
            // success.
            response.retCode = json.getIntOr("retCode", Integer.MIN_VALUE);
            response.retMsg = json.getStringOr("retMsg", "none");
            if (response.retCode == 0) {
                CategoryResult res = new CategoryResult();
                res.meta = PageRequest.fromJson(json);

                ArrayAccessor arr = json.getArray("data");
                int size = arr != null ? arr.length() : 0;
                if (size > 0) {
                    List<CategoryItem> items = new ArrayList<CategoryItem>();
                    for(int i = 0; i < size; i++) {
                        CategoryItem item = new CategoryItem();
                        // Entries that fail to parse are skipped rather than failing the whole
                        // page.
                        if (item.onParseJson(AppContext.get(), arr.getObject(i))) {
                            items.add(item);
                        }
                    }
                    // A success code with an absent, empty or wholly unparseable data array still
                    // yields null, so callers see no result instead of an empty list.
                    if (items.size() > 0) {
                        res.items = items;
                        return res;
                    }
                }
            }
        }
        return null;
    }
}
