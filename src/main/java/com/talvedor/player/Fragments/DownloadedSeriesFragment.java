/*
 * Lets the user browse, play, rename and delete downloaded series episodes stored on disk under
 * the app's external downloads folder, in the subfolder "<app_name>/Series". That folder holds
 * category folders, which hold series folders, which hold season folders, which hold the episode
 * files. loadAllSeries walks the whole tree once and flattens the three folder levels into lists
 * whose entries point to their parent by id. Folder clicks then narrow those lists with
 * filterList, and episode files are read only when a season is opened. The breadcrumb text views
 * keep the chosen category and series ids in their tags, and the crumb listeners, rename and
 * delete all read those tags back.
 */
package com.talvedor.player.Fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.Adapter.DownloadedVideosAdapter;
import com.talvedor.player.Adapter.SeriesPathAdapter;
import com.talvedor.player.CustomPlayerUI.PlayerActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.DownloadedVideo;
import com.talvedor.player.GetterSetter.SeriesPath;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for both adapters. Folder rows call onPathClick, onPathRenameClick
 * and onPathDeleteClick, and episode rows call onVideoClick, onRenameClick and onDeleteClick, each
 * with the row's position in the list the adapter is currently showing.
 */
public class DownloadedSeriesFragment extends Fragment implements SeriesPathAdapter.OnPathClick, DownloadedVideosAdapter.OnVideoClick {

    TextView txtNoDownloaded,txtTotalDownloaded,txtAll,txtCategory,txtSeries,txtSeason;
    RecyclerView seriesPathRecycler,episodesRecycler;
    LinearLayout pathLayout,categoryTextLayout,seriesTextLayout,seasonTextLayout;
    CardView totalDownloadLayout;
    Database database;

    SeriesPathAdapter seriesPathAdapter;
    DownloadedVideosAdapter seriesAdapter;

    /**
     * There is one flat list per folder level, filled by loadAllSeries. Each entry's type (0
     * category, 1 series, 2 season) is its level, and its parentId holds the id of the folder
     * above it, so filterList can rebuild a single branch without reading the disk again.
     */
    ArrayList<SeriesPath> seriesCategoriesList = new ArrayList<>();
    ArrayList<SeriesPath> seriesList = new ArrayList<>();
    ArrayList<SeriesPath> seasonsList = new ArrayList<>();
    /**
     * Holds the files of the season that is open. It is replaced by loadEpisodes, and episode rows
     * index into it for delete and rename.
     */
    ArrayList<DownloadedVideo> episodesList = new ArrayList<>();

    /**
     * An empty public constructor is required because the fragment manager recreates fragments by
     * reflection.
     */
    public DownloadedSeriesFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_downloaded_series, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        database = new Database(requireContext());

        txtNoDownloaded = view.findViewById(R.id.txtNoDownloaded);
        txtTotalDownloaded = view.findViewById(R.id.txtTotalDownloaded);
        pathLayout = view.findViewById(R.id.pathLayout);
        totalDownloadLayout = view.findViewById(R.id.totalDownloadLayout);

        // path
        txtAll = view.findViewById(R.id.txtAll);
        txtCategory = view.findViewById(R.id.txtCategory);
        txtSeries = view.findViewById(R.id.txtSeries);
        txtSeason = view.findViewById(R.id.txtSeason);

        categoryTextLayout = view.findViewById(R.id.categoryTextLayout);
        seriesTextLayout = view.findViewById(R.id.seriesTextLayout);
        seasonTextLayout = view.findViewById(R.id.seasonTextLayout);

        seriesPathRecycler = view.findViewById(R.id.seriesPathRecycler);
        episodesRecycler = view.findViewById(R.id.episodesRecycler);

        // Both adapters start empty and must exist before loadAllSeries runs, because that method
        // pushes the category list into seriesPathAdapter.
        seriesPathAdapter = new SeriesPathAdapter(requireContext(), new ArrayList<>(), this);
        seriesPathRecycler.setAdapter(seriesPathAdapter);

        seriesAdapter = new DownloadedVideosAdapter(requireContext(), new ArrayList<>(), this);
        episodesRecycler.setAdapter(seriesAdapter);

        loadAllSeries();


        // The "All" crumb returns to the top level. It hides and clears every deeper crumb, shows
        // the folder list, and hides the whole header when no category folder was found.
        txtAll.setOnClickListener(v -> {
            categoryTextLayout.setVisibility(View.GONE);
            seriesTextLayout.setVisibility(View.GONE);
            seasonTextLayout.setVisibility(View.GONE);

            txtCategory.setText("");
            txtSeries.setText("");
            txtSeason.setText("");

            // The list swap matters only when coming back from the episode list; at the folder
            // levels the folder list is already showing.
            if (seriesPathRecycler.getVisibility() == View.GONE) {
                seriesPathRecycler.setVisibility(View.VISIBLE);
                episodesRecycler.setVisibility(View.GONE);
            }

            seriesPathAdapter.setInfoList(seriesCategoriesList);
            if (seriesCategoriesList.isEmpty()){
                txtNoDownloaded.setVisibility(View.VISIBLE);
                txtAll.setVisibility(View.GONE);
                pathLayout.setVisibility(View.GONE);
                totalDownloadLayout.setVisibility(View.GONE);
            }else{
                txtAll.setVisibility(View.VISIBLE);
                txtNoDownloaded.setVisibility(View.GONE);
                pathLayout.setVisibility(View.VISIBLE);
                totalDownloadLayout.setVisibility(View.VISIBLE);
            }
        });

        // The category crumb goes back to the series of the chosen category. Its tag is written
        // only in onPathClick case 0, which is also where categoryTextLayout is made visible.
        // setTag boxes an Integer, so the id is read back with toString and parseInt.
        txtCategory.setOnClickListener(v -> {

            seriesTextLayout.setVisibility(View.GONE);
            seasonTextLayout.setVisibility(View.GONE);

            txtSeries.setText("");
            txtSeason.setText("");

            if (seriesPathRecycler.getVisibility() == View.GONE) {
                seriesPathRecycler.setVisibility(View.VISIBLE);
                episodesRecycler.setVisibility(View.GONE);
            }

            seriesPathAdapter.setInfoList(filterList(seriesList, Integer.parseInt(txtCategory.getTag().toString())));
        });

        // The series crumb goes back to the season list of the chosen series, using the id stored
        // in the txtSeries tag by onPathClick case 1.
        txtSeries.setOnClickListener(v -> {
            seasonTextLayout.setVisibility(View.GONE);

            txtSeason.setText("");

            if (seriesPathRecycler.getVisibility() == View.GONE) {
                seriesPathRecycler.setVisibility(View.VISIBLE);
                episodesRecycler.setVisibility(View.GONE);
            }

            seriesPathAdapter.setInfoList(filterList(seasonsList, Integer.parseInt(txtSeries.getTag().toString())));
        });

    }

    /**
     * Builds the three folder lists by nesting listFiles calls four levels deep. It also counts
     * the episode files for the total badge, and it decides whether the header or the "nothing
     * downloaded" text is shown.
     */
    private void loadAllSeries(){
        String path= requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/"+getString(R.string.app_name)+"/" + "Series";
        File seriesFolder = new File(path);
        // This counts episode files across every season of every series, not series folders. It
        // stays 0 when the Series folder is missing or empty, and the text is set at the end on
        // every path.
        int countSeries = 0;
        if (seriesFolder.exists()){
            File[] seriesCategories = seriesFolder.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so null
            // and empty are handled the same way.
            if (seriesCategories != null && seriesCategories.length>0){
                seriesCategoriesList = new ArrayList<>();
                for (File file : seriesCategories){
                    // adding Categories
                    int categoryId = KtUtil.Companion.getSeriesCatId(file.getName(), Constants.AllData.getSeriesCategoryGetterSetters(requireContext()));

                    seriesCategoriesList.add(new SeriesPath( categoryId,0,file.getPath(),file.getName(),0));

                    File[] getSeries = file.listFiles();
                    if (getSeries != null && getSeries.length>0){
                        for (File file1 : getSeries){

                            // Each series takes the category's id as its parentId. If two category
                            // folders resolve to the same id, filterList shows their series
                            // together.
                            int seriesId = KtUtil.Companion.getSeriesId(file1.getName(), Constants.AllData.getSeriesStreamsGetterSetters());
                            // adding Series
                            seriesList.add(new SeriesPath( seriesId,categoryId,file1.getPath(),file1.getName(),1));

                            File[] getSeasons = file1.listFiles();
                            if (getSeasons != null && getSeasons.length>0){
                                for (File file2 : getSeasons){

                                    int seasonId;
                                    try {
                                        // The season id comes from the folder name: "S02" becomes
                                        // " 02", which trims to "02" and parses to 2. A name like
                                        // "Season 1" becomes "eason 1", which fails to parse, so
                                        // the id falls back to 0.
                                        seasonId = Integer.parseInt(file2.getName().replace("S", " ").trim());
                                    } catch (NumberFormatException e) {
                                        seasonId = 0;
                                    }
                                    // adding Seasons
                                    seasonsList.add(new SeriesPath( seasonId,seriesId,file2.getPath(),file2.getName(),2));

                                    File[] getEpisodes = file2.listFiles();
                                    if (getEpisodes != null && getEpisodes.length>0){
                                        for (File file3 : getEpisodes){
                                            // Files whose name contains "download" are left out of
                                            // the total. loadEpisodes applies the same rule when
                                            // listing a season.
                                            if (!file3.getName().contains("download")){
                                                countSeries++;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

                // The top level is shown first, and the header and total card appear only when at
                // least one category folder exists.
                seriesPathAdapter.setInfoList(seriesCategoriesList);
                if (seriesCategoriesList.size()>0){
                    txtAll.setVisibility(View.VISIBLE);
                    txtNoDownloaded.setVisibility(View.GONE);
                    totalDownloadLayout.setVisibility(View.VISIBLE);
                    pathLayout.setVisibility(View.VISIBLE);
                }
            }else{
                // The Series folder exists but has no readable entries, so only the "nothing
                // downloaded" text is shown.
                txtAll.setVisibility(View.GONE);
                txtNoDownloaded.setVisibility(View.VISIBLE);
                totalDownloadLayout.setVisibility(View.GONE);
                pathLayout.setVisibility(View.GONE);
            }
        }else{
            // The Series folder has never been created, so the screen gets the same empty state.
            txtAll.setVisibility(View.GONE);
            txtNoDownloaded.setVisibility(View.VISIBLE);
            totalDownloadLayout.setVisibility(View.GONE);
            pathLayout.setVisibility(View.GONE);
        }

        txtTotalDownloaded.setText(String.valueOf(countSeries));
    }

    /**
     * Moves one level down from the clicked folder row. The row's type decides whether the next
     * level is series, seasons or episode files, and the crumbs and list visibility are updated to
     * match.
     */
    @Override
    public void onPathClick(SeriesPath seriesPath) {
        // episodes and seasons path
        // type 2 -> episodes
        // type 1 -> seasons
        // type 0 -> seriesName
        switch (seriesPath.getType()){
            // A season row swaps to the episode list, shows all three crumbs and reads the files
            // of that season's folder from disk.
            case 2:
                seriesPathRecycler.setVisibility(View.GONE);
                episodesRecycler.setVisibility(View.VISIBLE);

                categoryTextLayout.setVisibility(View.VISIBLE);
                seriesTextLayout.setVisibility(View.VISIBLE);
                seasonTextLayout.setVisibility(View.VISIBLE);

                txtSeason.setText(seriesPath.getName());

                loadEpisodes(seriesPath.getMyPath());
                break;
            // A series row lists the seasons whose parentId equals this series id. It records the
            // id in the txtSeries tag for the crumb and for later season rename or delete.
            case 1:
                if (seriesPathRecycler.getVisibility() == View.GONE) {
                    seriesPathRecycler.setVisibility(View.VISIBLE);
                    episodesRecycler.setVisibility(View.GONE);
                }
                seriesPathAdapter.setInfoList(filterList(seasonsList, seriesPath.getMyId()));
                seriesTextLayout.setVisibility(View.VISIBLE);
                seasonTextLayout.setVisibility(View.GONE);

                txtSeries.setText(seriesPath.getName());
                txtSeries.setTag(seriesPath.getMyId());

                txtSeason.setText("");
                break;

            // A category row lists its series, records the category id in the txtCategory tag, and
            // clears the series and season crumb text left from an earlier branch.
            case 0:
                if (seriesPathRecycler.getVisibility() == View.GONE) {
                    seriesPathRecycler.setVisibility(View.VISIBLE);
                    episodesRecycler.setVisibility(View.GONE);
                }
                seriesPathAdapter.setInfoList(filterList(seriesList, seriesPath.getMyId()));
                categoryTextLayout.setVisibility(View.VISIBLE);
                seriesTextLayout.setVisibility(View.GONE);
                seasonTextLayout.setVisibility(View.GONE);

                txtCategory.setText(seriesPath.getName());
                txtCategory.setTag(seriesPath.getMyId());

                txtSeries.setText("");
                txtSeason.setText("");
                break;
        }
    }

    // RenameFolder Dialog
    @Override
    public void onPathRenameClick(SeriesPath seriesPath,int pos){
        // Opens a rename dialog for a folder row, filled with the current folder name. The window
        // is sized to 99% of the screen; for example a 1080-pixel width gives (int) 1069.2, which
        // is 1069.
        Dialog dialogRename = new Dialog(requireContext(),R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialogRename.setContentView(R.layout.dialog_rename_file);

        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels*0.99);

        dialogRename.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogRename.getWindow().setLayout(width,height);

        ((EditText)dialogRename.findViewById(R.id.edtFileName)).setText(seriesPath.getName());

        // Back is handled on key-up, and returning true consumes it so the dialog alone closes and
        // the fragment stays put.
        dialogRename.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialogRename.dismiss();
                    return true;
                }
                return false;
            }
        });

        // On TV the text field is made focusable and focused so that a remote can reach it without
        // touch.
        if (Constants.isRunningOnTv){
            dialogRename.findViewById(R.id.edtFileName).setFocusableInTouchMode(true);
            dialogRename.findViewById(R.id.edtFileName).requestFocus();
        }

        dialogRename.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String updatedName = ((EditText)dialogRename.findViewById(R.id.edtFileName)).getText().toString();

                // An empty name is rejected with a toast, and the dialog stays open for another
                // try.
                if (!(updatedName.isEmpty())){

                    String separator = "/";
                    // The parent path is everything before the last "/". For example,
                    // "/x/Series/Drama" gives "/x/Series", and the new name is appended to that.
                    String parts = seriesPath.getMyPath().substring( 0, seriesPath.getMyPath().lastIndexOf(separator) );

                    File fileOld = new File(seriesPath.getMyPath());

                    File oldFileToNew = new File( parts + "/" + updatedName);

                    // When renameTo returns false, the lists are left unchanged and the dialog is
                    // closed without a message.
                    boolean isRenamed = fileOld.renameTo(oldFileToNew);

                    if (isRenamed){
                        // The new entry keeps the old id, parentId and type, so filterList and the
                        // crumb tags still match it after the rename.
                        SeriesPath path = new SeriesPath(seriesPath.getMyId(),seriesPath.getParentId(),oldFileToNew.getPath(),updatedName,seriesPath.getType());
                        switch (seriesPath.getType()){
                            // At the top level the adapter shows seriesCategoriesList itself, so
                            // pos indexes it directly. At the lower levels pos refers to the
                            // filtered list, so the entry is found with indexOf and the view is
                            // filtered again.
                            case 0:
                                seriesCategoriesList.set(pos,path);
                                break;
                            case 1:
                                seriesList.set(seriesList.indexOf(seriesPath),path);
                                seriesPathAdapter.setInfoList(filterList(seriesList, Integer.parseInt(txtCategory.getTag().toString())));
                                break;
                            case 2:
                                seasonsList.set(seasonsList.indexOf(seriesPath),path);
                                seriesPathAdapter.setInfoList(filterList(seasonsList, Integer.parseInt(txtSeries.getTag().toString())));
                                break;
                        }
                        seriesPathAdapter.notifyDataSetChanged();
                        Toast.makeText(requireContext(),"Folder Renamed Successfully",Toast.LENGTH_SHORT).show();
                    }

                    dialogRename.dismiss();
                }else{
                    Toast.makeText(requireContext(),"Please Enter Name!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogRename.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRename.dismiss();
            }
        });

        dialogRename.show();
    }

    // delete folder
    @Override
    public void onPathDeleteClick(SeriesPath seriesPath,int pos) {
        showPathDeleteConfirmDialog(seriesPath,pos);
    }

    // episodes for seriesAdapter
    private void loadEpisodes(String path){
        // Reads the files of one season folder into a fresh list each time a season is opened.
        episodesList = new ArrayList<>();
        File episodesFiles = new File(path);
        if (episodesFiles.exists()){
            File[] getEpisodes = episodesFiles.listFiles();
            if (getEpisodes != null && getEpisodes.length>0){
                for (File episodes : getEpisodes){
                    // Files that FileUtils reports as small, and names containing "download", are
                    // skipped.
                    if (!FileUtils.checkFileSizeIsSmall(episodes.length())){
                        if (!episodes.getName().contains("download")) {
                            String fileSize = FileUtils.getFileSize(episodes.length());
                            // The extension is stored empty, so renaming these entries in
                            // onRenameClick appends no extension to the typed name.
                            episodesList.add(new DownloadedVideo( episodes.getName(), episodes.getPath(), "", fileSize));
                        }
                    }
                }
            }
        }

        // The empty text is shown when the season has no files left after filtering.
        seriesAdapter.setInfoList(episodesList);
        if (episodesList.isEmpty()){
            txtNoDownloaded.setVisibility(View.VISIBLE);
        }else{
            txtNoDownloaded.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the entries whose parentId equals the given id. For example, with the series list
     * and category id 7, only series found in folders that resolved to id 7 are returned. As a
     * side effect it shows or hides the empty text, which is why every caller passes the result
     * straight to the adapter.
     */
    private List<SeriesPath> filterList(ArrayList<SeriesPath> seriesPaths, int parentId) {

        ArrayList<SeriesPath> filterList = new ArrayList<>();

        for (SeriesPath seriesPath : seriesPaths){
            if (seriesPath.getParentId() == parentId){
                filterList.add(seriesPath);
            }
        }

        if (filterList.isEmpty()){
            txtNoDownloaded.setVisibility(View.VISIBLE);
        }else{
            txtNoDownloaded.setVisibility(View.GONE);
        }
        return filterList;
    }

    // play episodes
    @Override
    public void onVideoClick(String path) {
        // Plays an episode file. The player is chosen from the "seriesValue" user preference:
        // "Build-In Player" (any case) or an empty value uses the app's own PlayerActivity, and
        // any other value is matched by name against the players stored in the database.
        if (SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("seriesValue", "") != null) {
            if (SharedPrefOthers.getLoginInstance(requireContext()).getUserData()
                    .getString("seriesValue", "").equalsIgnoreCase("Build-In Player") || SharedPrefOthers.getLoginInstance(requireContext()).getUserData()
                    .getString("seriesValue", "").equals("")) {
                // A "closeNoInternetActivity" broadcast is sent before the player starts. The
                // extras mark the item as a downloaded, non-live video with id 0 and position 0,
                // and the file path is passed under "name".
                Intent intent = new Intent("closeNoInternetActivity");
                requireContext().sendBroadcast(intent);

                Intent in = new Intent(requireContext(), PlayerActivity.class);
                in.putExtra("id", 0);
                in.putExtra("name", path);
                in.putExtra("position", 0);
                in.putExtra("isLive", false);
                in.putExtra("LiveCheck", "Nothing");
                in.putExtra("type", "downloaded");
                startActivity(in);
            } else {

                // Every stored player whose app name equals the preference is launched, so no
                // match means nothing happens.
                ArrayList<AppInfo> appInfoList = new Database(requireContext()).getAllPlayer();
                for (int j = 0; j < appInfoList.size(); j++) {
                    if (appInfoList.get(j).getAppName()
                            .equals(SharedPrefOthers.getLoginInstance(requireContext()).getUserData()
                                    .getString("seriesValue", ""))) {
                        requireContext().grantUriPermission(appInfoList.get(j).getPkgName(), Uri.parse(path), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(appInfoList.get(j).getPkgName());
                        intent.setDataAndType(Uri.parse(path), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // If the package has no activity for the intent, the exception is caught
                        // and a toast is shown.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(requireContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }
        }

    }

    // delete episodes
    @Override
    public void onDeleteClick(String path,int pos) {
        showDeleteConfirmDialog(path,pos);
    }
    /**
     * Asks before deleting one episode file. The dialog cannot be cancelled by back or an outside
     * tap, so it closes only through the yes and no buttons.
     */
    private void showDeleteConfirmDialog(String path, int pos) {
        Dialog delDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        delDialog.setContentView(R.layout.playera_add_alert_box);

        // The window is sized to 95% of the screen; for example a 1080-pixel width gives (int)
        // 1026.0, which is 1026.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

        delDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        delDialog.getWindow().setLayout(width, height);
        delDialog.setCancelable(false);

        // title
        final TextView title = delDialog.findViewById(R.id.tv_description);
        title.setText(getResources().getString(R.string.delete_query));

        // buttons
        final Button yes = delDialog.findViewById(R.id.btn_yes);
        Button no = delDialog.findViewById(R.id.btn_no);

        delDialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File newPath = new File(path);
                // If the file is already gone, nothing is removed and the dialog just closes.
                if (newPath.exists()) {
                    if (newPath.delete()) {
                        // pos is the row's index in episodesList, and the entry is removed only
                        // after the file was actually deleted.
                        episodesList.remove(pos);
                        seriesAdapter.notifyDataSetChanged();

                        // After a delete, the total badge shows how many episodes remain in the
                        // open season.
                        txtTotalDownloaded.setText(String.valueOf(episodesList.size()));
                        Toast.makeText(requireContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();

                        if (episodesList.isEmpty()){
                            txtNoDownloaded.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(requireContext(), "Unable to delete.", Toast.LENGTH_SHORT).show();
                    }
                }

                delDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delDialog.dismiss();
            }
        });

    }

    /**
     * Asks before deleting a folder row. File.delete removes a directory only when it is empty, so
     * a non-empty folder fails and the toast asks the user to check that.
     */
    private void showPathDeleteConfirmDialog(SeriesPath seriesPath,int pos){
        Dialog delDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        delDialog.setContentView(R.layout.playera_add_alert_box);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

        delDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        delDialog.getWindow().setLayout(width, height);
        delDialog.setCancelable(false);

        // title
        final TextView title = delDialog.findViewById(R.id.tv_description);
        title.setText(getResources().getString(R.string.delete_title));

        // buttons
        final Button yes = delDialog.findViewById(R.id.btn_yes);
        Button no = delDialog.findViewById(R.id.btn_no);

        delDialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File newPath = new File(seriesPath.getMyPath());
                if (newPath.exists()) {
                    if (newPath.delete()) {
                        switch (seriesPath.getType()){
                            // At the top level the adapter shows seriesCategoriesList, so pos
                            // indexes it directly. Removing the last category hides the header and
                            // shows the empty state.
                            case 0:
                                seriesCategoriesList.remove(pos);
                                seriesPathAdapter.setInfoList(seriesCategoriesList);

                                if (seriesCategoriesList.isEmpty()){
                                    txtNoDownloaded.setVisibility(View.VISIBLE);

                                    // Setting all layout to gone
                                    txtAll.setVisibility(View.GONE);
                                    pathLayout.setVisibility(View.GONE);
                                    totalDownloadLayout.setVisibility(View.GONE);
                                }
                                break;
                            // Series and seasons are removed by equality rather than by pos,
                            // because pos refers to the filtered list. The view is then filtered
                            // again with the id stored in the crumb tag.
                            case 1:
                                seriesList.remove(seriesPath);
                                seriesPathAdapter.setInfoList(filterList(seriesList, Integer.parseInt(txtCategory.getTag().toString())));
                                break;
                            case 2:
                                seasonsList.remove(seriesPath);
                                seriesPathAdapter.setInfoList(filterList(seasonsList, Integer.parseInt(txtSeries.getTag().toString())));
                                break;
                        }
                        Toast.makeText(requireContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(requireContext(), "Please check, the folder is empty or not.", Toast.LENGTH_SHORT).show();
                    }
                }

                delDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delDialog.dismiss();
            }
        });

    }

    // RenameFile Dialog
    Dialog RenameFileDialog;
    @Override
    public void onRenameClick(DownloadedVideo downloadedVideo,int pos){
        RenameFileDialog = new Dialog(requireContext(),R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        RenameFileDialog.setContentView(R.layout.dialog_rename_file);

        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels*0.99);

        RenameFileDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RenameFileDialog.getWindow().setLayout(width,height);

        ((EditText)RenameFileDialog.findViewById(R.id.edtFileName)).setText(downloadedVideo.getName());

        RenameFileDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RenameFileDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (Constants.isRunningOnTv){
            RenameFileDialog.findViewById(R.id.edtFileName).setFocusableInTouchMode(true);
            RenameFileDialog.findViewById(R.id.edtFileName).requestFocus();
        }

        RenameFileDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String updatedName = ((EditText)RenameFileDialog.findViewById(R.id.edtFileName)).getText().toString();

                if (!(updatedName.isEmpty())){
                    // Colons are replaced by spaces, so "Ep 1: Pilot" becomes "Ep 1  Pilot".
                    if (updatedName.contains(":")){
                        updatedName=updatedName.replace(":"," ");
                    }
                    String separator = "/";
                    String parts = downloadedVideo.getPath().substring( 0, downloadedVideo.getPath().lastIndexOf(separator) );

                    File fileOld = new File(downloadedVideo.getPath());

                    // The stored extension is appended only when it is non-empty, so entries from
                    // loadEpisodes use the typed name as the whole file name.
                    File oldFileToNew = new File( parts + "/" + updatedName + (downloadedVideo.getExtension().isEmpty() ? "" : "." + downloadedVideo.getExtension()));

                    // If another file already has the target name, the user is told and the dialog
                    // stays open. Renaming to the file's own current path is allowed through.
                    if (oldFileToNew.exists() && !oldFileToNew.getPath().equals(fileOld.getPath())) {
                        Toast.makeText(requireContext(), "File name already exists!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean isRenamed = fileOld.renameTo(oldFileToNew);

                    if (isRenamed){
                        // pos indexes episodesList directly, since the episode adapter shows that
                        // list unfiltered.
                        DownloadedVideo video = new DownloadedVideo(updatedName, oldFileToNew.getPath(),downloadedVideo.getExtension(),downloadedVideo.getFileSize());
                        episodesList.set(pos,video);
                        seriesAdapter.notifyDataSetChanged();
                        Toast.makeText(requireContext(),"File Renamed Successfully",Toast.LENGTH_SHORT).show();
                    }

                    // The dialog closes whether or not renameTo succeeded; only a successful
                    // rename changes the list and shows a toast.
                    RenameFileDialog.dismiss();
                }else{
                    Toast.makeText(requireContext(),"Please Enter Name!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        RenameFileDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenameFileDialog.dismiss();
            }
        });

        RenameFileDialog.show();
    }
}
