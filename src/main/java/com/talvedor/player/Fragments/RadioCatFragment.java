/*
 * Lists the live categories that contain radio streams, each with its lock state, in a
 * LockCatAdapter. onViewCreated first collects the category ids of every "radio_streams" stream in
 * Constants.AllData. It then walks the category list and keeps only those ids, reading each one's
 * lock flag from LPTV_PREF. The id is kept as a decimal string, the same key that
 * AdapterHelper.isLocked reads.
 */
package com.talvedor.player.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Adapter.LockCatAdapter;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.LockCat;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Radio categories: the live categories that hold "radio_streams" channels.
public class RadioCatFragment extends Fragment {

    private RecyclerView catRecycler;
    private LockCatAdapter catAdapter;
    /**
     * A field, so it outlives the view; it is cleared before each refill.
     */
    private ArrayList<LockCat> catList = new ArrayList<>();

    public RadioCatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radio_cat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        catRecycler = view.findViewById(R.id.catRecycler);
        // A set, so a category with many radio streams is kept only once.
        Set<Integer> radioCats = new HashSet<>();
        for (LiveStreamGetterSetter stream : Constants.AllData.getLiveStreamGetterSetters()) {
            if ("radio_streams".equals(stream.getStream_type())) radioCats.add(stream.getCategory_id());
        }
        // Without this, recreating the view on the same fragment instance would append every row a
        // second time.
        catList.clear();
        List<LiveCategoryGetterSetter> categories = Constants.AllData.getHLiveCategoryGetterSetters(requireContext());
        for (LiveCategoryGetterSetter category : categories) {
            // Rows follow the order of the category list, not the order of the streams.
            if (!radioCats.contains(category.getCategory_id())) continue;
            String catId = String.valueOf(category.getCategory_id());
            // A missing entry reads as false, which means unlocked.
            boolean isChecked = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(catId, false);
            catList.add(new LockCat(catId, category.getCategory_name(), isChecked));
        }
        // With no radio category, the recycler gets no adapter and stays empty.
        if (!catList.isEmpty()) {
            catAdapter = new LockCatAdapter(requireContext(), catList);
            catRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
            catRecycler.setAdapter(catAdapter);
        }
    }
}
