/*
 * Lists downloaded videos with a name, file size and play icon, and forwards three actions to
 * OnVideoClick. Tapping the row passes the file's path to play, the rename icon passes the whole
 * DownloadedVideo, and the delete icon passes the path. Rename and delete also pass the current
 * adapter position so the caller can update that row. setInfoList swaps the whole list and redraws
 * every row.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.DownloadedVideo;
import com.talvedor.player.R;

import java.util.List;

public class DownloadedVideosAdapter extends RecyclerView.Adapter<DownloadedVideosAdapter.DataHolder> {
    private Context mContext;
    List<DownloadedVideo> infoList;
    OnVideoClick mListener;

    public DownloadedVideosAdapter(Context context, List<DownloadedVideo> infoList, OnVideoClick listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
    }

    public void setInfoList(List<DownloadedVideo> infoList) {
        this.infoList = infoList;
        // notifyDataSetChanged rebinds all rows because the new list may differ anywhere; no item
        // animations run.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downloaded_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        DownloadedVideo video = infoList.get(position);
        holder.icon.setImageResource(android.R.drawable.ic_media_play);
        holder.name.setText(video.getName());
        holder.info.setText(video.getFileSize());
        // Each listener looks up the item by getAdapterPosition when clicked, not by the bound
        // position, so a row moved by an insert or delete still acts on its own video.
        holder.itemView.setOnClickListener(v -> mListener.onVideoClick(infoList.get(holder.getAdapterPosition()).getPath()));
        holder.rename.setOnClickListener(v -> mListener.onRenameClick(infoList.get(holder.getAdapterPosition()), holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> mListener.onDeleteClick(infoList.get(holder.getAdapterPosition()).getPath(), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * The adapter only reports the action; changing the files and the list is left to the
     * implementer.
     */
    public interface OnVideoClick {
        void onVideoClick(String path);

        void onDeleteClick(String path, int pos);

        void onRenameClick(DownloadedVideo video, int pos);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView icon, rename, delete;
        TextView name, info;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            name = itemView.findViewById(R.id.txtName);
            info = itemView.findViewById(R.id.txtInfo);
            rename = itemView.findViewById(R.id.imgRename);
            delete = itemView.findViewById(R.id.imgDelete);
        }
    }
}
