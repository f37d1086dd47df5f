/*
 * Wraps one FetchImpl engine per process. Impl.getInstance builds it from the first configuration
 * it is given and returns that same instance afterwards, so later configurations are ignored. Each
 * operation forwards to the engine and returns this for chaining. Results come back through the
 * Func callbacks and the registered FetchListeners rather than as return values.
 */
package com.talvedor.player.fetch.fetch2;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.FetchImpl;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

import java.util.List;

// The app's entry to Fetch2: one download engine per process, built from the first configuration.
public class Fetch {
    /**
     * Shared by all callers and set only once, inside the synchronized getInstance.
     */
    private static Fetch instance;
    private final FetchImpl engine;

    private Fetch(FetchConfiguration c) {
        engine = new FetchImpl(c.downloadConcurrentLimit, c.httpDownloader, c.progressReportingInterval, c.logging);
    }

    public static class Impl {
        /**
         * Synchronized on Impl.class, so two threads racing on the first call cannot build two
         * engines.
         */
        public static synchronized Fetch getInstance(FetchConfiguration configuration) {
            if (instance == null) instance = new Fetch(configuration);
            return instance;
        }
    }

    /**
     * onOk receives the accepted Request and onError the Fetch2 Error. Both are called by the
     * engine, not by this method.
     */
    public Fetch enqueue(Request request, Func<Request> onOk, Func<Error> onError) {
        engine.enqueue(request, onOk, onError);
        return this;
    }

    public Fetch getDownloads(Func<List<Download>> func) {
        engine.getDownloads(func);
        return this;
    }

    public Fetch addListener(FetchListener listener) {
        engine.addListener(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        engine.removeListener(listener);
        return this;
    }

    public Fetch pause(int id) {
        engine.pause(id);
        return this;
    }

    public Fetch resume(int id) {
        engine.resume(id);
        return this;
    }

    public Fetch retry(int id) {
        engine.retry(id);
        return this;
    }

    public Fetch delete(int id) {
        engine.delete(id);
        return this;
    }

    public Fetch remove(int id) {
        engine.remove(id);
        return this;
    }
}
