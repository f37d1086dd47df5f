/*
 * Starts a StubServer on a free port behind a second HttpServer on loopback. Each request to that
 * front server has its User-Agent recorded, then gets a 302 to the same URI on the stub. served()
 * looks in the stub's request log for a 2xx answer. stop() shuts the front down before the stub.
 * waitFor polls like AppTest's, with half the rounds.
 */
package com.talvedor.player.CustomPlayerUI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvedor.stubs.StubServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The stub server behind a front that notes each request's User-Agent (the stub's log has none) and redirects to it. */
public class PlayerTestServer {
    public final StubServer stub;
    /**
     * The handler adds to this list on the server's thread while the test reads it, hence the
     * synchronized wrapper.
     */
    public final List<String> userAgents = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer front;

    public PlayerTestServer() throws IOException {
        stub = StubServer.start(0, new File("stubs/data"));
        // Port 0 lets the OS pick a free port, and backlog 0 leaves the queue length to the system
        // default.
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", ex -> {
            userAgents.add(ex.getRequestHeaders().getFirst("User-Agent"));
            ex.getResponseHeaders().set("Location", stub.baseUrl() + ex.getRequestURI());
            // A length of -1 sends the redirect with no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        front.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getAddress().getPort();
    }

    public boolean served(String path) {
        // Log lines start with method, path and status, so the trailing "2" accepts any 2xx
        // answer.
        return stub.requests().stream().anyMatch(r -> r.startsWith("GET " + path + " 2"));
    }

    public void stop() {
        front.stop(0);
        stub.stop();
    }

    /** Lets the player's threads work while the main looper's clock moves on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 rounds, each a 20 ms real sleep plus 100 ms of main-looper time: about 3 s of
        // wall time and 15 s of simulated time. The last assert checks the condition one more time
        // after the loop.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
