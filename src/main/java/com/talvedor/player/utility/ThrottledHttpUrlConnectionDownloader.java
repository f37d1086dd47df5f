/*
 * Wraps the response stream of Fetch's HttpUrlConnectionDownloader so that reads block whenever
 * they get ahead of a fixed byte rate. execute builds a new Response with the same code and length
 * around a ThrottledStream. Each read adds its byte count and then sleeps as needed.
 */
package com.talvedor.player.utility;

import com.tonyodev.fetch2.HttpUrlConnectionDownloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

// Fetch downloader that caps each download at bytesPerSecond (625000 = 5 Mbit/s).
public class ThrottledHttpUrlConnectionDownloader extends HttpUrlConnectionDownloader {
    /**
     * Bytes per second; it is used as a divisor, so it must be above zero.
     */
    private final long bytesPerSecond;

    public ThrottledHttpUrlConnectionDownloader(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    @Override
    public Response execute(String url, long rangeStart) throws IOException {
        Response response = super.execute(url, rangeStart);
        return new Response(response.code, response.contentLength, new ThrottledStream(response.byteStream), response);
    }

    private class ThrottledStream extends FilterInputStream {
        /**
         * The rate counts from when the stream was created, so after a slow start later reads can
         * burst until the average catches up.
         */
        private final long start = System.nanoTime();
        private long bytes;

        ThrottledStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) throttle(1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            int n = super.read(buffer, off, len);
            if (n > 0) throttle(n);
            return n;
        }

        // Sleeps until the bytes read so far fit the rate, counted from when the stream was opened.
        private void throttle(int n) throws IOException {
            bytes += n;
            // Example at 625000 B/s: after 1,250,000 bytes the target is 2000 ms; if 1500 ms have
            // passed, the read sleeps 500 ms.
            long waitMillis = bytes * 1000 / bytesPerSecond - (System.nanoTime() - start) / 1_000_000;
            if (waitMillis <= 0) return;
            try {
                Thread.sleep(waitMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and raises an InterruptedIOException, so an
                // interrupted download stops rather than sleeping on.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        }
    }
}
