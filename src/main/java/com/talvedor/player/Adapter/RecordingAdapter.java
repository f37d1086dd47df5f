/*
 * Lists recordings by name and plays the tapped one's stored path through AdapterHelper.play,
 * passing the name and "recordingValue". The list is used as given, with no filtering or selection
 * state.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.ModelStatus;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.DataHolder> {
    private Context mContext;
    private List<ModelStatus> infoList;

    public RecordingAdapter(Context context, ArrayList<ModelStatus> infoList) {
        this.mContext = context;
        this.infoList = infoList;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_selector, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final ModelStatus item = infoList.get(position);
        holder.name.setText(item.getName());
        // The stored path is passed unchanged, whereas a movie's url is first built from its
        // stream id by AdapterHelper.vodUrl.
        holder.itemView.setOnClickListener(v -> AdapterHelper.play(mContext, item.getPath(), item.getName(), "recordingValue"));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
