/*
 * Lists the episodes of one series with a thumbnail, a numbered title and a line of duration and
 * description. A tap records the episode in the database's recently watched series for the current
 * user, then plays it from a series VOD URL built by AdapterHelper. The more button or a long
 * press opens a menu. The menu offers a download when the config allows it, and always offers a
 * problem report. Both actions go to callbacks supplied by the owner. Image fields go through a
 * fallback chain, and isEmpty treats null, empty and the text "null" alike.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.EpisodeGetterSetter;
import com.talvedor.player.GetterSetter.EpisodeGetterSetter2;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;

import java.util.ArrayList;
import java.util.List;

public class Episode2Adapter extends RecyclerView.Adapter<Episode2Adapter.DataHolder> {
    private Context mContext;
    private List<EpisodeGetterSetter2> infoList;
    /**
     * Series-level image, used when an episode has no image of its own.
     */
    private String coverImageUrl;
    /**
     * Series id stored with each recently watched entry.
     */
    private int seriesID;
    private OnFeedbackClick mFeedback;
    private OnEpisodeDownloadClick mDownload;

    public Episode2Adapter(Context context, ArrayList<EpisodeGetterSetter2> infoList, String coverImageUrl, String seriesName, int seriesID,
                           OnFeedbackClick feedback, OnEpisodeDownloadClick download) {
        this.mContext = context;
        this.infoList = infoList;
        this.coverImageUrl = coverImageUrl;
        this.seriesID = seriesID;
        this.mFeedback = feedback;
        this.mDownload = download;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_episode, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final EpisodeGetterSetter2 ep = infoList.get(position);
        // The image is chosen as movie_image, then cover_big, then the series cover. For example,
        // movie_image "null" and an empty cover_big lead to coverImageUrl.
        final String cover = !isEmpty(ep.getMovie_image()) ? ep.getMovie_image() : !isEmpty(ep.getCover_big()) ? ep.getCover_big() : coverImageUrl;
        holder.title.setText(mContext.getString(R.string.adapter_episode_title, ep.getEpisodeNum(), ep.getTitle()));
        // Duration and description are joined by two spaces and trimmed. Duration "45:00" with no
        // description gives "45:00". If both are missing the result is "", and the view is hidden.
        String desc = ((isEmpty(ep.getDuration()) ? "" : ep.getDuration() + "  ") + (isEmpty(ep.getDescription()) ? "" : ep.getDescription())).trim();
        holder.desc.setText(desc);
        holder.desc.setVisibility(desc.isEmpty() ? View.GONE : View.VISIBLE);
        Glide.with(mContext).load(cover).placeholder(R.drawable.adapter_placeholder).error(R.drawable.adapter_placeholder).into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            // The episode is copied into an EpisodeGetterSetter with ID -1 for the database. Its
            // cover_big falls back to the already resolved cover when the episode has none.
            new Database(mContext).addRecWatchSeries(new EpisodeGetterSetter(-1, ep.getEpisodeID(), ep.getTitle(), ep.getKinopoisk_url(),
                    ep.getTmdb_id(), isEmpty(ep.getCover_big()) ? cover : ep.getCover_big(), ep.getMovie_image(), ep.getSeason(), seriesID,
                    ep.getContainer_extension()), AdapterHelper.user(mContext));
            // The record is written before playback starts.
            AdapterHelper.play(mContext, AdapterHelper.vodUrl(mContext, "series", ep.getEpisodeID(), ep.getContainer_extension()),
                    ep.getTitle(), "seriesValue");
        });
        holder.more.setOnClickListener(v -> showMenu(v, ep));
        holder.itemView.setOnLongClickListener(v -> {
            showMenu(v, ep);
            return true;
        });
    }

    private void showMenu(View anchor, final EpisodeGetterSetter2 ep) {
        PopupMenu menu = new PopupMenu(mContext, anchor);
        // The download entry with id 1 appears only when downloads are allowed. The report entry
        // with id 2 is always present.
        if (ConfigPrefManager.Companion.getInstance(mContext).isDownloadsAllowed()) menu.getMenu().add(0, 1, 0, R.string.adapter_download);
        menu.getMenu().add(0, 2, 1, R.string.adapter_report);
        menu.setOnMenuItemClickListener(mi -> {
            if (mi.getItemId() == 1) {
                mDownload.onEpisodeDownloadClick(AdapterHelper.vodUrl(mContext, "series", ep.getEpisodeID(), ep.getContainer_extension()), ep);
            } else {
                mFeedback.OnFeedbackClick(ep.getEpisodeID());
            }
            return true;
        });
        menu.show();
    }

    private static boolean isEmpty(String s) {
        // The literal text "null" counts as empty, as well as null and "".
        return s == null || s.isEmpty() || s.equals("null");
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnFeedbackClick {
        void OnFeedbackClick(int episodeId);
    }

    public interface OnEpisodeDownloadClick {
        /**
         * m3uUrl is the same series VOD URL that playback uses.
         */
        void onEpisodeDownloadClick(String m3uUrl, EpisodeGetterSetter2 episode);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title, desc, more;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
            more = itemView.findViewById(R.id.more);
        }
    }
}
