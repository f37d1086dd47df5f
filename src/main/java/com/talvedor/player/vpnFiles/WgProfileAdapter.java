/*
 * Binds a list of WgProfile rows into item_vpn_profile cards for a RecyclerView and hands taps
 * back through OnWgProfileClick. The connect button and a card tap go to onProfileClick, and the
 * popup menu's chosen item id goes to onMenuClick. Connected state is worked out during binding
 * from WireGuardManager and the profile name saved in SharedPreferenceWg, so the list must be
 * rebound to show a change.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;

import java.util.List;

public class WgProfileAdapter extends RecyclerView.Adapter<WgProfileAdapter.DataHolder> {

    private Context mContext;
    /**
     * This list is read directly by getItemCount and onBindViewHolder, so whoever changes it must
     * notify the adapter for RecyclerView to see the new contents.
     */
    public List<WgProfile> profileList;
    OnWgProfileClick mListener;

    public WgProfileAdapter(Context context, List<WgProfile> profileList, OnWgProfileClick mListener) {
        this.mContext = context;
        this.profileList = profileList;
        this.mListener = mListener;
    }

    /**
     * onMenuClick receives 1 for Details and 2 for Delete, the ids added in showPopupMenu.
     */
    public interface OnWgProfileClick {
        void onProfileClick(WgProfile profile);
        void onMenuClick(int actionId, WgProfile profile);
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vpn_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final WgProfile profile = profileList.get(position);

        // Views are recycled, so each branch sets the image again. A logo URL that fails to load
        // falls back to the WireGuard icon.
        if (!profile.getLogo().isEmpty()) {
            Glide.with(mContext).load(profile.getLogo())
                    .placeholder(R.drawable.ic_wireguard)
                    .error(R.drawable.ic_wireguard)
                    .into(holder.img);
        } else {
            holder.img.setImageResource(R.drawable.ic_wireguard);
        }

        holder.profileName.setText(profile.getProfileName());
        holder.imgManagedLock.setVisibility("remote".equals(profile.getSource()) ? View.VISIBLE : View.GONE);
        // The endpoint is passed through ProxyManager.maskAddress before display; an empty
        // endpoint shows just WireGuard.
        holder.profileDetail.setText(profile.getEndpoint().isEmpty() ? "WireGuard"
                : "Endpoint: " + ProxyManager.maskAddress(profile.getEndpoint()) + " · WireGuard");

        // The match is by name, so while WireGuard is up, every profile that shares the saved name
        // shows as connected.
        boolean connected = WireGuardManager.isWireGuardConnected()
                && profile.getProfileName().equals(new SharedPreferenceWg(mContext).getConnectedProfileName());
        holder.profileStatus.setVisibility(connected ? View.VISIBLE : View.GONE);
        holder.profileStatus.setText("● " + mContext.getString(R.string.vpn_status_connected));
        holder.btnConnect.setText(connected ? R.string.vpn_disconnect_btn : R.string.vpn_connect);
        holder.btnConnect.setBackgroundResource(connected ? R.drawable.vpn_connect_btn_active_bg : R.drawable.vpn_connect_btn_bg);

        // Button and row call the same method while the button text switches between connect and
        // disconnect, so the listener chooses which one to do.
        holder.btnConnect.setOnClickListener(v -> mListener.onProfileClick(profile));
        holder.itemView.setOnClickListener(v -> mListener.onProfileClick(profile));
        holder.optionsMenu.setOnClickListener(v -> showPopupMenu(v, profile));
        // Returning true consumes the long press, so the row's click listener does not also fire.
        holder.itemView.setOnLongClickListener(v -> {
            showPopupMenu(v, profile);
            return true;
        });
    }

    private void showPopupMenu(View view, final WgProfile profile) {
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(mContext, R.style.MenuItems), view);
        popupMenu.getMenu().add(0, 1, 0, "Details");
        // Remote-sourced profiles get no Delete entry, matching the lock icon shown on their card.
        if (!"remote".equals(profile.getSource())) {
            popupMenu.getMenu().add(0, 2, 1, "Delete");
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            mListener.onMenuClick(item.getItemId(), profile);
            return true;
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return profileList.size();
    }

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
