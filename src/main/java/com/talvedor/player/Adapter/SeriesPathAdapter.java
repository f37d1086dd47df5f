/*
 * Binds a list of SeriesPath entries to rows that reuse the downloaded-file layout, each showing a
 * folder icon, the entry's name and a label picked by its type. Clicks on a row, its rename icon
 * or its delete icon go to the OnPathClick listener given at construction, with the entry looked
 * up from the holder's position at the moment of the click. setInfoList swaps the whole list and
 * redraws every row.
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

import com.talvedor.player.GetterSetter.SeriesPath;
import com.talvedor.player.R;

import java.util.List;

public class SeriesPathAdapter extends RecyclerView.Adapter<SeriesPathAdapter.DataHolder> {
    /**
     * Indexed by SeriesPath.getType(): 0 gives the category label, 1 series, 2 season; any other
     * type makes onBindViewHolder throw.
     */
    private static final int[] TYPE_NAMES = {R.string.path_category, R.string.path_series, R.string.path_season};
    private Context mContext;
    /**
     * Must not be null, because getItemCount calls size() on it directly.
     */
    List<SeriesPath> infoList;
    OnPathClick mListener;

    public SeriesPathAdapter(Context context, List<SeriesPath> infoList, OnPathClick listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
    }

    public void setInfoList(List<SeriesPath> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downloaded_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        SeriesPath path = infoList.get(position);
        holder.icon.setImageResource(R.drawable.ic_folder);
        holder.name.setText(path.getName());
        holder.info.setText(TYPE_NAMES[path.getType()]);
        // The entry is fetched when clicked, not when bound, so a row whose position changed since
        // binding still reports the entry now shown there.
        holder.itemView.setOnClickListener(v -> mListener.onPathClick(infoList.get(holder.getAdapterPosition())));
        holder.rename.setOnClickListener(v -> mListener.onPathRenameClick(infoList.get(holder.getAdapterPosition()), holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> mListener.onPathDeleteClick(infoList.get(holder.getAdapterPosition()), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * Rename and delete also receive the row's adapter position along with the entry.
     */
    public interface OnPathClick {
        void onPathClick(SeriesPath seriesPath);

        void onPathRenameClick(SeriesPath seriesPath, int pos);

        void onPathDeleteClick(SeriesPath seriesPath, int pos);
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
