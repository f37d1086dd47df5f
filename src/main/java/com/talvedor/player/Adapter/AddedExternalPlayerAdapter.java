/*
 * Shows each AppInfo as a grid card with its label and app icon, and passes a tapped card's
 * position, name and package to the ProductQuantityChange listener. The list is held by reference,
 * so the adapter shows whatever the caller's list holds when items are bound.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import java.util.ArrayList;

public class AddedExternalPlayerAdapter extends RecyclerView.Adapter<AddedExternalPlayerAdapter.DataHolder> {
    private Context mContext;
    ArrayList<AppInfo> infoList;
    ProductQuantityChange mListener;

    public AddedExternalPlayerAdapter(Context context, ArrayList<AppInfo> infoList, ProductQuantityChange listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_external_player, parent, false);
        // On TV the card itself takes focus and blocks its children, so the D-pad moves card to
        // card and a click reaches the card's listener.
        if (Constants.isRunningOnTv) {
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            view.setFocusable(true);
        }
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        AppInfo appInfo = infoList.get(position);
        holder.name.setText(appInfo.getAppName());
        // The default icon is set first because holders are reused; it stays when the package name
        // is empty or the app is not found.
        holder.icon.setImageResource(android.R.drawable.ic_menu_add);
        if (!appInfo.getPkgName().isEmpty()) {
            try {
                holder.icon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(appInfo.getPkgName()));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, since the one passed to onBindViewHolder can be
            // out of date after the list changes.
            int pos = holder.getAdapterPosition();
            mListener.onSelectPlayer(pos, infoList.get(pos).getAppName(), infoList.get(pos).getPkgName());
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * ExternalPlayerActivity implements this to save the chosen player.
     */
    public interface ProductQuantityChange {
        void onSelectPlayer(int position, String app_name, String PackageName);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgPlayer);
            name = itemView.findViewById(R.id.txtPlayerName);
        }
    }
}
