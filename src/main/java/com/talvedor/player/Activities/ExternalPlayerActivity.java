/*
 * Builds a grid of installed apps that can handle a video view intent and stores the one the user
 * picks as a player. It leaves out this app and any player already stored in the database.
 * onCreate fills appInfos before handing it to AddedExternalPlayerAdapter, which reports a tap
 * back through onSelectPlayer. That saves the player and leaves through onBackPressed, which
 * starts AddedExternalPlayerActivity and finishes this one.
 */
package com.talvedor.player.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Adapter.AddedExternalPlayerAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.R;
import com.talvedor.player.utility.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

// Lists the installed apps that can play video; the one picked is kept in the players table.
public class ExternalPlayerActivity extends BaseActivity implements AddedExternalPlayerAdapter.ProductQuantityChange {
    ArrayList<AppInfo> appInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_external_player);
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.ext_players_add_title);
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ll_progressbar).setVisibility(View.GONE);

        // Holds the package names to exclude; because add returns false on a duplicate, an app
        // with several video activities also appears only once.
        Set<String> known = new HashSet<>();
        known.add(getPackageName());
        for (AppInfo app : new Database(this).getAllPlayer()) known.add(app.getPkgName());
        PackageManager pm = getPackageManager();
        // A sample file URI with a video MIME type makes queryIntentActivities return every
        // activity that declares it can view video.
        Intent videoIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///video.mp4"), "video/*");
        for (ResolveInfo info : pm.queryIntentActivities(videoIntent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (known.add(pkg)) appInfos.add(new AppInfo(info.loadLabel(pm).toString(), pkg));
        }
        // An empty grid still gets its adapter; the toast only tells the user that nothing new was
        // found.
        if (appInfos.isEmpty()) Toast.makeText(this, R.string.ext_player_none, Toast.LENGTH_SHORT).show();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new AddedExternalPlayerAdapter(this, appInfos, this));
    }

    @Override
    public void onSelectPlayer(int position, String app_name, String PackageName) {
        // The position is not used; only the name and package are saved as a new player.
        new Database(this).addPlayer(new AppInfo(app_name, PackageName));
        Toast.makeText(this, R.string.ext_player_added, Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    // AddedExternalPlayerActivity finished itself when it opened this screen: open it again.
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, AddedExternalPlayerActivity.class));
        finish();
    }
}
