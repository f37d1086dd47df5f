/*
 * Lists a series' seasons with their episode counts, highlights the chosen season and reports each
 * tap to OnSeasonClick with the season number. The selection is stored as a season number, not a
 * position, and starts on the first season in the list.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.SeasonGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.DataHolder> {
    private Context mContext;
    private List<SeasonGetterSetter> infoList;
    private OnSeasonClick mListener;
    private int selectedSeason;

    public SeasonAdapter(Context context, ArrayList<SeasonGetterSetter> infoList, OnSeasonClick listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
        // An empty list gives -1, so no row is highlighted until a season is tapped.
        this.selectedSeason = infoList.isEmpty() ? -1 : infoList.get(0).getSeason();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final SeasonGetterSetter item = infoList.get(position);
        // The season and episode numbers are filled into the adapter_season and adapter_episodes
        // format strings.
        holder.name.setText(mContext.getString(R.string.adapter_season, item.getSeason()));
        holder.count.setText(mContext.getString(R.string.adapter_episodes, item.getEpisodeCount()));
        holder.itemView.setSelected(item.getSeason() == selectedSeason);
        holder.itemView.setOnClickListener(v -> {
            selectedSeason = item.getSeason();
            // Redraws every row so the season that was highlighted before loses its state before
            // the listener runs.
            notifyDataSetChanged();
            mListener.onSeasonItemClick(item.getSeason());
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnSeasonClick {
        void onSeasonItemClick(int season);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name, count;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
        }
    }
}
