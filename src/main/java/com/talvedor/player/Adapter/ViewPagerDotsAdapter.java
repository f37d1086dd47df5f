/*
 * Shows one dot per entry of infoList and highlights the dot at curPosition with a visible
 * selection background and a light blue card, while every other dot gets a hidden background and a
 * light white card. Callers move the highlight through changeItemTint and swap the list through
 * setInfoList, and both redraw every dot with notifyDataSetChanged.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerDotsAdapter extends RecyclerView.Adapter<ViewPagerDotsAdapter.DataHolder> {


    /**
     * Static, so every instance shares this one list, and the constructor or setInfoList of any
     * instance replaces it for all. Only its size is read, which sets the number of dots.
     */
    public static List<Integer> infoList;
    private Context mContext;
    /**
     * Index of the highlighted dot. A value outside 0 to size minus one highlights no dot.
     */
    int curPosition = 0;

    public void changeItemTint(int curPosition) {
        this.curPosition = curPosition;
        notifyDataSetChanged();
    }

    public void setInfoList(List<Integer> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    public ViewPagerDotsAdapter(Context context, ArrayList<Integer> infoList, int postion) {
        this.mContext = context;
        this.infoList = infoList;
        this.curPosition = postion;
    }

    @Override
    public ViewPagerDotsAdapter.DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dot, parent, false);
        return new ViewPagerDotsAdapter.DataHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewPagerDotsAdapter.DataHolder holder, final int position) {
        // With five items and curPosition 2, only dot 2 gets the blue selected look and dots 0, 1,
        // 3 and 4 stay plain.
        if (curPosition == position) {
            holder.bgSelection.setVisibility(View.VISIBLE);
            holder.imageLayout.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.light_blue));
        } else {
            holder.bgSelection.setVisibility(View.GONE);
            holder.imageLayout.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.clr_light_white));
        }
        // Stops this holder from being reused for other positions.
        holder.setIsRecyclable(false);
    }


    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {

        View bgSelection;
        CardView imageLayout;

        public DataHolder(final View itemView) {
            super(itemView);
            bgSelection = itemView.findViewById(R.id.selectedBg);
            imageLayout = itemView.findViewById(R.id.imageLayout);
        }
    }


}
