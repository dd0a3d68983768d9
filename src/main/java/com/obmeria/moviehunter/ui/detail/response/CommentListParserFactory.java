/*
 * Supplies a new CommentListParser on each call, typed as a generic ResponseParser.
 */
package com.obmeria.moviehunter.ui.detail.response;

import com.taldatec.requester.ResponseParser;

public class CommentListParserFactory {

    public static ResponseParser<String, CommentList> create() {
        return new CommentListParser();
    }
}
