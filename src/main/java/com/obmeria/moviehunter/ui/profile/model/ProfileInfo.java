/*
 * Builds a ProfileInfo from a server response. createParser wraps an object parser that passes the
 * data object to parseJson, which copies the nickname, portrait, email and tab entries into public
 * fields. Tabs are parsed only when the tabs array holds one or two entries; otherwise tabs stays
 * null.
 */
package com.obmeria.moviehunter.ui.profile.model;

import com.taldatec.common.json.ArrayAccessor;
import com.taldatec.common.json.DataObject;
import com.taldatec.common.logging.LogUtil;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.ObjectDataParser;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfo {
    public String nickname;
    public String headPortrait;
    public String email;
    public List<ProfileTab> tabs;

    public static ResponseParser<String, ProfileInfo> createParser() {
        return new ObjectDataParser<>(new ResponseParser<DataObject, ProfileInfo>() {
            @Override
            public ProfileInfo parse(DataObject json, Response response) {
                ProfileInfo vo = new ProfileInfo();
                vo.parseJson(json);
                return vo;
            }
        });
    }

    public void parseJson(DataObject jsonInfo) {
        // A null object is only logged, and every field keeps its prior value.
        if (jsonInfo == null) {
            LogUtil.logErrorTagged("error", "jsonInfo is null");
            return;
        }
        nickname = jsonInfo.getString("nickname");
        headPortrait = jsonInfo.getString("headportrait");
        email = jsonInfo.getString("email");

        ArrayAccessor tabArray = jsonInfo.getArray("tabs");
        final int tabMax = 3;
        int tabSize = tabArray != null ? tabArray.length() : 0;

        // This bounds check runs before any tab is read. A missing array, an empty one, or one of
        // length 3 or more (tabMax) returns early and leaves tabs null; lengths 1 and 2 fill the
        // list.
        if (tabSize <= 0 || tabSize >= tabMax) {
            LogUtil.logErrorTagged("ProfileVo", "data empty");
            return;
        }
        tabs = new ArrayList<>();
        for (int i = 0; i < tabSize; i++) {
            DataObject jsonData = tabArray.getObject(i);
            final ProfileTab profileTab = new ProfileTab();
            profileTab.setName(jsonData.getString("name"));
            // A missing count defaults to 0, while name and url are stored exactly as getString
            // returns them.
            profileTab.setCount(jsonData.getIntOr("count", 0));
            profileTab.setUrl(jsonData.getString("url"));
            tabs.add(profileTab);
        }
    }
}
