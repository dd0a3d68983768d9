/*
 * The base for one field of a multipart body. send writes the part header from the name, content
 * type and charset, then lets the subclass stream the field's bytes. MultipartEntity calls send
 * for each part with the boundary they all share. For a field named a with file x.txt and type
 * text/plain, the header is --B, then Content-Disposition: form-data; name="a"; filename="x.txt",
 * then Content-Type: text/plain, then an empty line.
 */
package com.taldatec.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One field of a multipart/form-data body.
 */
public abstract class Part {

    private final String name;
    private final String contentType;
    private final String charset;

    protected Part(String name, String contentType, String charset) {
        this.name = name;
        this.contentType = contentType;
        this.charset = charset;
    }

    /** the file name for the Content-Disposition header, or null for a plain field */
    protected String getFileName() {
        return null;
    }

    protected abstract void sendData(OutputStream out) throws IOException;

    void send(OutputStream out, String boundary) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        // getFileName is called twice here, so a subclass must return the same value both times.
        if (getFileName() != null) {
            sb.append("; filename=\"").append(getFileName()).append('"');
        }
        sb.append("\r\n");
        // A null content type drops the Content-Type line entirely, and the charset is written
        // only together with it.
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType);
            if (charset != null) {
                sb.append("; charset=").append(charset);
            }
            sb.append("\r\n");
        }
        // The empty line ends the headers; the data starts right after it.
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        sendData(out);
        // This CRLF comes before the delimiter that follows, which is either the next part's or
        // the entity's terminator.
        out.write("\r\n".getBytes("US-ASCII"));
    }
}
