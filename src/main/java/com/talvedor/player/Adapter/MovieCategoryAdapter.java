/*
 * Shows movie categories with a count on each row, a highlighted selection and filtering by name.
 * infoList keeps the full list and shownList holds what is displayed. The selection is stored as a
 * category id, so it stays on the right row after filtering. A click goes through
 * AdapterHelper.openCategory with a callback that moves the highlight, then calls OnClick, then
 * ProductQuantityChange with the chosen id and name.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.MovieCategoryGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class MovieCategoryAdapter extends RecyclerView.Adapter<MovieCategoryAdapter.DataHolder> implements Filterable {
    private Context mContext;
    private List<MovieCategoryGetterSetter> infoList;
    private List<MovieCategoryGetterSetter> shownList;
    private ProductQuantityChange mListener;
    private OnClick mClick;
    private int selectedId;
    private Database database;
    private String userName;

    public MovieCategoryAdapter(Context context, ArrayList<MovieCategoryGetterSetter> infoList, ProductQuantityChange listener, OnClick click, int selectedPos) {
        this.mContext = context;
        this.infoList = infoList;
        this.shownList = infoList;
        this.mListener = listener;
        this.mClick = click;
        // Turns the starting position into a category id; a position at or past the end gives
        // Integer.MIN_VALUE, e.g. selectedPos 5 with 3 categories.
        this.selectedId = selectedPos < infoList.size() ? infoList.get(selectedPos).getCategory_id() : Integer.MIN_VALUE;
        this.database = new Database(context);
        this.userName = AdapterHelper.user(context);
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final MovieCategoryGetterSetter item = shownList.get(position);
        holder.name.setText(item.getCategory_name());
        holder.count.setText(countOf(item.getCategory_id(), item.getCount()));
        holder.itemView.setSelected(item.getCategory_id() == selectedId);
        holder.itemView.setOnClickListener(v -> AdapterHelper.openCategory(mContext, item.getCategory_id(), () -> {
            selectedId = item.getCategory_id();
            // Redraws every row because only the new id is kept, not the position of the row that
            // was highlighted before.
            notifyDataSetChanged();
            mClick.onItemClick();
            mListener.onSelectCategory(item.getCategory_id(), item.getCategory_name());
        }));
    }

    private String countOf(int catId, int count) {
        SharedPreferences prefs = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        // Negative ids are built-in rows whose count does not come from the item. -1 and -4 read
        // strings saved in LPTV_PREF, defaulting to "0". -2 and -3 count the user's getFavMovie
        // and getRecWatchMovie rows on every bind. Any other id shows the item's own count.
        switch (catId) {
            case -1: return prefs.getString("moviesCount", "0");
            case -2: return String.valueOf(database.getFavMovie(userName).size());
            case -3: return String.valueOf(database.getRecWatchMovie(userName).size());
            case -4: return prefs.getString("latestMoviesCount", "0");
            default: return String.valueOf(count);
        }
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    @Override
    public Filter getFilter() {
        // The supplier gives the filter the full list on every run, so each new query starts from
        // all categories rather than from the previous result.
        return AdapterHelper.nameFilter(() -> infoList, MovieCategoryGetterSetter::getCategory_name, list -> {
            shownList = list;
            notifyDataSetChanged();
        });
    }

    public interface ProductQuantityChange {
        void onSelectCategory(int catId, String catName);
    }

    public interface OnClick {
        void onItemClick();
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
