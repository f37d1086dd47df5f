/*
 * Shows live-TV categories as a list that can be narrowed by name and keeps one category marked as
 * selected. The selection is stored as a category id rather than a row position, so the same
 * category stays marked when a name filter changes which rows are shown. A click passes through
 * AdapterHelper.openCategory. That helper receives a callback which moves the selection, rebinds
 * the rows and reports the chosen category to the owner.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class EPGCategoryAdapter extends RecyclerView.Adapter<EPGCategoryAdapter.DataHolder> implements Filterable {
    private Context mContext;
    private List<LiveCategoryGetterSetter> infoList;
    /**
     * Rows currently displayed. This is the same list object as infoList until a filter result
     * replaces it.
     */
    private List<LiveCategoryGetterSetter> shownList;
    private OnCategoryClick mListener;
    /**
     * Category id of the marked row. It is an id, not an index, so it still matches after
     * filtering.
     */
    private int selectedId;

    public EPGCategoryAdapter(Context context, ArrayList<LiveCategoryGetterSetter> infoList, OnCategoryClick listener, int selectedPos) {
        this.mContext = context;
        this.infoList = infoList;
        this.shownList = infoList;
        this.mListener = listener;
        // If selectedPos is past the end, Integer.MIN_VALUE is used so that no row is marked
        // unless a category has that id. For example, selectedPos 5 with 3 categories gives
        // MIN_VALUE. A negative selectedPos is not guarded and would fail in get().
        this.selectedId = selectedPos < infoList.size() ? infoList.get(selectedPos).getCategory_id() : Integer.MIN_VALUE;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final LiveCategoryGetterSetter item = shownList.get(position);
        holder.name.setText(item.getCategory_name());
        // A zero or negative count leaves the badge blank instead of showing "0".
        holder.count.setText(item.getCount() > 0 ? String.valueOf(item.getCount()) : "");
        holder.itemView.setSelected(item.getCategory_id() == selectedId);
        // The selection change and the listener call are handed to openCategory as a callback
        // rather than run directly.
        holder.itemView.setOnClickListener(v -> AdapterHelper.openCategory(mContext, item.getCategory_id(), () -> {
            selectedId = item.getCategory_id();
            // The full rebind clears the marked state of the row that was selected before.
            notifyDataSetChanged();
            // indexOf gives the item's position in the unfiltered list, not in shownList. It is -1
            // if the item is absent.
            mListener.onCategoryClick(infoList.indexOf(item), item.getCategory_id(), item.getCategory_name());
        }));
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    @Override
    public Filter getFilter() {
        // The full list is passed through a supplier, so the filter reads the infoList field at
        // the time it is called.
        return AdapterHelper.nameFilter(() -> infoList, LiveCategoryGetterSetter::getCategory_name, list -> {
            shownList = list;
            notifyDataSetChanged();
        });
    }

    public interface OnCategoryClick {
        void onCategoryClick(int position, int catId, String catName);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        /**
         * The row layout must provide views with ids name and count.
         */
        TextView name, count;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
        }
    }
}
