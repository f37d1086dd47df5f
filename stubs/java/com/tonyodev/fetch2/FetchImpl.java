// Stands in for Fetch2's download engine (com.tonyodev.fetch2.fetch.FetchImpl): an in-memory queue run by a
// fixed pool of worker threads; listener and Func callbacks are delivered on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class FetchImpl {
    private final ExecutorService workers;
    private final Downloader downloader;
    private final long progressInterval;
    private final boolean logging;
    /**
     * Downloads live only in this map and are lost with the instance, whereas Fetch2 keeps them in
     * its database across restarts.
     */
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

    public FetchImpl(int concurrentLimit, Downloader downloader, long progressInterval, boolean logging) {
        this.workers = Executors.newFixedThreadPool(Math.max(1, concurrentLimit), r -> {
            Thread t = new Thread(r, "fetch-worker");
            t.setDaemon(true);
            return t;
        });
        this.downloader = downloader;
        this.progressInterval = progressInterval;
        this.logging = logging;
    }

    public synchronized void enqueue(Request request, Func<Request> onOk, Func<Error> onError) {
        Download d = downloads.get(request.getId());
        if (d == null || (d.status != Status.QUEUED && d.status != Status.DOWNLOADING)) {
            File dir = fileOf(request).getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                if (onError != null) post(() -> onError.call(Error.FILE_NOT_CREATED));
                return;
            }
            if (d != null) d.run++;
            d = new Download(request);
            downloads.put(d.getId(), d);
            notify(d, FetchListener::onAdded);
            start(d);
            notify(d, (l, s) -> l.onQueued(s, false));
        }
        if (onOk != null) post(() -> onOk.call(request));
    }

    public synchronized void getDownloads(Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        for (Download d : downloads.values()) list.add(d.copy());
        post(() -> func.call(list));
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    public synchronized void pause(int id) {
        Download d = downloads.get(id);
        if (d != null && (d.status == Status.QUEUED || d.status == Status.DOWNLOADING)) {
            stop(d, Status.PAUSED);
            notify(d, FetchListener::onPaused);
        }
    }

    public synchronized void resume(int id) {
        Download d = downloads.get(id);
        if (d != null && d.status == Status.PAUSED) {
            start(d);
            notify(d, FetchListener::onResumed);
        }
    }

    public synchronized void retry(int id) {
        Download d = downloads.get(id);
        if (d != null && d.status == Status.FAILED) {
            start(d);
            notify(d, (l, s) -> l.onQueued(s, false));
        }
    }

    public synchronized void delete(int id) {
        Download d = downloads.remove(id);
        if (d != null) {
            stop(d, Status.DELETED);
            fileOf(d.request).delete();
            notify(d, FetchListener::onDeleted);
        }
    }

    /**
     * This stub has no cancel method, so onCancelled is never sent, unlike Fetch2, whose cancel
     * fires it.
     */
    public synchronized void remove(int id) {
        Download d = downloads.remove(id);
        if (d != null) {
            stop(d, Status.REMOVED);
            notify(d, FetchListener::onRemoved);
        }
    }

    private void start(Download d) {
        d.status = Status.QUEUED;
        d.error = Error.NONE;
        int run = ++d.run;
        workers.execute(() -> download(d, run));
    }

    private void stop(Download d, Status status) {
        d.run++;
        d.status = status;
    }

    private void download(Download d, int run) {
        long from;
        synchronized (this) {
            if (d.run != run) return;
            d.status = Status.DOWNLOADING;
            from = d.downloaded;
        }
        try (Downloader.Response response = downloader.execute(d.getUrl(), from)) {
            if (response.code != 200 && response.code != 206) {
                fail(d, run, Error.REQUEST_NOT_SUCCESSFUL, null);
                return;
            }
            boolean append = response.code == 206;
            synchronized (this) {
                if (d.run != run) return;
                if (!append) d.downloaded = 0;
                d.total = response.contentLength < 0 ? -1 : d.downloaded + response.contentLength;
            }
            long lastTime = System.currentTimeMillis(), lastBytes = d.downloaded;
            byte[] buffer = new byte[8192];
            try (OutputStream out = new FileOutputStream(fileOf(d.request), append)) {
                for (int n; (n = response.byteStream.read(buffer)) != -1; ) {
                    synchronized (this) {
                        if (d.run != run) return;
                        out.write(buffer, 0, n);
                        d.downloaded += n;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= progressInterval) {
                            long speed = (d.downloaded - lastBytes) * 1000 / Math.max(1, now - lastTime);
                            long eta = speed > 0 && d.total > 0 ? (d.total - d.downloaded) * 1000 / speed : -1;
                            notify(d, (l, s) -> l.onProgress(s, eta, speed));
                            lastTime = now;
                            lastBytes = d.downloaded;
                        }
                    }
                }
            }
            synchronized (this) {
                if (d.run != run) return;
                d.total = d.downloaded;
                d.status = Status.COMPLETED;
                notify(d, FetchListener::onCompleted);
            }
        } catch (IOException e) {
            fail(d, run, Error.UNKNOWN, e);
        }
    }

    private synchronized void fail(Download d, int run, Error error, Throwable t) {
        if (d.run != run) return;
        d.status = Status.FAILED;
        d.error = error;
        if (logging) Log.e("Fetch", d.getUrl() + ": " + error, t);
        notify(d, (l, s) -> l.onError(s, error, t));
    }

    private void notify(Download d, BiConsumer<FetchListener, Download> event) {
        Download snapshot = d.copy();
        post(() -> {
            for (FetchListener l : listeners) event.accept(l, snapshot);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static File fileOf(Request request) {
        String f = request.getFile();
        return new File(f.startsWith("file://") ? f.substring(7) : f);
    }
}
