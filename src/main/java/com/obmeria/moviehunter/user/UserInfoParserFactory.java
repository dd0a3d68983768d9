/*
 * Creates a new parser on every call. The parser reads the login response text as a data object
 * and fills a fresh UserInfo from it. A response whose object UserInfo.loadFrom rejects yields
 * null rather than a half-filled UserInfo.
 */
package com.obmeria.moviehunter.user;

import com.taldatec.common.json.DataObject;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.ObjectDataParser;

/**
 * Builds parsers that turn a login response into a UserInfo.
 */
public class UserInfoParserFactory {

	public static ResponseParser<String, UserInfo> createUserInfoParser() {
        // This inner parser maps one DataObject and yields null when loadFrom reports failure.
        ResponseParser<DataObject, UserInfo> parser = new ResponseParser<DataObject, UserInfo>() {
            @Override
            public UserInfo parse(DataObject dataObject, Response response) {
                // A new UserInfo for each response keeps the fields of an earlier result out of a
                // later one.
                UserInfo userInfo = new UserInfo();
                if (!userInfo.loadFrom(dataObject)) {
                    return null;
                }
                return userInfo;
            }
        };
        // Wrapping in ObjectDataParser lets callers pass the raw String response.
        return new ObjectDataParser<UserInfo>(parser);
    }
}
