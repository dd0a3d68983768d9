/*
 * A multipart field whose body is the bytes of a file on disk. The constructor checks the file up
 * front, so a directory or unreadable path fails while the request is being built rather than
 * halfway through sending it. The file is opened only in sendData, so the bytes sent are its
 * contents at send time. Its name goes into the Content-Disposition header through getFileName.
 */
package com.taldatec.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends Part {

    private final File file;

    public FilePart(String name, File file) throws FileNotFoundException {
        this(name, file, "application/octet-stream", null);
    }

    /** a null contentType defaults to application/octet-stream; a null charset is left out */
    public FilePart(String name, File file, String contentType, String charset) throws FileNotFoundException {
        super(name, contentType == null ? "application/octet-stream" : contentType, charset);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    @Override
    protected String getFileName() {
        return file.getName();
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1, so a large file is never held
            // whole in memory; the finally closes the stream even if a write fails.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
