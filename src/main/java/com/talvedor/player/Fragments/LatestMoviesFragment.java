/*
 * Shows the latest-movie list as a horizontally snapping RecyclerView, paired with a
 * DiscreteScrollView strip of dots and an "N of M Records" counter, and handles the play, download
 * and favourite actions raised by its adapter. onViewCreated wires the views, then takes the movie
 * list from Constants.AllData. When that list is empty and load-each is off, it polls every 500 ms
 * until Constants.isMovieStreamsLoaded is set. Each settled scroll updates the dots, the counter
 * and adapter preloading, with prevPos guarding against repeats. Play and download clicks store
 * clickedMoviePos and check the shared Constants.fetch queue through isAnythingDownloading, then
 * either open a player or show a confirm dialog that leads to downloadVideo.
 */
package com.talvedor.player.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.R;
import com.talvedor.player.Activities.DownloadedMoviesActivity;
import com.talvedor.player.Activities.NewDashboardActivity;
import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.Adapter.LatestMoviesAdapter;
import com.talvedor.player.Adapter.ViewPagerDotsAdapter;
import com.talvedor.player.CustomPlayerUI.PlayerActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.PeekingLinearLayoutManager;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives callbacks from LatestMoviesAdapter, and every callback position indexes
 * movieStreamsGetterSetters. The adapter and this fragment must therefore hold the same list, and
 * setInfoList keeps them in step whenever the field is reassigned.
 */
public class LatestMoviesFragment extends Fragment implements LatestMoviesAdapter.LatestMovieClickListener {


    /**
     * Login preferences, read once in onViewCreated for the username and password. Those values go
     * into the adapter and into every stream URL built here.
     */
    private SharedPreferences preferences;

    private RecyclerView lmRecycler;
    private LatestMoviesAdapter moviesAdapter;
    private ProgressBar progressBar;
    private ConstraintLayout root;
    private DiscreteScrollView picker;
    /**
     * Holds one zero entry per movie. loadDots rebuilds it and hands it to dotsAdapter, so its
     * size must match the movie count.
     */
    ArrayList<Integer> dotsList = new ArrayList<>();
    private ViewPagerDotsAdapter dotsAdapter;
    private TextView txtPageCount;
    /**
     * Main-thread handler for the load-polling loop. It is non-null only while a poll may still be
     * scheduled, and onDestroyView clears it so a pending run cannot repost itself.
     */
    private android.os.Handler latestLoadingHandler;
    /**
     * Replaced on each external-player launch with the players stored in Database, which are
     * matched by app name against the movieValue preference.
     */
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    /**
     * Index into movieStreamsGetterSetters of the last play or download click. Asynchronous code
     * (the download-check callback and the dialog button) reads it later, so it must still be
     * valid when that code runs.
     */
    public int clickedMoviePos = 0;
    private String username, password, burl;
    private Dialog downloadAlertDialog;
    /**
     * Inserted between the stream id and the extension in both the play URL and the download URL.
     */
    private String numm = "";
    private ArrayList<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
    /**
     * Last position the scroll listener handled. It starts at 0 because loadDots already shows the
     * first item, so settling on item 0 again does nothing.
     */
    private int prevPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_latest_movies, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The credentials and base URL are read before the adapter is built, because it takes them
        // as constructor arguments.
        preferences = SharedPrefManager.getLoginInstance(requireContext()).getUserData();
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        burl = ConfigPrefManager.Companion.getInstance(requireContext()).getBurl();
        txtPageCount = view.findViewById(R.id.txtPageCount);
        lmRecycler = view.findViewById(R.id.lmRecycler);
        progressBar = view.findViewById(R.id.progressBar);
        root = view.findViewById(R.id.main_layout);
        // Any value other than "default" is treated as a file path for the background drawable.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        picker = view.findViewById(R.id.picker);
        // Published through a static field so NewDashboardActivity can reach the picker;
        // requestMyFocus does the same for the play card.
        NewDashboardActivity.picker_movies = picker;
        picker.setOrientation(DSVOrientation.HORIZONTAL);
        // Items fling between pages and each move animates in 150 ms. Items away from the centre
        // shrink down to 60% scale, pivoting on their bottom edge.
        picker.setSlideOnFling(true);
        picker.setSlideOnFlingThreshold(1000);
        picker.setItemTransitionTimeMillis(150);
        picker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.6f)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());


        // currentItemPos is declared further down, but field initializers run before
        // onViewCreated, so it is 0 here.
        dotsAdapter = new ViewPagerDotsAdapter(requireContext(), dotsList, currentItemPos);
        picker.setAdapter(dotsAdapter);

        // Built with the still-empty list; the real list reaches the adapter through setInfoList
        // once it is known.
        moviesAdapter = new LatestMoviesAdapter(requireContext(),movieStreamsGetterSetters, this, username, password, burl);

        lmRecycler.setAdapter(moviesAdapter);
        // Keeps up to four off-screen item views cached, so pages next to the current one can
        // reappear without being rebound.
        lmRecycler.setItemViewCacheSize(4);
        // PagerSnapHelper makes each fling settle on one whole item, so
        // findFirstVisibleItemPosition at idle gives the page in view.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(lmRecycler);

        lmRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once scrolling has stopped, so the dots, counter and preloading update
                // once per settled page rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && 
                    movieStreamsGetterSetters != null && 
                    movieStreamsGetterSetters.size() > 0 &&
                    lmRecycler.getLayoutManager() != null) {
                    
                    try {
                        // The cast expects the layout manager to be a PeekingLinearLayoutManager.
                        // Any exception here is logged by the catch below instead of escaping the
                        // scroll callback.
                        int position = ((PeekingLinearLayoutManager) lmRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                        
                        // A negative result, meaning no visible item, or a position past the end
                        // of the list ends handling.
                        if (position < 0 || position >= movieStreamsGetterSetters.size()) {
                            return;
                        }

                        // Example: settling on page 4 after page 3 sets prevPos to 4 and updates
                        // the views; settling on page 4 again returns here.
                        if(prevPos == position) return;
                        prevPos = position;

                        // Passes the next position and 3 to the adapter's preload, so settling on
                        // page 4 calls preload(5, 3).
                        moviesAdapter.preload(position + 1, 3);
                        
                        if (picker != null) {
                            picker.smoothScrollToPosition(position);
                        }
                        
                        if (dotsAdapter != null) {
                            dotsAdapter.changeItemTint(position);
                        }
                        
                        if (txtPageCount != null) {
                            // The counter is one-based: position 2 out of 10 movies shows "3 of 10
                            // Records".
                            txtPageCount.setText((position + 1) + " of " + movieStreamsGetterSetters.size() + " Records");
                        }
                        
                    } catch (Exception e) {
                        Log.e("LatestMoviesFragment", "Scroll error: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        try {
            // This is a cast rather than a copy, so the field and Constants.AllData share one list
            // object. A list of another type, or any other failure, falls back to an empty list.
            if (Constants.AllData != null && 
                Constants.AllData.getLatestMovieStreamsGetterSetters() != null &&
                !Constants.AllData.getLatestMovieStreamsGetterSetters().isEmpty()) {
                movieStreamsGetterSetters = (ArrayList<MovieStreamsGetterSetter>) Constants.AllData.getLatestMovieStreamsGetterSetters();
            } else {
                movieStreamsGetterSetters = new ArrayList<>();
            }
        } catch (Exception e) {
            movieStreamsGetterSetters = new ArrayList<>();
            Log.e("LatestMoviesFragment", "Error loading movies: " + e.getMessage());
        }

        // Must run after the field is reassigned, since the adapter still holds the empty list
        // passed to its constructor.
        moviesAdapter.setInfoList(movieStreamsGetterSetters);

        // Hidden first; the polling branch below shows it again when it has to wait.
        progressBar.setVisibility(View.GONE);

        if (movieStreamsGetterSetters.size() > 0) {
            loadDots();
            moviesAdapter.preload(0, 3);
        } else {
            // When load-each is on, nothing is awaited here, so an empty list shows "0 Records" at
            // once.
            if (!ConfigPrefManager.Companion.getInstance(requireContext()).isLoadEach()){
                progressBar.setVisibility(View.VISIBLE);
                txtPageCount.setVisibility(View.GONE);
                
                // Poll every 500 ms until the latest movies have been loaded
                latestLoadingHandler = new android.os.Handler(Looper.getMainLooper());
                latestLoadingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A detached fragment ends the loop here without reposting, so the view
                        // and context access below never runs after detach.
                        if (!isAdded()) {
                            return;
                        }
                        
                        // There are three outcomes. If loading is done and there are movies, they
                        // are shown; if it is done but the list is empty, "0 Records" appears; if
                        // it is not done yet, the check runs again in 500 ms.
                        if (Constants.isMovieStreamsLoaded && 
                            Constants.AllData != null && 
                            Constants.AllData.getLatestMovieStreamsGetterSetters() != null &&
                            !Constants.AllData.getLatestMovieStreamsGetterSetters().isEmpty()) {
                            
                            movieStreamsGetterSetters = (ArrayList<MovieStreamsGetterSetter>) Constants.AllData.getLatestMovieStreamsGetterSetters();
                            moviesAdapter.setInfoList(movieStreamsGetterSetters);
                            progressBar.setVisibility(View.GONE);
                            loadDots();
                            moviesAdapter.preload(0, 3);
                        } else if (Constants.isMovieStreamsLoaded) {
                            progressBar.setVisibility(View.GONE);
                            txtPageCount.setText("0 Records");
                            txtPageCount.setVisibility(View.VISIBLE);
                        } else {
                            // onDestroyView nulls the handler, so a run already under way then
                            // ends the loop instead of reposting.
                            if (latestLoadingHandler != null) {
                                latestLoadingHandler.postDelayed(this, 500);
                            }
                        }
                    }
                }, 500);
            } else {
                txtPageCount.setText("0 Records");
                txtPageCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passed to the dots adapter as its starting item; nothing in this class changes it.
     */
    private int currentItemPos = 0;

    /**
     * Builds one dot per movie and shows the counter at the first item. Call it only after
     * movieStreamsGetterSetters holds the final list, because both sizes come from it.
     */
    private void loadDots(){

        // Uses a new list rather than clear(), and setInfoList then replaces the list object the
        // dots adapter held.
        dotsList = new ArrayList<>();

        txtPageCount.setText("1 of " + movieStreamsGetterSetters.size() + " Records");
        for (int i = 0; i < movieStreamsGetterSetters.size(); i++) {
            dotsList.add(0);
        }

        if (dotsList.size() == movieStreamsGetterSetters.size()) {
            dotsAdapter.setInfoList(dotsList);
        }

        txtPageCount.setVisibility(View.VISIBLE);

    }


    /**
     * With more than one allowed connection, playback starts at once. With one or fewer ("1" is
     * the default when the preference is missing), playback first goes through
     * isAnythingDownloading.
     */
    @Override
    public void onLatestPlayClick(int pos) {
        clickedMoviePos = pos;

        SharedPreferences preferences = SharedPrefManager.getLoginInstance(requireContext()).getUserData();
        int maxCons = Integer.parseInt(preferences.getString("max_connections", "1"));
        if (maxCons > 1) {
            playMovie();
        } else {
            isAnythingDownloading(false);
        }
    }

    /**
     * Downloads always pass through the queue check, which opens the confirm dialog if nothing
     * blocks.
     */
    @Override
    public void onLatestDownloadClick(int pos) {
        clickedMoviePos = pos;
        isAnythingDownloading(true);
    }

    /**
     * Updates the visible item and, through KtUtil, the entry with the same stream id in the
     * shared AllData list, then redraws the whole adapter.
     */
    @Override
    public void onFavChanged(int pos, boolean fav) {
        movieStreamsGetterSetters.get(pos).setFave(fav);
        KtUtil.Companion.setLatestMoviesFav(movieStreamsGetterSetters.get(pos).getStream_id(), fav, Constants.AllData.getLatestMovieStreamsGetterSetters());
        moviesAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the play card in a static field of NewDashboardActivity, as onViewCreated does with
     * the picker.
     */
    @Override
    public void requestMyFocus(CardView tvPlayCard) {
        NewDashboardActivity.tv_play_movies = tvPlayCard;
    }


    /**
     * Enforces the limit of 3 downloads per 24 hours and builds the target file under the app's
     * external downloads directory. It then enqueues a high-priority request on the shared Fetch
     * instance and opens DownloadedMoviesActivity once the request is accepted.
     */
    private void downloadVideo(String outputPath, final String url, MovieStreamsGetterSetter getterSetter) {
        SharedPrefOthers sharedPrefOthers = SharedPrefOthers.getLoginInstance(requireContext());
        if (sharedPrefOthers.getDownloadsInLast24Hours() >= 3) {
            Toast.makeText(requireContext(), "Download limit reached (3 per 24 hours)", Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        String catname = KtUtil.Companion.getMovieCatName(getterSetter.getCategory_id(), Constants.AllData.getMovieCategoryGetterSetters(requireContext()));
        String folderpath = "/" + (requireContext().getString(R.string.app_name)) + "/Movies/" + catname;

        // The outputPath argument is replaced here. The path becomes the external Downloads
        // directory, then the app name, then Movies, then the category name.
        outputPath = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + folderpath;

        if (!new File(outputPath).exists()) {
            try {
                new File(outputPath).mkdir();
            } catch (Exception e) {
                Log.e("CHECKING2", e.getMessage()); //Print Error if any
            }
        }

        final String filePath = "file://" + outputPath + "/" + getterSetter.getStream_id() + "." + getterSetter.getContainer_extension();
        final Request request = new Request(url.trim(), filePath);

        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        // Creates the shared Fetch only if no other path has done so. Whichever of downloadVideo,
        // isAnythingDownloading or onResume runs first decides its configuration, and only
        // onResume's version leaves out the throttled downloader.
        if (Constants.fetch == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L)) // 5 Mbps
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
        }

        // Recorded before the enqueue result is known, so a request that later fails still counts
        // toward the limit.
        sharedPrefOthers.addDownloadTimestamp(System.currentTimeMillis());

        Constants.fetch.enqueue(
                request,
                updatedRequest -> {
                    // Callbacks may arrive after the fragment is gone; the isAdded check prevents
                    // requireContext from being called then.
                    if (!isAdded()) return;
                    Toast.makeText(requireContext(), "Downloading...", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);

                    Intent intent = new Intent(requireContext(), DownloadedMoviesActivity.class);
                    startActivity(intent);
                }, error -> {
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(requireContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Scans the shared Fetch queue for entries whose file path contains the app name. A queued or
     * downloading entry blocks both play and download, while a paused one blocks only download. If
     * nothing blocks, it opens the download dialog or plays the movie. Both branches run the same
     * check, and the first one also creates Constants.fetch.
     */
    private void isAnythingDownloading(boolean isDownload) {
        if (Constants.fetch == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L)) // 5 Mbps
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            Constants.fetch.getDownloads(result -> {
                for (int i = 0; i < result.size(); i++) {

                    if (result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING) {
                        // The app name is part of every folder path built in downloadVideo, so
                        // matching on it limits the check to this app's downloads.
                        if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                            Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Paused downloads stop only a new download; playback continues past them.
                    if (result.get(i).getStatus() == Status.PAUSED && isDownload) {
                        if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                            Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                if (isDownload) {
                    showDownloadAlertDialogue();
                } else {
                    playMovie();
                }
            });
        } else {
            Constants.fetch.getDownloads(result -> {
                for (int i = 0; i < result.size(); i++) {

                    if (result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING) {
                        if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                            Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (result.get(i).getStatus() == Status.PAUSED && isDownload) {
                        if (result.get(i).getFile() != null && result.get(i).getFile().contains(getString(R.string.app_name))) {
                            Toast.makeText(requireContext(), "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                if (isDownload) {
                    showDownloadAlertDialogue();
                } else {
                    playMovie();
                }
            });
        }
    }

    /**
     * Shows a non-cancelable confirmation dialog sized to 95% of the screen. Yes builds the stream
     * URL for clickedMoviePos and calls downloadVideo; No only dismisses the dialog.
     */
    @SuppressLint("MissingInflatedId")
    private void showDownloadAlertDialogue() {


        SharedPreferences pref = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        // Read from LPTV_PREF with "phone" as the default and passed as outputPath, which
        // downloadVideo then replaces.
        String location = pref.getString("path", "phone");

        downloadAlertDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        downloadAlertDialog.setContentView(R.layout.alert_download_limit);

        // Example: a 1920x1080 screen gives a 1824x1026 dialog window.
        int width = (int) (requireContext().getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (requireContext().getResources().getDisplayMetrics().heightPixels * 0.95);

        // The transparent window background lets the layout's own background show.
        downloadAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadAlertDialog.getWindow().setLayout(width, height);
        downloadAlertDialog.setCancelable(false);

        Button yes, no;

        yes = downloadAlertDialog.findViewById(R.id.btn_yes);
        no = downloadAlertDialog.findViewById(R.id.btn_no);

        downloadAlertDialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissed before the download starts; downloadVideo then shows the progress bar
                // while the request is enqueued.
                downloadAlertDialog.dismiss();

                // The URL is built as burl, then /movie/, username, password, stream id plus numm,
                // and finally the container extension.
                final String url = burl + "/movie/" + username + "/" + password + "/" +
                        movieStreamsGetterSetters.get(clickedMoviePos).getStream_id() + numm
                        + "." + movieStreamsGetterSetters.get(clickedMoviePos).getContainer_extension();
                downloadVideo(location, url, movieStreamsGetterSetters.get(clickedMoviePos));

            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadAlertDialog.dismiss();
            }
        });
    }

    /**
     * Builds the same URL as the download dialog. It opens the built-in PlayerActivity when
     * movieValue equals "Build-In Player" (case ignored); otherwise it opens each stored external
     * player whose name equals movieValue.
     */
    private void playMovie() {

        if (SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "") != null || !SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "").equals("")) {

            final String url = burl + "/movie/" + username + "/" + password
                    + "/" + movieStreamsGetterSetters.get(clickedMoviePos).getStream_id()
                    + numm + "." + movieStreamsGetterSetters.get(clickedMoviePos).getContainer_extension();

            if (SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "").equalsIgnoreCase("Build-In Player")) {
                // Broadcasts the closeNoInternetActivity action before opening the player.
                // PlayerActivity receives the stream id, name and list position with type
                // latestMovie, not the URL.
                Intent intent = new Intent("closeNoInternetActivity");
                requireActivity().sendBroadcast(intent);
                Intent in = new Intent(requireContext(), PlayerActivity.class);
                in.putExtra("id", movieStreamsGetterSetters.get(clickedMoviePos).getStream_id());
                in.putExtra("name", movieStreamsGetterSetters.get(clickedMoviePos).getName());
                in.putExtra("position", clickedMoviePos);
                in.putExtra("isLive", false);
                in.putExtra("LiveCheck", "Nothing");
                in.putExtra("type", "latestMovie");
                startActivity(in);
            } else {
                // Every matching player is launched in turn; if no stored name matches, nothing
                // happens.
                Database database = new Database(requireContext());
                appInfos = database.getAllPlayer();

                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).getAppName().equals(SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", ""))) {
                        // Grants read and write access on the stream URI to that player's package
                        // before the explicit ACTION_VIEW intent is sent.
                        requireContext().grantUriPermission(appInfos.get(i).getPkgName(), Uri.parse(url), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(appInfos.get(i).getPkgName());
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // If the package has no activity for this intent, a toast is shown
                            // instead of a crash.
                            Toast.makeText(requireContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume from the leanback system feature.
        Constants.isRunningOnTv = requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        // Makes sure Constants.fetch exists before any click handler uses it.
        if (Constants.fetch == null) {
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(requireContext())
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
        }

    }
    
    /**
     * Removes every pending poll so no Runnable touches the destroyed views.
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
