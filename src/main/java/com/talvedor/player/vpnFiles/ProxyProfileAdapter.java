/*
 * Shows a list of proxy profiles as RecyclerView rows and passes user actions back through an
 * OnProxyProfileClick listener. onCreateViewHolder inflates a row and DataHolder looks up its
 * views once, then onBindViewHolder fills them from the profile at that position and wires its
 * clicks. A tap on the row or the connect button goes to onProfileClick. A long-press or the
 * options icon opens a popup whose chosen item id goes to onMenuClick. The public profileList is
 * shared by reference with the caller, so changing it means telling the adapter.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;

import java.util.List;

public class ProxyProfileAdapter extends RecyclerView.Adapter<ProxyProfileAdapter.DataHolder> {

    private Context mContext;
    /**
     * Positions index straight into this list, and getItemCount reads its size, so the two must
     * stay in step.
     */
    public List<ProxyProfile> profileList;
    OnProxyProfileClick mListener;

    public ProxyProfileAdapter(Context _context, List<ProxyProfile> _profileList, OnProxyProfileClick listener) {
        mContext = _context;
        profileList = _profileList;
        mListener = listener;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_proxy_profile, parent, false);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        // Final so that each listener set up below keeps the profile bound at this position.
        final ProxyProfile profile = profileList.get(position);

        // Rows are recycled, so the else branch must reset the image; otherwise a row would keep
        // the previous profile's logo. Glide's placeholder and error states use the same default
        // icon.
        if (profile.getLogo() != null && !profile.getLogo().isEmpty()) {
            Glide.with(mContext)
                    .load(profile.getLogo())
                    .placeholder(R.drawable.ic_proxy)
                    .error(R.drawable.ic_proxy)
                    .into(holder.img);
        } else {
            holder.img.setImageResource(R.drawable.ic_proxy);
        }

        holder.profileName.setText(profile.getProfileName());

        // Calling equals on the literal means a null source simply counts as not managed. The same
        // check in showPopupMenu hides Delete.
        boolean isManaged = "remote".equals(profile.getSource());
        holder.imgManagedLock.setVisibility(isManaged ? View.VISIBLE : View.GONE);

        // Build display string with proxy type and masked address
        String typeDisplay = profile.getProxyType() != null ? profile.getProxyType().toUpperCase() : "HTTP";
        String addressDisplay = profile.getHost() + ":" + profile.getPort();
        String masked = ProxyManager.maskAddress(addressDisplay);
        holder.profileDetail.setText(typeDisplay + " \u00b7 " + masked);

        // Both branches set the status view's visibility, so a recycled row never shows a stale
        // "active" marker.
        if (profile.isActive()) {
            holder.profileStatus.setVisibility(View.VISIBLE);
            holder.profileStatus.setText("\u25cf " + mContext.getString(R.string.vpn_status_active));
        } else {
            holder.profileStatus.setVisibility(View.GONE);
        }

        if (profile.isActive()) {
            holder.btnConnect.setText(R.string.vpn_disconnect_btn);
            holder.btnConnect.setBackgroundResource(R.drawable.vpn_connect_btn_active_bg);
        } else {
            holder.btnConnect.setText(R.string.vpn_connect);
            holder.btnConnect.setBackgroundResource(R.drawable.vpn_connect_btn_bg);
        }

        // The connect button and the row both report a plain profile click, so the listener
        // decides between connecting and disconnecting.
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onProfileClick(profile);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onProfileClick(profile);
            }
        });

        // findViewById returns null when a layout lacks this view, and this check lets such rows
        // still bind.
        if (holder.optionsMenu != null) {
            holder.optionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, profile);
                }
            });
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(v, profile);
                // Returning true consumes the long-press, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void showPopupMenu(View v, final ProxyProfile profile) {
        // The wrapper applies the MenuItems style to the popup.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.MenuItems);
        PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, v);
        boolean isManaged = "remote".equals(profile.getSource());

        // These item ids are what onMenuClick receives: 1 for Details, 2 for Test and 3 for
        // Delete. Id 3 is never offered for remote profiles.
        popupMenu.getMenu().add(0, 1, 0, "Details");
        popupMenu.getMenu().add(0, 2, 1, "Test");
        if (!isManaged) {
            popupMenu.getMenu().add(0, 3, 2, "Delete");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mListener.onMenuClick(item.getItemId(), profile);
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return profileList.size();
    }

    public interface OnProxyProfileClick {
        void onProfileClick(ProxyProfile profile);
        void onMenuClick(int id, ProxyProfile profile);
    }

    /**
     * Caches the row's views once per inflation so that binding does no lookups.
     */
    public class DataHolder extends RecyclerView.ViewHolder {

        TextView profileName, profileDetail, profileStatus, btnConnect;
        ImageView img, imgManagedLock, optionsMenu;

        public DataHolder(final View itemView) {
            super(itemView);
            profileName = itemView.findViewById(R.id.profileName);
            profileDetail = itemView.findViewById(R.id.profileDetail);
            profileStatus = itemView.findViewById(R.id.profileStatus);
            btnConnect = itemView.findViewById(R.id.btnConnect);
            img = itemView.findViewById(R.id.img);
            imgManagedLock = itemView.findViewById(R.id.imgManagedLock);
            optionsMenu = itemView.findViewById(R.id.optionsMenu);
        }
    }
}
