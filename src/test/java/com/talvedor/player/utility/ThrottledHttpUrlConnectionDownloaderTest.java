/*
 * Times ThrottledHttpUrlConnectionDownloader against a local JDK HttpServer that serves 60,000
 * zero bytes. A low rate must stretch a full read to roughly size divided by rate, and a very high
 * rate must add no noticeable delay.
 */
package com.talvedor.player.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2core.Downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class ThrottledHttpUrlConnectionDownloaderTest {
    private static final int SIZE = 60_000;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/movie.mp4", exchange -> {
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE]);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/movie.mp4";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private long millisToRead(long bytesPerSecond) throws Exception {
        long start = System.nanoTime();
        // The timer covers opening the connection as well as draining the stream, so throttling
        // done in either place counts toward the time.
        try (Downloader.Response response = new ThrottledHttpUrlConnectionDownloader(bytesPerSecond).execute(url, 0)) {
            InputStream in = response.byteStream;
            byte[] buffer = new byte[4096];
            long total = 0;
            for (int n; (n = in.read(buffer)) != -1; ) total += n;
            assertEquals(200, response.code);
            assertEquals(SIZE, total);
        }
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Test
    public void readingTakesAtLeastSizeOverRate() throws Exception {
        // The accepted window of 1400 to 4000 ms brackets the ideal 1500 ms.
        long millis = millisToRead(40_000); // 60 KB at 40 KB/s: 1.5 s
        assertTrue("took " + millis + " ms", millis >= 1400 && millis < 4000);
    }

    @Test
    public void highRateDoesNotSlowDown() throws Exception {
        // At 100,000,000 bytes per second the 60,000 bytes ideally take under a millisecond, so a
        // time near one second means the limiter slows reads whatever the rate.
        long millis = millisToRead(100_000_000);
        assertTrue("took " + millis + " ms", millis < 1000);
    }
}
