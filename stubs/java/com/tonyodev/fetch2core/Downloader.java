// Stands in for Fetch2's com.tonyodev.fetch2core.Downloader: opens the byte stream of a download.
package com.tonyodev.fetch2core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Downloader {
    /** Opens url from byte rangeStart (0 = whole file). */
    Response execute(String url, long rangeStart) throws IOException;

    class Response implements Closeable {
        public final int code;
        public final long contentLength;
        public final InputStream byteStream;
        private final Closeable onClose;

        public Response(int code, long contentLength, InputStream byteStream, Closeable onClose) {
            this.code = code;
            this.contentLength = contentLength;
            this.byteStream = byteStream;
            this.onClose = onClose;
        }

        @Override
        public void close() throws IOException {
            byteStream.close();
            onClose.close();
        }
    }
}
