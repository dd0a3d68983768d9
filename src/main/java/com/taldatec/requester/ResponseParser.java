/*
 * Turns an input into a result and may write extra details into the Response. IDENTITY ignores its
 * input and always returns SUCCESS_MARKER.
 */
package com.taldatec.requester;

import com.taldatec.common.json.JsonException;

public interface ResponseParser<T, R> {
   public static final ResponseParser IDENTITY = new ResponseParser() {

        @Override
        public Object parse(Object input, Response response) {
            return Response.SUCCESS_MARKER;
        }
    }; 

    R parse(T input, Response response) throws JsonException;
}
