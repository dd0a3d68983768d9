/*
 * Builds a parser for a single comment by wrapping a DataObject-to-Comment parser in an
 * ObjectDataParser, which gives the String-input parser type that requesters take.
 */
package com.obmeria.moviehunter.ui.detail.response;

import com.taldatec.common.json.DataObject;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.ObjectDataParser;

public class CommentParserFactory {

    public static ResponseParser<String, Comment> create() {
        return new ObjectDataParser<Comment>(new ResponseParser<DataObject, Comment>() {
            @Override
            public Comment parse(DataObject data, Response response) {
                Comment comment = new Comment();
                // The validity result is ignored, so a Comment is returned even when id or resid
                // is empty.
                comment.parseFrom(data);
                return comment;
            }
        });
    }
}
