/*
 * Shows movie posters with a favourite marker; a tap records the movie through addRecWatchMovie
 * and then plays it. infoList is the loaded list and shownList the displayed subset, which
 * filterItems or the name filter narrow and resetFilters restores. A long press or the more button
 * opens a menu to flip the favourite, call RemoveRecWatchMovie, or send a report. The isFavs and
 * isRw flags from setInfoList decide whether unfaving drops the row and whether the removal entry
 * appears; changes go to QuantityChange.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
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
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class MovieStreamsAdapter extends RecyclerView.Adapter<MovieStreamsAdapter.DataHolder> implements Filterable {
    private Context mContext;
    private List<MovieStreamsGetterSetter> infoList;
    private List<MovieStreamsGetterSetter> shownList;
    private QuantityChange mListener;
    private OnFeedbackClick mFeedback;
    private boolean isFavs, isRw;

    public MovieStreamsAdapter(Context context, ArrayList<MovieStreamsGetterSetter> infoList, QuantityChange listener, OnFeedbackClick feedback) {
        this.mContext = context;
        this.infoList = infoList;
        this.shownList = infoList;
        this.mListener = listener;
        this.mFeedback = feedback;
    }

    /**
     * Also clears any active filter, since shownList is pointed at the new list.
     */
    public void setInfoList(ArrayList<MovieStreamsGetterSetter> infoList, boolean isFavs, boolean isRw) {
        this.infoList = infoList;
        this.shownList = infoList;
        this.isFavs = isFavs;
        this.isRw = isRw;
        notifyDataSetChanged();
    }

    /** Keeps the movies whose genre contains genre or whose actors contain actor (the other one is ""). */
    public void filterItems(String genre, String actor) {
        List<MovieStreamsGetterSetter> out = new ArrayList<>();
        for (MovieStreamsGetterSetter m : infoList) {
            // An empty genre or actor turns that test off, so if both are empty the result is an
            // empty list. Matching is a case-sensitive substring check: genre "Drama" keeps
            // "Drama, Crime" but not "drama".
            if ((!genre.isEmpty() && m.getGenre() != null && m.getGenre().contains(genre))
                    || (!actor.isEmpty() && m.getActors() != null && m.getActors().contains(actor))) {
                out.add(m);
            }
        }
        shownList = out;
        notifyDataSetChanged();
    }

    public void resetFilters() {
        shownList = infoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_poster, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final MovieStreamsGetterSetter item = shownList.get(position);
        holder.name.setText(item.getName());
        holder.fav.setVisibility(item.isFave() ? View.VISIBLE : View.GONE);
        Glide.with(mContext).load(item.getStream_icon()).placeholder(R.drawable.adapter_placeholder)
                .error(R.drawable.adapter_placeholder).into(holder.poster);
        holder.itemView.setOnClickListener(v -> {
            // Records the movie before playback starts; the url is built by AdapterHelper.vodUrl
            // from the stream id and container extension.
            new Database(mContext).addRecWatchMovie(item, AdapterHelper.user(mContext));
            AdapterHelper.play(mContext, AdapterHelper.vodUrl(mContext, "movie", item.getStream_id(), item.getContainer_extension()), item.getName(), "movieValue");
        });
        holder.more.setOnClickListener(v -> showMenu(v, item));
        holder.itemView.setOnLongClickListener(v -> {
            showMenu(v, item);
            return true;
        });
    }

    private void showMenu(View anchor, final MovieStreamsGetterSetter item) {
        PopupMenu menu = new PopupMenu(mContext, anchor);
        // Item ids 1, 2 and 3 choose the action in the listener below. Id 2 exists only when isRw
        // is set, and any id other than 1 or 2 is treated as a report.
        menu.getMenu().add(0, 1, 0, item.isFave() ? R.string.adapter_remove_fav : R.string.adapter_add_fav);
        if (isRw) menu.getMenu().add(0, 2, 1, R.string.adapter_remove_rw);
        menu.getMenu().add(0, 3, 2, R.string.adapter_report);
        menu.setOnMenuItemClickListener(mi -> {
            if (mi.getItemId() == 1) toggleFav(item);
            else if (mi.getItemId() == 2) removeRw(item);
            else mFeedback.OnFeedbackClick(item.getStream_id());
            return true;
        });
        menu.show();
    }

    private void toggleFav(MovieStreamsGetterSetter item) {
        boolean fav = !item.isFave();
        Database db = new Database(mContext);
        if (fav) db.addFavMovie(item, AdapterHelper.user(mContext));
        else db.RemoveFavMovie(item.getStream_id(), AdapterHelper.user(mContext));
        item.setFave(fav);
        // Only a favourites list drops an unfaved movie. With no filter active, both fields are
        // the same list, so one removal from infoList covers both.
        if (isFavs && !fav) {
            if (shownList != infoList) shownList.remove(item);
            infoList.remove(item);
        }
        mListener.onAddFave(item.getStream_id(), fav);
        notifyDataSetChanged();
    }

    private void removeRw(MovieStreamsGetterSetter item) {
        new Database(mContext).RemoveRecWatchMovie(item.getStream_id(), AdapterHelper.user(mContext));
        // Removes the row from the filtered view only; infoList is left as it is, and the listener
        // gets the movie's index in it, or -1 if it is not there.
        if (shownList != infoList) shownList.remove(item);
        mListener.onRemoveRw(item.getStream_id(), infoList.indexOf(item));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    @Override
    public Filter getFilter() {
        return AdapterHelper.nameFilter(() -> infoList, MovieStreamsGetterSetter::getName, list -> {
            shownList = list;
            notifyDataSetChanged();
        });
    }

    public interface QuantityChange {
        void onAddFave(int streamId, boolean value);

        void onRemoveRw(int streamId, int pos);
    }

    public interface OnFeedbackClick {
        void OnFeedbackClick(int id);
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
