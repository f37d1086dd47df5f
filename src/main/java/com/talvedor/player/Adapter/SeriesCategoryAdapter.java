/*
 * Shows series categories with counts, a name filter and a highlighted selection kept as a
 * category id, in the same way as the movie category list. A tap on id -3 starts EpisodeActivity
 * with key "main" and the category name and leaves the selection unchanged. Any other tap goes
 * through AdapterHelper.openCategory with a callback that moves the highlight and reports the id
 * to ProductQuantityChange. Counts for the negative built-in ids come from LPTV_PREF or from
 * Database for the user returned by AdapterHelper.user.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Activities.EpisodeActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class SeriesCategoryAdapter extends RecyclerView.Adapter<SeriesCategoryAdapter.DataHolder> implements Filterable {
    private Context mContext;
    private List<SeriesCategoryGetterSetter> infoList;
    private List<SeriesCategoryGetterSetter> shownList;
    private ProductQuantityChange mListener;
    private int selectedId;
    private Database database;
    private String userName;

    public SeriesCategoryAdapter(Context context, ArrayList<SeriesCategoryGetterSetter> infoList, ProductQuantityChange listener, int selectedPos) {
        this.mContext = context;
        this.infoList = infoList;
        this.shownList = infoList;
        this.mListener = listener;
        // A starting position at or past the end gives Integer.MIN_VALUE, e.g. selectedPos 4 with
        // 2 categories.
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
        final SeriesCategoryGetterSetter item = shownList.get(position);
        holder.name.setText(item.getCategory_name());
        holder.count.setText(countOf(item.getCategory_id(), item.getCount()));
        holder.itemView.setSelected(item.getCategory_id() == selectedId);
        holder.itemView.setOnClickListener(v -> {
            // Returns early, so this row never becomes selected and ProductQuantityChange is never
            // called for it.
            if (item.getCategory_id() == -3) {
                mContext.startActivity(new Intent(mContext, EpisodeActivity.class).putExtra("key", "main").putExtra("name", item.getCategory_name()));
                return;
            }
            AdapterHelper.openCategory(mContext, item.getCategory_id(), () -> {
                selectedId = item.getCategory_id();
                notifyDataSetChanged();
                mListener.onSelectCategory(item.getCategory_id());
            });
        });
    }

    private String countOf(int catId, int count) {
        SharedPreferences prefs = mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        // -1 and -4 read saved strings that default to "0". -2 and -3 count the user's
        // getFavSeries and getRecWatchSeries rows on each bind, so 7 stored favourites show "7".
        // Any other id shows the item's own count.
        switch (catId) {
            case -1: return prefs.getString("seriesCount", "0");
            case -2: return String.valueOf(database.getFavSeries(userName).size());
            case -3: return String.valueOf(database.getRecWatchSeries(userName).size());
            case -4: return prefs.getString("latestSeriesCount", "0");
            default: return String.valueOf(count);
        }
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    @Override
    public Filter getFilter() {
        // Each filter run starts from the full infoList, and the result replaces only shownList.
        return AdapterHelper.nameFilter(() -> infoList, SeriesCategoryGetterSetter::getCategory_name, list -> {
            shownList = list;
            notifyDataSetChanged();
        });
    }

    public interface ProductQuantityChange {
        void onSelectCategory(int catId);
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
