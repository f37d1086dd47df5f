/*
 * Shows episodes as a poster grid that can be filtered by title. Rows can come from the recently
 * watched database, which numbers them, or from a fetch, where ID is -1. A tap records the episode
 * as recently watched and plays it. The popup menu always offers a problem report. For database
 * rows it also offers removal. Removal deletes the database row and updates the filtered copy. The
 * removal is then reported to a QuantityChange listener together with the item's index in the full
 * list.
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
import com.talvedor.player.GetterSetter.EpisodeGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.DataHolder> implements Filterable {
    private Context mContext;
    private List<EpisodeGetterSetter> infoList;
    /**
     * Rows being displayed. This is the same object as infoList until a filter result replaces it.
     */
    private List<EpisodeGetterSetter> shownList;
    private OnFeedbackClick mFeedback;
    private QuantityChange mListener;

    public EpisodeAdapter(Context context, ArrayList<EpisodeGetterSetter> infoList, String viewType, OnFeedbackClick feedback, QuantityChange listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.shownList = infoList;
        this.mFeedback = feedback;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_poster, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final EpisodeGetterSetter ep = shownList.get(position);
        // movie_image is used unless it is null or empty, and then cover_big is used instead.
        String cover = ep.getMovie_image() == null || ep.getMovie_image().isEmpty() ? ep.getCover_big() : ep.getMovie_image();
        holder.title.setText(ep.getTitle());
        // The poster layout's favourite marker is never shown for episodes.
        holder.fav.setVisibility(View.GONE);
        Glide.with(mContext).load(cover).placeholder(R.drawable.adapter_placeholder).error(R.drawable.adapter_placeholder).into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            // The episode object itself is written to recently watched before playback starts.
            new Database(mContext).addRecWatchSeries(ep, AdapterHelper.user(mContext));
            AdapterHelper.play(mContext, AdapterHelper.vodUrl(mContext, "series", ep.getEpisodeID(), ep.getContainer_extension()), ep.getTitle(), "seriesValue");
        });
        holder.more.setOnClickListener(v -> showMenu(v, ep));
        holder.itemView.setOnLongClickListener(v -> {
            showMenu(v, ep);
            return true;
        });
    }

    private void showMenu(View anchor, final EpisodeGetterSetter ep) {
        PopupMenu menu = new PopupMenu(mContext, anchor);
        // Recently watched episodes come from the database, which numbers them; fetched ones carry ID -1.
        if (ep.getID() != -1) menu.getMenu().add(0, 1, 0, R.string.adapter_remove_rw);
        menu.getMenu().add(0, 2, 1, R.string.adapter_report);
        menu.setOnMenuItemClickListener(mi -> {
            if (mi.getItemId() == 1) removeRw(ep);
            else mFeedback.OnFeedbackClick(ep.getEpisodeID());
            return true;
        });
        menu.show();
    }

    private void removeRw(EpisodeGetterSetter ep) {
        new Database(mContext).RemoveRecWatchSeries(ep.getEpisodeID(), AdapterHelper.user(mContext));
        // With no filter active, shownList is infoList itself, so nothing is removed from it here.
        // Only a separate filtered copy is trimmed.
        if (shownList != infoList) shownList.remove(ep);
        // The index is looked up in infoList, which this method does not change, so it is -1 only
        // if the item was never there. The listener gets it to update the full list.
        mListener.onRemoveRw(ep.getEpisodeID(), infoList.indexOf(ep));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    @Override
    public Filter getFilter() {
        // Titles are the text matched by the name filter, and the full list is read through the
        // supplier.
        return AdapterHelper.nameFilter(() -> infoList, EpisodeGetterSetter::getTitle, list -> {
            shownList = list;
            notifyDataSetChanged();
        });
    }

    public interface OnFeedbackClick {
        void OnFeedbackClick(int streamId);
    }

    public interface QuantityChange {
        /**
         * pos is the index in the unfiltered list.
         */
        void onRemoveRw(int streamId, int pos);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title, fav, more;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.poster);
            title = itemView.findViewById(R.id.name);
            fav = itemView.findViewById(R.id.fav);
            more = itemView.findViewById(R.id.more);
        }
    }
}
