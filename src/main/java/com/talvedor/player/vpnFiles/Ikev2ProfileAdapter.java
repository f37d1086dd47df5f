/*
 * Shows stored IKEv2 profiles as RecyclerView cards and forwards user actions to the
 * OnIkev2ProfileClick listener supplied by the owner. onBindViewHolder fills each card from the
 * profile at that position, using the profile's source to show or hide the lock badge and the
 * global IKEv2Manager connection state to choose the status badge and button styling. Taps on the
 * card or button, and picks from the popup menu opened by the options icon or a long press, are
 * passed back with the profile they were bound to. The adapter never changes profiles itself.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;

import java.util.List;

public class Ikev2ProfileAdapter extends RecyclerView.Adapter<Ikev2ProfileAdapter.DataHolder> {

    private Context mContext;
    /**
     * Positions index straight into this list, so any change to it must be followed by a
     * RecyclerView notify call or binding and getItemCount will disagree with what is on screen.
     */
    public List<Ikev2Profile> profileList;
    OnIkev2ProfileClick mListener;

    public Ikev2ProfileAdapter(Context context, List<Ikev2Profile> profileList, OnIkev2ProfileClick mListener) {
        this.mContext = context;
        this.profileList = profileList;
        this.mListener = mListener;
    }

    /**
     * onProfileClick gets both card and button taps, and onMenuClick receives the popup item id, 1
     * for Details and 2 for Delete.
     */
    public interface OnIkev2ProfileClick {
        void onProfileClick(Ikev2Profile profile);
        void onMenuClick(int id, Ikev2Profile profile);
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ikev2_profile, parent, false);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        // Declared final so the click listeners below keep the profile for this bind and not a
        // later one.
        final Ikev2Profile profile = profileList.get(position);

        // Logo
        if (profile.getLogo() != null && !profile.getLogo().isEmpty()) {
            // The placeholder and error both fall back to the default IKEv2 icon, so a slow or
            // failed load looks the same as a profile with no logo.
            Glide.with(mContext)
                    .load(profile.getLogo())
                    .placeholder(R.drawable.ic_ikev2)
                    .error(R.drawable.ic_ikev2)
                    .into(holder.img);
        } else {
            holder.img.setImageResource(R.drawable.ic_ikev2);
        }

        holder.profileName.setText(profile.getProfileName());

        // Managed-lock badge: visible only for remote (managed) profiles.
        boolean isManaged = "remote".equals(profile.getSource());
        // GONE rather than INVISIBLE lets the name take the badge's space for local profiles.
        holder.imgManagedLock.setVisibility(isManaged ? View.VISIBLE : View.GONE);

        // Detail: server address + protocol.
        if (profile.getServerAddress() != null && !profile.getServerAddress().isEmpty()) {
            // The address goes through ProxyManager.maskAddress before display; an empty or null
            // address leaves just the protocol label.
            holder.profileDetail.setText("Server: " + ProxyManager.maskAddress(profile.getServerAddress()) + " · IKEv2/IPsec");
            holder.profileDetail.setVisibility(View.VISIBLE);
        } else {
            holder.profileDetail.setText("IKEv2/IPsec");
            holder.profileDetail.setVisibility(View.VISIBLE);
        }

        // "Connected" status badge
        if (profile.isActive() && IKEv2Manager.isIkev2Connected()) {
            holder.profileStatus.setVisibility(View.VISIBLE);
            holder.profileStatus.setText("● " + mContext.getString(R.string.vpn_status_connected));
        } else {
            holder.profileStatus.setVisibility(View.GONE);
        }

        // Connect button
        if (profile.isActive() && IKEv2Manager.isIkev2Connected()) {
            holder.btnConnect.setText(R.string.vpn_disconnect_btn);
            holder.btnConnect.setBackgroundResource(R.drawable.vpn_connect_btn_active_bg);
        } else {
            holder.btnConnect.setText(R.string.vpn_connect);
            holder.btnConnect.setBackgroundResource(R.drawable.vpn_connect_btn_bg);
        }

        // Connect button click
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onProfileClick(profile);
            }
        });

        // Card click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onProfileClick(profile);
            }
        });

        // Options menu popup (tap icon)
        if (holder.optionsMenu != null) {
            holder.optionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, profile);
                }
            });
        }

        // Long-press → popup menu
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(v, profile);
                // Returning true consumes the long press, so the card's click listener does not
                // also fire.
                return true;
            }
        });
    }

    private void showPopupMenu(View view, final Ikev2Profile profile) {
        // The wrapper applies the MenuItems style to the popup without changing the adapter's
        // context.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.MenuItems);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        boolean isManaged = "remote".equals(profile.getSource());
        popupMenu.getMenu().add(0, 1, 0, "Details");
        // Remote profiles get no Delete item, so onMenuClick receives id 2 only for profiles whose
        // source is not "remote".
        if (!isManaged) {
            popupMenu.getMenu().add(0, 2, 1, "Delete");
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

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView profileName, profileDetail, profileStatus, btnConnect;
        ImageView img;
        ImageView imgManagedLock;
        ImageView optionsMenu;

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
