/*
 * Shows in-progress Fetch downloads for one tab, movies or series, with progress, speed and a
 * pause, resume or retry button. The owner feeds it Fetch events through two methods. addDownload
 * takes downloads that are found. update takes progress and status changes: it inserts unknown
 * downloads, refreshes known ones and drops finished or removed ones. Rows are matched by download
 * id, and each Row keeps the last ETA and speed that update received alongside the Download.
 * Buttons report the id to the ActionListener, which performs the action.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.R;
import com.talvedor.player.utility.ActionListener;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadingVideosAdapter extends RecyclerView.Adapter<DownloadingVideosAdapter.DataHolder> {
    private final ActionListener mListener;
    private final Context mContext;
    private final boolean isMovies;
    /**
     * Kept in arrival order; indexOf scans it linearly by id.
     */
    private final List<Row> infoList = new ArrayList<>();

    public DownloadingVideosAdapter(ActionListener listener, Context context, boolean isMovies) {
        this.mListener = listener;
        this.mContext = context;
        this.isMovies = isMovies;
    }

    // Only this tab's downloads (movie or series URL, saved under the app's folder), each once.
    public void addDownload(Download download) {
        // A download is skipped when it has no file, its path lacks the app name, its URL lacks
        // "movie" or "series" for this tab, or its id is already listed.
        if (download.getFile() == null || !download.getFile().contains(mContext.getString(R.string.app_name))
                || !download.getUrl().contains(isMovies ? "movie" : "series") || indexOf(download.getId()) >= 0) return;
        infoList.add(new Row(download));
        notifyItemInserted(infoList.size() - 1);
    }

    public void update(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        int index = indexOf(download.getId());
        Status status = download.getStatus();
        // A finished or removed download leaves the list; one not listed yet goes through
        // addDownload, so the tab filter still applies.
        if (status == Status.COMPLETED || status == Status.REMOVED || status == Status.DELETED) {
            if (index >= 0) {
                infoList.remove(index);
                notifyItemRemoved(index);
            }
        } else if (index < 0) {
            addDownload(download);
        } else {
            Row row = infoList.get(index);
            // The Row is updated in place so the holder rebinds with the new progress, ETA and
            // speed.
            row.download = download;
            row.eta = etaInMilliSeconds;
            row.speed = downloadedBytesPerSecond;
            notifyItemChanged(index);
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < infoList.size(); i++)
            if (infoList.get(i).download.getId() == id) return i;
        return -1;
    }

    private String getName(Download download) {
        String name = new File(download.getFile()).getName();
        if (!isMovies || name.lastIndexOf('.') < 0) return name;
        name = name.substring(0, name.lastIndexOf('.'));
        // Example for the movies tab: "12345.mkv" becomes "12345", which is all digits and longer
        // than two, so the movie name is looked up by id 12345; "7.mp4" shows as "7". Series names
        // keep their extension.
        if (name.matches("[0-9]+") && name.length() > 2)
            return KtUtil.Companion.getMovieName(Integer.parseInt(name), Constants.AllData.getMovieStreamsGetterSetters());
        return name;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downloading_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        Row row = infoList.get(position);
        Download download = row.download;
        int id = download.getId();
        // A negative progress is shown as 0, and a negative total as a size of 0.
        int progress = Math.max(download.getProgress(), 0);
        holder.title.setText(getName(download));
        holder.progressBar.setProgress(progress);
        holder.progress.setText(mContext.getString(R.string.dl_progress, progress,
                FileUtils.getFileSize(download.getDownloaded()), FileUtils.getFileSize(Math.max(download.getTotal(), 0))));
        String status = download.getStatus().name();
        // Speed and ETA replace the status name only while downloading and only after an update
        // has supplied an ETA, since a Row starts at -1. The ETA shows in whole seconds, so 95,500
        // ms shows as 95.
        if (download.getStatus() == Status.DOWNLOADING && row.eta >= 0)
            status = mContext.getString(R.string.dl_speed, FileUtils.getFileSize(row.speed), row.eta / 1000);
        holder.status.setText(status);
        // PAUSED offers resume, FAILED offers retry, and every other status offers pause.
        switch (download.getStatus()) {
            case PAUSED:
                holder.action.setText(R.string.dl_resume);
                // The listeners capture the download id rather than the position, so they act on
                // the right download even if rows shift.
                holder.action.setOnClickListener(v -> mListener.onResumeDownload(id));
                break;
            case FAILED:
                holder.action.setText(R.string.dl_retry);
                holder.action.setOnClickListener(v -> mListener.onRetryDownload(id));
                break;
            default:
                holder.action.setText(R.string.dl_pause);
                holder.action.setOnClickListener(v -> mListener.onPauseDownload(id));
        }
        holder.delete.setOnClickListener(v -> mListener.onDeleteDownload(id));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    private static class Row {
        Download download;
        /**
         * An eta of -1 means no update has reported one yet.
         */
        long eta = -1, speed;

        Row(Download download) {
            this.download = download;
        }
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView title, status, progress;
        ProgressBar progressBar;
        Button action;
        ImageView delete;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
            status = itemView.findViewById(R.id.txtStatus);
            progress = itemView.findViewById(R.id.txtProgress);
            progressBar = itemView.findViewById(R.id.progressBar);
            action = itemView.findViewById(R.id.btnAction);
            delete = itemView.findViewById(R.id.imgDelete);
        }
    }
}
