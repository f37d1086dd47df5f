/*
 * FileDownloader packs a DownloadRequest into Intent extras and starts the service. onHandleIntent
 * runs on the IntentService worker thread, one request at a time: it streams the URL to localPath,
 * optionally extracts it, and sends STARTED, PROGRESS, COMPLETED or FAILED codes back through the
 * ResultReceiver. The receiver's Handler is bound to the main looper, so the listener callbacks
 * run on the UI thread.
 */
package com.talvedor.player.vpnFiles;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.talvedor.player.utility.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Downloads a file (an .ovpn zip) in the background, unzips it if asked and reports to a FileDownloader.
// On success Constants.FILEPATH holds the extracted .ovpn file (or the download itself when not unzipped).
public class FileDownloadService extends IntentService {

    /**
     * Result codes shared by the service and FileDownloader.onReceiveResult, where any code other
     * than the first three means failure.
     */
    private static final int STARTED = 1, PROGRESS = 2, COMPLETED = 3, FAILED = 4;

    public FileDownloadService() {
        super("FileDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String localPath = intent.getStringExtra("localPath");
        receiver.send(STARTED, null);
        try {
            URLConnection connection = new URL(intent.getStringExtra("url")).openConnection();
            // The length is -1 when the server sends none; progress is then never reported, only
            // start and end.
            long total = connection.getContentLengthLong();
            File local = new File(localPath);
            // Creates any missing parent folders of the target file.
            local.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(local)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                // read returns -1 at end of stream; the loop also stops on 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // An update is sent only when the whole percentage rises, so there are at most
                    // 100 per download. For example, with 100000 bytes in total, the first 8192
                    // bytes report 8% and the next buffer 16%.
                    if (total > 0 && done * 100 / total > percent) {
                        percent = (int) (done * 100 / total);
                        Bundle progress = new Bundle();
                        progress.putInt("progress", percent);
                        receiver.send(PROGRESS, progress);
                    }
                }
            }
            String result = localPath;
            if (intent.getBooleanExtra("unzip", false)) {
                result = unzip(local, new File(intent.getStringExtra("unzipAt")));
                // Deletion comes before the null check, so with deleteZip true an archive that
                // holds no .ovpn file is still removed.
                if (intent.getBooleanExtra("deleteZip", true)) local.delete();
                // Counts as a failure: FILEPATH is left unchanged and FAILED is sent.
                if (result == null) throw new Exception("No .ovpn file in the archive");
            }
            // Static field that other classes read after COMPLETED arrives.
            Constants.FILEPATH = result;
            receiver.send(COMPLETED, null);
        } catch (Exception e) {
            // Every exception, such as a bad URL or an I/O error, becomes FAILED with no detail.
            receiver.send(FAILED, null);
        }
    }

    // Extracts the archive's files into dir (names without folders); returns the first .ovpn file, or null.
    private static String unzip(File zip, File dir) throws Exception {
        String ovpn = null;
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                // Only the entry's last name part is kept, so same-named files in different
                // folders land in one file, the later entry overwriting the earlier.
                File out = new File(dir, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
                // The match ignores case, so "Server.OVPN" counts too. All files are extracted,
                // but only the first match is returned.
                if (ovpn == null && out.getName().toLowerCase().endsWith(".ovpn")) ovpn = out.getAbsolutePath();
            }
        }
        return ovpn;
    }

    public static class DownloadRequest {
        private final String serverFilePath, localPath;
        /**
         * Defaults: no unzip, and the archive is deleted after extraction.
         */
        private boolean requiresUnzip, deleteZipAfterExtract = true;
        private String unzipAtFilePath;

        public DownloadRequest(String serverFilePath, String localPath) {
            this.serverFilePath = serverFilePath;
            this.localPath = localPath;
        }

        public void setRequiresUnzip(boolean requiresUnzip) {
            this.requiresUnzip = requiresUnzip;
        }

        public void setDeleteZipAfterExtract(boolean deleteZipAfterExtract) {
            this.deleteZipAfterExtract = deleteZipAfterExtract;
        }

        public void setUnzipAtFilePath(String unzipAtFilePath) {
            this.unzipAtFilePath = unzipAtFilePath;
        }
    }

    public interface OnDownloadStatusListener {
        void onDownloadStarted();

        void onDownloadCompleted();

        void onDownloadFailed();

        void onDownloadProgress(int percentage);
    }

    public static class FileDownloader extends ResultReceiver {
        private final DownloadRequest request;
        private final OnDownloadStatusListener listener;

        private FileDownloader(DownloadRequest request, OnDownloadStatusListener listener) {
            super(new Handler(Looper.getMainLooper()));
            this.request = request;
            this.listener = listener;
        }

        /**
         * Each call returns a new receiver tied to its own request and listener.
         */
        public static FileDownloader getInstance(DownloadRequest request, OnDownloadStatusListener listener) {
            return new FileDownloader(request, listener);
        }

        /**
         * The receiver travels as a Parcelable extra; the service's replies come back in
         * onReceiveResult.
         */
        public void download(Context context) {
            context.startService(new Intent(context, FileDownloadService.class)
                    .putExtra("receiver", this)
                    .putExtra("url", request.serverFilePath)
                    .putExtra("localPath", request.localPath)
                    .putExtra("unzip", request.requiresUnzip)
                    .putExtra("deleteZip", request.deleteZipAfterExtract)
                    .putExtra("unzipAt", request.unzipAtFilePath));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only PROGRESS carries data, the percentage under "progress".
            if (resultCode == STARTED) listener.onDownloadStarted();
            else if (resultCode == PROGRESS) listener.onDownloadProgress(resultData.getInt("progress"));
            else if (resultCode == COMPLETED) listener.onDownloadCompleted();
            else listener.onDownloadFailed();
        }
    }
}
