/*
 * Lists the series categories alongside their lock flags. Categories come from
 * Constants.AllData.getHSeriesCategoryGetterSetters. Each category id becomes a boolean key into
 * the "LPTV_PREF" preferences, read with a default of false. That flag, with the id and name,
 * builds a LockCat row for a vertical LockCatAdapter list. The list is set on the recycler only
 * when it has at least one row.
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
import com.talvedor.player.GetterSetter.LockCat;
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import java.util.ArrayList;

public class SeriesCatFragment extends Fragment {
    private RecyclerView catRecycler;
    private LockCatAdapter catAdapter;

    private ArrayList<SeriesCategoryGetterSetter> seriesCategoryGetterSetters =new ArrayList<>();
    /**
     * Stored on the fragment rather than the view, so it persists across view rebuilds and is
     * cleared before each one.
     */
    private ArrayList<LockCat> catList=new ArrayList<>();

    public SeriesCatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_series_cat, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        catRecycler=view.findViewById(R.id.catRecycler);
        // Requires Constants.AllData to be initialised and the returned list to be an ArrayList
        // for this cast to succeed.
        seriesCategoryGetterSetters= (ArrayList<SeriesCategoryGetterSetter>) Constants.AllData.getHSeriesCategoryGetterSetters(requireContext());
        // Prevents duplicate rows when the view is created again for the same fragment instance.
        catList.clear();
        if(seriesCategoryGetterSetters.size()>0){
            for (int i = 0; i < seriesCategoryGetterSetters.size(); i++) {
                String catId=String.valueOf(seriesCategoryGetterSetters.get(i).getCategory_id());
                // Uses the category id string as the preference key; an id never stored reads as
                // false, meaning unlocked.
                boolean isChecked=requireActivity().getSharedPreferences("LPTV_PREF",Context.MODE_PRIVATE)
                        .getBoolean(catId,false);
                catList.add(new LockCat(catId,seriesCategoryGetterSetters.get(i).getCategory_name(),isChecked));
            }
        }
        // Nothing is attached when there are no categories, leaving the recycler empty.
        if (!catList.isEmpty()) {
            catAdapter =new LockCatAdapter(requireContext(), catList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
            //Setup layout manager for items with orientation
            //Also supports LinearLayoutManager.HORIZONTAL
            catRecycler.setLayoutManager(mLayoutManager);
            catRecycler.setAdapter(catAdapter);
        }
    }
}
