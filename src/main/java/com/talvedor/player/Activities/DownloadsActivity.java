/*
 * Shows two cards that open the downloaded-movies and downloaded-series screens, plus a back
 * button that closes this screen.
 */
package com.talvedor.player.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.talvedor.player.R;
import com.talvedor.player.utility.BaseActivity;

/** Entry to the download manager: downloaded movies or downloaded series. */
public class DownloadsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        findViewById(R.id.cardMovies).setOnClickListener(v -> startActivity(new Intent(this, DownloadedMoviesActivity.class)));
        findViewById(R.id.cardSeries).setOnClickListener(v -> startActivity(new Intent(this, DownloadedSeriesActivity.class)));
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        // The movies card takes the first focus so a D-pad or remote has a starting point without
        // a touch.
        findViewById(R.id.cardMovies).requestFocus();
    }
}
