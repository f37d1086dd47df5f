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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.Adapter.DownloadedVideosAdapter;
import com.talvedor.player.CustomPlayerUI.PlayerActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.DownloadedVideo;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists downloaded movie files found one folder level below the app's Movies download directory,
 * and lets the user play, delete or rename them.
 */
public class DownloadedMoviesFragment extends Fragment implements DownloadedVideosAdapter.OnVideoClick {

    RecyclerView moviesRecycler;
    DownloadedVideosAdapter moviesAdapter;
    ArrayList<DownloadedVideo> moviesList = new ArrayList<>();
    TextView txtNoDownloaded,txtTotalDownloaded;
    CardView totalDownloadLayout;
    Database database;
    ArrayList<AppInfo> appInfos;
    Dialog RenameFileDialog ;

    public DownloadedMoviesFragment() {
        appInfos = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded_movies, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        database = new Database(getContext());
        txtNoDownloaded = view.findViewById(R.id.txtNoDownloaded);
        txtTotalDownloaded = view.findViewById(R.id.txtTotalDownloaded);
        totalDownloadLayout = view.findViewById(R.id.totalDownloadLayout);
        moviesRecycler = view.findViewById(R.id.moviesRecycler);
        moviesAdapter = new DownloadedVideosAdapter(getContext(), moviesList, this);
        moviesRecycler.setAdapter(moviesAdapter);
        loadMovies();
    }

    private void loadMovies() {
        // getExternalFilesDir returns null when shared storage is unavailable. The path then
        // starts with "null", the directory does not exist and the empty state is shown.
        String path = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +
                "/" + getString(R.string.app_name) + "/Movies";
        File directory = new File(path);
        if (directory.exists()) {
            // Only sub-folders are walked. A plain file directly under Movies gives null from
            // listFiles below and is skipped.
            File[] directories = directory.listFiles();
            if (directories != null && directories.length > 0) {
                // The field gets a fresh list here, so the adapter only sees it through
                // setInfoList below. Delete and rename later index this list with adapter
                // positions, so both must keep the same order.
                moviesList = new ArrayList<>();
                for (File dir : directories) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            // Files that FileUtils.checkFileSizeIsSmall flags, or whose name
                            // contains "download" anywhere, are left out of the list.
                            if (!FileUtils.checkFileSizeIsSmall(file.length()) && !file.getName().contains("download")) {
                                String sizeFile = FileUtils.getFileSize(file.length());
                                // A file name with no dot makes lastIndexOf return -1, and
                                // substring then throws.
                                String name = file.getName().substring(0, file.getName().lastIndexOf(46));
                                String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                                // Numeric file names are stream ids; show the movie title instead
                                if (name.matches("[0-9]+") && name.length() > 2) {
                                    int stream_id = Integer.parseInt(name);
                                    name = KtUtil.Companion.getMovieName(stream_id, Constants.AllData.getMovieStreamsGetterSetters());
                                    DownloadedVideo downloadedVideo = new DownloadedVideo(name, file.getPath(), extension, sizeFile);
                                    moviesList.add(downloadedVideo);
                                } else if (name.contains(":")) {
                                    name = name.replace(":", "-");
                                    DownloadedVideo downloadedVideo = new DownloadedVideo(name, file.getPath(), extension, sizeFile);
                                    moviesList.add(downloadedVideo);
                                } else {
                                    DownloadedVideo downloadedVideo = new DownloadedVideo(name, file.getPath(), extension, sizeFile);
                                    moviesList.add(downloadedVideo);
                                }
                            }
                        }
                    }
                }

                moviesAdapter.setInfoList(moviesList);

                txtTotalDownloaded.setText(String.valueOf(moviesList.size()));

                if(moviesList.size() == 0){
                    txtNoDownloaded.setVisibility(View.VISIBLE);
                    totalDownloadLayout.setVisibility(View.GONE);
                }
                else {
                    txtNoDownloaded.setVisibility(View.GONE);
                    totalDownloadLayout.setVisibility(View.VISIBLE);
                }

            } else {
                txtNoDownloaded.setVisibility(View.VISIBLE);
                totalDownloadLayout.setVisibility(View.GONE);
            }
        } else {
            txtNoDownloaded.setVisibility(View.VISIBLE);
            totalDownloadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoClick(String path) {

        if (SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "")
                != null) {

            // An empty setting counts as the built-in player, so that is the default choice.
            if (SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "").equalsIgnoreCase("Build-In Player") || SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", "").equals("")) {
                // The broadcast goes out before the player starts, so a listener registered for
                // "closeNoInternetActivity" can close itself first.
                Intent closeIntent1 = new Intent("closeNoInternetActivity");
                requireContext().sendBroadcast(closeIntent1);
                Intent in = new Intent(requireContext(), PlayerActivity.class);
                in.putExtra("id", 0);
                in.putExtra("name", path);
                in.putExtra("position", 0);
                in.putExtra("isLive", false);
                in.putExtra("LiveCheck", "Nothing");
                in.putExtra("type", "downloaded");
                startActivity(in);
            } else {
                // Every stored player whose app name equals the setting is launched. If none
                // matches, the tap does nothing.
                appInfos = new Database(requireContext()).getAllPlayer();
                for (int i = 0; i < appInfos.size(); i++) {

                    if (appInfos.get(i).getAppName().equals(SharedPrefOthers.getLoginInstance(requireContext()).getUserData().getString("movieValue", ""))) {
                        requireContext().grantUriPermission(appInfos.get(i).getPkgName(), Uri.parse(path),
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setPackage(appInfos.get(i).getPkgName());
                        intent.setDataAndType(Uri.parse(path), "video/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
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

    @Override
    public void onDeleteClick(String path, int pos) {
        showDeleteConfirmDialog(path, pos);
    }

    private void showDeleteConfirmDialog(String path, int pos) {
        Dialog del_dialog = new Dialog(requireContext(), androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        del_dialog.setContentView(R.layout.playera_add_alert_box);
        // The dialog takes 95% of the screen, e.g. 1080 x 1920 px gives 1026 x 1824.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        del_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        del_dialog.getWindow().setLayout(width, height);
        // Back and outside taps do not close it, so only Yes or No can dismiss it.
        del_dialog.setCancelable(false);
        TextView message = del_dialog.findViewById(R.id.tv_description);
        message.setText(getResources().getString(R.string.delete_query));
        Button btn_yes = del_dialog.findViewById(R.id.btn_yes);
        Button btn_no = del_dialog.findViewById(R.id.btn_no);
        del_dialog.show();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File fileDelete = new File(path);
                // A file that is already gone leaves the list unchanged, and the dialog just
                // closes.
                if (fileDelete.exists()) {
                    if (fileDelete.delete()) {
                        // pos comes from the adapter and must still match this entry in
                        // moviesList.
                        moviesList.remove(pos);
                        moviesAdapter.notifyDataSetChanged();
                        txtTotalDownloaded.setText(String.valueOf(moviesList.size()));
                        Toast.makeText(requireContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        if(moviesList.isEmpty()){
                            txtNoDownloaded.setVisibility(View.VISIBLE);
                            totalDownloadLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(requireContext(), "Unable to delete.", Toast.LENGTH_SHORT).show();
                    }
                }
                del_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del_dialog.dismiss();
            }
        });
    }

    @Override
    public void onRenameClick(DownloadedVideo video, int pos) {
        RenameFileDialog = new Dialog(requireContext(), androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        RenameFileDialog.setContentView(R.layout.dialog_rename_file);
        // 99% of the screen, e.g. 1920 px becomes 1900 (1900.8 truncated).
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        RenameFileDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RenameFileDialog.getWindow().setLayout(width, height);
        EditText editText = RenameFileDialog.findViewById(R.id.edtFileName);
        editText.setText(video.getName());
        // The dialog closes on the key-up of Back and the event is consumed, so the key-down does
        // not also act.
        RenameFileDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    RenameFileDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // On TV the field needs focus in touch mode to receive D-pad input at once.
        if (Constants.isRunningOnTv) {
            RenameFileDialog.findViewById(R.id.edtFileName).setFocusableInTouchMode(true);
            RenameFileDialog.findViewById(R.id.edtFileName).requestFocus();
        }



        RenameFileDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etvText = ((EditText) RenameFileDialog.findViewById(R.id.edtFileName)).getText().toString();

                if (etvText.isEmpty()) {
                    Toast.makeText(requireContext(), "Please Enter Name!", Toast.LENGTH_SHORT).show();
                } else {
                    // Colons are turned into '-', matching how names are shown in loadMovies.
                    if (etvText.contains(":")) {
                        etvText = etvText.replace(":", "-");
                    }
                    // Parent directory of the file; the renamed file stays in the same folder and
                    // keeps its extension.
                    String filePath = video.getPath().substring(0, video.getPath().lastIndexOf('/'));
                    File f1 = new File(video.getPath());
                    File f2 = new File(filePath + "/" + etvText + "." + video.getExtension());
                    // A clash with another file is refused, but resubmitting the file's own name
                    // reaches renameTo.
                    if (f2.exists() && !f2.getPath().equals(f1.getPath())) {
                        Toast.makeText(requireContext(), "File name already exists!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean b = f1.renameTo(f2);

                    // If renameTo fails, the list is left unchanged and the dialog still closes,
                    // with no message.
                    if (b) {
                        // The size string is carried over, since renaming does not change the
                        // content.
                        DownloadedVideo downloadedVideo = new DownloadedVideo(etvText, f2.getPath(), video.getExtension(), video.getFileSize());
                        moviesList.set(pos, downloadedVideo);
                        moviesAdapter.notifyDataSetChanged();
                        Toast.makeText(requireContext(), "File Renamed Successfully", Toast.LENGTH_SHORT).show();
                    }

                    RenameFileDialog.dismiss();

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
