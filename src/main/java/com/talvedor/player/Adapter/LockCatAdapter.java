/*
 * Lists categories with one switch each; tapping anywhere on a row flips that category's checked
 * flag and stores the new value in LPTV_PREF, keyed by the category id.
 */
package com.talvedor.player.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.LockCat;
import com.talvedor.player.R;

import java.util.ArrayList;

// One row per category; a click locks or unlocks it: LPTV_PREF "<category id>" = locked.
public class LockCatAdapter extends RecyclerView.Adapter<LockCatAdapter.DataHolder> {
    private Context mContext;
    ArrayList<LockCat> infoList;

    public LockCatAdapter(Context context, ArrayList<LockCat> infoList) {
        this.mContext = context;
        this.infoList = infoList;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lock_cat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        LockCat cat = infoList.get(position);
        holder.name.setText(cat.getCatName());
        holder.lock.setChecked(cat.isChecked());
        holder.itemView.setOnClickListener(v -> {
            // Looks up the item by the holder's current position rather than the bound one, so a
            // click after the list has shifted toggles the row that is actually shown.
            LockCat c = infoList.get(holder.getAdapterPosition());
            c.setChecked(!c.isChecked());
            // The in-memory flag is flipped first, and that value is both written through apply()
            // and shown on the switch, so an unlocked row becomes true in both places.
            mContext.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putBoolean(c.getCatId(), c.isChecked()).apply();
            holder.lock.setChecked(c.isChecked());
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        TextView name;
        SwitchCompat lock;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtCatName);
            lock = itemView.findViewById(R.id.switchLock);
        }
    }
}
