/*
 * Lists the movie downloads that are still queued, running or paused, using the download manager
 * kept in the static Constants.fetch. When the view is created, loadDownloadingMovies builds that
 * shared manager if it does not exist yet. It then asks the manager for its existing downloads to
 * fill the list and the counter, and registers fetchListener so later events keep both current.
 * The count of active downloads lives only as the text of txtTotalDownloading, which each handler
 * parses, changes and writes back. Row buttons reach the manager through the ActionListener
 * methods, and onDestroyView detaches the listener.
 */
package com.talvedor.player.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Adapter.DownloadingVideosAdapter;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.ActionListener;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

public class DownloadingMoviesFragment extends Fragment implements ActionListener {
    /**
     * Passed to the adapter for every event except progress, since those events carry no remaining
     * time; -1 marks it as unknown.
     */
    private static final long UNKNOWN_REMAINING_TIME = -1L;
    /**
     * Speed passed with those same events; 0 bytes per second stands for no measured rate.
     */
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0L;
    private DownloadingVideosAdapter downloadingVideosAdapter;
    /**
     * txtTotalDownloading is the only store of the active count; handlers read it back with
     * Integer.parseInt, so it must always hold a plain integer.
     */
    TextView txtNoDownloading,txtTotalDownloading;
    CardView totalDownloadingLayout;

    public DownloadingMoviesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_downloading_movies, container, false);
    }

    /**
     * Needs the adapter and the three views already assigned, because both the query callback and
     * the listener write to them. The two branches run the same query and registration and differ
     * only in whether the manager is built first.
     */
    private void loadDownloadingMovies(){
        // The manager is static and shared between screens. Whichever screen reaches this point
        // first builds it, and every later call reuses it with that first configuration.
        if (Constants.fetch==null) {
            Constants.mFragmentManager = requireActivity().getSupportFragmentManager();
            Constants.isRunningOnTv = requireActivity().getPackageManager().hasSystemFeature("android.software.leanback");
            // Allows up to three downloads at once, reports progress every 1000 ms, and sends
            // every transfer through ThrottledHttpUrlConnectionDownloader created with 625_000L.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625_000L))
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // The listener is attached after the query is issued, so the first fill comes from the
            // query result and later changes come from events.
            Constants.fetch
                    .getDownloads(new Func<List<Download>>() {
                        @Override
                        public void call(@NotNull List<Download> result) {
                            int totalDownloading=0;
                            for (int i = 0; i < result.size(); i++) {
                                // Only queued, downloading or paused entries are shown and
                                // counted; any other status is skipped. For example, a downloading
                                // movie, a paused movie, a completed movie and a downloading
                                // series give a total of 2.
                                if (result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING || result.get(i).getStatus() == Status.PAUSED){
                                    if (result.get(i).getFile()!=null) {
                                        if (isMovieDownload(result.get(i))) {
                                            downloadingVideosAdapter.addDownload(result.get(i));
                                            totalDownloading++;
                                        }
                                    }
                                }
                            }
                            // Replaces whatever the counter showed, then shows either the counter
                            // card or the empty message, never both.
                            txtTotalDownloading.setText(String.valueOf(totalDownloading));
                            if (totalDownloading == 0){
                                txtNoDownloading.setVisibility(View.VISIBLE);
                                totalDownloadingLayout.setVisibility(View.GONE);
                            }else {
                                totalDownloadingLayout.setVisibility(View.VISIBLE);
                                txtNoDownloading.setVisibility(View.GONE);
                            }
                        }
                    })
                    .addListener(fetchListener);
        }else {
            // The manager already exists, so only the query and listener registration are
            // repeated.
            Constants.fetch
                    .getDownloads(new Func<List<Download>>() {
                        @Override
                        public void call(@NotNull List<Download> result) {
                            int totalDownloading = 0;
                            for (int i = 0; i < result.size(); i++) {
                                if (result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING || result.get(i).getStatus() == Status.PAUSED) {
                                    if (result.get(i).getFile() != null) {
                                        if (isMovieDownload(result.get(i))) {
                                            downloadingVideosAdapter.addDownload(result.get(i));
                                            totalDownloading++;
                                        }
                                    }
                                }
                            }
                            txtTotalDownloading.setText(String.valueOf(totalDownloading));
                            if (totalDownloading == 0){
                                txtNoDownloading.setVisibility(View.VISIBLE);
                                totalDownloadingLayout.setVisibility(View.GONE);
                            }else {
                                totalDownloadingLayout.setVisibility(View.VISIBLE);
                                txtNoDownloading.setVisibility(View.GONE);
                            }
                        }
                    })
                    .addListener(fetchListener);
        }
    }

    /**
     * Views and adapter are looked up before loadDownloadingMovies runs, because that call's
     * callbacks use them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        txtNoDownloading = view.findViewById(R.id.txtNoDownloading);
        txtTotalDownloading = view.findViewById(R.id.txtTotalDownloading);
        totalDownloadingLayout = view.findViewById(R.id.totalDownloadingLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter receives this fragment as its ActionListener, so pause, resume, delete and
        // retry taps on a row come back to the methods below; this screen passes true where the
        // series screen passes false.
        recyclerView.setAdapter(downloadingVideosAdapter = new  DownloadingVideosAdapter(this, requireContext(), true));

        loadDownloadingMovies();
    }

    @Override
    public void onDestroyView() {
        // The guard skips removal when no shared manager exists. Removing the listener stops later
        // events from reaching views of a destroyed layout.
        if (Constants.fetch != null) {
            Constants.fetch.removeListener(fetchListener);
        }
        super.onDestroyView();
    }

    /**
     * Receives events for every download in the shared manager, not only movies. Only onAdded and
     * onCompleted filter with isMovieDownload; the other handlers pass every download on to the
     * adapter.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onAdded(Download download) {
            if (!isMovieDownload(download)) {
                return;
            }
            downloadingVideosAdapter.addDownload(download);
            // Reads the count back from the label and adds one, so a label at "3" becomes "4" and
            // the counter card is shown.
            int downloadingTotal = Integer.parseInt(txtTotalDownloading.getText().toString());
            txtTotalDownloading.setText(String.valueOf(++downloadingTotal));
            totalDownloadingLayout.setVisibility(View.VISIBLE);
            txtNoDownloading.setVisibility(View.GONE);
        }

        // The queued, paused, resumed, cancelled, removed and deleted events all refresh the row
        // with unknown time and zero speed.
        @Override
        public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCompleted(Download download) {
            // The row is updated before the movie check, so non-movie downloads still reach update
            // here.
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            if (!isMovieDownload(download)) {
                return;
            }
            int downloadingTotal = Integer.parseInt(txtTotalDownloading.getText().toString());
            // Keeps the count from going below zero. From "1" it becomes "0" and the empty message
            // replaces the card; from "3" it becomes "2" and the card stays visible.
            if (downloadingTotal > 0){
                txtTotalDownloading.setText(String.valueOf(--downloadingTotal));
                if (downloadingTotal == 0){
                    txtNoDownloading.setVisibility(View.VISIBLE);
                    totalDownloadingLayout.setVisibility(View.GONE);
                }else {
                    totalDownloadingLayout.setVisibility(View.VISIBLE);
                    txtNoDownloading.setVisibility(View.GONE);
                }
            }
        }



        @Override
        public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            // Only progress events carry a real remaining time and speed.
            downloadingVideosAdapter.update(download, etaInMilliSeconds, downloadedBytesPerSecond);
        }

        @Override
        public void onPaused(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onResumed(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCancelled(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onRemoved(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onDeleted(Download download) {
            downloadingVideosAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }
    };

    private boolean isMovieDownload(Download download) {
        // A movie download needs a file path containing the app_name string and a URL containing
        // "movie"; a null file is rejected before either contains call.
        return download.getFile() != null
                && download.getFile().contains(getString(R.string.app_name))
                && download.getUrl().contains("movie");
    }

    /**
     * These handlers call the shared manager directly, so they assume loadDownloadingMovies has
     * already created it.
     */
    @Override
    public void onPauseDownload(int id) {
        Constants.fetch.pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        Constants.fetch.resume(id);
    }

    @Override
    public void onDeleteDownload(int id) {
        // Asks for confirmation before removing the download.
        final Dialog delDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        delDialog.setContentView(R.layout.playera_add_alert_box);
        // The dialog takes 95% of the screen in each direction; for example, 1080 by 1920 pixels
        // gives 1026 by 1824.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        Objects.requireNonNull(delDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        delDialog.getWindow().setLayout(width, height);
        // Back presses and outside touches do not close the dialog, so only the two buttons can.
        delDialog.setCancelable(false);
        TextView tv_description = delDialog.findViewById(R.id.tv_description);
        tv_description.setText(getResources().getString(R.string.delete_query));
        Button btn_yes = delDialog.findViewById(R.id.btn_yes);
        Button btn_no = delDialog.findViewById(R.id.btn_no);
        delDialog.show();
        // Deletes through the manager, lowers the count by one with the same zero floor as
        // onCompleted, and then closes the dialog.
        btn_yes.setOnClickListener(view -> {
            Constants.fetch.delete(id);
            int downloadingTotal = Integer.parseInt(txtTotalDownloading.getText().toString());
            if (downloadingTotal > 0){
                txtTotalDownloading.setText(String.valueOf(--downloadingTotal));
                if (downloadingTotal == 0){
                    txtNoDownloading.setVisibility(View.VISIBLE);
                    totalDownloadingLayout.setVisibility(View.GONE);
                }else {
                    totalDownloadingLayout.setVisibility(View.VISIBLE);
                    txtNoDownloading.setVisibility(View.GONE);
                }
            }
            delDialog.dismiss();
        });
        // Declining only closes the dialog and leaves the download and count untouched.
        btn_no.setOnClickListener(view -> delDialog.dismiss());
    }

    /**
     * Passes the id straight to the manager's retry.
     */
    @Override
    public void onRetryDownload(int id) {
        Constants.fetch.retry(id);
    }
}
