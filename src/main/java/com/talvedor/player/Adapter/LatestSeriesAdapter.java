/*
 * Binds series to large "latest" cards that show name, a genre/date/rating line, plot and a
 * backdrop, with play and favourite buttons. image() picks each card's picture by preferring the
 * first backdrop and falling back to the cover, and preload() passes that same choice to Glide
 * early so images are ready before rows scroll in. Play clicks, favourite changes and focus
 * requests go to the LatestSeriesClickListener, which owns navigation and focus. The favourite
 * button also writes the change to Database for the current user. setInfoList swaps the whole list
 * and redraws every row.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class LatestSeriesAdapter extends RecyclerView.Adapter<LatestSeriesAdapter.DataHolder> {
    private Context mContext;
    private List<SeriesStreamsGetterSetter> infoList;
    /**
     * Binding and clicks call it without a null check, so it must be set for the adapter to work.
     */
    private LatestSeriesClickListener mListener;

    public LatestSeriesAdapter(Context context, ArrayList<SeriesStreamsGetterSetter> infoList, LatestSeriesClickListener listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
    }

    public void setInfoList(ArrayList<SeriesStreamsGetterSetter> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    /** Loads the images of count series from startPos on, before they are shown. */
    public void preload(int startPos, int count) {
        // The loop also stops at the list end, so startPos 8 with count 5 on a 10-item list
        // preloads only positions 8 and 9.
        for (int i = startPos; i < startPos + count && i < infoList.size(); i++) {
            Glide.with(mContext).load(image(infoList.get(i))).preload();
        }
    }

    /** The first backdrop (backdrop_path is a JSON array or a plain url), else the cover. */
    private static String image(SeriesStreamsGetterSetter s) {
        String b = s.getBackdrop_path();
        // Only a value starting with "[" is parsed as JSON; any other non-null string is used as
        // the url unchanged.
        if (b != null && b.startsWith("[")) {
            try {
                JSONArray a = new JSONArray(b);
                // For ["a.jpg","b.jpg"] this gives "a.jpg"; an empty array, or text that fails to
                // parse in the catch below, leaves "" so the cover is used.
                b = a.length() > 0 ? a.optString(0) : "";
            } catch (Exception e) {
                b = "";
            }
        }
        // A null or empty backdrop falls back to getCover(), which is returned as is, even when it
        // is null.
        return b == null || b.isEmpty() ? s.getCover() : b;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_latest, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DataHolder holder, int position) {
        final SeriesStreamsGetterSetter item = infoList.get(position);
        holder.name.setText(item.getName());
        // The static join helper in LatestMoviesAdapter builds the line from genre, release date
        // and rating.
        holder.info.setText(LatestMoviesAdapter.join(item.getGenre(), item.getReleaseDate(), item.getRating()));
        holder.plot.setText(item.getPlot());
        Glide.with(mContext).load(image(item)).placeholder(R.drawable.adapter_placeholder).error(R.drawable.adapter_placeholder).into(holder.backdrop);
        // The label names the action a tap would take: remove when already a favourite, add
        // otherwise.
        holder.favText.setText(item.isFave() ? R.string.adapter_remove_fav : R.string.adapter_add_fav);
        // Series cards have no download action, and setting GONE on every bind keeps recycled
        // holders hidden too.
        holder.downloadCard.setVisibility(View.GONE);
        // The position is read at click time rather than captured at bind, so it stays right after
        // rows move; it can be RecyclerView.NO_POSITION for a detached holder.
        holder.playCard.setOnClickListener(v -> mListener.onLatestPlayClick(holder.getAdapterPosition()));
        holder.favCard.setOnClickListener(v -> {
            // The new state is the opposite of the item's flag; the row is added or deleted for
            // the username from AdapterHelper.user, then the listener receives the position and
            // that state.
            boolean fav = !item.isFave();
            Database db = new Database(mContext);
            if (fav) db.addFavSeries(item, AdapterHelper.user(mContext));
            else db.RemoveFavSeries(item.getSeries_id(), AdapterHelper.user(mContext));
            mListener.onFavChanged(holder.getAdapterPosition(), fav);
        });
        // Each time the play card gains focus, the listener is asked to keep focus on it.
        holder.playCard.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) mListener.requestMyFocus(holder.playCard);
        });
        // Binding row 0 asks for focus on its play card so the first card is focused when the list
        // appears; a later re-bind of row 0 asks again.
        if (position == 0) mListener.requestMyFocus(holder.playCard);
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * Positions passed to it come from getAdapterPosition at the moment of the click or change.
     */
    public interface LatestSeriesClickListener {
        void onLatestPlayClick(int pos);

        void onFavChanged(int pos, boolean add);

        void requestMyFocus(CardView tvPlayCard);
    }

    /**
     * Looks up the views of one inflated item_latest row once, so binds reuse them.
     */
    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView backdrop;
        TextView name, info, plot, favText;
        CardView playCard, downloadCard, favCard;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            backdrop = itemView.findViewById(R.id.backdrop);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
            plot = itemView.findViewById(R.id.plot);
            favText = itemView.findViewById(R.id.favText);
            playCard = itemView.findViewById(R.id.playCard);
            downloadCard = itemView.findViewById(R.id.downloadCard);
            favCard = itemView.findViewById(R.id.favCard);
        }
    }
}
