/*
 * Lists live channels with a name and logo in a popup and reports the tapped channel's stream id
 * and name to ProductQuantityChangeChannel. Logos load through Glide, and a built-in channel icon
 * is shown while loading and when there is no icon url.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.R;

import java.util.ArrayList;

public class PopupStreamChannelAdapter extends RecyclerView.Adapter<PopupStreamChannelAdapter.DataHolder> {
    private Context mContext;
    ArrayList<LiveStreamGetterSetter> infoList;
    ProductQuantityChangeChannel mListener;

    public interface ProductQuantityChangeChannel {
        void onSelectChannel(int streamId, String name);
    }

    public PopupStreamChannelAdapter(Context context, ArrayList<LiveStreamGetterSetter> list, ProductQuantityChangeChannel listener) {
        this.mContext = context;
        this.infoList = list;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_popup_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final LiveStreamGetterSetter item = infoList.get(position);
        holder.name.setText(item.getName());
        // A null or empty url sets the default icon directly. Because rows are recycled, every
        // bind must set some image, or a row could keep a previous channel's logo.
        if (item.getStream_icon() != null && !item.getStream_icon().isEmpty()) {
            Glide.with(mContext).load(item.getStream_icon()).placeholder(R.drawable.ic_channel).into(holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.ic_channel);
        }
        // Uses the item captured at bind time, so the reported id and name are the ones this row
        // shows.
        holder.itemView.setOnClickListener(v -> mListener.onSelectChannel(item.getStream_id(), item.getName()));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView logo;

        public DataHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            logo = itemView.findViewById(R.id.iv_logo);
        }
    }
}
