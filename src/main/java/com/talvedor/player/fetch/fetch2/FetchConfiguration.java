/*
 * Collects download settings through a Builder and freezes them into final fields when build runs.
 * Unset values fall back to logging off, one download at a time, an HttpUrlConnectionDownloader
 * and progress reports every 2000 ms.
 */
package com.talvedor.player.fetch.fetch2;

import android.content.Context;

import com.tonyodev.fetch2.HttpUrlConnectionDownloader;
import com.tonyodev.fetch2core.Downloader;

public class FetchConfiguration {
    final boolean logging;
    final int downloadConcurrentLimit;
    final Downloader httpDownloader;
    final long progressReportingInterval;

    /**
     * Private, so build is the only way to get one; it copies the builder's values at that moment,
     * and later builder calls don't change the result.
     */
    private FetchConfiguration(Builder b) {
        logging = b.logging;
        downloadConcurrentLimit = b.downloadConcurrentLimit;
        httpDownloader = b.httpDownloader;
        progressReportingInterval = b.progressReportingInterval;
    }

    public static class Builder {
        private boolean logging;
        private int downloadConcurrentLimit = 1;
        /**
         * Each Builder creates its own downloader unless setHttpDownloader replaces it.
         */
        private Downloader httpDownloader = new HttpUrlConnectionDownloader();
        private long progressReportingInterval = 2000;

        public Builder(Context context) {
        }

        public Builder enableLogging(boolean enabled) {
            logging = enabled;
            return this;
        }

        /**
         * The limit is stored as given, with no range check.
         */
        public Builder setDownloadConcurrentLimit(int limit) {
            downloadConcurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            httpDownloader = downloader;
            return this;
        }

        public Builder setProgressReportingInterval(long millis) {
            progressReportingInterval = millis;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
