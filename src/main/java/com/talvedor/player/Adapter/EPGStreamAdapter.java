/*
 * Lists live streams for the programme guide, with a logo and name for each, and supports
 * filtering by name. A click marks the stream, rebinds the rows and reports it to the owner. A
 * long press lets the user link the stream to a channel from a saved EPG source. The source list
 * comes from EpgSourceManager. That source's data is parsed off the main thread, and a second
 * dialog then offers its channels. The static lastSelectedView records the row most recently bound
 * as selected, focused or clicked, and it is shared by every instance of this adapter.
 */
package com.talvedor.player.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.GetterSetter.EpgChannelItem;
import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.XMLTVCallback;
import com.talvedor.player.R;
import com.talvedor.player.utility.EpgSourceManager;

import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.List;

public class EPGStreamAdapter extends RecyclerView.Adapter<EPGStreamAdapter.DataHolder> implements Filterable {
    /**
     * Static, so it is shared by all instances and keeps a reference to the last row view until it
     * is overwritten.
     */
    public static View lastSelectedView;
    private Context mContext;
    private List<LiveStreamGetterSetter> infoList;
    private List<LiveStreamGetterSetter> shownList;
    private OnItemClickChannel mListener;
    /**
     * -1 means no stream is marked until the first click, unless a stream actually has id -1.
     */
    private int selectedId = -1;

    public EPGStreamAdapter(Context context, ArrayList<LiveStreamGetterSetter> infoList, OnItemClickChannel listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.shownList = infoList;
        this.mListener = listener;
    }

    /**
     * Replacing the list also drops any active filter result, because shownList is reset to the
     * new list.
     */
    public void setInfoList(ArrayList<LiveStreamGetterSetter> infoList) {
        this.infoList = infoList;
        this.shownList = infoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_epg_stream, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull final DataHolder holder, int position) {
        final LiveStreamGetterSetter item = shownList.get(position);
        holder.name.setText(item.getName());
        Glide.with(mContext).load(item.getStream_icon()).placeholder(R.drawable.adapter_placeholder)
                .error(R.drawable.adapter_placeholder).into(holder.logo);
        holder.itemView.setSelected(item.getStream_id() == selectedId);
        // Binding the selected row also records it, so after a rebind the field points at the
        // current view for that stream.
        if (item.getStream_id() == selectedId) lastSelectedView = holder.itemView;
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) lastSelectedView = v;
        });
        holder.itemView.setOnClickListener(v -> {
            lastSelectedView = v;
            selectedId = item.getStream_id();
            notifyDataSetChanged();
            // getAdapterPosition is read at click time and gives the row's current place in the
            // shown list. The last argument false separates a plain click from the channel
            // assignment path.
            mListener.OnItemClickChannelItem(item, holder.getAdapterPosition(), item.getStream_id(), item.getName(), false);
        });
        // The return value decides whether the long press is consumed. It is false when there are
        // no EPG sources, so the press falls through.
        holder.itemView.setOnLongClickListener(v -> assignEpgSource(item, holder.getAdapterPosition()));
    }

    /** Long press: the user ties the channel to a saved EPG source and one of its XMLTV channels, then sees its guide. */
    private boolean assignEpgSource(LiveStreamGetterSetter item, int position) {
        EpgSourceManager manager = EpgSourceManager.getInstance(mContext);
        List<EpgSource> sources = manager.loadEpgSources();
        if (sources.isEmpty()) return false;
        // names is parallel to sources, so the dialog's which index selects from both.
        String[] names = new String[sources.size()];
        for (int i = 0; i < names.length; i++) names[i] = sources.get(i).getName();
        // getEpgData and the XML parsing run on a new thread. The result is posted to the main
        // looper because the next dialog must be built on the UI thread.
        new AlertDialog.Builder(mContext).setTitle(R.string.epg_sources).setItems(names, (d, which) -> new Thread(() -> {
            List<EpgChannelItem> channels = channelsOf(manager.getEpgData(sources.get(which).getKey()));
            new Handler(Looper.getMainLooper()).post(() -> pickChannel(item, position, names[which], channels));
        }).start()).show();
        return true;
    }

    /**
     * Parses an XMLTV document into channel items. Any exception, including from null or malformed
     * input, yields an empty list, so the follow-up dialog simply has no entries.
     */
    private static List<EpgChannelItem> channelsOf(String xml) {
        try {
            return new Persister().read(XMLTVCallback.class, xml).getChannelsAsEpgItems();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Assigns the picked channel (EpgSourceManager drops the programmes kept from an earlier source) and shows the guide. */
    private void pickChannel(LiveStreamGetterSetter item, int position, String source, List<EpgChannelItem> channels) {
        // labels is parallel to channels, so pick indexes both.
        String[] labels = new String[channels.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = channels.get(i).getDisplayName();
        new AlertDialog.Builder(mContext).setTitle(source).setItems(labels, (d, pick) -> {
            EpgSourceManager.getInstance(mContext).assignChannel(item.getStream_id(), source, channels.get(pick).getId());
            // The position is the one captured when the long press started. fromKeypad is true
            // here, unlike the plain click path.
            mListener.OnItemClickChannelItem(item, position, item.getStream_id(), item.getName(), true);
        }).show();
    }

    @Override
    public int getItemCount() {
        // Returns 0 if a null list was given to the constructor or setInfoList.
        return shownList == null ? 0 : shownList.size();
    }

    @Override
    public Filter getFilter() {
        return AdapterHelper.nameFilter(() -> infoList, LiveStreamGetterSetter::getName, list -> {
            shownList = list;
            notifyDataSetChanged();
        });
    }

    public interface OnItemClickChannel {
        /**
         * fromKeypad is false for a normal click and true after a channel has been assigned
         * through the long-press dialogs.
         */
        void OnItemClickChannelItem(LiveStreamGetterSetter item, int position, int streamId, String streamName, boolean fromKeypad);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView name;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
        }
    }
}
