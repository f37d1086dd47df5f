/*
 * Shows the latest movies as large cards with a backdrop, a genre, date and rating line, a plot,
 * and buttons to play, download and favourite. Details come from the server's get_vod_info action
 * through Volley. They are cached by stream id in infos, and an empty placeholder is stored first
 * so each id is requested once. Binding a row asks for its details and draws with whatever is
 * cached. When a response arrives, every row with that id is refreshed. preload lets the owner
 * fetch ahead of scrolling. Play, download, favourite and focus events go to a
 * LatestMovieClickListener.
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

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.Activities.SingeltonVolley;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestMoviesAdapter extends RecyclerView.Adapter<LatestMoviesAdapter.DataHolder> {
    private Context mContext;
    private List<MovieStreamsGetterSetter> infoList;
    private LatestMovieClickListener mListener;
    /**
     * Credentials and base URL used to build each get_vod_info request.
     */
    private String username, password, burl;
    /** get_vod_info "info" objects by stream id; an empty object while loading or when the server has none. */
    private final Map<Integer, JSONObject> infos = new HashMap<>();

    public LatestMoviesAdapter(Context context, ArrayList<MovieStreamsGetterSetter> infoList, LatestMovieClickListener listener,
                               String username, String password, String burl) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
        this.username = username;
        this.password = password;
        this.burl = burl;
    }

    /**
     * infos is not cleared, so details already fetched are reused for the same stream ids in the
     * new list.
     */
    public void setInfoList(ArrayList<MovieStreamsGetterSetter> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    /** Fetches the details of count movies from startPos on, before they are shown. */
    public void preload(int startPos, int count) {
        // The loop stops at the end of the list. For example, startPos 8 and count 5 with 10
        // movies loads rows 8 and 9.
        for (int i = startPos; i < startPos + count && i < infoList.size(); i++) {
            loadInfo(infoList.get(i).getStream_id());
        }
    }

    private void loadInfo(final int streamId) {
        // containsKey covers ids that are loaded, in flight, or that failed earlier, so none of
        // them is requested again.
        if (infos.containsKey(streamId)) return;
        // The placeholder is stored before the request is sent, so repeated binds do not queue
        // duplicate requests.
        infos.put(streamId, new JSONObject());
        String url = burl + "/player_api.php?username=" + username + "&password=" + password + "&action=get_vod_info&vod_id=" + streamId
                + Constants.getMacAddressParam(mContext);
        SingeltonVolley.getInstance(mContext).addToRequestQueue(new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject info = new JSONObject(response).optJSONObject("info");
                // A response without an info object keeps the empty placeholder, and that id is
                // not retried.
                if (info == null) return;
                infos.put(streamId, info);
                // Every row with that stream id is refreshed, including duplicates.
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i).getStream_id() == streamId) notifyItemChanged(i);
                }
            } catch (Exception ignored) {
            }
        }, error -> { }));
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_latest, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DataHolder holder, int position) {
        final MovieStreamsGetterSetter item = infoList.get(position);
        // Called before the lookup, so infos always holds at least the empty placeholder and info
        // is never null.
        loadInfo(item.getStream_id());
        JSONObject info = infos.get(item.getStream_id());
        JSONArray backdrops = info.optJSONArray("backdrop_path");
        // The first backdrop is used if there is one. Otherwise the stream icon is used.
        String image = backdrops != null && backdrops.length() > 0 ? backdrops.optString(0) : item.getStream_icon();
        holder.name.setText(item.getName());
        // optString returns "" for a missing key, and join skips it. Genre "Drama", no date and
        // rating "7.1" give "Drama  •  7.1".
        holder.info.setText(join(info.optString("genre"), info.optString("releasedate"), item.getRating()));
        holder.plot.setText(info.optString("plot"));
        Glide.with(mContext).load(image).placeholder(R.drawable.adapter_placeholder).error(R.drawable.adapter_placeholder).into(holder.backdrop);
        holder.favText.setText(item.isFave() ? R.string.adapter_remove_fav : R.string.adapter_add_fav);
        holder.downloadCard.setVisibility(ConfigPrefManager.Companion.getInstance(mContext).isDownloadsAllowed() ? View.VISIBLE : View.GONE);
        holder.playCard.setOnClickListener(v -> mListener.onLatestPlayClick(holder.getAdapterPosition()));
        holder.downloadCard.setOnClickListener(v -> mListener.onLatestDownloadClick(holder.getAdapterPosition()));
        holder.favCard.setOnClickListener(v -> {
            // The new state is the opposite of the item's current flag. The flag on the item is
            // not changed here, and onFavChanged receives the new value.
            boolean fav = !item.isFave();
            Database db = new Database(mContext);
            if (fav) db.addFavMovie(item, AdapterHelper.user(mContext));
            else db.RemoveFavMovie(item.getStream_id(), AdapterHelper.user(mContext));
            mListener.onFavChanged(holder.getAdapterPosition(), fav);
        });
        holder.playCard.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) mListener.requestMyFocus(holder.playCard);
        });
        // The first row asks for focus on its play card each time it is bound.
        if (position == 0) mListener.requestMyFocus(holder.playCard);
    }

    /**
     * Joins the non-empty parts with a bullet separator. null, "" and the text "null" are skipped,
     * so no separator is left dangling.
     */
    static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.isEmpty() || p.equals("null")) continue;
            if (sb.length() > 0) sb.append("  •  ");
            sb.append(p);
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface LatestMovieClickListener {
        void onLatestPlayClick(int pos);

        void onLatestDownloadClick(int pos);

        void onFavChanged(int pos, boolean fav);

        /**
         * Receives the play card that should take focus, either because it gained focus or because
         * it belongs to the first row.
         */
        void requestMyFocus(CardView tvPlayCard);
    }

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
