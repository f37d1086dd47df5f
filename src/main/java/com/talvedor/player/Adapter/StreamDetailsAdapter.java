/*
 * Shows stream detail entries as rows of date and time, title and an optional description. It
 * marks the entry flagged as now playing by selecting its row view and passes the tapped entry to
 * the OnItemClick listener. setInfoList replaces the list and redraws all rows, and a null list
 * counts as empty.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.StreamDetailsGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class StreamDetailsAdapter extends RecyclerView.Adapter<StreamDetailsAdapter.DataHolder> {
    private Context mContext;
    private List<StreamDetailsGetterSetter> infoList;
    private OnItemClick mListener;

    public StreamDetailsAdapter(Context context, ArrayList<StreamDetailsGetterSetter> infoList, OnItemClick listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
    }

    public void setInfoList(List<StreamDetailsGetterSetter> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_stream_details, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final StreamDetailsGetterSetter item = infoList.get(position);
        holder.time.setText(item.getDate() + "  " + item.getTime());
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDesc());
        // An absent or empty description is hidden with GONE so it takes no space in the row; both
        // states are set because holders are recycled.
        holder.desc.setVisibility(item.getDesc() == null || item.getDesc().isEmpty() ? View.GONE : View.VISIBLE);
        // Only the exact string "1" selects the row; null or any other value clears a selection
        // left over from a recycled holder.
        holder.itemView.setSelected("1".equals(item.getNowPlaying()));
        // The click reports the entry captured when this row was bound.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return infoList == null ? 0 : infoList.size();
    }

    public interface OnItemClick {
        void onItemClick(StreamDetailsGetterSetter item);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView time, title, desc;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
        }
    }
}
