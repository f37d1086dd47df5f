/*
 * Lists live categories by name in a popup and reports the tapped category's id and name to
 * ProductQuantityChange. The adapter keeps no selection and does no filtering, so the list is
 * shown exactly as passed in.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;

public class PopupCategoriesAdapter extends RecyclerView.Adapter<PopupCategoriesAdapter.DataHolder> {
    private Context mContext;
    ArrayList<LiveCategoryGetterSetter> infoList;
    ProductQuantityChange mListener;

    public interface ProductQuantityChange {
        void onSelectCategory(int categoryId, String categoryName);
    }

    public PopupCategoriesAdapter(Context context, ArrayList<LiveCategoryGetterSetter> list, ProductQuantityChange listener) {
        this.mContext = context;
        this.infoList = list;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_popup_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final LiveCategoryGetterSetter item = infoList.get(position);
        holder.name.setText(item.getCategory_name());
        // Captures the bound item rather than its position, so the callback carries the data this
        // row was bound with.
        holder.itemView.setOnClickListener(v -> mListener.onSelectCategory(item.getCategory_id(), item.getCategory_name()));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;

        public DataHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
