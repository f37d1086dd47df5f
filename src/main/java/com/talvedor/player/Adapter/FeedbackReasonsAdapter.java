/*
 * Lists feedback reasons, each with an icon and a title, and passes the tapped reason to the
 * owner.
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

import com.talvedor.player.GetterSetter.FeedbackReason;
import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackReasonsAdapter extends RecyclerView.Adapter<FeedbackReasonsAdapter.DataHolder> {
    private Context mContext;
    private List<FeedbackReason> infoList;
    private OnReasonClick mListener;

    public FeedbackReasonsAdapter(Context context, ArrayList<FeedbackReason> infoList, OnReasonClick listener) {
        this.mContext = context;
        this.infoList = infoList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(AdapterHelper.tv(LayoutInflater.from(mContext).inflate(R.layout.item_feedback_reason, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        final FeedbackReason reason = infoList.get(position);
        // getIcon is used as a drawable resource id.
        holder.icon.setImageResource(reason.getIcon());
        holder.title.setText(reason.getTitle());
        // The whole reason object is passed back, not its position.
        holder.itemView.setOnClickListener(v -> mListener.OnReasonClick(reason));
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public interface OnReasonClick {
        /**
         * Called with the reason whose row was tapped.
         */
        void OnReasonClick(FeedbackReason reason);
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
