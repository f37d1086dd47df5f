/*
 * Displays one series from the static list held by SeriesAdapter, picked by the "position" intent
 * extra, and lets the user open its seasons or all its episodes and add or remove it as a
 * favourite for the logged-in user. onCreate sets window flags, then initiate binds the views,
 * fills the text fields and cover image and reads the favourites table, and SetListener then wires
 * the three buttons. The favourite button's visible text is the only record of the current state:
 * each click compares it with the two string resources and flips it together with the database row
 * and the star icon. onResume re-reads the intent and the shared list, and on first use it creates
 * the app-wide Fetch downloader.
 */
package com.talvedor.player.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvedor.player.Adapter.SeriesAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import java.util.ArrayList;
import java.util.List;

/** Shows the details of a series and lets the user open its seasons or episodes and toggle it as a favourite. **/


public class SeriesDetailActivity extends BaseActivity {
    ImageView iv_movie_image, iv_favourite, logo;
    TextView tv_watch_trailer;
    TextView tvAddToFavorite;
    TextView tvSeason;
    TextView tvEpisode;
    TextView seriesName;
    TextView tv_director_info, tv_release_date_info, tv_movie_duration_info, tv_genre_info, tv_readmore_genre,
            tv_cast_info, tv_readmore;
    /**
     * Series id from the intent, compared with each stored favourite's series id to choose the
     * initial favourite label and star.
     */
    int streamID;
    String userName, password;
    ProgressBar tv_detail_ProgressBar;
    RelativeLayout root;
    /**
     * Index into seriesStreamsGetterSetters; initiate and every listener read the entry at this
     * index, so it must lie inside the list SeriesAdapter.infoList holds when the screen opens.
     */
    int position;
    RatingBar rating;
    String name = "";
    /**
     * Login preferences from which userName and password are read; userName keys every favourites
     * read and write here.
     */
    SharedPreferences prefManager;
    ImageView rootBgImage;

    /**
     * Reassigned in initiate to SeriesAdapter.infoList itself, so setFave calls here change the
     * same list object the adapter holds.
     */
    List<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_series_detail);
        windowManger();
        // initiate must run before SetListener because the listeners use the views and list it
        // assigns.
        initiate();
        SetListener();
    }

    private void SetListener() {
        // Opens SeasonActivity with the series id, name, category id and cover of the selected
        // entry.
        tvSeason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startPlayerActivity = new Intent(SeriesDetailActivity.this, SeasonActivity.class);
                startPlayerActivity.putExtra("seriesID", seriesStreamsGetterSetters.get(position).getSeries_id());
                startPlayerActivity.putExtra("name", seriesStreamsGetterSetters.get(position).getName());
                startPlayerActivity.putExtra("catId", seriesStreamsGetterSetters.get(position).getCategory_id());
                startPlayerActivity.putExtra("cover", seriesStreamsGetterSetters.get(position).getCover());
                SeriesDetailActivity.this.startActivity(startPlayerActivity);
            }
        });

        tvEpisode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startPlayerActivity = new Intent(SeriesDetailActivity.this, EpisodeActivity.class);
                // Passes the fixed season value 500 and the key "series" to EpisodeActivity, along
                // with the name and series id.
                startPlayerActivity.putExtra("season", 500);
                startPlayerActivity.putExtra("key", "series");
                startPlayerActivity.putExtra("name", seriesStreamsGetterSetters.get(position).getName());
                startPlayerActivity.putExtra("seriesID", seriesStreamsGetterSetters.get(position).getSeries_id());
                SeriesDetailActivity.this.startActivity(startPlayerActivity);
            }
        });

        tvAddToFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text acts as the toggle state: if it reads add_to_favourite, the entry
                // is stored under userName, marked fave in the shared list, the star is shown and
                // the label switches to remove_from_favourite; the else branch undoes each step.
                // Text matching neither string changes nothing.
                if (tvAddToFavorite.getText().toString()
                        .equals(getResources().getString(R.string.add_to_favourite))) {
                    Database myDB = new Database(SeriesDetailActivity.this);
                    // All sixteen fields of the selected entry are copied into a new object for
                    // addFavSeries, together with userName.
                    myDB.addFavSeries(new SeriesStreamsGetterSetter(
                            seriesStreamsGetterSetters.get(position).getNum(),
                            seriesStreamsGetterSetters.get(position).getName(),
                            seriesStreamsGetterSetters.get(position).getSeries_id(),
                            seriesStreamsGetterSetters.get(position).getCover(),
                            seriesStreamsGetterSetters.get(position).getPlot(),
                            seriesStreamsGetterSetters.get(position).getCast(),
                            seriesStreamsGetterSetters.get(position).getDirector(),
                            seriesStreamsGetterSetters.get(position).getGenre(),
                            seriesStreamsGetterSetters.get(position).getReleaseDate(),
                            seriesStreamsGetterSetters.get(position).getLast_modified(),
                            seriesStreamsGetterSetters.get(position).getRating(),
                            seriesStreamsGetterSetters.get(position).getRating_5based(),
                            seriesStreamsGetterSetters.get(position).getBackdrop_path(),
                            seriesStreamsGetterSetters.get(position).getYoutube_trailer(),
                            seriesStreamsGetterSetters.get(position).getEpisode_run_time(),
                            seriesStreamsGetterSetters.get(position).getCategory_id()), userName);
                    seriesStreamsGetterSetters.get(position).setFave(true);
                    Toast.makeText(SeriesDetailActivity.this, "Add from favorites", Toast.LENGTH_SHORT).show();
                    iv_favourite.setVisibility(View.VISIBLE);
                    tvAddToFavorite.setText(getResources().getString(R.string.remove_from_favourite));
                } else if (tvAddToFavorite.getText().toString()
                        .equals(getResources().getString(R.string.remove_from_favourite))) {
                    Database myDB = new Database(SeriesDetailActivity.this);
                    // Removal is keyed only by series id and userName.
                    myDB.RemoveFavSeries(seriesStreamsGetterSetters.get(position).getSeries_id(), userName);
                    Toast.makeText(SeriesDetailActivity.this, "Remove from favorites", Toast.LENGTH_SHORT).show();
                    iv_favourite.setVisibility(View.GONE);
                    seriesStreamsGetterSetters.get(position).setFave(false);
                    tvAddToFavorite.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
        });
    }

    private void initiate() {
        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);

        // A non-empty theme background URL from the remote config is drawn behind the screen; a
        // non-empty logo URL replaces the bundled logo drawable, which is used otherwise.
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        if (!configPrefManager.getThemeBackground().isEmpty()) {
            Glide.with(SeriesDetailActivity.this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }
        if (!configPrefManager.getLogoUrl().isEmpty()) {
            Glide.with(SeriesDetailActivity.this).load(configPrefManager.getLogoUrl()).into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }

        // Tapping the logo closes this screen.
        logo.setOnClickListener(v -> finish());

        root = findViewById(R.id.main_layout);
        // Constants.bgImage holds either "default" or a file path; a path is decoded with
        // Drawable.createFromPath and set as the root background.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Missing extras fall back to 0, so without a position the first list entry is shown.
        position = getIntent().getIntExtra("position", 0);
        streamID = getIntent().getIntExtra("series_id", 0);
        // Assigns the adapter's static list itself rather than a copy, so fave changes made here
        // are seen through the adapter as well.
        seriesStreamsGetterSetters = SeriesAdapter.infoList;
        prefManager = SharedPrefManager.getLoginInstance(this)
                .getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        seriesName = findViewById(R.id.tv_movie_name);
        tv_detail_ProgressBar = findViewById(R.id.tv_detail_ProgressBar);
        tv_watch_trailer = findViewById(R.id.tv_watch_trailer);
        tvEpisode = findViewById(R.id.tv_play);
        tvSeason = findViewById(R.id.tv_add_to_fav);
        tvAddToFavorite = findViewById(R.id.tv_detail_back_btn);
        tv_director_info = findViewById(R.id.tv_director_info);
        tv_release_date_info = findViewById(R.id.tv_release_date_info);
        tv_movie_duration_info = findViewById(R.id.tv_movie_duration_info);
        tv_genre_info = findViewById(R.id.tv_genre_info);
        tv_readmore_genre = findViewById(R.id.tv_readmore_genre);
        tv_cast_info = findViewById(R.id.tv_cast_info);
        tv_readmore = findViewById(R.id.tv_readmore);
        iv_favourite = findViewById(R.id.iv_favourite);
        iv_movie_image = findViewById(R.id.iv_movie_image);
        rating = findViewById(R.id.rating);

        seriesName.setText(seriesStreamsGetterSetters.get(position).getName());
        // Loads the cover resized to 200x300, showing the theme's loading poster while pending and
        // its no-poster image on failure; a 0.3-scale thumbnail loads first and the resized result
        // is disk-cached.
        Glide.with(SeriesDetailActivity.this).load(seriesStreamsGetterSetters.get(position).getCover())
                .placeholder(FileUtils.getAttributeDrawable(SeriesDetailActivity.this, R.attr.loading_poster_thumbnail))
                .error(FileUtils.getAttributeDrawable(SeriesDetailActivity.this, R.attr.no_poster_thumbnail))
                .override(200, 300)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .thumbnail(0.3f)
                .into(iv_movie_image);

        // Each empty metadata string is shown as "N/A" instead of a blank field.
        if (seriesStreamsGetterSetters.get(position).getCast().isEmpty()) {
            tv_cast_info.setText("N/A");
        } else {
            tv_cast_info.setText(seriesStreamsGetterSetters.get(position).getCast());
        }

        if (seriesStreamsGetterSetters.get(position).getDirector().isEmpty()) {
            tv_director_info.setText("N/A");
        } else {
            tv_director_info.setText(seriesStreamsGetterSetters.get(position).getDirector());
        }
        if (seriesStreamsGetterSetters.get(position).getGenre().isEmpty()) {
            tv_genre_info.setText("N/A");
        } else {
            tv_genre_info.setText(seriesStreamsGetterSetters.get(position).getGenre());
        }

        if (seriesStreamsGetterSetters.get(position).getReleaseDate().isEmpty()) {
            tv_release_date_info.setText("N/A");
        } else {
            tv_release_date_info.setText(seriesStreamsGetterSetters.get(position).getReleaseDate());
        }
        // All data comes from the in-memory list, so the progress bar is hidden as soon as the
        // fields are filled.
        tv_detail_ProgressBar.setVisibility(View.GONE);

        // Scans the user's favourites for streamID: a match shows the star and the remove label
        // and stops; each non-matching entry before it sets the add label. With no favourites the
        // loop never runs and the star and label keep their layout values. Example: favourites
        // with ids 7 and 12 and streamID 12 set add at i=0, then remove at i=1 and break.
        List<SeriesStreamsGetterSetter> favSeries =
                new Database(this).getFavSeries(userName);
        for (int i = 0; i < favSeries.size(); i++) {
            if (streamID == favSeries.get(i).getSeries_id()) {
                iv_favourite.setVisibility(View.VISIBLE);
                tvAddToFavorite.setText(getResources().getString(R.string.remove_from_favourite));
                break;
            } else {
                iv_favourite.setVisibility(View.GONE);
                tvAddToFavorite.setText(getResources().getString(R.string.add_to_favourite));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Constants.fetch is process-wide; while it is null, the leanback check, the Fetch
        // downloader (3 concurrent downloads, throttled HTTP downloader, progress interval 1000),
        // the theme and the background image are set up, and later resumes skip this block.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(SeriesDetailActivity.this)
                    .enableLogging(true).setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000L).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        RelativeLayout view = (RelativeLayout) findViewById(R.id.main_layout);
        // Immersive sticky full-screen mode
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Re-reads the intent extras and the shared list on every resume, so a favourite added on
        // another screen is reflected when returning here.
        position = getIntent().getIntExtra("position", 0);
        streamID = getIntent().getIntExtra("series_id", 0);
        seriesStreamsGetterSetters = new ArrayList<>();
        seriesStreamsGetterSetters = SeriesAdapter.infoList;
        // Unlike initiate, this loop only ever switches to the remove state and does not break;
        // when the series is not a favourite, the star and label keep what they showed before.
        List<SeriesStreamsGetterSetter> favSeries =
                new Database(this).getFavSeries(userName);
        for (int i = 0; i < favSeries.size(); i++) {
            if (streamID == favSeries.get(i).getSeries_id()) {
                iv_favourite.setVisibility(View.VISIBLE);
                tvAddToFavorite.setText(getResources().getString(R.string.remove_from_favourite));
            }
        }
    }

    private void windowManger() {
        // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added so that
        // setStatusBarColor takes effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
}
