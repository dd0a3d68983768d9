/*
 * Adapts a parser to a new input type: resolveInput converts the input, then the delegate parses
 * the converted value with the same Response.
 */
package com.taldatec.requester.parser;

import com.taldatec.common.json.JsonException;
import com.taldatec.requester.Response;
import com.taldatec.requester.ResponseParser;

public abstract class TransformParser<I, T, R> implements ResponseParser<I, R> {

    private ResponseParser<T,R> delegate;

    public TransformParser(ResponseParser<T, R> delegate) {
        this.delegate = delegate;
    }

    protected abstract T resolveInput(I input);

    @Override
    public final R parse(I input, Response response) throws JsonException {
        T parsed = resolveInput(input);
        return delegate.parse(parsed, response);
    }
}
