// Stands in for Fetch2's com.tonyodev.fetch2.Download: the state of one download.
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    Status status = Status.QUEUED;
    Error error = Error.NONE;
    long downloaded;
    long total = -1;
    int run; // bumped on every start/stop, so a stopped worker knows it must quit

    Download(Request request) {
        this.request = request;
    }

    Download copy() {
        Download d = new Download(request);
        d.status = status;
        d.error = error;
        d.downloaded = downloaded;
        d.total = total;
        return d;
    }

    public int getId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public Status getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
