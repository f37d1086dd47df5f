/*
 * Measures download throughput from the configured server and shows it in Mbps. startTest picks a
 * URL on the UI thread, reads it on a new thread through measure, and posts the result back to the
 * views. It runs once on creation and again on each Start press, with the button disabled in
 * between. onDestroy sets the stopped flag, which the read loop checks so a running test ends
 * early.
 */
package com.talvedor.player.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Download speed from the current server: reads a movie (or live) stream for up to 10 s and shows Mbps. */
public class SpeetTestActivity extends BaseActivity {
    /**
     * 10 s in nanoseconds and 50 MiB; whichever is reached first ends the read.
     */
    private static final long TEST_NS = 10_000_000_000L, MAX_BYTES = 50L * 1024 * 1024;

    TextView txtSpeed, txtServer;
    ProgressBar progressBar;
    Button btnStart;
    /**
     * Volatile because onDestroy writes it on the UI thread while the worker thread reads it.
     */
    private volatile boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        txtSpeed = findViewById(R.id.txtSpeed);
        txtServer = findViewById(R.id.txtServer);
        progressBar = findViewById(R.id.progressBar);
        btnStart = findViewById(R.id.btnStart);
        txtServer.setText(ConfigPrefManager.Companion.getInstance(this).getBurl());
        btnStart.setOnClickListener(v -> startTest());
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        startTest();
    }

    private void startTest() {
        // The URL is built before the thread starts, so the shared stream lists are read on the UI
        // thread.
        String url = testUrl();
        btnStart.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        txtSpeed.setText(R.string.speed_testing);
        new Thread(() -> {
            double mbps = measure(url);
            runOnUiThread(() -> {
                btnStart.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                txtSpeed.setText(mbps < 0 ? getString(R.string.speed_failed) : getString(R.string.speed_result, mbps));
            });
        }).start();
    }

    /** A movie file of the server, else a live channel, else the channel list itself. */
    String testUrl() {
        SharedPreferences user = SharedPrefManager.getLoginInstance(this).getUserData();
        String credentials = user.getString("username", "") + "/" + user.getString("password", "");
        String burl = ConfigPrefManager.Companion.getInstance(this).getBurl();
        List<MovieStreamsGetterSetter> movies = Constants.AllData.getMovieStreamsGetterSetters();
        if (!movies.isEmpty()) {
            // The first movie's id and container extension form a direct file URL, with the login
            // values as path segments.
            return burl + "/movie/" + credentials + "/" + movies.get(0).getStream_id() + "." + movies.get(0).getContainer_extension();
        }
        List<LiveStreamGetterSetter> channels = Constants.AllData.getLiveStreamGetterSetters();
        if (!channels.isEmpty()) {
            return burl + "/live/" + credentials + "/" + channels.get(0).getStream_id() + ".ts" + Constants.getMacAddressParamForPlay(this);
        }
        return burl + "/player_api.php?username=" + user.getString("username", "") + "&password="
                + user.getString("password", "") + "&action=get_live_streams" + Constants.getMacAddressParam(this);
    }

    /** Megabits per second read from url within TEST_NS / MAX_BYTES, or -1 when nothing could be read. */
    double measure(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[64 * 1024];
            long start = System.nanoTime(), bytes = 0;
            int n;
            // The checks run before each read, so the total can pass MAX_BYTES by up to one 64 KiB
            // buffer; read returning -1 at end of stream also ends the loop.
            while (!stopped && bytes < MAX_BYTES && System.nanoTime() - start < TEST_NS && (n = in.read(buffer)) > 0) {
                bytes += n;
            }
            // The floor of 1 ns keeps the division from being by zero.
            double seconds = Math.max(1, System.nanoTime() - start) / 1e9;
            // Example: 26,214,400 bytes in 10 s gives 26,214,400 × 8 / 10 / 1e6 ≈ 20.97 Mbps; a
            // connection, timeout or read error returns -1, and so does an empty body.
            return bytes == 0 ? -1 : bytes * 8 / seconds / 1e6;
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
}
