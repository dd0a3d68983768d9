/*
 * A text field of a multipart body. It is encoded once, at construction, with the same charset the
 * part header names, so the bytes sent match the declared charset. An unknown or illegal charset
 * name throws in the constructor.
 */
package com.taldatec.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringPart extends Part {

    private final byte[] content;

    /** charset encodes the value and is named in the part's header, default US-ASCII */
    public StringPart(String name, String value, String charset) {
        super(name, "text/plain", charset == null ? "US-ASCII" : charset);
        content = value.getBytes(Charset.forName(charset == null ? "US-ASCII" : charset));
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        out.write(content);
    }
}
