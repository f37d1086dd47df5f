/*
 * Shows a list of ServerFile entries as rows with a logo, the country name, a lock icon for remote
 * entries and a connect button. The connected server name is read from SharedPreferenceVpn once at
 * construction and again on each updateConnectedState call. A row shows the connected style when
 * that name equals its countryName. Taps, long presses and menu choices are not handled here but
 * passed to the OnVpnFileClick listener.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import java.util.List;

/**
 * The row count and the content come straight from infoList. Rows reflect changes to that list
 * only after the caller notifies the adapter.
 */
public class VpnFilesAdapter extends RecyclerView.Adapter<VpnFilesAdapter.DataHolder> {
    private Context mContext;
    public List<ServerFile> infoList;
    /**
     * Never null, because null preference values are replaced with "". An empty value means no row
     * is shown as connected.
     */
    private String connectedServerName = "";
    OnVpnFileClick mListener;

    public VpnFilesAdapter(Context context, List<ServerFile> list, OnVpnFileClick listener) {
        this.mContext = context;
        this.infoList = list;
        this.mListener = listener;
        
        SharedPreferenceVpn sp = new SharedPreferenceVpn(context);
        String conn = sp.getConnectedServerName();
        connectedServerName = conn != null ? conn : "";
    }

    /**
     * Re-reads the connected name and rebinds every row, since any row may have moved into or out
     * of the connected state.
     */
    public void updateConnectedState() {
        SharedPreferenceVpn sp = new SharedPreferenceVpn(mContext);
        String conn = sp.getConnectedServerName();
        connectedServerName = conn != null ? conn : "";
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout parameters.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vpnfiles, parent, false);
        // On TV, the children are blocked from taking focus and the row itself is made focusable.
        // D-pad navigation then moves from row to row, not between the buttons inside a row.
        if (Constants.isRunningOnTv) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder dataHolder, final int position) {
        final ServerFile serverFile = infoList.get(position);

        // getLogo() is treated as non-null, which fits the NOT NULL DEFAULT '' logo column. An
        // empty logo skips Glide and shows the placeholder icon directly.
        if (!serverFile.getLogo().isEmpty()) {
            Glide.with(mContext).load(serverFile.getLogo())
                    .placeholder(R.drawable.outline_file_open_24)
                    .error(R.drawable.outline_file_open_24)
                    .into(dataHolder.img);
        } else {
            dataHolder.img.setImageResource(R.drawable.outline_file_open_24);
        }

        dataHolder.countryName.setText(serverFile.getCountryName());

        // Remote entries show the lock icon. Setting GONE in the other branch clears the icon from
        // a recycled row that last showed a remote entry.
        if (serverFile.isRemoteVpn()) {
            dataHolder.imgManagedLock.setVisibility(View.VISIBLE);
        } else {
            dataHolder.imgManagedLock.setVisibility(View.GONE);
        }

        // File type detail text
        if (serverFile.getFilePath() != null && !serverFile.getFilePath().isEmpty()) {
            String filePath = serverFile.getFilePath();
            if (!filePath.toLowerCase().endsWith(".ovpn")) {
                filePath.startsWith("content://");
            }
        }
        dataHolder.profileDetail.setText(".ovpn file");

        // Status and connect button state
        if (!connectedServerName.isEmpty() && connectedServerName.equals(serverFile.getCountryName())) {
            // Connected state
            dataHolder.profileStatus.setText("● " + mContext.getString(R.string.vpn_connected));
            // Reached only when the saved name is non-empty and equals this row's countryName. For
            // example, a saved "Germany" marks only rows whose countryName is "Germany", so two
            // rows with the same name would both look connected.
            dataHolder.profileStatus.setVisibility(View.VISIBLE);
            dataHolder.btnConnect.setText(R.string.vpn_connected);
            dataHolder.btnConnect.setBackgroundResource(R.drawable.vpn_connect_btn_active_bg);
        } else {
            // Idle state
            dataHolder.profileStatus.setVisibility(View.GONE);
            // The idle branch resets the text, background and status visibility, because a
            // recycled holder may still show a previous row's connected state.
            dataHolder.btnConnect.setText(R.string.vpn_connect);
            dataHolder.btnConnect.setBackgroundResource(R.drawable.vpn_connect_btn_bg);
        }

        // The connect button and the whole row send the same callback with this row's ServerFile.
        dataHolder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFileClick(serverFile);
            }
        });

        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFileClick(serverFile);
            }
        });

        // findViewById returns null when the layout has no such view, so the menu listener is
        // attached only if the view exists.
        if (dataHolder.optionsMenu != null) {
            dataHolder.optionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, serverFile);
                }
            });
        }

        // Returning true consumes the long press, so the ordinary click does not also fire.
        dataHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(v, serverFile);
                return true;
            }
        });
    }

    /**
     * Item id 1 means Edit for local entries but Details for remote ones, and id 2 (Delete) exists
     * only for local entries. The listener must check isRemoteVpn() to read id 1 correctly.
     */
    private void showPopupMenu(View v, ServerFile serverFile) {
        // Wrapping the context applies the MenuItems style to the popup without changing the theme
        // of the rest of the screen.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.MenuItems);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);

        if (!serverFile.isRemoteVpn()) {
            popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, "Edit");
            popupMenu.getMenu().add(Menu.NONE, 2, 1, "Delete");
        } else {
            popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, "Details");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mListener.onMenuClick(item.getItemId(), serverFile);
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnVpnFileClick {
        void onFileClick(ServerFile serverFile);
        void onMenuClick(int id, ServerFile serverFile);
    }

    /**
     * Caches the row's child views once per holder, so binding does not repeat the view lookups.
     */
    public class DataHolder extends RecyclerView.ViewHolder {
        TextView countryName, profileDetail, profileStatus;
        ImageView img, imgManagedLock, optionsMenu;
        TextView btnConnect;

        public DataHolder(@NonNull final View itemView) {
            super(itemView);
            countryName = itemView.findViewById(R.id.countryName);
            profileDetail = itemView.findViewById(R.id.profileDetail);
            profileStatus = itemView.findViewById(R.id.profileStatus);
            btnConnect = itemView.findViewById(R.id.btnConnect);
            img = itemView.findViewById(R.id.img);
            imgManagedLock = itemView.findViewById(R.id.imgManagedLock);
            optionsMenu = itemView.findViewById(R.id.optionsMenu);
        }
    }
}
