/*
 * Lists filter choices as a single-column selector and reports the tapped item. The row at the
 * position given to the constructor is marked and takes focus. Clicks do not move that mark, so
 * the owner decides what happens next.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.FilterItem;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class FilterItemsAdapter extends RecyclerView.Adapter<FilterItemsAdapter.DataHolder> {
    private Context mContext;
    private List<FilterItem> infoList;
    private OnFilterItemClick mListener;
    /**
     * Fixed at construction. A value outside the list marks no row.
     */
    private int selectedPos;

    public FilterItemsAdapter(Context context, ArrayList<FilterItem> infoList, OnFilterItemClick listener, int selectedPos) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
        this.selectedPos = selectedPos;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_selector, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final FilterItem item = infoList.get(position);
        holder.name.setText(item.getName());
        holder.itemView.setSelected(position == selectedPos);
        // Focus is requested through post, so it runs after the view is attached rather than
        // during binding. The request is made again each time that row is rebound.
        if (position == selectedPos) holder.itemView.post(holder.itemView::requestFocus);
        // Only the item is reported, and selectedPos is left unchanged.
        holder.itemView.setOnClickListener(v -> mListener.onFilterItemClick(item));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnFilterItemClick {
        void onFilterItemClick(FilterItem item);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
