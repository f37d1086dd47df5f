/*
 * Lists the saved EPG sources, each with its name, URL and last update text, and lets the owner
 * react to a tap or to a menu choice of Edit, Reload or Delete. One source at a time can be
 * flagged as loading by name. Its row then shows a progress bar in place of the options button.
 * Each change to that flag rebinds every row.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.R;

import java.util.List;

public class EpgSourcesAdapter extends RecyclerView.Adapter<EpgSourcesAdapter.DataHolder> {
    private Context mContext;
    List<EpgSource> infoList;
    OnEpgSourceClickListener mListener;
    /**
     * Name of the source shown as loading, or null for none. Rows are matched by name, so two
     * sources with the same name would both show progress.
     */
    private String loadingSource = null;

    public interface OnEpgSourceClickListener {
        void onSourceClick(EpgSource source);

        void onMenuClick(int menuId, EpgSource source);
    }

    public EpgSourcesAdapter(Context context, List<EpgSource> list, OnEpgSourceClickListener listener) {
        this.mContext = context;
        this.infoList = list;
        this.mListener = listener;
    }

    /**
     * Only one loading name is held, so a new call moves the progress indicator to another row.
     */
    public void setLoadingSource(String sourceName) {
        loadingSource = sourceName;
        notifyDataSetChanged();
    }

    public void clearLoadingState() {
        loadingSource = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_epg_source, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final EpgSource source = infoList.get(position);
        holder.name.setText(source.getName());
        holder.url.setText(source.getUrl());
        String updated = source.getLastUpdated();
        holder.updated.setText(updated == null || updated.isEmpty()
                ? mContext.getString(R.string.epg_never_updated) : mContext.getString(R.string.epg_last_updated, updated));
        // The comparison is false while loadingSource is null, so no row shows progress then.
        boolean loading = source.getName().equals(loadingSource);
        holder.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // While loading, the options button is hidden. The long press below still opens the same
        // menu.
        holder.options.setVisibility(loading ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> mListener.onSourceClick(source));
        holder.options.setOnClickListener(v -> showPopupMenu(v, source));
        holder.itemView.setOnLongClickListener(v -> {
            showPopupMenu(v, source);
            return true;
        });
    }

    private void showPopupMenu(View v, EpgSource source) {
        // The ContextThemeWrapper applies the MenuItems style to the popup.
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(mContext, R.style.MenuItems), v);
        // The item ids 1 (Edit), 2 (Reload) and 3 (Delete) are what onMenuClick receives, so the
        // listener must use these numbers.
        popupMenu.getMenu().add(Menu.NONE, 1, 0, "Edit");
        popupMenu.getMenu().add(Menu.NONE, 2, 1, "Reload");
        popupMenu.getMenu().add(Menu.NONE, 3, 2, "Delete");
        popupMenu.setOnMenuItemClickListener(item -> {
            mListener.onMenuClick(item.getItemId(), source);
            return true;
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        /**
         * The row layout must provide the tv_source_*, pb_source and iv_options ids looked up
         * below.
         */
        TextView name, url, updated;
        ProgressBar progress;
        ImageView options;

        public DataHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_source_name);
            url = itemView.findViewById(R.id.tv_source_url);
            updated = itemView.findViewById(R.id.tv_last_updated);
            progress = itemView.findViewById(R.id.pb_source);
            options = itemView.findViewById(R.id.iv_options);
        }
    }
}
