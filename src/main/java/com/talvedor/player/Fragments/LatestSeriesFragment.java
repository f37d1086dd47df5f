/*
 * Shows the latest series as a horizontally paged card list with a dot indicator and an "N of M
 * Records" counter. The list comes from the shared Constants.AllData. If that list is empty and
 * load-each mode is off, a main-thread Handler polls every 500 ms until
 * Constants.isSeriesStreamsLoaded is set, then either fills the list or shows "0 Records". When
 * scrolling settles, the first visible card drives the adapter preload, the dot picker and the
 * counter. Card callbacks open SeasonActivity, toggle favorites, or hand the focused card to
 * NewDashboardActivity through a static field. onDestroyView cancels any pending poll.
 */
package com.talvedor.player.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Activities.NewDashboardActivity;
import com.talvedor.player.Activities.SeasonActivity;
import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Adapter.LatestSeriesAdapter;
import com.talvedor.player.Adapter.ViewPagerDotsAdapter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.PeekingLinearLayoutManager;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;

public class LatestSeriesFragment extends Fragment implements LatestSeriesAdapter.LatestSeriesClickListener {

    private TextView txtPageCount;
    /**
     * One entry per series index, filled by loadDots; the dots adapter is built with this initial
     * empty list and only sees data through setInfoList.
     */
    ArrayList<Integer> dotsList = new ArrayList<>();
    private String username;
    private String password;
    private RecyclerView lsRecycler;
    private SharedPreferences prefManager;
    private DiscreteScrollView picker;
    private ViewPagerDotsAdapter dotsAdapter;
    private LatestSeriesAdapter seriesAdapter;

    /**
     * Starts empty and is later reassigned to whatever list getLatestSeriesStreamsGetterSetters
     * returns; click and favorite positions index into it.
     */
    private ArrayList<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();
    private ProgressBar progressBar;
    private ConstraintLayout root;
    /**
     * Last settled first-visible position; it starts at 0 to match the first card, so settling
     * back on card 0 does not redo the indicator update.
     */
    private int prevPos = 0;
    private int currentItemPos = 0;
    private int totalPages = 0;
    private int currentPage = 1;
    private boolean incrementPage = false, decrementPage = false;
    /**
     * Non-null only while polling may be scheduled; onDestroyView nulls it, and the poll runnable
     * checks it before reposting.
     */
    private Handler latestLoadingHandler;

    public LatestSeriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_latest_series, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefManager = SharedPrefManager.getLoginInstance(requireContext()).getUserData();
        username = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        txtPageCount = view.findViewById(R.id.txtPageCount);
        lsRecycler = view.findViewById(R.id.lsRecycler);
        progressBar = view.findViewById(R.id.progressBar);
        root = view.findViewById(R.id.main_layout);
        // Any value other than "default" is treated as an image file path for the root background.
        if (!(Constants.bgImage.equals("default"))) {
            Drawable bg = Drawable.createFromPath(Constants.bgImage);
            root.setBackground(bg);
        }

        picker = view.findViewById(R.id.picker);
        // Published through a static field so NewDashboardActivity can reach this picker.
        NewDashboardActivity.picker_series = picker;
        picker.setOrientation(DSVOrientation.HORIZONTAL);
        picker.setSlideOnFling(true);
        picker.setSlideOnFlingThreshold(1000);
        picker.setItemTransitionTimeMillis(150);

        // Dots away from the centre shrink to a minimum of 60% scale, pivoting on their bottom
        // edge.
        picker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.6f)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        dotsAdapter = new ViewPagerDotsAdapter(requireContext(), dotsList, currentItemPos);
        picker.setAdapter(dotsAdapter);

        seriesAdapter = new LatestSeriesAdapter(requireContext(), seriesStreamsGetterSetters, this);
        lsRecycler.setAdapter(seriesAdapter);
        lsRecycler.setItemViewCacheSize(4);
        // Snapping makes each fling settle on a single card, so the first visible position after
        // idle is the current page.
        new PagerSnapHelper().attachToRecyclerView(lsRecycler);

        lsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the indicator updates once per settled
                // swipe rather than on every scroll frame.
                if (newState == 0) {
                    if (seriesStreamsGetterSetters.size() > 0) {
                        // Assumes the layout manager set on lsRecycler is a
                        // PeekingLinearLayoutManager; any other type makes this cast throw.
                        PeekingLinearLayoutManager lm = (PeekingLinearLayoutManager) lsRecycler.getLayoutManager();
                        int new_pos = lm.findFirstVisibleItemPosition();

                        // Example with 10 series, swiping from card 0 to 1: prevPos becomes 1,
                        // preload gets (2, 3), the picker scrolls to dot 1 and the text reads "2
                        // of 10 Records".
                        if (prevPos != new_pos) {
                            prevPos = new_pos;
                            seriesAdapter.preload(new_pos + 1, 3);
                            picker.smoothScrollToPosition(new_pos);
                            dotsAdapter.changeItemTint(new_pos);
                            txtPageCount.setText((prevPos + 1) + " of " + seriesStreamsGetterSetters.size() + " Records");
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Assumes Constants.AllData is already set here; unlike the poll below, this line does not
        // check it for null.
        if (Constants.AllData.getLatestSeriesStreamsGetterSetters().isEmpty()) {
            seriesStreamsGetterSetters = new ArrayList<>();
        } else {
            seriesStreamsGetterSetters = (ArrayList<SeriesStreamsGetterSetter>) Constants.AllData.
                    getLatestSeriesStreamsGetterSetters();
        }
        // Needed because the adapter was built with the earlier empty list and would otherwise
        // keep showing it.
        seriesAdapter.setInfoList(seriesStreamsGetterSetters);
        progressBar.setVisibility(View.GONE);
        if (seriesStreamsGetterSetters.size() > 0) {
            loadDots();
            seriesAdapter.preload(0, 3);
        } else {
            // In load-each mode the empty result is final, so "0 Records" is shown at once with no
            // polling.
            if (ConfigPrefManager.Companion.getInstance(requireContext()).isLoadEach()) {
                txtPageCount.setText("0 Records");
                txtPageCount.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                txtPageCount.setVisibility(View.GONE);
                // Poll until the series streams have finished loading
                latestLoadingHandler = new Handler(Looper.getMainLooper());
                // First check runs 500 ms after the view is created.
                latestLoadingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops if the fragment is no longer attached, since the views and adapter
                        // may be gone.
                        if (!isAdded()) {
                            return;
                        }
                        // Three outcomes: data loaded and non-empty fills the list; loaded but
                        // empty shows "0 Records"; not loaded yet reposts in 500 ms unless
                        // onDestroyView has nulled the handler.
                        if (Constants.isSeriesStreamsLoaded &&
                                Constants.AllData != null &&
                                Constants.AllData.getLatestSeriesStreamsGetterSetters() != null &&
                                !Constants.AllData.getLatestSeriesStreamsGetterSetters().isEmpty()) {
                            seriesStreamsGetterSetters = (ArrayList<SeriesStreamsGetterSetter>) Constants.AllData.getLatestSeriesStreamsGetterSetters();
                            seriesAdapter.setInfoList(seriesStreamsGetterSetters);
                            progressBar.setVisibility(View.GONE);
                            loadDots();
                            seriesAdapter.preload(0, 3);
                        } else if (Constants.isSeriesStreamsLoaded) {
                            progressBar.setVisibility(View.GONE);
                            txtPageCount.setText("0 Records");
                            txtPageCount.setVisibility(View.VISIBLE);
                        } else if (latestLoadingHandler != null) {
                            latestLoadingHandler.postDelayed(this, 500);
                        }
                    }
                }, 500);
            }
        }

    }

    /**
     * Builds the indices 0..n-1 for the dots; for example, 3 series give [0, 1, 2] and the text "1
     * of 3 Records".
     */
    private void loadDots() {
        dotsList = new ArrayList<>();
        for (int i = 0; i < seriesStreamsGetterSetters.size(); i++) {
            dotsList.add(i);
        }
        txtPageCount.setText("1 of " + seriesStreamsGetterSetters.size() + " Records");
        if (dotsList.size() == seriesStreamsGetterSetters.size()) {
            dotsAdapter.setInfoList(dotsList);

        }
        txtPageCount.setVisibility(View.VISIBLE);

    }


    /**
     * pos indexes seriesStreamsGetterSetters; the series id, category id, name and cover go to
     * SeasonActivity as extras.
     */
    @Override
    public void onLatestPlayClick(int pos) {
        Intent intent = new Intent(requireContext(), SeasonActivity.class);
        intent.putExtra("seriesID", seriesStreamsGetterSetters.get(pos).getSeries_id());
        intent.putExtra("catId", seriesStreamsGetterSetters.get(pos).getCategory_id());
        intent.putExtra("name", seriesStreamsGetterSetters.get(pos).getName());
        intent.putExtra("cover", seriesStreamsGetterSetters.get(pos).getCover());
        startActivity(intent);
    }

    /**
     * Sets the flag on the shown item, then passes its series id and the shared AllData list to
     * KtUtil, and rebinds every row.
     */
    @Override
    public void onFavChanged(int pos, boolean add) {
        seriesStreamsGetterSetters.get(pos).setFave(add);
        KtUtil.Companion.setLatestSeriesFav(seriesStreamsGetterSetters.get(pos).getSeries_id(),
                add, Constants.AllData.getLatestSeriesStreamsGetterSetters());
        seriesAdapter.notifyDataSetChanged();
    }

    /**
     * Stored statically so the dashboard can move focus to this card.
     */
    @Override
    public void requestMyFocus(CardView cd) {
        NewDashboardActivity.tv_play_series = cd;
    }

    /**
     * Clears pending poll runnables and nulls the handler, so a runnable that is already running
     * will not repost itself.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (latestLoadingHandler != null) {
            latestLoadingHandler.removeCallbacksAndMessages(null);
            latestLoadingHandler = null;
        }
    }
}
