/*
 * Shows series as poster tiles that can be narrowed by genre, by actor or by a name search, while
 * allList keeps the full set to reset back to. Every filter writes its result into the static
 * infoList, so the position sent to the detail screen on a tap indexes the list shown at that
 * moment. The more button or a long press opens a one-item menu that toggles the favourite in
 * Database, tells the QuantityChange listener and, in favourites mode, drops the tile from the
 * lists.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.Activities.SeriesDetailActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.DataHolder> implements Filterable {
    /** The shown list; SeriesDetailActivity reads the series at its "position" extra from it. */
    public static List<SeriesStreamsGetterSetter> infoList;
    private Context mContext;
    /**
     * The unfiltered list that filterItems and the name filter start from and resetFilters
     * restores; until a filter runs it is the same instance as infoList.
     */
    private List<SeriesStreamsGetterSetter> allList;
    private QuantityChange mListener;
    /**
     * True when the adapter shows favourites only, in which case un-favouriting a series also
     * removes its tile.
     */
    private boolean isFav;

    public SeriesAdapter(Context context, ArrayList<SeriesStreamsGetterSetter> list, QuantityChange listener) {
        this.mContext = context;
        this.allList = list;
        // Writing the static field means the most recently built or updated SeriesAdapter decides
        // what the detail screen reads.
        infoList = list;
        this.mListener = listener;
    }

    public void setInfoList(ArrayList<SeriesStreamsGetterSetter> list, boolean isFav) {
        this.allList = list;
        infoList = list;
        this.isFav = isFav;
        notifyDataSetChanged();
    }

    /** Keeps the series whose genre contains genre or whose cast contains actor (the other one is ""). */
    public void filterItems(String genre, String actor) {
        List<SeriesStreamsGetterSetter> out = new ArrayList<>();
        for (SeriesStreamsGetterSetter s : allList) {
            // A blank argument turns its test off, so filterItems("Drama", "") matches on genre
            // alone, and two blanks give an empty list; matching is a case-sensitive substring
            // test, so genre "Drama, Crime" matches "Crime".
            if ((!genre.isEmpty() && s.getGenre() != null && s.getGenre().contains(genre))
                    || (!actor.isEmpty() && s.getCast() != null && s.getCast().contains(actor))) {
                out.add(s);
            }
        }
        // A new list, so later removals from it leave allList untouched.
        infoList = out;
        notifyDataSetChanged();
    }

    public void resetFilters() {
        // This points back to the same instance as allList, not a copy, which the identity check
        // in toggleFav relies on.
        infoList = allList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each inflated poster view goes through AdapterHelper.tv before the holder wraps it.
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_poster, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull final DataHolder holder, int position) {
        final SeriesStreamsGetterSetter item = infoList.get(position);
        holder.name.setText(item.getName());
        // The favourite marker is set on every bind because holders are recycled between favourite
        // and plain series.
        holder.fav.setVisibility(item.isFave() ? View.VISIBLE : View.GONE);
        Glide.with(mContext).load(item.getCover()).placeholder(R.drawable.adapter_placeholder)
                .error(R.drawable.adapter_placeholder).into(holder.poster);
        // The position extra is the clicked row's index in the static infoList at click time, and
        // the series_id goes along with it.
        holder.itemView.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, SeriesDetailActivity.class)
                .putExtra("position", holder.getAdapterPosition()).putExtra("series_id", item.getSeries_id())));
        holder.more.setOnClickListener(v -> showMenu(v, item));
        holder.itemView.setOnLongClickListener(v -> {
            showMenu(v, item);
            return true;
        });
    }

    private void showMenu(View anchor, final SeriesStreamsGetterSetter item) {
        PopupMenu menu = new PopupMenu(mContext, anchor);
        // The single item has id 1 and a label that follows the current state; any click on the
        // menu toggles.
        menu.getMenu().add(0, 1, 0, item.isFave() ? R.string.adapter_remove_fav : R.string.adapter_add_fav);
        menu.setOnMenuItemClickListener(mi -> {
            toggleFav(item);
            return true;
        });
        menu.show();
    }

    private void toggleFav(SeriesStreamsGetterSetter item) {
        // The Database row is added or deleted for the current user, then the item's own flag is
        // updated in place so the next bind and menu label follow it.
        boolean fav = !item.isFave();
        Database db = new Database(mContext);
        if (fav) db.addFavSeries(item, AdapterHelper.user(mContext));
        else db.RemoveFavSeries(item.getSeries_id(), AdapterHelper.user(mContext));
        item.setFave(fav);
        // In favourites mode an un-favourited series leaves both lists; while a filter is active
        // infoList is a separate list and needs its own removal, otherwise one remove on the
        // shared instance covers both.
        if (isFav && !fav) {
            if (infoList != allList) infoList.remove(item);
            allList.remove(item);
        }
        mListener.onAddFave(item.getSeries_id(), fav);
        // The whole list is redrawn, since a removed row's position is not tracked here.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    @Override
    public Filter getFilter() {
        // AdapterHelper.nameFilter searches allList by name and, on publish, replaces the static
        // infoList with its result.
        return AdapterHelper.nameFilter(() -> allList, SeriesStreamsGetterSetter::getName, list -> {
            infoList = list;
            notifyDataSetChanged();
        });
    }

    public interface QuantityChange {
        /**
         * Called after each toggle with the series id and the new favourite state.
         */
        void onAddFave(int streamId, boolean isFav);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView name, fav, more;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.poster);
            name = itemView.findViewById(R.id.name);
            fav = itemView.findViewById(R.id.fav);
            more = itemView.findViewById(R.id.more);
        }
    }
}
