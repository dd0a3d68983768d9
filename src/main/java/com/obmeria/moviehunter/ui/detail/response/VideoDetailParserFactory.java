/*
 * Creates the parser for the video detail response by wrapping a DataObject-to-VideoDetail parser
 * in an ObjectDataParser.
 */
package com.obmeria.moviehunter.ui.detail.response;

import com.taldatec.common.json.DataObject;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;
import com.taldatec.requester.parser.ObjectDataParser;

public class VideoDetailParserFactory {

    public static ResponseParser<String, VideoDetail> create() {
        return new ObjectDataParser<VideoDetail>(new ResponseParser<DataObject, VideoDetail>() {
            @Override
            public VideoDetail parse(DataObject data, Response response) {
                VideoDetail detail = new VideoDetail();
                // A detail whose parseFrom fails, such as one without share info, becomes null
                // instead of a partly filled object.
                return detail.parseFrom(data) ? detail : null;
            }
        });
    }
}
