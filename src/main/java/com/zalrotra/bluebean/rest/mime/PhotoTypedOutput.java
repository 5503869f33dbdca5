package com.zalrotra.bluebean.rest.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * Streams a photo from an InputStream into a request body. The length is unknown, and the stream
 * is closed once written, so one instance is sent once.
 */
public class PhotoTypedOutput implements TypedOutput {

    private final InputStream in;
    private final String mimeType;
    private final String fileName;

    public PhotoTypedOutput(InputStream in, String mimeType, String fileName) {
        this.in = in;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    @Override
    public String fileName() {
        return fileName;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return -1;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
