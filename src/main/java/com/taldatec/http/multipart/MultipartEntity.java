/*
 * A multipart/form-data body built from a fixed array of parts. Each instance draws its boundary
 * once, so getContentType and writeTo must come from the same instance. writeTo writes the parts
 * in array order, each framed by its own delimiter line, then the closing terminator.
 */
package com.taldatec.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A multipart/form-data body. Its Content-Type carries the boundary the body is written with.
 */
public class MultipartEntity {

    private final Part[] parts;
    /**
     * A UUID with its hyphens dropped: 32 lowercase hex characters, different for every entity.
     */
    private final String boundary = UUID.randomUUID().toString().replace("-", "");

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
    }

    public Header getContentType() {
        return new Header("multipart/form-data; boundary=" + boundary);
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            part.send(out, boundary);
        }
        // The closing delimiter has two extra dashes; without it the receiver cannot tell the last
        // part has ended.
        out.write(("--" + boundary + "--\r\n").getBytes("US-ASCII"));
    }

    public static class Header {
        private final String value;

        Header(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
